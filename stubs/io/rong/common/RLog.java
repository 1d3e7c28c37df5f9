// Stand-in for the IM SDK (no registry serves it): its logger, written from the app's call sites.
package io.rong.common;

import android.util.Log;

public class RLog {

    public static void e(Object tag, String method, String message) {
        Log.e(tag.getClass().getSimpleName(), method + ": " + message);
    }
}
