/*
 * Wraps android.util.Log, writing under a shared tag and prefixing each formatted message with the
 * thread id and the calling Class.method. info output depends on logLevel, which setVerbose
 * switches between DEBUG and INFO. errorIfDebuggable output depends on loggable. error, debug and
 * wtf always log, and the two WithTag methods pass their text through without formatting.
 */
package cn.m4399.recharge.util;

import android.util.Log;

import java.util.Locale;

public class Logger {

    private static final class Level {
        public static final int DEBUG = 3;
        public static final int INFO = 4;
    }

    public static String tag = "Single";

    /**
     * Computed once, when the class loads, from the tag's initial value, so changing tag or the
     * system log level later does not change this flag.
     */
    private static boolean loggable = Log.isLoggable(tag, Log.VERBOSE);

    /**
     * DEBUG lets info through, and INFO silences it.
     */
    private static int logLevel = Level.DEBUG;

    private static String formatMessage(String message, Object... args) {
        if (args != null) {
            // A call with no extra arguments passes an empty array, not null, so the message still
            // goes through String.format and a literal % must be written as %%.
            message = String.format(Locale.US, message, args);
        }
        // Frame 0 is formatMessage and frame 1 the public Logger method, so the scan starts at
        // frame 2, the caller of the logger.
        StackTraceElement[] elements = new Throwable().fillInStackTrace().getStackTrace();
        String caller = "<unknown>";
        for (int i = 2; i < elements.length; i++) {
            StackTraceElement element = elements[i];
            if (!element.getClass().equals(Logger.class)) {
                caller = elements[i].getClassName();
                // Keeps the simple class name and then the part after the last $; e.g. class
                // com.a.Pay$Task with method run gives "Task.run".
                caller = caller.substring(caller.lastIndexOf('.') + 1);
                caller = caller.substring(caller.lastIndexOf('$') + 1) + "."
                        + elements[i].getMethodName();
                break;
            }
        }
        // e.g. "[12] Task.run: done".
        return String.format(Locale.US, "[%d] %s: %s", Thread.currentThread().getId(), caller, message);
    }

    /**
     * 打印信息.
     *
     * @param message 打印的内容
     */
    public static void info(Object message) {
        // True only while logLevel is DEBUG, that is before any setVerbose call or after
        // setVerbose(true).
        if (Level.DEBUG >= logLevel) {
            String info = (message == null) ? "null" : message.toString();
            // The text goes in as an argument to "%s", so a % inside the message is not read as a
            // format.
            Log.i(Logger.tag, formatMessage("%s", info));
        }
    }

    /**
     * 设置是否输出调试信息.
     *
     * @param verbose 是否输出调试信息
     */
    public static void setVerbose(boolean verbose) {
        // logLevel only ever holds DEBUG or INFO, both >= DEBUG, so this test passes on every call
        // and the level can switch either way.
        if (Level.DEBUG <= logLevel) {
            if (verbose) {
                logLevel = Level.DEBUG;
            } else {
                logLevel = Level.INFO;
            }
        }
    }

    /**
     * 打印错误信息.
     *
     * @param message 打印的错误内容
     */
    public static void errorIfDebuggable(Object message) {
        if (loggable) {
            String str = (message == null) ? "null" : message.toString();
            Log.e(Logger.tag, formatMessage("%s", str));
        }
    }

    /**
     * 打印信息.
     *
     * @param format 打印信息的格式
     * @param params 参数
     */
    public static void info(String format, Object... params) {
        if (Level.DEBUG >= logLevel) {
            Log.i(Logger.tag, formatMessage(format, params));
        }
    }

    /**
     * 打印错误信息.
     *
     * @param format 打印错误信息的格式
     * @param params 错误参数
     */
    public static void error(String format, Object... params) {
        Log.e(Logger.tag, formatMessage(format, params));
    }

    /**
     * 打印调试信息.
     *
     * @param format 打印调试信息的格式
     * @param params 调试参数
     */
    public static void debug(String format, Object... params) {
        Log.i(Logger.tag, formatMessage(format, params));
    }

    /**
     * 打印错误信息.
     *
     * @param format 打印错误信息的格式
     * @param params 错误参数
     */
    public static void errorIfDebuggable(String format, Object... params) {
        if (loggable) {
            Log.e(Logger.tag, formatMessage(format, params));
        }
    }

    /**
     * 打印严重错误信息.
     *
     * @param format 打印严重错误信息的格式
     * @param params 参数
     */
    public static void wtf(String format, Object... params) {
        Log.wtf(Logger.tag, formatMessage(format, params));
    }

    /**
     * 打印带标签的错误信息.
     */
    public static void errorWithTag(String tag, String msg) {
        // Uses the given tag and the raw message: no caller prefix and no level check.
        Log.e(tag, msg);
    }

    /**
     * 打印带标签的信息.
     */
    public static void logWithTag(String tag, String msg) {
        Log.i(tag, msg);
    }
}
