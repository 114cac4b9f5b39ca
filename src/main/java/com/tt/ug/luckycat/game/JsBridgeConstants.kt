package com.tt.ug.luckycat.game

/**
 * Holds the log tag shared by the bridge methods' messages.
 */
object JsBridgeConstants {
  const val BRIDGE_TAG = "js-bridge"
}
