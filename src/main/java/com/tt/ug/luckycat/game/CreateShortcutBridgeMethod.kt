/*
 * Handles the page's createPageShortcut call by asking ShortcutHelper to pin a launcher shortcut
 * that reopens the lucky-cat browser page. handle checks for a host Context and an existing
 * shortcut, registers a one-shot local receiver that holds the callback softly, then builds the
 * intent and requests the shortcut; the receiver, not handle, tells the page the outcome.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.support.v4.content.LocalBroadcastManager
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.api.model.SchemaModel
import com.bytedance.ug.sdk.luckycat.impl.browser.LuckyCatBrowserExposeActivity
import java.lang.ref.SoftReference

class CreateShortcutBridgeMethod : XCoreBridgeMethod() {

  private val shortcutName = "createPageShortcut"

  override fun getName() = shortcutName

  override fun handle(
    params: XReadableMap,
    callback: XBridgeMethod.Callback, type: XBridgePlatformType
  ) {
    Logger.debug(JsBridgeConstants.BRIDGE_TAG, "$name called with params $params")

    val factory = contextProviderFactory
    val context: Context? = factory?.provideInstance(Context::class.java)
    if (context == null) {
      onFailure(callback, 0, "context not provided in host")
      return
    }

    // Pinned already: the launcher would not ask again, so no result would ever come.
    if (ShortcutHelper.isShortcutExist(context, "luckyCatShortcut")) {
      onFailure(callback, 0, "onFailed: shortcut already exists")
      return
    }

    //当创建成功/失败后，反馈结果
    val reference = SoftReference(callback)
    // Registered before the shortcut request so a result broadcast sent straight away is still
    // caught.
    registerShortcutCallback(context, reference)

    val intent = buildShortcutIntent(context)

    val res = context.resources
    val bgContent = res.getString(R.string.sign_up_to_get_gold_coin)
    val shortcutShareText = res.getString(R.string.sign_up_to_get_gold_coin)

    // The id matches the one isShortcutExist checks, so a call after a successful pin fails early.
    ShortcutHelper.createLuckyCatShortcut(
      context, intent,
      "luckyCatShortcut", bgContent, shortcutShareText,
      null
    )
  }

  private fun registerShortcutCallback(
    context: Context,
    reference: SoftReference<XBridgeMethod.Callback>
  ) {
    LocalBroadcastManager.getInstance(context).registerReceiver(
      CreateShortcutReceiver(reference),
      IntentFilter("com.bytedance.action.CREATE_SHORTCUT_CALLBACK")
    )
  }

  private fun buildShortcutIntent(context: Context): Intent {
    // The schema is built from fixed options, so every shortcut opens the same page; appending
    // source=shortcut with & relies on toSchema's URL already having a query part.
    val schemaModel = SchemaModel.Builder()
      .setPageType(2)
      .setHideBar(true)
      .setHideStatusBar(true)
      .setNeedEncode(false)
      .build()
    val url = schemaModel.toSchema()
    Logger.info(name, "url : $url")
    val uri = Uri.parse("$url&source=shortcut")
    val intent = Intent(context, LuckyCatBrowserExposeActivity::class.java)
    intent.data = uri
    intent.action = Intent.ACTION_VIEW
    UrlIntentBuilder.applyUrlParams(intent, uri)
    // Starting an activity from a non-activity Context needs FLAG_ACTIVITY_NEW_TASK, so the flag
    // is added only in that case.
    if (context !is Activity) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    return intent
  }

  /**
   * An inner class, so it can call the enclosing method's onSuccess and onFailure.
   */
  private inner class CreateShortcutReceiver(private val reference: SoftReference<XBridgeMethod.Callback>) :
    BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
      // The receiver removes itself on the first broadcast, whatever that broadcast says.
      LocalBroadcastManager.getInstance(context!!).unregisterReceiver(this)
      // If the soft reference was cleared, the result is dropped and the page never hears back.
      val callback = reference.get()
      if (callback != null) {
        // A null intent or a missing extra counts as failure.
        val success = intent?.getBooleanExtra("createShortcutResultKey", false) ?: false
        if (!success) {
          onFailure(callback, 0, "onFailed: shortcut not exist")
          return
        }
        onSuccess(callback, mutableMapOf("result" to true), "Shortcut creation was success.")
      }
    }
  }

}
