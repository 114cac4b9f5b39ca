/*
 * Builds a JSON payload from name/value pairs and sends it through LuckyCatEventReporter. It also
 * groups the event, parameter and entry name strings into nested objects that hold only constants.
 * reportEvent is @JvmStatic so Java callers can reach it without the INSTANCE field.
 */
package com.tt.ug.luckycat.game

import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject

object EventReporter {

    /**
     * Pairs are copied in order, and a null value drops its key rather than sending JSON null. A
     * repeated key keeps its last value: ("code", 1), ("code", 2) sends code 2.
     */
    @JvmStatic
    fun reportEvent(
        eventName: String,
        vararg params: Pair<String, Any?>
    ) {
        val jsonObject = JSONObject().apply {
            // The try wraps the whole loop. If put throws a JSONException, for example for a NaN
            // or infinite Double, the remaining pairs are skipped, but the event is still sent
            // with the pairs added so far.
            try { for ((key, value) in params) { value?.let { put(key, it) } } }
            catch (e: JSONException) { e.printStackTrace() }
        }
        // Sent even when params is empty, as an empty JSON object.
        LuckyCatEventReporter.sendEvent(eventName, jsonObject)
    }

    // 事件名称
    object EventNames {
        /**
         * These are compile-time constants, so changing a string here changes what every user of
         * the constant sends, while renaming the constant does not.
         */
        const val EVENT_DO_TASK_API = "do_task_api"
        const val EVENT_DO_TASK_SHOW = "do_task_show"
        const val EVENT_DO_TASK_CLICK = "do_task_click"
        const val EVENT_NEW_USER_TASK_CLIENT = "new_user_task_client"
        const val EVENT_NEW_USER_TASK_REQUEST = "new_user_task_request"
        const val EVENT_NEW_USER_TASK_CLICK = "new_user_task_click"
        const val EVENT_NEW_USER_TASK_CANCEL = "new_user_task_cancel"
        const val EVENT_LUCKYCAT_LOGIN = "luckycat_login"
        const val EVENT_LUCKYCAT_LOGIN_RESULT = "luckycat_login_result"
        const val EVENT_DONE_DIALOG_SHOW = "done_dialog_show"
        const val EVENT_DONE_DIALOG_FINISH = "done_dialog_finish"
        const val EVENT_EXPRESS_AD_SHOW = "express_ad_show"
        const val EVENT_EXPRESS_AD_CLICK = "express_ad_click"
        const val EVENT_EXPRESS_AD_CLOSE = "express_ad_close"
        const val EVENT_TASK_DONE_REQUEST = "task_done_request"
        const val EVENT_INSPIRE_AD_OPEN = "inspire_ad_open"
        const val EVENT_INSPIRE_AD_TASK_DONE_REQUEST = "inspire_ad_task_done_request"
        const val EVENT_INSPIRE_AD_TASK_DONE_RESULT = "inspire_ad_task_done_result"
        const val EVENT_CUSTOMIZE_TASK_UPDATE_START = "customize_task_update_start"
        const val EVENT_CUSTOMIZE_TASK_UPDATE_STEP_QUERY = "customize_task_update_step_query"
        const val EVENT_CUSTOMIZE_TASK_UPDATE_END = "customize_task_update_end"
        const val EVENT_CUSTOMIZE_TASK_UPDATE_STEP_REWARD = "customize_task_update_step_reward"
        const val EVENT_CUSTOMIZE_TASK_UPDATE_STEP_REPORT = "customize_task_update_step_report"
        const val EVENT_DO_TASK_FAIL = "do_task_fail"
        const val EVENT_PANGROWTH_EXPRESS_AD_LOAD = "pangrowth_luckycat_express_ad_load"
    }

    // 公共参数名称
    object ParamNames {
        /**
         * Keys meant for params pairs. The string value, not the constant name, becomes the JSON
         * key.
         */
        const val PARAM_TASK_NAME = "task_name"
        const val PARAM_SCHEMA = "schema"
        const val PARAM_IS_SHOW = "is_show"
        const val PARAM_IS_AUTO = "is_auto"
        const val PARAM_IS_NEED_LOGIN = "is_need_login"
        const val PARAM_ENTER_FROM = "enter_from"
        const val PARAM_CODE = "code"
        const val PARAM_RIT = "rit"
        const val PARAM_TASK_TYPE = "task_type"
        const val PARAM_UPDATE_STEP = "update_step"
        const val PARAM_PROGRESS = "progress"
        const val PARAM_SHOW_TOAST = "show_toast"
        const val PARAM_EXTRA_REWARD_TYPE = "extra_reward_type"
        const val PARAM_EXTRA_REWARD_AMOUNT = "extra_reward_amount"
        const val PARAM_REWARD_TYPE = "reward_type"
        const val PARAM_RECEIVE_METHOD = "receive_method"
        const val PARAM_STEP_COUNT_TOTAL = "step_count_total"
        const val PARAM_STEP_COUNT_DONE = "step_count_done"
        const val PARAM_STEP_COUNT_RECEIVED = "step_count_received"
        const val PARAM_REWARD_AMOUNT_TOTAL = "reward_amount_total"
        const val PARAM_REWARD_AMOUNT_RECEIVED = "reward_amount_received"
        const val PARAM_REWARD_AMOUNT_CAN_RECEIVE = "reward_amount_can_receive"
        /**
         * Same string as PARAM_REWARD_AMOUNT_CAN_RECEIVE, so both constants address one key, and
         * in reportEvent the later pair wins.
         */
        const val PARAM_REWARD_AMOUNT_CAN_RECEIVE_ALT = "reward_amount_can_receive"
        const val PARAM_MSG = "msg"
        const val PARAM_DURATION = "duration"
    }

    // 常用入口名称
    object EntryNames {
        /**
         * Entry names kept apart from event and parameter names. Their strings follow the same
         * rule as the constants above.
         */
        const val ENTRY_GO_REWARD = "go_reward"
        const val ENTRY_SIGN_IN = "sign_in"
        const val ENTRY_NEWBIE_REDPACK = "newbie_redpack"
        const val ENTRY_REWARD_API = "reward_api"
    }
}
