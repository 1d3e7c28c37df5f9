// Stand-in for MobTools' resource helper: finds a resource id by its name in the app's package.
package com.mob.tools.utils;

import android.content.Context;

public class R {

    private R() {
    }

    /** 0 when there is no such string. */
    public static int getStringRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /** 0 when there is no such drawable. */
    public static int getBitmapRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
