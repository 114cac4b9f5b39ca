package com.bytedance.ug.sdk.luckycat.api.depend;

import org.json.JSONObject;

/**
 * 红点相关接口，需要外部注入
 */
public interface ILuckyCatRedDotConfig {
    /**
     * 更新红点
     *
     * @param type 红点类型
     * @param data 红点数据
     */
    void updateRedDot(String type, JSONObject data);
}
