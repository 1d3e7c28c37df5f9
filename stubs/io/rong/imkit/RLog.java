// Stand-in for the IM SDK (no registry serves it): the kit's logger, written from the app's call sites.
package io.rong.imkit;

import android.util.Log;

public class RLog {

    public static void w(Object tag, String method, String message) {
        Log.w(tag.getClass().getSimpleName(), method + ": " + message);
    }
}
