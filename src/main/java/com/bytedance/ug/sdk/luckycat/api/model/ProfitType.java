/*
 * Filter values: ALL plus one per MoneyType constant, RMB and GOLD.
 */
package com.bytedance.ug.sdk.luckycat.api.model;

/**
 * 收益记录的筛选类型
 */
public enum ProfitType {
    ALL,
    RMB,
    GOLD
}
