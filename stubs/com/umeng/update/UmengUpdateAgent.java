// Stand-in for Umeng's update checker: there is no update server, so no update is ever found.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    private UmengUpdateAgent() {
    }

    public static void setChannel(String channel) {
    }

    public static void setAppkey(String appkey) {
    }

    /** Finds no update, so nothing is shown. */
    public static void update(Context context) {
    }
}
