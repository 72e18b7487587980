/*
 * Wraps android.util.Log behind one compile-time switch; with LOG_ENABLE true, each level method
 * forwards its tag and message unchanged to the matching Log call.
 */
package bst.bluelion.story.jpush;

import android.util.Log;

public class Logger {
    /**
     * A static final boolean is a compile-time constant, so setting it false lets the compiler
     * drop every guarded Log call.
     */
    private static final boolean LOG_ENABLE = true;

    public static void i(String logTag, String logMsg) {
        if (LOG_ENABLE) {
            Log.i(logTag, logMsg);
        }
    }

    public static void v(String logTag, String logMsg) {
        if (LOG_ENABLE) {
            Log.v(logTag, logMsg);
        }
    }

    public static void d(String logTag, String logMsg) {
        if (LOG_ENABLE) {
            Log.d(logTag, logMsg);
        }
    }

    public static void w(String logTag, String logMsg) {
        if (LOG_ENABLE) {
            Log.w(logTag, logMsg);
        }
    }

    public static void e(String logTag, String logMsg) {
        if (LOG_ENABLE) {
            Log.e(logTag, logMsg);
        }
    }
}
