@file:JvmName("PermissionConstants")

package com.tt.ug.luckycat.game

val permitted: String = "permitted"
val denied: String = "denied"

val permissionMap: Map<String, Array<String>> = hashMapOf(
    "activity_recognition" to arrayOf("android.permission.ACTIVITY_RECOGNITION")
)
