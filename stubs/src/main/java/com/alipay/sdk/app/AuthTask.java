// Stand-in for Alipay's auth API (the open SDK's AuthTask): authV2 answers at once as a user who
// approved, with an auth code made for that call and the app id read from the auth info.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AuthTask {

    public AuthTask(Activity activity) {
    }

    /** Call off the main thread. Answers resultStatus, result and memo. */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        // Unlike Alipay's AuthTask, this stub ignores isShowLoading and opens no Alipay screen.
        String appId = "";
        for (String pair : authInfo.split("&")) {
            if (pair.startsWith("app_id=")) {
                appId = pair.substring("app_id=".length());
            }
        }
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", "9000");
        answer.put("result", "success=true&result_code=200&app_id=" + appId
                + "&auth_code=" + UUID.randomUUID().toString().replace("-", ""));
        answer.put("memo", "");
        return answer;
    }
}
