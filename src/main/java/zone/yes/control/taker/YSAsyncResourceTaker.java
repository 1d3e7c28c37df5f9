/*
 * Sends asynchronous HTTP requests to the app's API through one lazily built AsyncHttpClient
 * shared by all calls. get, post, put and delete each check connectivity first; when offline they
 * report failure straight to the handler, otherwise they expand the relative url with
 * getAbsoluteUrl, start the request and log the parameters. The client's fixed headers, including
 * Authorization, are set once when it is first created.
 */
package zone.yes.control.taker;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import zone.yes.common.constant.CommonConstant;
import zone.yes.control.YSApplication;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.constant.HttpUtil;
import zone.yes.mclibs.utils.YSLog;

public class YSAsyncResourceTaker {

    public static final String TAG = YSAsyncResourceTaker.class.getName();

    /**
     * Null until the first getInstance call; after that every request reuses this one client and
     * its headers.
     */
    private static AsyncHttpClient client = null;

    private YSAsyncResourceTaker(){
    }

    public static AsyncHttpClient getInstance(){
        if (client == null){
            client = new AsyncHttpClient();
            // Both timeouts are ten seconds, given in milliseconds.
            client.setConnectTimeout(10000);
            client.setResponseTimeout(10000);
            client.addHeader("Host", "api.sample.example");
            client.addHeader("Accept", "application/json");
            client.addHeader("source", "mob");
            client.addHeader("platform", "android");
            client.addHeader("version", Integer.toString(122));
            // The token is read only here, at first creation, so a value assigned to
            // Variable.BASE_UID_TOKEN afterwards is not picked up by this code.
            client.addHeader("Authorization", Variable.BASE_UID_TOKEN);
        }
        return client;
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // When offline, onFailure runs at once on the calling thread with status -1, no headers,
        // an empty body and no error, and no request is made; put, post and delete do the same.
        if (!HttpUtil.isNetworkAvailable(YSApplication.getAppContext())){
            responseHandler.onFailure(-1,null,new byte[0],null);
        }
        else {
            getInstance().get(getAbsoluteUrl(url), params, responseHandler);
            YSLog.i(TAG, TAG + "/params:" + (params!=null?params.toString():"null"));
        }
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        if (!HttpUtil.isNetworkAvailable(YSApplication.getAppContext())){
            responseHandler.onFailure(-1,null,new byte[0],null);
        }
        else {
            getInstance().post(getAbsoluteUrl(url), params, responseHandler);
            YSLog.i(TAG, TAG + "/params:" + (params!=null?params.toString():"null"));
        }
    }

    public static void put(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        if (!HttpUtil.isNetworkAvailable(YSApplication.getAppContext())){
            responseHandler.onFailure(-1,null,new byte[0],null);
        }
        else {
            getInstance().put(getAbsoluteUrl(url), params, responseHandler);
            YSLog.i(TAG, TAG + "/params:" + (params!=null?params.toString():"null"));
        }
    }

    public static void delete(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        if (!HttpUtil.isNetworkAvailable(YSApplication.getAppContext())){
            responseHandler.onFailure(-1,null,new byte[0],null);
        }
        else {
            getInstance().delete(getAbsoluteUrl(url), params, responseHandler);
            YSLog.i(TAG, TAG + "/params:" + (params!=null?params.toString():"null"));
        }
    }

    /**
     * Prepends CommonConstant.API_HOST to the relative path and passes the result through
     * CommonConstant.getHostUrl, logging the final url.
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        String url = CommonConstant.getHostUrl(CommonConstant.API_HOST + relativeUrl);
        YSLog.i(TAG, TAG + "/url:" + url);
        return url;
    }
}
