package com.tt.ug.luckycat.game;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.bytedance.ug.sdk.luckycat.api.callback.IPermissionsResultCallback;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatPermissionConfig;
import com.bytedance.ug.sdk.luckycat.api.view.ITaskTabFragment;

/**
 * Runtime permissions through the system: the request goes to the activity or the task tab's
 * fragment, and the result, forwarded back by them, reaches the waiting callback.
 */
public final class PermissionConfig implements ILuckyCatPermissionConfig {

    private static final int REQUEST_CODE = 0x1c47;

    private IPermissionsResultCallback pendingCallback;

    @Override
    public boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void requestPermissions(Activity activity, String[] permissions, IPermissionsResultCallback callback) {
        if (allGranted(activity, permissions, callback)) {
            return;
        }
        pendingCallback = callback;
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    @Override
    public void requestAllPermissions(ITaskTabFragment fragment, String[] permissions, IPermissionsResultCallback callback) {
        if (allGranted(fragment.getFragment().getContext(), permissions, callback)) {
            return;
        }
        pendingCallback = callback;
        fragment.getFragment().requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestAllPermissionsResult(ITaskTabFragment fragment, String[] permissions, int[] grantResults, boolean showedView) {
        deliver(permissions, grantResults);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, String[] permissions, int[] grantResults, boolean showedView) {
        deliver(permissions, grantResults);
    }

    /**
     * Answers at once when nothing is left to ask for.
     */
    private boolean allGranted(Context context, String[] permissions, IPermissionsResultCallback callback) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        callback.onGranted();
        return true;
    }

    /**
     * onDenied with the first permission refused, else onGranted.
     */
    private void deliver(String[] permissions, int[] grantResults) {
        IPermissionsResultCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback == null) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                callback.onDenied(permissions[i]);
                return;
            }
        }
        callback.onGranted();
    }
}
