// Stand-in for the IM SDK (no registry serves it): the uncaught-exception handler the app installs, written from its call site.
package io.rong.imlib.ipc;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception and hands it on to the handler that was the default before this one,
 * so the process still ends as it would have.
 */
public class RongExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "RongExceptionHandler";
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    public RongExceptionHandler(Context context) {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
        if (mDefaultHandler != null)
            mDefaultHandler.uncaughtException(thread, ex);
    }
}
