package com.bytedance.ug.product.depend.pendant.view.api;

/**
 * 挂件点击监听，由宿主通过 PendantViewSDK.setFloatViewClick 设置
 */
public interface FloatViewClickListener {
    /**
     * 已登录时点击挂件
     *
     * @param from 挂件来源，即 createPendantView 传入的 from
     */
    void onClick(String from);
}
