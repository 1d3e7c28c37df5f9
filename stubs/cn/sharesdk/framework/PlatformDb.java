// Stand-in for ShareSDK's account store of one platform: the signed-in account's id, name, token and expiry.
package cn.sharesdk.framework;

public class PlatformDb {

    private final String mUserId;
    private final String mUserName;
    private final String mToken;
    private final long mExpiresIn;

    PlatformDb(String userId, String userName, String token, long expiresIn) {
        mUserId = userId;
        mUserName = userName;
        mToken = token;
        mExpiresIn = expiresIn;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getToken() {
        return mToken;
    }

    /** Seconds the token stays valid, counted from the sign-in. */
    public long getExpiresIn() {
        return mExpiresIn;
    }
}
