/*
 * Plays the web page in tests. find digs the SDK's WebView out of a view tree, and post hands a
 * bridge message to the JavaScript interface Robolectric recorded for it. call and awaitJs wait
 * for the SDK's reply by watching the last script it evaluated, and mainFrame builds a request to
 * feed the WebView's client by hand.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.bytedance.sdk.bytebridge.web.conduct.JsBridge;

import java.util.Collections;
import java.util.Map;

/** The page's side of an SDK WebView under Robolectric, where no script runs. */
public final class WebPage {
    private WebPage() {
    }

    /** The first WebView under the view. */
    public static WebView find(View view) {
        // Searches depth-first, the view itself before its children and children in index order;
        // returns null when the tree holds no WebView.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the page's script does: LuckyCatBridge.postMessage({method, params, callback_id}). */
    public static void post(WebView webView, String method, String params, String callbackId) {
        ((JsBridge.MessageReceiver) shadowOf(webView).getJavascriptInterface(JsBridge.INTERFACE_NAME))
                .postMessage("{\"method\":\"" + method + "\",\"params\":" + params + ",\"callback_id\":\"" + callbackId + "\"}");
    }

    /** Posts the call and waits for its reply. */
    public static String call(WebView webView, String method, String params, String callbackId) throws InterruptedException {
        // params go into the message unquoted, so they must be JSON text; method and callbackId
        // are quoted without escaping.
        post(webView, method, params, callbackId);
        // The closing quote keeps id "1" from matching a reply for "12"; use an id not used
        // earlier in the test, or an old reply still last evaluated would match at once.
        return awaitJs(webView, "\"callback_id\":\"" + callbackId + "\"");
    }

    /** Runs the main looper until the last script the SDK evaluated in the page contains the text. */
    public static String awaitJs(WebView webView, String text) throws InterruptedException {
        // Only the last evaluated script counts, so a reply followed by another evaluation before
        // the check is missed and the wait times out; String.valueOf turns null, when nothing was
        // evaluated yet, into the text "null".
        TestSdk.await(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains(text));
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** A main-frame GET of the URL, as a WebView hands it to its client. */
    public static WebResourceRequest mainFrame(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
