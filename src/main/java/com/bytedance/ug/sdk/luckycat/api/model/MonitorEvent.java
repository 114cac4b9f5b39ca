/*
 * Plain mutable bean carrying a service name, an int status and a string-to-string category map.
 */
package com.bytedance.ug.sdk.luckycat.api.model;

import java.util.Map;

/**
 * 监控事件，交给宿主的 ILuckyCatEventConfig.onMonitorEvent
 */
public class MonitorEvent {
    private String mServiceName;
    private int mStatus;
    private Map<String, String> mCategory;

    public String getServiceName() {
        return mServiceName;
    }

    public void setServiceName(String serviceName) {
        mServiceName = serviceName;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    /**
     * 维度字段，值都是字符串
     */
    public Map<String, String> getCategory() {
        return mCategory;
    }

    /**
     * Stores the caller's map reference without copying, so later changes to that map show in this
     * event.
     */
    public void setCategory(Map<String, String> category) {
        mCategory = category;
    }
}
