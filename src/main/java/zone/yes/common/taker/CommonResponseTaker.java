/*
 * Sends the app's GET and POST requests through one lazily created AsyncHttpClient with 10-second
 * connect and response timeouts. Each call first checks connectivity through HttpUtil. When
 * offline, it reports failure to the handler synchronously with status -1 and an empty body and
 * sends nothing. Otherwise it resolves the path with CommonConstant.getHostUrl, queues the request
 * asynchronously, then logs the parameters.
 */
package zone.yes.common.taker;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import zone.yes.common.constant.CommonConstant;
import zone.yes.control.YSApplication;
import zone.yes.mclibs.constant.HttpUtil;
import zone.yes.mclibs.utils.YSLog;

public class CommonResponseTaker {
    public static final String TAG = CommonResponseTaker.class.getName();
    /**
     * Shared by get and post; created on the first getInstance call and reused after that.
     */
    private static AsyncHttpClient client = null;

    private CommonResponseTaker() {
    }


    public static AsyncHttpClient getInstance() {
        if (client == null) {
            client = new AsyncHttpClient();
            client.setConnectTimeout(10 * 1000);
            client.setResponseTimeout(10 * 1000);
        }
        return client;
    }


    public static void get(String urlStr, RequestParams params, AsyncHttpResponseHandler handler) {
        if (!HttpUtil.isNetworkAvailable(YSApplication.getAppContext())) {
            // The failure callback runs on the caller's thread before any request exists, so
            // handlers must accept a null header array and a null error.
            handler.onFailure(-1, null, new byte[0], null);
            return;
        }
        getInstance().get(CommonConstant.getHostUrl(urlStr), params, handler);
        YSLog.i(TAG, TAG + "/params:" + ((params != null) ? params.toString() : "null"));
    }

    public static void post(String urlStr, RequestParams params, AsyncHttpResponseHandler handler) {
        if (!HttpUtil.isNetworkAvailable(YSApplication.getAppContext())) {
            handler.onFailure(-1, null, new byte[0], null);
            return;
        }
        getInstance().post(CommonConstant.getHostUrl(urlStr), params, handler);
        YSLog.i(TAG, TAG + "/params:" + ((params != null) ? params.toString() : "null"));
    }


}
