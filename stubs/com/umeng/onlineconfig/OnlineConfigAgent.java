// Stand-in for Umeng's online parameters: a parameter is the system property umeng.online.<key>, else none.
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {

    private static final String PROPERTY_PREFIX = "umeng.online.";

    private static final OnlineConfigAgent sInstance = new OnlineConfigAgent();

    private OnlineConfigAgent() {
    }

    public static OnlineConfigAgent getInstance() {
        return sInstance;
    }

    /** There is nothing to fetch: parameters are read from the system properties when asked. */
    public void updateOnlineConfig(Context context) {
    }

    /** The parameter's value, or "" when it is not set, so the caller's default holds. */
    public String getConfigParams(Context context, String key) {
        return System.getProperty(PROPERTY_PREFIX + key, "");
    }
}
