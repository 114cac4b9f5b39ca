/*
 * Builds a one-view screen, signs in through the SDK, and only after sign-in succeeds prints the
 * wallet balances and adds the SDK's task tab fragment into that view. The results end up in the
 * package-visible fields walletShown and taskPageUrl, which Main polls to decide when the run is
 * over. Both fields are written from SDK callbacks and from the fragment lifecycle.
 */
package example;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.bytedance.ug.product.depend.account.api.callback.ILoginCallback;
import com.bytedance.ug.product.depend.account.api.model.LoginType;
import com.bytedance.ug.product.luckycat.api.LuckyCatToBSDK;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetWalletInfoCallback;
import com.bytedance.ug.sdk.luckycat.api.model.MoneyInfo;
import com.bytedance.ug.sdk.luckycat.api.view.ITaskTabFragment;

import java.util.List;

/**
 * The host's screen: signs in, shows the wallet's balances and puts the SDK's task tab in its content.
 */
public class ExampleActivity extends Activity {
    /**
     * Root view and fragment container; it must carry an id, because the fragment transaction
     * finds its container by id.
     */
    FrameLayout tabContainer;
    /**
     * Set only by a successful wallet response; after a failure it stays false, so a poller keeps
     * waiting until its own timeout.
     */
    boolean walletShown;
    /**
     * Url of the first WebView found in the tab's view at the moment that view is created; null
     * when no WebView is found or it has no url yet.
     */
    String taskPageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabContainer = new FrameLayout(this);
        tabContainer.setId(android.R.id.tabcontent);
        setContentView(tabContainer);

        // Wallet and tab are requested only from loginSuccess; a failed sign-in only logs, leaving
        // both fields at their defaults.
        LuckyCatToBSDK.login(this, LoginType.WECHAT, new ILoginCallback() {
            @Override
            public void loginSuccess() {
                System.out.println("init finished; signed in; SDK awake: " + LuckyCatToBSDK.isLuckyCatWake());
                showWallet();
                showTaskTab();
            }

            @Override
            public void loginFailed(int errCode, String errMsg) {
                System.out.println("sign-in failed: " + errCode + " " + errMsg);
            }
        });
    }

    private void showWallet() {
        // No money type: the balances of both.
        LuckyCatToBSDK.getWalletInfo(null, new IGetWalletInfoCallback() {
            @Override
            public void onSuccess(List<MoneyInfo> moneyInfoList) {
                StringBuilder line = new StringBuilder("wallet:");
                for (MoneyInfo info : moneyInfoList) {
                    // One space-separated type and amount pair per MoneyInfo, so a two-entry list
                    // prints "wallet:" followed by two pairs, and an empty list prints just
                    // "wallet:".
                    line.append(' ').append(info.getMoneyType()).append(' ').append(info.getCurrentMoney());
                }
                System.out.println(line);
                walletShown = true;
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                System.out.println("wallet failed: " + errCode + " " + errMsg);
            }
        });
    }

    private void showTaskTab() {
        ITaskTabFragment taskTab = LuckyCatToBSDK.getTaskTabFragment();
        // The page the tab's WebView loads, read as soon as the tab has made its view.
        getFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                WebView webView = findWebView(v);
                taskPageUrl = webView == null ? null : webView.getUrl();
            }
        }, false);
        // The lifecycle callback above is registered before this commit so the tab's
        // onFragmentViewCreated cannot be missed; with recursive false it watches only fragments
        // added directly to this manager, and any such fragment's view overwrites taskPageUrl.
        getFragmentManager().beginTransaction().add(tabContainer.getId(), taskTab.getFragment2()).commit();
    }

    /**
     * Depth-first in child index order, checking the view itself first; returns the first WebView
     * met, or null when a branch holds none.
     */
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
}
