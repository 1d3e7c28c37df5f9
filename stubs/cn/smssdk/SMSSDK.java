// Stand-in for the SMS SDK: issues verification codes itself (no SMS is sent) and accepts the one it issued.
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Events reach the registered handlers on the main thread. The code issued for a number is logged
 * and can be read with getIssuedCode, in place of the SMS a user would get.
 */
public class SMSSDK {

    public static final String TAG = SMSSDK.class.getName();

    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final ArrayList<EventHandler> sHandlers = new ArrayList<EventHandler>();
    private static final HashMap<String, String> sCodes = new HashMap<String, String>();
    private static final SecureRandom sRandom = new SecureRandom();

    private SMSSDK() {
    }

    /** There is no SMS service to sign in to, so key and secret are not used. */
    public static void initSDK(Context context, String appKey, String appSecret) {
    }

    public static synchronized void registerEventHandler(EventHandler handler) {
        if (!sHandlers.contains(handler)) {
            sHandlers.add(handler);
        }
    }

    public static synchronized void unregisterEventHandler(EventHandler handler) {
        sHandlers.remove(handler);
    }

    /** Issues a new four-digit code for the number; the handler (may be null) is not consulted. */
    public static void getVerificationCode(String country, String phone, OnSendMessageHandler handler) {
        String code = String.format("%04d", sRandom.nextInt(10000));
        synchronized (SMSSDK.class) {
            sCodes.put(key(country, phone), code);
        }
        Log.i(TAG, "verification code for +" + country + " " + phone + ": " + code);
        post(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, number(country, phone));
    }

    /** Completes once with the number when code is the one issued for it; an error otherwise. */
    public static void submitVerificationCode(String country, String phone, String code) {
        boolean match;
        synchronized (SMSSDK.class) {
            match = code != null && code.equals(sCodes.get(key(country, phone)));
            if (match) {
                sCodes.remove(key(country, phone));
            }
        }
        if (match) {
            post(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, number(country, phone));
        } else {
            post(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("wrong verification code"));
        }
    }

    /** The code last issued for the number and not yet used, or null. */
    public static synchronized String getIssuedCode(String country, String phone) {
        return sCodes.get(key(country, phone));
    }

    // Spaces around the number do not make it another number.
    private static String key(String country, String phone) {
        return country + " " + String.valueOf(phone).trim();
    }

    private static HashMap<String, Object> number(String country, String phone) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("country", country);
        data.put("phone", phone);
        return data;
    }

    private static void post(final int event, final int result, final Object data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ArrayList<EventHandler> handlers;
                synchronized (SMSSDK.class) {
                    handlers = new ArrayList<EventHandler>(sHandlers);
                }
                for (EventHandler handler : handlers) {
                    handler.afterEvent(event, result, data);
                }
            }
        });
    }
}
