/*
 * Holds the permitted and denied status strings, plus a map from bridge permission keys to Android
 * permission arrays.
 */
package com.tt.ug.luckycat.game

object PermissionConstants {
    val permitted: String = "permitted"
    val denied: String = "denied"

    val permissionMap: Map<String, Array<String>> = hashMapOf(
        "activity_recognition" to arrayOf("android.permission.ACTIVITY_RECOGNITION")
    )
}
