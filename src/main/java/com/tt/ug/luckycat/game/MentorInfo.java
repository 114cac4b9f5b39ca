/*
 * Holds the three fields of an inviter's profit reminder, read from a JSON object by parse.
 */
package com.tt.ug.luckycat.game;

import org.json.JSONObject;

/**
 * The profit reminder of an inviter (popup/mentor_notify), shown through the host's
 * IProfitRemindDialog.
 */
public final class MentorInfo {
    /** When to ask again, in seconds. */
    public long nextRemindTime;
    /** Opened when OK is clicked and the dialog did not consume the click. */
    public String url;
    /** Gold the invited friends brought since the last reminder. */
    public long profit;

    /**
     * Absent fields fall back to 0 and an empty url. data itself must not be null, because its opt
     * methods are called on it directly.
     */
    public static MentorInfo parse(JSONObject data) {
        MentorInfo info = new MentorInfo();
        info.nextRemindTime = data.optLong("next_remind_time", 0);
        info.url = data.optString("url", "");
        info.profit = data.optLong("profit", 0);
        return info;
    }
}
