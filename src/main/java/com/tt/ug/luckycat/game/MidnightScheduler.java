/*
 * Runs MidnightTask on a java.util.Timer, first at the next local midnight and then every 24
 * hours. The shared instance comes from a nested holder class, and getMillisUntilMidnight computes
 * the first delay from the current Calendar time.
 */
package com.tt.ug.luckycat.game;

import java.util.Calendar;
import java.util.Timer;

public final class MidnightScheduler {
    /**
     * The constructor is public, so instances other than the shared one can be created.
     */
    public MidnightScheduler() {
    }
    public static final class InstanceHolder {

        private InstanceHolder() {
        }

        private final static MidnightScheduler INSTANCE = new MidnightScheduler();


        public static MidnightScheduler getInstance() {
            return INSTANCE;
        }
    }


    public static MidnightScheduler getInstance() {
        return InstanceHolder.getInstance();
    }


    public final void scheduleDaily() {
        // Each call starts a new Timer with its own thread, so calling this twice runs the task
        // twice a day. Timer.schedule uses fixed delay, and 86400000 ms is 24 hours, so later runs
        // follow the previous run rather than the clock.
        new Timer().schedule(new MidnightTask(this), getMillisUntilMidnight(0).longValue(), 86400000L);
    }
    /**
     * With 0 the hour test always holds, so the target is tomorrow at 00:00; at
     * 23:30 this returns 1800000.
     */
    private static Long getMillisUntilMidnight(int hourOfDay) {
        Calendar calendar = Calendar.getInstance();
        if (calendar.get(Calendar.HOUR_OF_DAY) - hourOfDay >= 0) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        } else {
            calendar.add(Calendar.DAY_OF_YEAR, hourOfDay);
        }
        // The hour and the lower fields are set after the day shift, so the target is midnight of
        // the shifted day, not the current time plus a day.
        calendar.set(Calendar.HOUR_OF_DAY,hourOfDay);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return Long.valueOf(calendar.getTimeInMillis() - System.currentTimeMillis());
    }

}
