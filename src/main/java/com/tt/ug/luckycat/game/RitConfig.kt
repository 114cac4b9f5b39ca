/*
 * Maps task keys to ad slot ids, kept in a JSON object that is loaded from KeyValueStore on first
 * use and written back after each change. saveRitMap merges a payload's rit_map into it, and
 * clearRitMap empties it. fetchRitId answers from the map when it holds a non-empty id; otherwise
 * it runs a TaskInfoTask on TaskExecutor and passes on its result.
 */
package com.tt.ug.luckycat.game

import android.text.TextUtils
import com.bytedance.ug.sdk.luckycat.api.callback.ITaskInfoCallback
import org.json.JSONObject

object RitConfig {

    const val TASK_KEY_BANNER = "task_key_banner"
    const val TASK_KEY_SCREEN = "task_key_screen"

    private const val SP_RIT_MAP_KEY = "sp_rit_map"

    private val ritMap: JSONObject = KeyValueStore.getDefaultInstance().getJson(SP_RIT_MAP_KEY, JSONObject())

    fun saveRitMap(data: JSONObject) {
        data.optJSONObject("rit_map")?.let {
            val keys = it.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = it.optString(key)
                // Empty ids are skipped so they cannot overwrite a stored id, and keys absent from
                // the payload keep their old entries.
                if (TextUtils.isEmpty(value)) continue
                ritMap.put(key, value)
            }
            KeyValueStore.getDefaultInstance().putJson(SP_RIT_MAP_KEY, ritMap)
        }
    }

    fun clearRitMap() {
        // Copy the keys first so removing entries does not break the iteration
        for (key in ritMap.keys().asSequence().toList()) {
            ritMap.remove(key)
        }
        KeyValueStore.getDefaultInstance().putJson(SP_RIT_MAP_KEY, ritMap)
    }

    fun fetchRitId(taskKey: String, callback: ITaskInfoCallback) {
        val ritId = ritMap.optString(taskKey)
        if (!TextUtils.isEmpty(ritId)) {
            callback.onSuccess(ritId)
            return
        }
        // An id fetched here goes to the caller but is not stored in ritMap, so the next call for
        // this key fetches again.
        TaskExecutor.execute(TaskInfoTask(taskKey, object : ITaskInfoCallback {
            override fun onSuccess(ritId: String) {
                callback.onSuccess(ritId)
            }

            override fun onFailed(errorCode: Int, message: String?) {
                Logger.error("PostTaskInfoRequest onFailed $errorCode $message")
                callback.onFailed(errorCode, "post task info error:$message")
            }
        }))
    }

    fun getRitId(taskKey: String): String {
        return ritMap.optString(taskKey)
    }
}
