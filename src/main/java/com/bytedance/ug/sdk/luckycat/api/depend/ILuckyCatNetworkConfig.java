package com.bytedance.ug.sdk.luckycat.api.depend;

import android.content.Context;

import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * 网络相关接口，需要外部注入
 */
public interface ILuckyCatNetworkConfig {
    /**
     * 发起 GET 请求
     *
     * @param cookieType 请求类型
     * @param url        请求地址
     * @param getParams  附加的参数
     * @return 请求结果
     */
    NetResponse executeGet(int cookieType, String url, Map<String, String> getParams) throws Exception;

    /**
     * 按完整 url 发起 GET 请求
     *
     * @param url     请求地址
     * @param headers 请求头
     * @return 请求结果
     */
    NetResponse executeGet(String url, Map<String, String> headers) throws Exception;

    /**
     * 发起 POST 请求，body 为 json
     *
     * @param cookieType 请求类型
     * @param url        请求地址
     * @param json       请求体
     * @param getParams  附加的参数
     * @return 请求结果
     */
    NetResponse executePost(int cookieType, String url, JSONObject json, Map<String, String> getParams) throws Exception;

    /**
     * 给 url 加上 App 通用参数
     *
     * @param url              原始 url
     * @param needCommonParams 是否需要通用参数
     * @return 加上参数后的 url
     */
    String addCommonParams(String url, boolean needCommonParams);

    /**
     * 把 App 通用参数放入 params
     *
     * @param params           参数表
     * @param needCommonParams 是否需要通用参数
     */
    void putCommonParams(Map<String, String> params, boolean needCommonParams);

    /**
     * 接口域名，如 https://host
     */
    String getHost();

    /**
     * 接口路径前缀
     */
    String getUrlPrefix();

    /**
     * 页面路径前缀
     */
    String getPageUrlPrefix();

    /**
     * 在 UI 线程处理即将打开的 url，返回空时使用原 url
     *
     * @param context 上下文
     * @param url     原始 url
     * @return 处理后的 url
     */
    String filterUrlOnUIThread(Context context, String url);

    /**
     * 可信域名列表
     */
    List<String> getSafeHostList();
}
