package com.bytedance.ug.product.depend.pendant.view.api;

/**
 * 挂件点击监听，由宿主通过 PendantViewSDK.setFloatViewClick 设置
 */
public interface FloatViewClickListener {
}
