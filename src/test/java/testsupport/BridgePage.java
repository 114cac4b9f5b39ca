/*
 * Drives a page of the SDK from the side of the page's script in Robolectric tests. taskTab and
 * browser start the SDK, show the page, and keep the first WebView found under the activity's
 * decor view. post sends a bridge call with a new callback id. reply, replies and events read the
 * answers back out of the scripts that the Recorder shadow kept for that WebView. messages casts
 * the WebView's shadow to Recorder, so these methods work only when Recorder is that shadow.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.bytedance.sdk.bytebridge.web.conduct.JsBridge;
import com.bytedance.ug.product.luckycat.api.LuckyCatToBSDK;
import com.bytedance.ug.sdk.luckycat.api.view.ITaskTabFragment;
import com.bytedance.ug.sdk.luckycat.impl.browser.LuckyCatBrowserActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the SDK as the page's script sees it: the WebView the SDK bound its bridge to, a
 * call into its LuckyCatBridge object, and the messages the bridge wrote back into the page.
 * Test classes using it run with {@code @Config(shadows = BridgePage.Recorder.class)}.
 */
public final class BridgePage {
    /** Keeps every script evaluated in a WebView (the bridge's replies and events). */
    @Implements(WebView.class)
    public static class Recorder extends ShadowWebView {
        /**
         * Every evaluated script, in order, including the bridge's calls into the page receiver.
         * messages reads this list and never clears it, so replies to earlier calls stay visible.
         */
        final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // Passing the call on keeps the base shadow's own handling of the script and its
            // callback.
            super.evaluateJavascript(script, callback);
        }
    }

    public final Activity activity;
    public final WebView webView;
    public final ITaskTabFragment tab;
    /**
     * Counts posts on this page so that each callback id (cb1, cb2 and so on) is unique within it.
     */
    private int seq;

    private BridgePage(Activity activity, ITaskTabFragment tab) {
        this.activity = activity;
        this.tab = tab;
        // The depth-first search returns the first WebView under the decor view, or null if there
        // is none.
        this.webView = findWebView(activity.getWindow().getDecorView());
    }

    /** The host's task tab (LuckyCatToBSDK.getTaskTabFragment) in a host activity. */
    public static BridgePage taskTab() throws InterruptedException {
        TestSdk.start();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ITaskTabFragment tab = LuckyCatToBSDK.getTaskTabFragment();
        // commitNow adds the fragment at once, so its view and the WebView inside it exist before
        // the constructor searches for them.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, tab.getFragment()).commitNow();
        return new BridgePage(activity, tab);
    }

    /** The SDK's own browser showing a page of the server. */
    public static BridgePage browser() throws InterruptedException {
        TestSdk.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LuckyCatBrowserActivity.class);
        intent.putExtra("bundle_url", TestSdk.server().getBaseUrl() + "/page/profits");
        // Browser pages have no task tab, so tab is null; bundle_url points the activity at the
        // server's profits page.
        return new BridgePage(Robolectric.buildActivity(LuckyCatBrowserActivity.class, intent).setup().get(), null);
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Sends the call as the page does; returns its callback id. */
    public String post(String method, String params) {
        // The pre-increment makes the first id cb1.
        String id = "cb" + (++seq);
        WebPage.post(webView, method, params, id);
        return id;
    }

    /** Calls a method as the page does and waits for its reply. */
    public JSONObject call(String method, String params) throws Exception {
        String id = post(method, params);
        return reply(id);
    }

    /** Waits for the reply to a call posted earlier; fails if it comes twice. */
    public JSONObject reply(String id) throws InterruptedException {
        // Waits until at least one reply exists, then runs the main looper's queue so that a
        // second reply already posted arrives before the count is checked.
        TestSdk.await(() -> !replies(id).isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        List<JSONObject> replies = replies(id);
        // After the wait there is always at least one reply; two or more mean the SDK answered one
        // call twice, and the error lists them all.
        if (replies.size() != 1) {
            throw new AssertionError("replies to " + id + ": " + replies);
        }
        return replies.get(0);
    }

    /** The replies to one call so far. */
    public List<JSONObject> replies(String id) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject message : messages()) {
            // optString with a null default skips messages that have no callback_id, such as
            // events.
            if (id.equals(message.optString("callback_id", null))) {
                found.add(message);
            }
        }
        return found;
    }

    /** The data of every event of that name the page got so far. */
    public List<JSONObject> events(String name) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject message : messages()) {
            if (name.equals(message.optString("event", null))) {
                // optJSONObject gives null when an event has no data object, so the list can hold
                // nulls.
                found.add(message.optJSONObject("data"));
            }
        }
        return found;
    }

    private List<JSONObject> messages() {
        List<JSONObject> messages = new ArrayList<>();
        String prefix = JsBridge.PAGE_RECEIVER + "(";
        // Iterates over a copy, so scripts recorded during the loop do not disturb it.
        for (String script : new ArrayList<>(((Recorder) Shadow.extract(webView)).scripts)) {
            // Only scripts that begin with the receiver's name and an opening parenthesis count as
            // messages. The JSON lies between that prefix and the last character, so
            // <receiver>({"callback_id":"cb1"}) yields {"callback_id":"cb1"}.
            if (script.startsWith(prefix)) {
                try {
                    messages.add(new JSONObject(script.substring(prefix.length(), script.length() - 1)));
                } catch (JSONException e) {
                    // A message that is not valid JSON fails the test and shows the script.
                    throw new AssertionError(script, e);
                }
            }
        }
        return messages;
    }
}
