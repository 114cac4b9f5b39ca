/*
 * A clickable text span. A tap opens the span's URL through LuckyCatSDK.openSchema, using the
 * given activity and a schema with the title bar hidden and URL encoding requested. The span's
 * text is drawn in the privacy-link colour.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.api.LuckyCatSDK
import com.bytedance.ug.sdk.luckycat.api.model.SchemaModel

internal class PrivacyLinkSpan(private val activity: Activity, private val text: CharSequence, private val url: String): ClickableSpan() {
    override fun onClick(widget: View) {
        val schemaModel = SchemaModel.Builder()
                .setUrl(url)
                .setHideBar(true)
                .setNeedEncode(true)
                .build();
        LuckyCatSDK.openSchema(activity, schemaModel);
    }

    /**
     * Only the colour is set. Because super is not called, ClickableSpan's default underline and
     * link colour are not applied.
     */
    override fun updateDrawState(ds: TextPaint) {
        ds.color = activity.resources.getColor(R.color.privacy_dialog_href_text)
    }
}
