/*
 * Two-value enum used by balances, rewards and profit records.
 */
package com.bytedance.ug.sdk.luckycat.api.model;

/**
 * 货币类型：现金和金币
 */
public enum MoneyType {
    RMB,
    GOLD
}
