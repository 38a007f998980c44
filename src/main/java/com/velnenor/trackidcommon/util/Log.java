package com.velnenor.trackidcommon.util;

import com.velnenor.trackidcommon.Config;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides static methods for logging. It calls the standard android implementation but
 * adds methods to automatically add the class that called the log function and the line number
 * for which the log function was called.
 */
public class Log {

    /**
     * Fixed from Config.debug when the class loads. When false, every method except e() and
     * fromWhere() logs nothing.
     */
    private static final boolean LOGGING_ENABLED = Config.debug;
    private static final String APP_TAG = "TrackID";


    /**
     * Log a message at the INFO level. The message is the class name, the method name and the line
     * in which this method is called.
     */
    public static void i() {
        if (LOGGING_ENABLED) android.util.Log.i(APP_TAG, compileMessage(null));
    }


    /**
     * Log a message at the INFO level. The message is a combination of msg, the class name, the
     * method name and the line number in which this method is called.
     */
    public static void i(String msg) {
        if (LOGGING_ENABLED) android.util.Log.i(APP_TAG, compileMessage(msg));
    }

    /**
     * Log a message at the INFO level. The message is a combination of msg, the class name, the
     * method name, the line number in which this method is called and the contents of
     * a throwable.
     */
    public static void i(String msg, Throwable t) {
        if (LOGGING_ENABLED) {
            android.util.Log.i(APP_TAG, compileMessage(msg));
            // This line gives the throwable's toString (class and message), or "Exception null"
            // for a null throwable. The next line adds the full stack trace.
            android.util.Log.i(APP_TAG, "Exception " + t);
            android.util.Log.i(APP_TAG, String.valueOf(messageFromThrowable(t)));
        }
    }


      /**
     * Log a message at the DEBUG level. The message is the class name, the method name and the line
     * number in which this method is called.
     */
    public static void d() {
        if (LOGGING_ENABLED) android.util.Log.d(APP_TAG, compileMessage(null));
    }

    /**
     * Log a message at the DEBUG level. The message is a combination of msg, the class name, the
     * method name and the line number in which this method is called.
     */
    public static void d(String msg) {
        if (LOGGING_ENABLED) android.util.Log.d(APP_TAG, compileMessage(msg));
    }

    /**
     * Log a json object at the DEBUG level.
     */
    public static void d(JSONObject object) {
        if (LOGGING_ENABLED && object != null) {
            try {
                // Uses its own tag so JSON dumps can be filtered apart from APP_TAG lines.
                // toString(4) indents nested levels by four spaces.
                android.util.Log.d("TID-JSON", compileMessage(object.toString(4)));
            }
            catch (JSONException e) {
                // Goes back through d(String, Throwable), so the reported location is this method,
                // not the caller of d(JSONObject).
                d("Failed to print json ", e);
            }
        }
    }

    /**
     * Log a message at the DEBUG level. The message is a combination of msg, the class name, the
     * method name, the line number in which this method is called and the contents of the
     * throwable.
     */
    public static void d(String msg, Throwable t) {
        if (LOGGING_ENABLED) {
            android.util.Log.d(APP_TAG, compileMessage(msg));
            android.util.Log.d(APP_TAG, "Exception " + t);
            android.util.Log.d(APP_TAG, String.valueOf(messageFromThrowable(t)));
        }
    }

    /**
     * Log a warning message, written at the VERBOSE level. The message is a combination of msg,
     * the class name, the method name and the line number in which this method is called.
     */
    public static void w(String msg) {
        if (LOGGING_ENABLED) android.util.Log.v(APP_TAG, compileMessage(msg));
    }

    /**
     * Log a warning message, written at the VERBOSE level. The message is a combination of msg,
     * the class name, the method name, the line number in which this method is called and the
     * contents of the throwable.
     */
    public static void w(String message, Throwable t) {
        if (LOGGING_ENABLED) {
            android.util.Log.v(APP_TAG, compileMessage(message));
            android.util.Log.v(APP_TAG, "Exception " + t);
            android.util.Log.v(APP_TAG, String.valueOf(messageFromThrowable(t)));
        }
    }
    
    
    /**
     * Log a verbose message. The message is the class name, the method name and the line number in
     * which this method is called.
     */
    public static void v() {
        if (LOGGING_ENABLED) android.util.Log.v(APP_TAG, compileMessage(null));
    }

    /**
     * Log a verbose message. The message is a combination of class, method name and msg.
     */
    public static void v(String msg) {
        if (LOGGING_ENABLED) android.util.Log.v(APP_TAG, compileMessage(msg));
    }

    /**
     * Logs a verbose exception. The message also includes class, method name and the stack
     * trace from the throwable.
     */
    public static void v(String msg, Throwable t) {
        if (LOGGING_ENABLED) {
            android.util.Log.v(APP_TAG, compileMessage(msg));
            android.util.Log.v(APP_TAG, "Exception " + t);
            android.util.Log.v(APP_TAG, String.valueOf(messageFromThrowable(t)));
        }
    }

    /**
     * Logs the msg at the point in the code from where this method was called.
     */
    public static void wtf(String msg) {
        if (LOGGING_ENABLED) {
            android.util.Log.wtf(APP_TAG, compileMessage(msg));
        }
    }

    /**
     * Logs the exception and its stack trace.
     */
    public static void wtf(Throwable t) {
        if (LOGGING_ENABLED) {
            android.util.Log.wtf(APP_TAG, "Exception " + t);
            android.util.Log.wtf(APP_TAG, String.valueOf(messageFromThrowable(t)));
        }
    }

    /**
     * Logs the msg, the exception and its stack trace at the point in the code from where this
     * method was called.
     */
    public static void wtf(String msg, Throwable t) {
        if (LOGGING_ENABLED) {
            android.util.Log.wtf(APP_TAG, compileMessage(msg));
            android.util.Log.wtf(APP_TAG, "Exception " + t);
            android.util.Log.wtf(APP_TAG, String.valueOf(messageFromThrowable(t)));
        }
    }

    /**
     * Logs a message at the ERROR level.
     */
    public static void e(String message) {
        // Not gated by LOGGING_ENABLED, so errors are logged in release builds too.
        android.util.Log.e(APP_TAG, compileMessage(message));
    }


    /**
     * Logs a message and a exception at the ERROR level.
     */
    public static void e(String message, Throwable t) {
        android.util.Log.e(APP_TAG, compileMessage(message));
        android.util.Log.e(APP_TAG, "Exception " + t);
        android.util.Log.e(APP_TAG, String.valueOf(messageFromThrowable(t)));
    }
    

    /**
     * Logs a activity or fragment automatically with the prefix uiFlowLog.
     *
     * @param object The fragment or activity that you want to log enter to.
     */
    public static void userFlow(Object object) {
        if (LOGGING_ENABLED) {
            // A null object logs an empty class name instead of throwing.
            String className = object != null ? object.getClass().getSimpleName() : "";
            android.util.Log.d(APP_TAG, "uiFlowLog: " + compileMessage(null) + " "+className);
        }
    }


    /**
     * Returns a string representation of the throwable.
     */
    public static String messageFromThrowable(Throwable e) {
        String message = null;
        if (e != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // printStackTrace also writes the "Caused by" chain, so the result can span many
            // lines.
            e.printStackTrace(pw);
            message = sw.toString();
        }
        return message;
    } 

    
    /**
     * Frame 4 is found by counting: [0] the VM stack call, [1] Thread.getStackTrace, [2] this
     * method, [3] the public Log method and [4] its caller. The count is only right when a public
     * Log method calls this directly. Adding a wrapper layer shifts every reported location.
     */
    private static String compileMessage(String message) {
        if (message == null) {
            message = "";
        }
        String logmessage = null;
        StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();
        // With too few frames, null is returned instead of a location.
        if (stacktrace.length > 4) {
            String classNameCanonical = stacktrace[4].getClassName();
            // lastIndexOf gives -1 when there is no dot, so +1 keeps the whole name. "a.b.Screen"
            // becomes "Screen", and a nested class stays "Outer$Inner".
            String classname = classNameCanonical.substring(classNameCanonical.lastIndexOf(".") + 1);
            String methodname = stacktrace[4].getMethodName();
            int lineNbr = stacktrace[4].getLineNumber();
            // Example: "Screen.locked:667 unlocked()". A null message leaves a trailing space
            // after the line number.
            logmessage = classname + "." + methodname + ":" + lineNbr + " " + message;
        }
        return logmessage;
    }

    /**
     * Always logs, even in release builds, under its own tag. Frames 0 to 2 are the VM call,
     * Thread.getStackTrace and this method, so output starts at the caller. maxSteps 2 logs frames
     * 3 and 4, clamped to the stack length. Zero or negative maxSteps logs nothing, and so does a
     * maxSteps large enough to overflow maxSteps + 3.
     */
    public static void fromWhere(int maxSteps) {
        StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();
        int nbrOfSteps = stacktrace.length < maxSteps + 3 ? stacktrace.length : maxSteps + 3;
        for (int i = 3; i < nbrOfSteps; i++) {
            String classNameCanonical = stacktrace[i].getClassName();
            String classname = classNameCanonical.substring(classNameCanonical.lastIndexOf(".") + 1);
            String methodname = stacktrace[i].getMethodName();
            int lineNbr = stacktrace[i].getLineNumber();
            String logmessage = classname + "." + methodname + ":" + lineNbr;
            android.util.Log.d("TrackIDTrace", logmessage);
        }
    }

    public static long performanceEnter() {
        if (LOGGING_ENABLED) {
            android.util.Log.d(APP_TAG, compileMessage("Performance enter"));
        }
        // Returns the time even when logging is off, so callers can pair it with performanceExit
        // without checking the build.
        return System.currentTimeMillis();
    }

    public static void performanceExit(long startTime) {
        if (LOGGING_ENABLED) {
            // Wall-clock milliseconds, so a clock change between enter and exit distorts the
            // value. Starting at 1000 and exiting at 1250 logs 250.
            long duration = System.currentTimeMillis() - startTime;
            android.util.Log.d(APP_TAG, compileMessage("Performance duration: " + duration));
        }
    }

    /**
     * Tag-first overloads: log msg under the caller's own tag. Like the methods above, only e()
     * logs when logging is off.
     */
    public static void d(String tag, String msg) {
        if (LOGGING_ENABLED) android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (LOGGING_ENABLED) android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        if (LOGGING_ENABLED) android.util.Log.v(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (LOGGING_ENABLED) android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable t) {
        if (LOGGING_ENABLED) android.util.Log.w(tag, String.valueOf(msg), t);
    }

    public static void wtf(String tag, String msg) {
        if (LOGGING_ENABLED) android.util.Log.wtf(tag, String.valueOf(msg));
    }

    public static void wtf(String tag, String msg, Throwable t) {
        if (LOGGING_ENABLED) android.util.Log.wtf(tag, String.valueOf(msg), t);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        android.util.Log.e(tag, String.valueOf(msg), t);
    }
}
