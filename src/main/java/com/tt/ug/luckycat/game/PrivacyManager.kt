/*
 * Decides whether the privacy dialog is needed and remembers agreement in KeyValueStore. The flag
 * is loaded once, when the object initializes. If it is already set, or if FeatureSwitch hides the
 * policy or returns empty content, the caller gets onAgree at once without a dialog.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.text.TextUtils

object PrivacyManager {
    private const val PRIVACY_AGREE_KEY = "is_privacy_agree"
    private var agreed = KeyValueStore.getDefaultInstance().getBoolean(PRIVACY_AGREE_KEY, false)

    @JvmStatic
    fun checkPrivacy(activity: Activity ,privacyCallback: PrivacyCallback) {
        if (!agreed) {
            if (FeatureSwitch.isPrivacyPolicyShown() && !TextUtils.isEmpty(FeatureSwitch.getPrivacyPolicyContent())) {
                val callback = object : PrivacyCallback {
                    override fun onAgree() {
                        privacyCallback.onAgree()
                        // Only agreement is stored; a disagreement leaves the flag false, so the
                        // dialog appears again on the next check.
                        agreed = true
                        KeyValueStore.getDefaultInstance().putBoolean(PRIVACY_AGREE_KEY, agreed)
                    }

                    override fun onDisagree() {
                        privacyCallback.onDisagree()
                    }
                }
                PrivacyDialog(activity, callback, FeatureSwitch.getPrivacyPolicyContent()).show()
            } else {
                privacyCallback.onAgree()
            }
        } else {
            privacyCallback.onAgree()
        }
    }
}
