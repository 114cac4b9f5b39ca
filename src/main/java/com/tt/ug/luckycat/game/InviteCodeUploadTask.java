/*
 * Uploads one invite code. run builds the JSON body and runs a GetRewardRequest on the same
 * thread. It maps a success's data into an InviteCodeModel, or passes the failure code and message
 * through unchanged.
 */
package com.tt.ug.luckycat.game;

import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IUploadInviteCodeCallback;
import com.bytedance.ug.sdk.luckycat.api.model.InviteCodeModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the invite code found on the clipboard: the post_invite_code task is done (POST
 * task/done/post_invite_code {invite_code}), and the answer's data becomes the invite dialog's
 * model. Both outcomes arrive on the main looper, with GetRewardRequest's failure codes.
 */
public final class InviteCodeUploadTask implements Runnable {
    private final String inviteCode;
    /**
     * May be null, in which case both outcomes are dropped.
     */
    IUploadInviteCodeCallback callback;

    public InviteCodeUploadTask(String inviteCode, IUploadInviteCodeCallback callback) {
        this.inviteCode = inviteCode;
        this.callback = callback;
    }

    @Override
    public void run() {
        JSONObject params = new JSONObject();
        try {
            params.put("invite_code", inviteCode);
        } catch (JSONException e) {
            // put only throws for a null key.
        }
        // The request is run directly, not submitted, so it blocks the thread that runs this task.
        new GetRewardRequest(LuckyCatConstants.postInviteCodeAction, params, new IGetRewardCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                InviteCodeModel model = new InviteCodeModel();
                // optString gives an empty string for a missing key, so a partial answer still
                // yields a full model.
                model.setTitle(data.optString("title"));
                model.setContent(data.optString("content"));
                model.setButtonText(data.optString("button_text"));
                model.setSchema(data.optString("schema"));
                if (callback != null) {
                    callback.onSuccess(model);
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onFailed(errCode, errMsg);
                }
            }
        }).run();
    }
}
