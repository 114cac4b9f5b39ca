package com.bytedance.ug.product.depend.account.api.model;

/**
 * 登录类型
 */
public enum LoginType {
    /**
     * 微信登录
     */
    WECHAT
}
