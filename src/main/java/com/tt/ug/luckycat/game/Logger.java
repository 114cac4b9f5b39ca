/*
 * Static logging helpers. Each call prefixes the tag with "pangrowth-luckycat-", writes to logcat
 * only when the shared level is at or below the call's priority, and forwards the message to
 * LuckyCatConfigManager.sendALogEvent whatever the level. Priorities use the android.util.Log
 * values 2 (verbose) to 6 (error). The level starts at 6, so only errors reach logcat until
 * setLogLevel lowers it to 3.
 */
package com.tt.ug.luckycat.game;

import android.util.Log;

public final class Logger {
    public static final String TAG = "pangrowth-luckycat";
    /**
     * Shared by every method: a message of priority p reaches logcat only when level <= p, e.g. at
     * 3 debug (3) and warn (5) print but verbose (2) does not.
     */
    static int level = 6;

    public static void setLogLevel(int logLevel) {
        // 参数未使用，始终设为debug级别
        level = 3;
    }

    private static int getLevel() {
        return level;
    }

    public static boolean isDebug() {
        // True only after setLogLevel has run, because the level starts at 6 and is only ever set
        // to 3.
        return getLevel() <= 3;
    }

    private static void verbose(String message) {
        // The tag is prefixed again inside, so the default tag logs as
        // "pangrowth-luckycat-pangrowth-luckycat".
        verbose("pangrowth-luckycat", message);
    }

    public static void verbose(String tag, String message) {
        if (message == null) {
            return;
        }
        tag = "pangrowth-luckycat-" + tag;
        if (getLevel() <= 2) {
            Log.v(tag, message);
        }
        // Sent even when logcat output is held back by the level.
        LuckyCatConfigManager.getInstance().sendALogEvent(2, tag, message, null);
    }

    private static void verbose(String tag, String message, Throwable tr) {
        // The three-argument forms still log a null message as long as a throwable is given.
        if (message == null && tr == null) {
            return;
        }
        tag = "pangrowth-luckycat-" + tag;
        if (getLevel() <= 2) {
            Log.v(tag, message, tr);
        }
        LuckyCatConfigManager.getInstance().sendALogEvent(2, tag, message, tr);
    }

    public static void debug(String message) {
        debug("pangrowth-luckycat", message);
    }

    public static void debug(String tag, String message) {
        if (message == null) {
            return;
        }
        tag = "pangrowth-luckycat-" + tag;
        if (getLevel() <= 3) {
            Log.d(tag, message);
        }
        LuckyCatConfigManager.getInstance().sendALogEvent(3, tag, message, null);
    }

    public static void debug(String tag, String message, Throwable tr) {
        if (message == null && tr == null) {
            return;
        }
        tag = "pangrowth-luckycat-" + tag;
        if (getLevel() <= 3) {
            Log.d(tag, message, tr);
        }
        LuckyCatConfigManager.getInstance().sendALogEvent(3, tag, message, tr);
    }

    private static void debug(Throwable tr) {
        if (tr == null) {
            return;
        }
        debug("pangrowth-luckycat", tr.getMessage(), tr);
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    private static void info(String message) {
        info("pangrowth-luckycat", message);
    }

    public static void info(String tag, String message) {
        if (message == null) {
            return;
        }
        tag = "pangrowth-luckycat-" + tag;
        if (getLevel() <= 4) {
            Log.i(tag, message);
        }
        LuckyCatConfigManager.getInstance().sendALogEvent(4, tag, message, null);
    }

    private static void info(String tag, String message, Throwable tr) {
        if (message == null && tr == null) {
            return;
        }
        tag = "pangrowth-luckycat-" + tag;
        if (getLevel() <= 4) {
            Log.i(tag, message, tr);
        }
        LuckyCatConfigManager.getInstance().sendALogEvent(4, tag, message, tr);
    }

    public static void i(String tag, String message) {
        info(tag, message);
    }

    private static void warn(String message) {
        warn("pangrowth-luckycat", message);
    }

    public static void warn(String tag, String message) {
        if (message == null) {
            return;
        }
        tag = "pangrowth-luckycat-" + tag;
        if (getLevel() <= 5) {
            Log.w(tag, message);
        }
        LuckyCatConfigManager.getInstance().sendALogEvent(5, tag, message, null);
    }

    public static void warn(String tag, String message, Throwable tr) {
        // Unlike the two-argument form there is no null check, so a null message and throwable
        // still reach logcat and sendALogEvent.
        tag = "pangrowth-luckycat-" + tag;
        if (getLevel() <= 5) {
            Log.w(tag, message, tr);
        }
        LuckyCatConfigManager.getInstance().sendALogEvent(5, tag, message, tr);
    }

    public static void error(String message) {
        error("pangrowth-luckycat", message);
    }

    public static void error(String tag, String message) {
        if (message == null) {
            return;
        }
        tag = "pangrowth-luckycat-" + tag;
        if (getLevel() <= 6) {
            Log.e(tag, message);
        }
        LuckyCatConfigManager.getInstance().sendALogEvent(6, tag, message, null);
    }

    public static void error(String tag, String message, Throwable tr) {
        tag = "pangrowth-luckycat-" + tag;
        if (getLevel() <= 6) {
            Log.e(tag, message, tr);
        }
        LuckyCatConfigManager.getInstance().sendALogEvent(6, tag, message, tr);
    }

    public static void e(String tag, String message, Throwable tr) {
        error(tag, message, tr);
    }

    private static void logStackTrace(String tag, int deep) {
        try {
            // Throwing and catching is how the current call stack is captured here.
            throw new Exception();
        } catch (Exception e) {
            StackTraceElement[] elArray = e.getStackTrace();
            StringBuilder sb = new StringBuilder();
            // Index 0 is this method's own frame, so output starts at 1 and has at most deep - 1
            // lines of SimpleClass.method, e.g. deep 3 gives the caller and the caller's caller.
            for (int i = 1; i < Math.min(deep, elArray.length); i++) {
                if (i > 1) {
                    sb.append("\n");
                }
                String className = elArray[i].getClassName();
                int lastDot = className.lastIndexOf('.');
                if (lastDot >= 0) {
                    className = className.substring(lastDot + 1);
                }
                sb.append(className);
                sb.append(".");
                sb.append(elArray[i].getMethodName());
            }
            verbose(tag, sb.toString());
        }
    }

    /**
     * E.g. "a.b.Foo" gives "Foo"; a name with no dot is returned unchanged.
     */
    private static String getSimpleClassName(String className) {
        int lastDot = className.lastIndexOf('.');
        if (lastDot < 0) {
            return className;
        } else {
            return className.substring(lastDot + 1);
        }
    }

    /**
     * The stack trace is printed at any level; at debug level the throwable is also rethrown
     * wrapped, stopping the current call.
     */
    private static void alertIfDebug(Throwable t) {
        if (t == null) {
            return;
        }
        t.printStackTrace();
        if (isDebug()) {
            throw new RuntimeException("Error! Now in debug, we alert to you to correct it !", t);
        }
    }

    /**
     * Throws only at debug level; otherwise the message is dropped without logging.
     */
    private static void failIfDebug(String log) {
        if (isDebug() ) {
            throw new IllegalStateException(log);
        }
    }
}
