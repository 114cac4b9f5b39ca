/*
 * Timer task for the page timeout check: it runs on the Timer thread and hands the actual check to
 * the WebView's UI thread.
 */
package com.tt.ug.luckycat.game;

import android.webkit.WebView;

import java.util.TimerTask;

final class PageTimerTask extends TimerTask {
    final ErrorViewHelper helper;
    final WebView view;

    PageTimerTask(ErrorViewHelper helper, WebView view) {
        this.helper = helper;
        this.view = view;
    }

    @Override
    public final void run() {
        if (this.view == null) {
            return;
        }
        Logger.debug("ErrorViewHelper", "startTimer task run");
        // WebView must be used on its UI thread, so the progress check is posted to the view.
        this.view.post(new ProgressCheckTask(this));
    }
}
