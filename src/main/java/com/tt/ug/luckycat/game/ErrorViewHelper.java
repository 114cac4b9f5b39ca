/*
 * Drives the loading and error overlay of a WebView page through an ErrorPageView, and reports
 * each show, dismissal and click to an optional PageHook. startLoading resets the state, hides any
 * error and may show the loading view. When the config enables web view timeouts, it also starts a
 * Timer whose PageTimerTask and ProgressCheckTask later call showErrorView if progress is still
 * below 100. setPageReady and onHtmlReady hide the error and loading views unless that check
 * already set errorShown. Retry and close clicks go to the IViewListener, and destroy cancels the
 * timer and pending handler messages.
 */
package com.tt.ug.luckycat.game;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.bytedance.ug.sdk.luckycat.api.callback.IViewListener;

import java.util.Timer;

public final class ErrorViewHelper {
    public static final String UNKNOWN_REASON = "unknown_reason";
    private static final String TAG = "ErrorViewHelper";
    private WebView webView;
    /**
     * Set only by timeoutHandler when a timeout message arrives while no error is showing, and
     * cleared when a timed load starts.
     */
    boolean timedOut = false;
    private boolean timeoutEnabled;
    private String pageTag;
    private String url;
    ErrorPageView errorView;
    IViewListener listener;
    /**
     * Code passed to the last showErrorView call, sent with the retry click report; 0 until an
     * error is shown.
     */
    int errorCode = 0;
    PageHook pageStats;
    private volatile boolean paused = false;
    private boolean pageReady;
    /**
     * Set by ProgressCheckTask when the timeout check fails and cleared by startLoading; while
     * true, ready signals leave the error view up.
     */
    volatile boolean errorShown;
    private volatile Timer timer;
    private static final int MSG_TIMEOUT = 90010;
    private static final int MSG_RETRY = 90011;
    /**
     * Repeat period of the timer task: after the first check at the configured delay, later checks
     * come one day apart until the timer is cancelled.
     */
    private static final long ONE_DAY_MILLIS = 86400000;

    public ErrorViewHelper(ErrorPageView errorView, IViewListener listener) {
        this.listener = listener;
        this.errorView = errorView;
        this.errorView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The retry reload runs on the main looper 200 ms later. The click is reported to
                // pageStats right away, before that reload starts.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ErrorViewHelper.this.listener != null) {
                            ErrorViewHelper.this.listener.loadUrl(LoadReason.MANUAL_RETRY);
                        }
                    }
                }, 200);

                if (ErrorViewHelper.this.pageStats != null) {
                    ErrorViewHelper.this.pageStats.onErrorPageClick(ErrorViewHelper.this.errorCode);
                }
            }
        });

        this.errorView.setOnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unless the host takes the close (the task tab), the page's activity is closed.
                if (ErrorViewHelper.this.listener != null && !ErrorViewHelper.this.listener.interceptClose()) {
                    Context context = view.getContext();
                    // The view's context may wrap the Activity, so the ContextWrapper chain is
                    // unwrapped; if no Activity is found, nothing is finished.
                    while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                        context = ((ContextWrapper) context).getBaseContext();
                    }
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            }
        });
    }

    public final void setPageStats(final PageHook pageStats) {
        this.pageStats = pageStats;
    }

    /**
     * Once the timeout check has shown an error, a late ready signal is ignored, so the error
     * stays up and pageReady is not updated. Passing false only records the flag and shows
     * nothing.
     */
    public final void setPageReady(boolean pageReady) {
        if (this.errorShown) {
            return;
        }

        this.pageReady = pageReady;
        if (pageReady) {
            hideErrorView();

            finishLoading("page_ready");
        }
    }

    private static void noOp() {
    }

    /**
     * Call at the start of each load: it clears errorShown so ready signals work again, and
     * restarts the timeout timer. For example, with a configured duration of 15, ProgressCheckTask
     * runs about 15000 ms later on the UI thread.
     */
    public final void startLoading(final WebView webView, String url, String tag) {
        this.url = url;
        this.webView = webView;
        this.errorShown = false;

        if (LuckyCatConfigManager.getInstance().isWebviewTimeOutEnabled()) {
            startTimer(webView);
        }

        this.hideErrorView();

        if (this.timeoutEnabled) {
            this.timedOut = false;
            this.timeoutHandler.removeMessages(MSG_TIMEOUT);
            this.timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT,
                    LuckyCatConfigManager.getInstance().getWebviewTimeOutDuration() * 1000L);
        }

        this.pageTag = tag;

        // Only URLs containing this task-page path get the loading view; other pages load without
        // it.
        if (this.url.contains("luckycat/open_fission_falcon/page/task?")) {
            this.showLoadingView();
        }
    }

    private void showLoadingView() {
        if (this.errorView != null) {
            // Checking isLoading first keeps onLoadingShow from being reported twice for one
            // overlay.
            if (!this.errorView.isLoading()) {
                this.errorView.showLoading();

                if (this.pageStats != null) {
                    this.pageStats.onLoadingShow();
                }
            }
        }
    }

    public final void finishLoading(String reason) {
        if (this.errorView != null) {
            // Only a visible loading view is hidden, so onLoadingDismiss is reported once per
            // show, with the first caller's reason; page_ready arriving after html_ready reports
            // nothing.
            if (this.errorView.isLoading()) {
                this.errorView.hideLoading();

                if (this.pageStats != null) {
                    this.pageStats.onLoadingDismiss(reason);
                }
            }
        }
    }

    public final void pause() {
        this.paused = true;
    }

    public final void onHtmlReady() {
        if (this.errorShown) {
            return ;
        }

        this.hideErrorView();

        this.finishLoading("html_ready");
    }

    public final void resume() {
        if (!this.paused) {
            return;
        }

        // resume acts only after pause, and then cancels the timeout timer instead of restarting
        // it, so a paused and resumed page gets no timeout error from that load.
        if (LuckyCatConfigManager.getInstance().isWebviewTimeOutEnabled()) {
            cancelTimer();
        }

        this.paused = false;
    }

    private void startTimer(final WebView webView) {
        Logger.debug(TAG, "startTimer");
        // Without a WebView there is nothing to check, so no timer is started and any existing one
        // is kept.
        if (webView == null) {
            return;
        }
        cancelTimer();
        Logger.debug(TAG, "startTimer timer");
        this.timer = new Timer();
        final PageTimerTask task = new PageTimerTask(this, webView);

        // The first check fires after the configured number of seconds times 1000 ms, and Timer
        // runs the task on its own background thread.
        this.timer.schedule(task,
                LuckyCatConfigManager.getInstance().getWebviewTimeOutDuration() * 1000, ONE_DAY_MILLIS);
        Logger.debug(TAG, "startTimer start task");
    }

    private void cancelTimer() {
        if (this.timer != null) {
            // A cancelled Timer cannot schedule again, so the field is nulled and the next
            // startTimer creates a new one; purge drops the cancelled tasks from its queue.
            this.timer.cancel();
            this.timer.purge();
            this.timer = null;
        }
    }

    public final void showErrorView(WebView view, int errorCode) {
        // The timer is stopped first so the periodic check cannot fire again for this page.
        if(LuckyCatConfigManager.getInstance().isWebviewTimeOutEnabled()) {
            cancelTimer();
        }
        if (this.errorView != null) {
            this.finishLoading("show_error_view");
            this.errorCode = errorCode;
            this.displayError(errorCode);
            // Stopping the load and switching to about:blank clears the failed page behind the
            // error view; a failure here is only logged, so the error view stays up.
            try {
                view.stopLoading();
                view.loadUrl("about:blank");
            } catch (Throwable e) {
                Logger.error(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Runs on the main looper; a timeout message only marks timedOut when no error is already
     * showing and does not show an error itself.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIMEOUT:
                    if (ErrorViewHelper.this.errorView != null) {
                        if (!ErrorViewHelper.this.errorView.isShowingError()) {
                            ErrorViewHelper.this.timedOut = true;
                        }
                    }
                    break;
            }
        }
    };

    private void displayError(int errorCode) {
        if (this.errorView != null) {
            // Guarded like the loading view, so onErrorPageShow is reported once per shown error.
            if (!this.errorView.isShowingError()) {
                this.errorView.showError();

                if (this.pageStats != null) {
                    this.pageStats.onErrorPageShow(errorCode);
                }
            }
        }
    }

    /**
     * Hiding the error is not reported to pageStats, unlike showing it.
     */
    private void hideErrorView() {
        if (this.errorView != null) {
            if (this.errorView.isShowingError()) {
                this.errorView.hideError();
            }
        }
    }

    public final void destroy() {
        // Cancelling the timer and clearing the timeout handler stop later timeout work after the
        // page is gone.
        this.cancelTimer();
        if (this.timeoutHandler != null) {
            this.timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    public final boolean isPageReady() {
        return this.pageReady;
    }
}
