// Stand-in for Umeng analytics' settings: nothing is recorded or sent, so they are not kept.
package com.umeng.analytics;

import android.content.Context;

public class AnalyticsConfig {

    private AnalyticsConfig() {
    }

    public static void setChannel(String channel) {
    }

    public static void setAppkey(Context context, String appkey) {
    }

    public static void enableEncrypt(boolean enable) {
    }
}
