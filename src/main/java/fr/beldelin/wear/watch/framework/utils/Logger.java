package fr.beldelin.wear.watch.framework.utils;

import android.util.Log;

import java.util.ArrayList;

/**
 * Logs to Android's log and keeps the latest entries in logStack for the debug screen, until the
 * stack is deactivated.
 */
public final class Logger {

    private static final int MAX_ENTRIES = 200;

    /**
     * Latest entries, oldest first; null once deactivated.
     */
    public static ArrayList<LogEntry> logStack = new ArrayList<>();

    public static class LogEntry {
        /**
         * Android's log level: Log.DEBUG or Log.ERROR.
         */
        public final int level;
        public final String message;

        LogEntry(int level, String message) {
            this.level = level;
            this.message = message;
        }
    }

    private Logger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        keep(Log.DEBUG, tag + ": " + msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
        keep(Log.ERROR, tag + ": " + msg + (throwable != null ? " " + throwable : ""));
    }

    public static synchronized void deactivateStack() {
        logStack = null;
    }

    private static synchronized void keep(int level, String message) {
        if (logStack != null) {
            if (logStack.size() == MAX_ENTRIES) {
                logStack.remove(0);
            }
            logStack.add(new LogEntry(level, message));
        }
    }
}
