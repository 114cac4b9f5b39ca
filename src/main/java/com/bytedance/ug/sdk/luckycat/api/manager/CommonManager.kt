/*
 * Routes typed JSON calls in both directions. Outgoing requests run on TaskExecutor with the
 * caller's callback. Incoming calls to onCommonCall go to the one registered listener. Registering
 * replaces any earlier listener.
 */
package com.bytedance.ug.sdk.luckycat.api.manager

import com.bytedance.ug.sdk.luckycat.api.callback.ICommonListenerCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestCommonCallback
import com.tt.ug.luckycat.game.CommonReportRequest
import com.tt.ug.luckycat.game.Logger
import com.tt.ug.luckycat.game.TaskExecutor
import org.json.JSONObject

/**
 * 扩展接口管理类
 */
object CommonManager {
    private const val TAG = "CommonManager"

    /**
     * Holds one listener only; null means incoming calls are logged and discarded.
     */
    private var commonListenerCallback: ICommonListenerCallback? = null

    /**
     * 在LuckyCat内部的TaskExecutor中执行通用请求
     * @param type 请求类型
     * @param data 请求参数
     */
    fun requestCommon(type: String, data: JSONObject, callback: IRequestCommonCallback) {
        Logger.debug(TAG, "requestCommon type $type data $data")
        // Returns right after queuing; the result arrives later through the callback.
        TaskExecutor.execute(CommonReportRequest(type, data, callback))
    }

    /**
     * 注册监听，onCommonCall收到的数据会转发给这里注册的回调
     */
    fun registerCommonListener(callback: ICommonListenerCallback) {
        Logger.debug(TAG, "registerCommonListener")
        this.commonListenerCallback = callback
    }

    /**
     * 注销已注册的监听
     */
    fun unregisterCommonListener() {
        Logger.debug(TAG, "unregisterCommonListener")
        this.commonListenerCallback = null
    }

    fun onCommonCall(type: String, data: JSONObject) {
        Logger.debug(TAG, "onCommonCall type $type data $data")
        // With no listener registered, the call is logged but goes nowhere.
        this.commonListenerCallback?.onCommonCall(type, data)
    }
}
