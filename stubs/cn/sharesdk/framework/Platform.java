// Stand-in for a ShareSDK platform: signing in hands back the account set in system properties, sharing sends nothing.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Results reach the listener on the main thread. The account a sign-in (showUser) gives comes from
 * the system properties sharesdk.&lt;NAME&gt;.userId, .userName, .token and .expiresIn (seconds), with
 * defaults per platform; it stays valid until removeAccount.
 */
public class Platform {

    public static final int SHARE_WEBPAGE = 4;

    // Action codes handed to the listener.
    private static final int ACTION_USER_INFOR = 1;
    private static final int ACTION_SHARE = 2;

    private static final long DEFAULT_EXPIRES_IN = 90L * 24 * 60 * 60;

    private final String mName;
    private PlatformActionListener mListener;
    private PlatformDb mDb;

    protected Platform(String name) {
        mName = name;
    }

    /** There is no platform client to sign in through, so the choice changes nothing. */
    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public boolean isValid() {
        return mDb != null;
    }

    public PlatformDb getDb() {
        return mDb != null ? mDb : new PlatformDb(null, null, null, 0);
    }

    public void removeAccount() {
        mDb = null;
    }

    /** Signs in (the account from the settings) and reports it as complete. */
    public void showUser(String account) {
        String prefix = "sharesdk." + mName + ".";
        String id = mName.toLowerCase() + "-10001";
        mDb = new PlatformDb(
                System.getProperty(prefix + "userId", id),
                System.getProperty(prefix + "userName", mName + " user"),
                System.getProperty(prefix + "token", id + "-token"),
                Long.parseLong(System.getProperty(prefix + "expiresIn", String.valueOf(DEFAULT_EXPIRES_IN))));
        complete(ACTION_USER_INFOR);
    }

    /** Nothing is sent anywhere; the share is reported as complete. */
    public void share(ShareParams params) {
        complete(ACTION_SHARE);
    }

    private void complete(final int action) {
        final PlatformActionListener listener = mListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Platform.this, action, new HashMap<String, Object>());
            }
        });
    }

    /** What a share carries; each platform's ShareParams extends it. */
    public static class ShareParams {
        private String mText;
        private String mTitle;
        private String mTitleUrl;
        private String mUrl;
        private String mImageUrl;
        private int mShareType;

        public void setText(String text) {
            mText = text;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        public void setTitleUrl(String titleUrl) {
            mTitleUrl = titleUrl;
        }

        public void setUrl(String url) {
            mUrl = url;
        }

        public void setImageUrl(String imageUrl) {
            mImageUrl = imageUrl;
        }

        public void setShareType(int shareType) {
            mShareType = shareType;
        }
    }
}
