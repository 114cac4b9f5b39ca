/*
 * Tests the privacy consent flow: PrivacyManager.checkPrivacy shows a PrivacyDialog and answers a
 * PrivacyCallback with agree or disagree. The manager remembers an agreement in a private static
 * flag, which setup resets by reflection so every test starts unanswered. Answers are recorded in
 * order in answers. The last test reaches the same flow through the page method
 * luckycatIsNeedPrivacyPolicy, whose replies BridgePage collects through its Recorder shadow.
 */
package com.tt.ug.luckycat.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.bytedance.ug.luckycat_pangle_sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import testsupport.BridgePage;
import testsupport.TestSdk;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgePage.Recorder.class)
public class PrivacyTest {
    private Activity activity;
    /**
     * Each callback appends here, so a test can assert both how many answers came and in what
     * order.
     */
    private final List<String> answers = new ArrayList<>();
    private final PrivacyCallback caller = new PrivacyCallback() {
        @Override
        public void onAgree() {
            answers.add("agree");
        }

        @Override
        public void onDisagree() {
            answers.add("disagree");
        }
    };

    /** The user has not answered yet (another test class may have agreed in this run). */
    @Before
    public void start() throws Exception {
        TestSdk.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // agreed is static, so setBoolean takes null as its target.
        Field agreed = PrivacyManager.class.getDeclaredField("agreed");
        agreed.setAccessible(true);
        agreed.setBoolean(null, false);
    }

    private static Dialog shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the most recent dialog is a PrivacyDialog that is still showing.
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
        return dialog;
    }

    /** The server's policy is shown; agreeing answers the caller, and the next check answers at once. */
    @Test
    public void agreeingOnceIsEnough() {
        // The policy text is asserted to contain a fixed phrase.
        PrivacyManager.checkPrivacy(activity, caller);
        Dialog dialog = shown();
        TextView text = dialog.findViewById(R.id.tv_privacy);
        assertTrue(text.getText().toString(), text.getText().toString().contains("请阅读并同意隐私政策"));
        dialog.findViewById(R.id.iv_agree).performClick();
        assertEquals(List.of("agree"), answers);

        PrivacyManager.checkPrivacy(activity, caller);
        // No new dialog was shown, because the second check answered agree from the remembered
        // flag.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(List.of("agree", "agree"), answers);
    }

    /** The policy's link opens in the SDK's browser; leaving the dialog otherwise is a refusal, asked again next time. */
    @Test
    public void linkOpensTheBrowserAndLeavingRefuses() {
        PrivacyManager.checkPrivacy(activity, caller);
        Dialog dialog = shown();
        TextView text = dialog.findViewById(R.id.tv_privacy);
        // The policy text must hold exactly one clickable span, the policy link.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(text);
        // The intent URI is decoded so the page path inside its data can be matched as plain text.
        String browser = Uri.decode(shadowOf(activity).getNextStartedActivity().toUri(0));
        assertTrue(browser, browser.contains("LuckyCatBrowser") && browser.contains("page/privacy"));

        // Cancelling the dialog counts as a refusal.
        dialog.cancel();
        assertEquals(List.of("disagree"), answers);
        PrivacyManager.checkPrivacy(activity, caller);
        // A refusal isn't remembered, so the next check builds and shows a new dialog.
        assertNotSame(dialog, shown());
    }

    /** The page's luckycatIsNeedPrivacyPolicy gets the user's answer. */
    @Test
    public void pageGetsTheAnswer() throws Exception {
        BridgePage page = BridgePage.taskTab();
        // post returns a callback id right away; the reply is looked up with page.reply once the
        // dialog is answered.
        String refused = page.post("luckycatIsNeedPrivacyPolicy", "{}");
        TestSdk.await(() -> ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
        shown().cancel();
        // A refusal gives the page code 0.
        assertEquals(0, page.reply(refused).getInt("code"));

        String agreed = page.post("luckycatIsNeedPrivacyPolicy", "{}");
        // The cancelled dialog is still the latest until the new one shows, so the wait is for the
        // latest one to be showing.
        TestSdk.await(() -> ShadowDialog.getLatestDialog().isShowing());
        shown().findViewById(R.id.iv_agree).performClick();
        // An agreement gives the page code 1.
        assertEquals(1, page.reply(agreed).getInt("code"));
    }
}
