/*
 * Sends blocking HTTP requests to the API through one lazily built SyncHttpClient, which runs each
 * request and its handler callbacks on the calling thread, so get and post return only after the
 * handler has run. It builds urls the same way as YSAsyncResourceTaker and sends the same fixed
 * headers except Authorization.
 */
package zone.yes.control.taker;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import zone.yes.common.constant.CommonConstant;
import zone.yes.control.YSApplication;
import zone.yes.mclibs.constant.HttpUtil;
import zone.yes.mclibs.utils.YSLog;

public class YSSyncResourceTaker {

    public static final String TAG = YSSyncResourceTaker.class.getName();

    /**
     * Created on the first getInstance call and then shared by every request.
     */
    private static SyncHttpClient client = null;

    private YSSyncResourceTaker(){
    }

    public static SyncHttpClient getInstance(){
        if (client == null){
            client = new SyncHttpClient();
            client.setConnectTimeout(10000);
            client.setResponseTimeout(10000);
            client.addHeader("Host", "api.sample.example");
            client.addHeader("Accept", "application/json");
            client.addHeader("source", "mob");
            client.addHeader("platform", "android");
            client.addHeader("version", Integer.toString(122));
        }
        return client;
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        if (!HttpUtil.isNetworkAvailable(YSApplication.getAppContext())){
            // Offline, onFailure is called with status -1 and an empty body, and the method
            // returns without a request.
            responseHandler.onFailure(-1,null,new byte[0],null);
        }
        else {
            getInstance().get(getAbsoluteUrl(url), params, responseHandler);
            YSLog.i(TAG,TAG + "/params:" + (params!=null?params.toString():"null"));
        }
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler){
        if (!HttpUtil.isNetworkAvailable(YSApplication.getAppContext())){
            responseHandler.onFailure(-1,null,new byte[0],null);
        }
        else {
            getInstance().post(getAbsoluteUrl(url), params, responseHandler);
            YSLog.i(TAG, TAG + "/params:" + (params != null ? params.toString() : "null"));
        }
    }

    /**
     * Prepends CommonConstant.API_HOST before getHostUrl, so the url passed in must be relative to
     * the API host.
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        String url = CommonConstant.getHostUrl(CommonConstant.API_HOST + relativeUrl);
        YSLog.i(TAG, TAG + "/url:" + url);
        return url;
    }
}
