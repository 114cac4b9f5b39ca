/*
 * Checks on the UI thread whether the WebView finished loading; below 100 it makes ErrorViewHelper
 * show the error view.
 */
package com.tt.ug.luckycat.game;

final class ProgressCheckTask implements Runnable {
    final PageTimerTask timerTask;

    ProgressCheckTask(PageTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public final void run() {
        Logger.debug("ErrorViewHelper", "startTimer progress");
        // The page has not finished loading in time: show the error view
        if (this.timerTask.view.getProgress() < 100) {
            Logger.debug("ErrorViewHelper", "startTimer showErrorView");
            // errorShown is set before showErrorView so that later setPageReady or onHtmlReady
            // calls return early and leave the error visible.
            this.timerTask.helper.errorShown = true;
            this.timerTask.helper.showErrorView(this.timerTask.view, 90071);
        }
    }
}
