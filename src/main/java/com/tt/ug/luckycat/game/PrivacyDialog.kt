/*
 * Shows privacy text in a bottom sheet and reports the outcome through PrivacyCallback once the
 * sheet is dismissed. Tapping the agree image sets the agreed flag before dismissing, so dismiss
 * calls onAgree, while a dismiss without that tap calls onDisagree. Text containing anchor tags
 * has its URLSpans swapped for PrivacyLinkSpan, and other text is rendered through plain
 * Html.fromHtml.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bytedance.ug.luckycat_pangle_sdk.R

class PrivacyDialog(private val activity: Activity, private val callback: PrivacyCallback, private val privacyContent: String) : BottomSheet(activity) {
    /**
     * Stays false unless the agree listener sets it, and dismiss reads it to choose which callback
     * runs.
     */
    private var agreed = false;
    init {
        initView()
    }

    private fun initView() {
        setContentView(R.layout.pangrowth_luckycat_dialog_privacy)
        findViewById<ImageView>(R.id.iv_agree).setOnClickListener(PrivacyClickListener(this))
        // LinkMovementMethod is what lets the spans in this TextView receive taps.
        findViewById<TextView>(R.id.tv_privacy).movementMethod = LinkMovementMethod.getInstance()

        // Both markers must be present; a string with only one of them goes through plain
        // Html.fromHtml, which keeps its links as ordinary URLSpans.
        if(privacyContent.contains("</a>") && privacyContent.contains("href=")){
            findViewById<TextView>(R.id.tv_privacy).text = buildSpannedText(privacyContent)
        }else{
            findViewById<TextView>(R.id.tv_privacy).text = Html.fromHtml(privacyContent)
        }
    }

    override fun dismiss() {
        // super.dismiss runs first, and then exactly one callback fires on each call, so a second
        // dismiss would fire a callback again.
        super.dismiss()
        if(agreed){
            callback.onAgree()
        }else{
            callback.onDisagree()
        }
    }

    /**
     * The agree button: the dialog closes as agreed.
     */
    private class PrivacyClickListener(private val dialog: PrivacyDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            // The flag must be set before dismiss, because dismiss reads it to pick onAgree.
            dialog.agreed = true
            dialog.dismiss()
        }
    }

    private fun buildSpannedText(html: String): CharSequence {
        // First parse this HTML text, you will get a standard HTML URL SPAN structure
        val spanned = Html.fromHtml(html)
        // Convert spanned to ssb convenient for operation
        val ssb = SpannableStringBuilder(spanned)
        val spans = ssb.getSpans(0, spanned.length, URLSpan::class.java)
        // 遍历并替换掉所有的 URL Span
        for (span in spans) {
            // Start, end and flags are read before removeSpan, because a span loses its position
            // in the builder once it is removed.
            val start = ssb.getSpanStart(span)
            val end = ssb.getSpanEnd(span)
            val flags = ssb.getSpanFlags(span)
            // Remove original URL Span
            ssb.removeSpan(span)
            // Replace it with our own
            ssb.setSpan(PrivacyLinkSpan(activity, ssb.subSequence(start, end), span.url),
                start,
                end,
                flags)
        }
        return ssb
    }
}
