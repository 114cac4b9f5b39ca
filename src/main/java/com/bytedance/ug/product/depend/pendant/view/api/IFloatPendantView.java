package com.bytedance.ug.product.depend.pendant.view.api;

/**
 * 悬浮挂件视图，由 PendantViewSDK.createPendantView 返回给宿主
 */
public interface IFloatPendantView {
}
