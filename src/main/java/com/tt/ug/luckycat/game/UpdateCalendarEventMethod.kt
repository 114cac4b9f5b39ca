/*
 * Handles the "updateCalendarEvent" bridge call by reading a "data" map from the parameters and
 * asking the host, through the browser fragment, for calendar read and write permission. Once
 * permission is granted, it either schedules a recurring calendar reminder or deletes the
 * calendar, depending on the checked flag. Each path answers the callback once, and the result map
 * carries error_code 0 on success, -1 when permission is denied, -2 when creating the event fails
 * and -3 when deleting fails. A missing context, data map or fragment fails at once with a plain
 * message, and no permission request is made.
 */
package com.tt.ug.luckycat.game

import android.Manifest.permission
import android.content.Context
import com.bytedance.ies.xbridge.XBridgeMethod.Callback
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import com.bytedance.ug.sdk.luckycat.api.callback.IPermissionsResultCallback

class UpdateCalendarEventMethod : XCoreBridgeMethod() {

    override fun getName(): String {
        return "updateCalendarEvent"
    }

    override fun handle(params: XReadableMap, callback: Callback, type: XBridgePlatformType) {
        // The context comes from the host's provider factory and is captured for later use inside
        // the asynchronous permission callback.
        val context = contextProviderFactory?.provideInstance(Context::class.java)
        if (context != null) {
            // A missing or null "data" entry leaves data null, which the next check rejects.
            val data = params.getMap("data")?.let {
                XReadableJSONUtils.xReadableMapToJSONObject(it)
            }

            if (data == null) {
                onFailure(callback, 0, "data empty")
                return
            }

            // The opt getters fall back to defaults for absent keys: false, "" and 0L. A request
            // without "checked" therefore takes the delete branch.
            val checked = data.optBoolean("checked")
            val freq = data.optString("freq")
            val title = data.optString("title")
            val start = data.optLong("start")
            val end = data.optLong("end")

            val permissions = arrayOf(
                permission.WRITE_CALENDAR,
                permission.READ_CALENDAR
            )

            val fragment = contextProviderFactory?.provideInstance(BrowserFragment::class.java)
            if (fragment != null) {
                LuckyCatConfigManager.getInstance().requestAllPermissions(
                    fragment, permissions,
                    object : IPermissionsResultCallback {
                        override fun onGranted() {
                            if (checked) {
                                // The frequency is inserted unchanged, so freq "DAILY" gives the
                                // recurrence rule "FREQ=DAILY", and a missing freq gives just
                                // "FREQ=".
                                val rule = "FREQ=$freq"
                                val isOk = CalendarReminder.scheduleReminderEvent(
                                    context,
                                    title,
                                    null,
                                    start,
                                    end,
                                    rule
                                )

                                val eventMessage = mutableMapOf<String, Any>()
                                // Failures still go through onFailure with code 0 and an empty
                                // message; the caller tells the failures apart only by error_code
                                // and error_msg in the map.
                                val error = if (isOk) 0 else -2
                                eventMessage["error_code"] = error
                                if (isOk) {
                                    eventMessage["error_msg"] = "success"
                                    Logger.debug("js-bridge", "${name} onsuccess $eventMessage")
                                    onSuccess(callback, eventMessage)
                                } else {
                                    eventMessage["error_msg"] = "create calendar event failed"
                                    Logger.debug("js-bridge", "${name} onfailed $eventMessage")
                                    onFailure(callback, 0, "", eventMessage)
                                }
                            } else {
                                // Unchecked means removal. The call receives only the context, not
                                // the title or the times from the request.
                                val isOk = CalendarReminder.deleteCalendar(context)
                                val eventMessage = mutableMapOf<String, Any>()
                                val error = if (isOk) 0 else -3
                                eventMessage["error_code"] = error
                                if (isOk) {
                                    eventMessage["error_msg"] = "success"
                                    Logger.debug("js-bridge", "${name} onsuccess $eventMessage")
                                    onSuccess(callback, eventMessage)
                                } else {
                                    eventMessage["error_msg"] = "delete calendar event failed"
                                    Logger.debug("js-bridge", "${name} onfailed $eventMessage")
                                    onFailure(callback, 0, "", eventMessage)
                                }
                            }
                        }

                        // Receives the single permission that was refused. Either one of the two
                        // yields the same error_code -1.
                        override fun onDenied(permission: String) {
                            val eventMessage = mutableMapOf<String, Any>()
                            eventMessage["error_code"] = -1
                            eventMessage["error_msg"] = "no permission"
                            Logger.debug("js-bridge", "${name} onfailed $eventMessage")
                            onFailure(callback, 0, "", eventMessage)
                        }
                    })
            } else {
                onFailure(callback, 0, "fragment not provided in host")
            }
        } else {
            onFailure(callback, 0, "activity not provided in host")
        }
    }


}
