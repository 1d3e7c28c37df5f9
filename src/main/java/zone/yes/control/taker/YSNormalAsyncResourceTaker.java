/*
 * Sends asynchronous GET requests through its own lazily built AsyncHttpClient, kept apart from
 * YSAsyncResourceTaker's client and carrying only Accept and source headers, so no Authorization,
 * Host, platform or version header goes out.
 */
package zone.yes.control.taker;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import zone.yes.common.constant.CommonConstant;
import zone.yes.control.YSApplication;
import zone.yes.mclibs.constant.HttpUtil;
import zone.yes.mclibs.utils.YSLog;

public class YSNormalAsyncResourceTaker {

    public static final String TAG = YSNormalAsyncResourceTaker.class.getName();

    private static AsyncHttpClient client = null;

    private YSNormalAsyncResourceTaker(){
    }

    public static AsyncHttpClient getInstance(){
        if (client == null){
            client = new AsyncHttpClient();
            client.setConnectTimeout(10000);
            client.setResponseTimeout(10000);
            client.addHeader("Accept", "application/json");
            client.addHeader("source", "mob");
        }
        return client;
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        if (!HttpUtil.isNetworkAvailable(YSApplication.getAppContext())){
            // Offline, the handler gets onFailure with status -1 and an empty body, and no request
            // is sent.
            responseHandler.onFailure(-1,null,new byte[0],null);
        }
        else {
            // Unlike YSAsyncResourceTaker, the url is not prefixed with CommonConstant.API_HOST;
            // it goes to getHostUrl as the caller gave it.
            getInstance().get(CommonConstant.getHostUrl(url), params, responseHandler);
            YSLog.i(TAG, TAG + "/params:" + (params!=null?params.toString():"null"));
        }
    }
}
