package cn.smssdk.gui;

import android.content.Context;

import cn.smssdk.SMSSDK;

/**
 * Starts the SMS SDK with the app's key.
 */
public class SMSSdk {

    private static final String APPKEY = "YOUR_SMSSDK_APPKEY";
    private static final String APPSECRET = "YOUR_SMSSDK_APPSECRET";

    public static void init(Context context) {
        SMSSDK.initSDK(context, APPKEY, APPSECRET);
    }
}
