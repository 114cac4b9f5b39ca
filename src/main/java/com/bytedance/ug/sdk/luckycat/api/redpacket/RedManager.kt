/*
 * Runs one red-packet popup flow at a time. The init auto-show, the developer API and the JS
 * bridge each record a tracking event and claim the single in-progress slot. They then ask the
 * server whether to pop, or force the popup, and launch the dialog activity. Dialog events come
 * back through the IRedCallback overrides, which report tracking and forward to the caller's
 * callback. onEnd is the one exit: it releases the slot and clears the caller's callback, the H5
 * flag and readKey, so a new flow is accepted only after it runs.
 */
package com.bytedance.ug.sdk.luckycat.api.redpacket

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.bytedance.ug.sdk.luckycat.impl.red.view.RedPacketDialogActivity
import com.tt.ug.luckycat.game.EnterFrom
import com.tt.ug.luckycat.game.LuckyCatConfigManager
import com.tt.ug.luckycat.game.Logger
import com.tt.ug.luckycat.game.RedPacketTracker
import com.tt.ug.luckycat.game.RedPopupApi
import com.tt.ug.luckycat.game.RedPopupCallback
import com.tt.ug.luckycat.game.RedPopupModel
import com.tt.ug.luckycat.game.WithdrawReport
import java.util.LinkedHashMap

object RedManager : IRedCallback {
    val TAG = "RedManager"
    private const val SP_NAME = "pangrowth_reward"
    private const val SP_KEY_SHOULD_SHOW = "should_try_show_red"
    /**
     * Loaded from preferences in init, defaulting to true when the key or the preferences object
     * is missing.
     */
    private var mShouldTryShowRed = true
    /**
     * Marks a flow in progress: set by checkDuplicated and cleared only in onEnd.
     */
    private var mHadShownRed = false
    var isFromH5: Boolean = false
    var readKey: String? = null
    private var mRedCallback: IRedCallback? = null
    private var mAutoShow: Boolean = false
    private var mShowThoughNoLogin = false
    private val mHandler = Handler(Looper.getMainLooper())

    var mRedPacketEvent: WithdrawReport? = null

    /**
     * The preference read happens whether or not autoShow is set.
     */
    fun init(context: Context, autoShow: Boolean, callback: IRedCallback?) {
        mAutoShow = autoShow
        val shared = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        mShouldTryShowRed = shared?.getBoolean(SP_KEY_SHOULD_SHOW, true) ?: true
        Logger.debug(TAG, "init autoShow = $autoShow, shouldShow = $mShouldTryShowRed")
        if (autoShow) {
            // With autoShow, the attempt runs 200 ms later on the main looper with fromInit =
            // true, so it is tracked as SDK_INIT.
            mHandler.postDelayed(object : Runnable {
                override fun run() {
                    tryShowRedPacket(context, callback, true)
                }
            }, 200)
        }
    }

    fun tryShowRedPacket(context: Context, callback: IRedCallback?, fromInit: Boolean = false) {
        Logger.debug(TAG, "tryShowRedPacket")
        // The event is built and the start is reported before the duplicate check, so a rejected
        // call still reports a start.
        val event = WithdrawReport(if (fromInit) EnterFrom.SDK_INIT else EnterFrom.DEV_API)
        RedPacketTracker.reportStart(if (fromInit) EnterFrom.SDK_INIT.name else EnterFrom.DEV_API.name)
        if (checkDuplicated(callback)) return
        mRedCallback = callback
        isFromH5 = false
        mRedPacketEvent = event
        tryShowRed()
    }

    /**
     * With force, the server request is skipped and the dialog is shown at once; a null amount
     * becomes 8, so force = true, amount = null gives RedPopupModel(amount = 8).
     */
    fun tryShowRedpacketByJs(readKey: String, callback: IRedCallback?, force: Boolean, amount: Int?) {
        Logger.debug(TAG, "tryShowRedpacketByJs")
        val event = WithdrawReport(if (force) EnterFrom.JSB_FORCE else EnterFrom.JSB_NORMAL)
        RedPacketTracker.reportStart(if (force) EnterFrom.JSB_FORCE.name else EnterFrom.JSB_NORMAL.name)
        if (checkDuplicated(callback)) return
        mRedCallback = callback
        RedManager.readKey = readKey
        isFromH5 = true
        mRedPacketEvent = event
        if (force) {
            showDialog(RedPopupModel(
                amount = amount ?: 8
            ))
        } else {
            tryShowRed()
        }
    }

    private fun checkDuplicated(callback: IRedCallback?): Boolean {
        // On rejection STATUS_SHOWING goes to the new caller; the flow already running keeps its
        // callback.
        Logger.debug(TAG, "tryShowRed")
        // The first caller sets the flag; every later entry returns early until onEnd clears it.
        if (mHadShownRed) {
            Logger.debug(TAG, "had shown, skip")
            callback?.onEnd(EndStatus.STATUS_SHOWING)
            return true
        }
        mHadShownRed = true
        return false
    }

    private fun tryShowRed() {
        doRequest()
    }

    private fun doRequest() {
        Logger.debug(TAG, "requestPopup")
        RedPopupApi.requestRedPopup(
            LinkedHashMap<String, String>().apply { if (isFromH5) put("pangrowth_luckycat_source", "1") },
            object : RedPopupCallback {
                override fun onResult(redPopupModel: RedPopupModel) {
                    Logger.debug(TAG, "requestPopup result, $redPopupModel")
                    // The server result is stored on the current event before the dialog decision
                    // is made.
                    mRedPacketEvent?.setPopupResult(redPopupModel)
                    RedPacketTracker.reportPopupResult()
                    showDialog(redPopupModel)
                }
            })
    }

    /**
     * Every refusal or failure here ends in onEnd: a nonzero errNo or pop = false gives
     * STATUS_NOT_SHOW, and an exception while launching gives STATUS_UNKNOWN, so the slot is
     * released.
     */
    fun showDialog(redPopupModel: RedPopupModel) {
        if (redPopupModel.errNo != 0) {
            onEnd(EndStatus.STATUS_NOT_SHOW)
            return
        }
        if (!redPopupModel.pop) {
            Logger.debug(TAG, "server shown before")
            onEnd(EndStatus.STATUS_NOT_SHOW)
            return
        }
        Logger.debug(TAG, "show dialog")

        // 弹对话框，并用callback把结果返回出去
        val ctx = LuckyCatConfigManager.getInstance().context
        try {
            val intent = Intent(ctx, RedPacketDialogActivity::class.java)
            intent.putExtra("model", redPopupModel)
            // The context comes from the config manager and is not known to be an Activity, and
            // Android requires this flag to start an activity from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(intent)
        } catch (e: Throwable) {
            onEnd(EndStatus.STATUS_UNKNOWN)
        }
    }

    override fun onShow(type: DialogType) {
        // Only the three listed types are tracked; any other type is just forwarded.
        when (type) {
            DialogType.RED_PACKET -> RedPacketTracker.reportShow()
            DialogType.RED_DONE -> RedPacketTracker.reportDoneShow()
            DialogType.WITHDRAW -> RedPacketTracker.reportWithdrawShow()
            else -> {}
        }
        mRedCallback?.onShow(type)
    }

    override fun onDismiss(type: DialogType) {
        mRedCallback?.onDismiss(type)
    }

    override fun onCloseClick(type: DialogType) {
        when (type) {
            DialogType.RED_PACKET -> RedPacketTracker.reportClose()
            DialogType.RED_DONE -> RedPacketTracker.reportDoneClose()
            DialogType.WITHDRAW -> RedPacketTracker.reportWithdrawClose()
            else -> {}
        }
        mRedCallback?.onCloseClick(type)
    }

    override fun onOpenClick() {
        RedPacketTracker.reportClickOpen()
        mRedCallback?.onOpenClick()
    }

    override fun onClick(type: DialogType, action: String) {
        // Only RED_DONE clicks are tracked, together with their action.
        when (type) {
            DialogType.RED_DONE -> RedPacketTracker.reportDoneClick(action)
            else -> {}
        }
        mRedCallback?.onClick(type, action)
    }

    override fun onEnd(status: EndStatus) {
        // 主要这里是所有结果出口的集合点，可以统一做收尾
        mRedCallback?.onEnd(status)
        RedPacketTracker.reportEnd(status)
        mHadShownRed = false
        isFromH5 = false
        mRedCallback = null
        readKey = null
    }
}
