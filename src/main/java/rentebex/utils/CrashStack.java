/*
 * Installs a lazily created singleton as the default uncaught-exception handler and remembers the
 * previous one; each crash is logged with the thread name and full stack trace, then passed along
 * the chain.
 */
package rentebex.utils;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 崩溃捕获：把未捕获异常的堆栈写入 ZLog，再交给原来的处理器
 */
public class CrashStack implements Thread.UncaughtExceptionHandler {

    private static CrashStack instance;

    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashStack getInstance() {
        if (instance == null) {
            instance = new CrashStack();
        }
        return instance;
    }

    public void init(Context context) {
        // 已安装过时不再替换，否则原处理器会指向自己
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            return;
        }
        // Saved before replacing so crashes still reach the earlier handler; it may be null.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        ZLog.error("程序崩溃[" + thread.getName() + "]：" + writer);
        // With no earlier handler, the crash is only logged.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
