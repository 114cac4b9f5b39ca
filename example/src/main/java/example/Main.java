/*
 * Runs as a Robolectric JUnit test. Before the class, it starts RewardServer and publishes its
 * base url through the example.server property that ExampleApp reads, so the property is set
 * before the application is created for the test. The test then drives ExampleActivity and polls
 * until the wallet is shown and the tab's url is a page the SDK holds as served. After the class,
 * the server is stopped.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebResourceResponse;

import com.tt.ug.luckycat.game.HtmlManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rewardserver.RewardServer;

/**
 * The start: the replacement server on a free loopback port, then the example app under Robolectric
 * until it has shown its three lines, then the server stops. Run by `mvn -q -pl sdk -Pexample test`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class Main {
    private static RewardServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = RewardServer.start(0);
        System.setProperty("example.server", server.getBaseUrl());
        System.out.println("reward server (stand-in) at " + server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.out.println("reward server stopped");
    }

    @Test
    public void run() throws Exception {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // A WebView here runs no page: the page counts as loaded in the tab when the tab's WebView has
        // loaded the server's task page and the SDK holds that page as the server served it (the HTML
        // preload, which the SDK's WebViewClient answers the WebView's request with).
        long end = System.currentTimeMillis() + 30000;
        // Loops until both conditions hold, bounded by 30 s of wall-clock time; each pass drains
        // the main looper and then sleeps 10 ms.
        while (!activity.walletShown || servedPage(activity.taskPageUrl) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out: wallet shown " + activity.walletShown
                        + ", tab's page " + activity.taskPageUrl + ", served page " + servedPage(activity.taskPageUrl));
            }
            // The SDK posts its results to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        String url = activity.taskPageUrl;
        // Non-greedy, so only the first title's text is taken; a page with no title prints empty
        // quotes.
        Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(servedPage(url));
        System.out.println("task page loaded in the tab: " + url.substring(0, url.indexOf('?'))
                + " (served by the server: \"" + (title.find() ? title.group(1) : "") + "\")");
    }

    /**
     * Returns null for a null url, for a url not under the server's base url, and for a url
     * HtmlManager does not intercept; otherwise it returns the intercepted body decoded as UTF-8.
     * Each call asks interceptRequest again and reads the stream to its end.
     */
    private static String servedPage(String url) throws IOException {
        if (url == null || !url.startsWith(server.getBaseUrl())) {
            return null;
        }
        WebResourceResponse page = HtmlManager.INSTANCE.interceptRequest(url);
        return page == null ? null : new String(page.getData().readAllBytes(), StandardCharsets.UTF_8);
    }
}
