/*
 * Instances come only from extract, since no setters exist, so values reflect one server response.
 */
package com.bytedance.ug.sdk.luckycat.api.model;

import org.json.JSONObject;

/**
 * 进度条挂件的配置：每轮时长、每轮奖励和今日轮次
 */
public class ProgressBarConfig {
    private String mTaskKey;
    private int mDuration;
    private int mRewardAmount;
    private String mRewardType;
    private int mCurrentCount;
    private int mMaxCount;

    public String getTaskKey() {
        return mTaskKey;
    }

    /**
     * 走满一轮进度需要的秒数
     */
    public int getDuration() {
        return mDuration;
    }

    /**
     * 每轮的奖励
     */
    public int getRewardAmount() {
        return mRewardAmount;
    }

    /**
     * 奖励类型，"gold" 或 "rmb"
     */
    public String getRewardType() {
        return mRewardType;
    }

    /**
     * 今日已完成的轮次
     */
    public int getCurrentCount() {
        return mCurrentCount;
    }

    /**
     * 每日轮次上限
     */
    public int getMaxCount() {
        return mMaxCount;
    }

    /**
     * Parses the widget/process_bar data. Returns null only for null input; missing fields read as
     * "" or 0.
     */
    public static ProgressBarConfig extract(JSONObject data) {
        if (data == null) {
            return null;
        }
        // A non-null but empty object still yields a config, with an empty task key and every
        // number 0.
        ProgressBarConfig config = new ProgressBarConfig();
        config.mTaskKey = data.optString("task_key");
        // optInt truncates a fractional value, so a duration of 30.9 reads as 30 seconds.
        config.mDuration = data.optInt("duration");
        config.mRewardAmount = data.optInt("reward_amount");
        // Stored as given, with no check against the expected values.
        config.mRewardType = data.optString("reward_type");
        config.mCurrentCount = data.optInt("current_count");
        // No relation between current_count and max_count is enforced; current_count 6 with
        // max_count 5 is stored as is.
        config.mMaxCount = data.optInt("max_count");
        return config;
    }
}
