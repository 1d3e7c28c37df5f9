/*
 * Handles Sina Weibo login through ShareSDK: weibo_authorize clears any stored Weibo account,
 * then, if the platform reports no valid session, requests the user's profile so the SDK runs
 * authorization and reports to the given listener. WeiboPlatformActionListener is the listener
 * meant for that call; on success it copies the token, user id, name and expiry from the
 * platform's stored record into the result map and passes the map to onCompleteSuccessToLogin,
 * which subclasses override to carry out the login.
 */
package zone.yes.control.share;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import java.util.HashMap;

import zone.yes.R;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;

public class YSShareTypeSinaWeibo {

    public static final String TAG = YSShareTypeSinaWeibo.class.getName();
    public static final String ACCESS_TOKEN = "access_token";
    public static final String EXPIRES_IN = "expires_in";
    public static final String UID = "uid";
    public static final String NAME = "name";

    /**
     * weibo_remove runs first so any account the SDK kept from an earlier login is cleared before
     * validity is checked.
     */
    public static void weibo_authorize(PlatformActionListener paListener){
        weibo_remove();

        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        weibo.SSOSetting(false);
        weibo.setPlatformActionListener(paListener);
        if (!weibo.isValid()) {
            weibo.showUser(null);
        }
    }

    public static void weibo_remove(){
        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        weibo.removeAccount();
    }

    public static class WeiboPlatformActionListener implements PlatformActionListener {
        public WeiboPlatformActionListener(){}

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
            String access_token = platform.getDb().getToken();
            String openid = platform.getDb().getUserId();
            String name = platform.getDb().getUserName();
            long expired_in = platform.getDb().getExpiresIn();
            // The same user id is written under both the uid key and the openid key, matching the
            // keys the QQ listener fills.
            stringObjectHashMap.put(UID,openid);
            stringObjectHashMap.put("openid",openid);
            stringObjectHashMap.put(ACCESS_TOKEN,access_token);
            stringObjectHashMap.put(EXPIRES_IN,expired_in);
            stringObjectHashMap.put(NAME,name);
            onCompleteSuccessToLogin(stringObjectHashMap);
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            LoadDialog.getInstance(null).dismiss();
            ToastDialog.getInstance(null).setToastText(R.string.login_shares_error).show(1000);
        }

        @Override
        public void onCancel(Platform platform, int i) {
            LoadDialog.getInstance(null).dismiss();
            ToastDialog.getInstance(null).setToastText(R.string.login_shares_cancel).show(1000);
        }

        /**
         * Does nothing here; override it to consume the filled map.
         */
        public void onCompleteSuccessToLogin(HashMap<String,Object> stringObjectHashMap){
            return;
        }
    }
}
