/*
 * A JSON response counts as successful only when err_no is 0; a missing err_no reads as -1 and
 * fails.
 */
package com.tt.ug.luckycat.game;

import org.json.JSONObject;

public final class ResponseUtils {
    public static boolean isSuccess(JSONObject json) {
        if (json.optInt("err_no", -1) == 0) {
            return true;
        }
        return false;
    }
}
