/*
 * Finds an invite code in clipboard text, caches it in the default KeyValueStore and uploads it
 * once. checkFission reads the clipboard, matches it against server-supplied patterns and then
 * built-in ones, reports the recognition and stores the code under key_invite_code_cache.
 * uploadInviteCode later sends that code and, on success, persists key_had_upload_invite_code. The
 * constructor loads these values once; when the upload flag is already set, fissionEnabled stays
 * false and inviteCode stays null, so checkFission and uploadInviteCode both return at their first
 * check.
 */
package com.tt.ug.luckycat.game;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.callback.IUploadInviteCodeCallback;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatUIConfig;
import com.bytedance.ug.sdk.luckycat.api.model.InviteCodeModel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the invite code: clipboard detection, caching and upload.
 */
public final class InviteCodeManager {

    private String inviteCode;
    public boolean enabled = true;
    volatile boolean hasUploaded = false;
    /**
     * Set while an upload is in flight and cleared by either callback, so a later call can retry
     * after a failed upload.
     */
    volatile boolean uploading = false;
    /**
     * Server response from the last successful upload; null until one succeeds.
     */
    InviteCodeModel inviteModel;

    private boolean fissionEnabled;

    private InviteCodeManager() {
        // The result is discarded; the call only ensures the SettingsManager singleton exists
        // before the default store is read here.
        SettingsManager.SettingsManagerHolder.getInstance();
        hasUploaded = KeyValueStore.getDefaultInstance().getBoolean("key_had_upload_invite_code", Boolean.FALSE);
        if (!hasUploaded) {
            SettingsManager.SettingsManagerHolder.getInstance();
            inviteCode = KeyValueStore.getDefaultInstance().getString("key_invite_code_cache", "");
            LuckyCatConfigManager configManager = LuckyCatConfigManager.getInstance();
            fissionEnabled = configManager.isFissionEnabled();
        }
    }

    public static InviteCodeManager getInstance() {
        return InviteCodeManagerHolder.getInstance();
    }

    /**
     * Re-reads upload state from preferences.
     */
    private void refreshState() {
        SettingsManager.SettingsManagerHolder.getInstance();
        // Reads the same flags as the constructor, through SettingsManager's static helpers, which
        // use the same default-store keys.
        hasUploaded = SettingsManager.hasUploadedInviteCode();
        if (hasUploaded) return;
        SettingsManager.SettingsManagerHolder.getInstance();
        inviteCode = SettingsManager.getCachedInviteCode();
        LuckyCatConfigManager configManager = LuckyCatConfigManager.getInstance();
        fissionEnabled = configManager.isFissionEnabled();
    }

    /**
     * Scans clipboard for an embedded invite code. Returns early if fission is disabled,
     * the code was already uploaded or a code is already cached.
     */
    public final void checkFission() {
        Logger.debug("FissionManager", "checkFission");

        if (!fissionEnabled) return;
        if (hasUploaded) return;
        // checkFission never overwrites a cached code, so the first code it recognises is the one
        // kept.
        if (!TextUtils.isEmpty(inviteCode)) return;

        LuckyCatConfigManager configManager = LuckyCatConfigManager.getInstance();
        String clipboardContent = ClipboardHelper.readClipboardText(configManager.context);
        if (TextUtils.isEmpty(clipboardContent)) return;

        String code = parseInviteCode(clipboardContent);
        if (TextUtils.isEmpty(code)) return;

        // Code found — emit recognition telemetry
        JSONObject params = new JSONObject();
        try {
            params.put("recognize_type", "cutting");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both event names are sent with the same params.
        LuckyCatEventReporter.sendEvent("recognize_invite_code", params);
        LuckyCatEventReporter.sendEvent("ug_sdk_luckycat_recognize_invite_code", params);

        this.inviteCode = code;
        // Persisting the code lets the constructor reload it on the next process start and skip
        // the clipboard scan.
        KeyValueStore.getDefaultInstance().putString("key_invite_code_cache", code);
    }

    /**
     * Extracts invite code by testing regex patterns against input text.
     * Capture-group content is extracted as the code payload.
     */
    private static String parseInviteCode(String input) {
        if (TextUtils.isEmpty(input)) return "";

        // getInvitePatterns returns a new list, so appending here leaves the settings untouched;
        // the server patterns are tried first and the built-in ones after them.
        List<String> patterns = SettingsManager.SettingsManagerHolder.getInstance().getInvitePatterns();
        patterns.add("\u3010([0-9]{5,})\u3011");
        // The class A-HJ-NP-Z2-9 leaves out I, O, 0 and 1.
        patterns.add("\u3010([A-HJ-NP-Z2-9]{5,})\u3011");
        patterns.add("#([A-HJ-NP-Z2-9]{5,})#");
        patterns.add("@([A-HJ-NP-Z2-9]{5,})@");
        patterns.add("\u00a5([A-HJ-NP-Z2-9]{5,})\u00a5");

        // Example: with no server patterns, "join #ABC23# now" fails both bracketed patterns,
        // matches the # pattern and returns "ABC23".
        for (String pattern : patterns) {
            try {
                // An invalid server pattern throws here, the catch swallows it and the loop moves
                // on to the next pattern.
                Matcher matcher = Pattern.compile(pattern).matcher(input);
                int count = 0;
                List<String> matches = new ArrayList<>();

                // The loop stops after the first find, so each pattern contributes only group 1 of
                // its first match.
                while (count <= 0 && matcher.find()) {
                    count = 1;
                    matches.add(matcher.group(1));
                }

                if (count == 0 || matches.size() == 0) continue;

                // Several matches are each wrapped in parens
                if (matches.size() == 1) return matches.get(0);

                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < matches.size(); i++) {
                    sb.append("(").append(matches.get(i)).append(")");
                }
                return sb.toString();
            } catch (Throwable ignored) {
            }
        }
        // No pattern matched, and checkFission treats the empty string as nothing found.
        return "";
    }

    /**
     * Uploads the cached invite code to the backend.
     */
    public final void uploadInviteCode(UploadTrigger trigger, final boolean refreshActivity) {
        if (!fissionEnabled) return;
        if (!enabled) return;
        if (hasUploaded) return;
        if (TextUtils.isEmpty(inviteCode)) return;

        JSONObject params = new JSONObject();
        try {
            params.put("invite_code", inviteCode);
        } catch (JSONException e) {
            return;
        }

        // This is checked after params are built, so a call made while an upload is in flight
        // returns here without starting another task.
        if (uploading) return;
        uploading = true;

        InviteCodeUploadTask task = new InviteCodeUploadTask(inviteCode, new IUploadInviteCodeCallback() {
            @Override
            public void onSuccess(InviteCodeModel resp) {
                // Setting the flag in memory and persisting it makes later calls and the next
                // constructor run both stop at the hasUploaded check.
                hasUploaded = true;
                uploading = false;
                inviteModel = resp;
                KeyValueStore.getDefaultInstance().putBoolean("key_had_upload_invite_code", true);

                // The dialog is shown on the newest created activity; the dialog argument is null
                // when no uiConfig is set.
                if (refreshActivity) {
                    Activity topAct = ActivityTracker.ActivityTrackerHolder.getInstance().getTopActivity();
                    if (topAct != null) {
                        ILuckyCatUIConfig uiConfig = LuckyCatConfigManager.getInstance().uiConfig;
                        new InviteCodeController(topAct, resp, uiConfig != null ? uiConfig.getInviteCodeDialog(topAct) : null).show();
                    }
                }
                LuckyCatEventReporter.reportInviteCodeSubmit(true, 0);
            }

            @Override
            public void onFailed(int code, String message) {
                // Only the in-flight flag is reset; hasUploaded stays false, so the same cached
                // code can be sent again.
                uploading = false;
                LuckyCatEventReporter.reportInviteCodeSubmit(false, code);
            }
        });
        // TaskExecutor runs the upload, and the callbacks above update this manager's state when
        // it finishes.
        TaskExecutor.execute(task);
    }

    private void checkActivityRefresh() {
        Activity topAct = ActivityTracker.ActivityTrackerHolder.getInstance().getTopActivity();
        if (topAct == null) return;
        LuckyCatConfigManager.getInstance();
    }

    /** Enables or disables invite code upload. */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private void forceUpload(UploadTrigger trigger) {
        // Overrides an earlier setEnabled(false), but the fission, already-uploaded, empty-code
        // and in-flight guards still apply, and no dialog is shown on success.
        enabled = true;
        uploadInviteCode(trigger, false);
    }

    public static final class InviteCodeManagerHolder {
        private static InviteCodeManager INSTANCE = new InviteCodeManager();

        private InviteCodeManagerHolder() {
        }

        public static InviteCodeManager getInstance() {
            return INSTANCE;
        }
    }
}
