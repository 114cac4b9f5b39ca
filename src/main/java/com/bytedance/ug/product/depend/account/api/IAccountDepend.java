package com.bytedance.ug.product.depend.account.api;

/**
 * SDK 交给账号服务的依赖，通过 IAccountConfig.setAccountDepend 注入
 */
public interface IAccountDepend {
}
