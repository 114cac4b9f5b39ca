/*
 * Counts taps on the debug dialog's title, keeping the count on the manager. The fifth tap resets
 * it and shows StageTracker's dump of the start stages in a long toast.
 */
package com.tt.ug.luckycat.game;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

/**
 * Taps on the debug dialog's title. Every fifth tap shows how long each start stage took.
 */
public final class DebugTitleTapListener implements View.OnClickListener {

    private static final int TAPS = 5;

    private final LuckyCatToBManager manager;

    private final Activity activity;

    public DebugTitleTapListener(LuckyCatToBManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The count lives on the manager, so it carries over between listener instances for the
        // same manager.
        manager.titleTapCount++;
        if (manager.titleTapCount < TAPS) {
            return;
        }
        // Reset before showing, so each further dump needs five new taps.
        manager.titleTapCount = 0;
        String stages = StageTracker.dump();
        // An empty dump means no stage was recorded, and the toast shows "not started" instead of
        // a blank message.
        Toast.makeText(activity, stages.isEmpty() ? "not started" : stages, Toast.LENGTH_LONG).show();
    }
}
