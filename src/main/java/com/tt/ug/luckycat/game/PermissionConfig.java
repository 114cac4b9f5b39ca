/*
 * Runtime-permission adapter that answers at once when every permission is already held, and
 * otherwise asks the system while keeping one pending request. Both result entry points funnel
 * into deliver, which answers that pending request and clears it. Requests and results must
 * therefore arrive in matching order.
 */
package com.tt.ug.luckycat.game;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.bytedance.ug.sdk.luckycat.api.callback.IPermissionsResultCallback;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatPermissionConfig;
import com.bytedance.ug.sdk.luckycat.api.view.ITaskTabFragment;
import com.bytedance.ug.sdk.luckycat.impl.base.FragmentProxy;

/**
 * Runtime permissions through the system: the request goes to the activity or the task tab's
 * fragment, and the result, forwarded back by them, reaches the waiting callback.
 */
public final class PermissionConfig implements ILuckyCatPermissionConfig {

    /**
     * The same code is used for activity and fragment requests. Results are not filtered by it in
     * this class.
     */
    private static final int REQUEST_CODE = 0x1c47;

    /** The request the system is showing, waiting for its answer. */
    private Request pending;

    @Override
    public boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void requestPermissions(Activity activity, String[] permissions, IPermissionsResultCallback callback) {
        if (allGranted(activity, permissions, callback)) {
            return;
        }
        Request showing = pending;
        // pending is set before the system call because the answer may arrive during it. If it
        // does, keepShowing then restores the request that was showing before.
        pending = new Request(permissions, callback);
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
        keepShowing(showing);
    }

    @Override
    public void requestAllPermissions(ITaskTabFragment fragment, String[] permissions, IPermissionsResultCallback callback) {
        // Through the proxy, which asks on the support or the platform fragment the host shows.
        FragmentProxy proxy = (FragmentProxy) fragment;
        if (allGranted(proxy.getContext(), permissions, callback)) {
            return;
        }
        Request showing = pending;
        pending = new Request(permissions, callback);
        proxy.requestPermissions(permissions, REQUEST_CODE);
        keepShowing(showing);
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
        // With an empty permissions array the loop never runs, so the callback gets onGranted
        // without the system being asked.
        callback.onGranted();
        return true;
    }

    /**
     * A request the system answered at once (with empty arrays, while another was still showing)
     * leaves the showing one waiting for its own answer.
     */
    private void keepShowing(Request showing) {
        // If the new request is still unanswered, it stays pending and the earlier request is no
        // longer tracked.
        if (pending == null) {
            pending = showing;
        }
    }

    /**
     * onDenied with the first permission refused, else onGranted. An answer without grant results
     * (the request was cancelled) is a refusal.
     */
    private void deliver(String[] permissions, int[] grantResults) {
        // The request is taken and cleared first, so a second result for it finds nothing and
        // returns.
        Request request = pending;
        pending = null;
        if (request == null) {
            return;
        }
        // Results are matched by index to the request's own permission list, not to the
        // permissions argument. For example, asking for A and B with a single GRANTED result gives
        // onDenied(B), while A denied gives onDenied(A) without looking at B.
        for (int i = 0; i < request.permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                request.callback.onDenied(request.permissions[i]);
                return;
            }
        }
        request.callback.onGranted();
    }

    private static final class Request {
        final String[] permissions;
        final IPermissionsResultCallback callback;

        Request(String[] permissions, IPermissionsResultCallback callback) {
            this.permissions = permissions;
            this.callback = callback;
        }
    }
}
