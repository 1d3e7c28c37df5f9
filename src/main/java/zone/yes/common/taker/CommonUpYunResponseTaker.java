/*
 * Uploads a file through the UpYun form API using its own lazily created AsyncHttpClient, separate
 * from the general request client. post builds a policy map from the save key, an expiration and
 * the fixed bucket, then encodes and signs it with UpYunUtils. It sends a multipart form holding
 * the policy, signature, file and size limits. Being offline, or an exception from building the
 * policy or attaching the file, is reported to the handler as a failure with status -1 and an
 * empty body, and no request is sent.
 */
package zone.yes.common.taker;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import zone.yes.common.constant.CommonConstant;
import zone.yes.control.YSApplication;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.constant.HttpUtil;
import zone.yes.mclibs.upyun.exception.UpYunException;
import zone.yes.mclibs.upyun.utils.UpYunUtils;
import zone.yes.mclibs.utils.YSLog;

public class CommonUpYunResponseTaker {
    public static final String TAG = CommonUpYunResponseTaker.class.getName();
    /**
     * Base API address; getUrl appends the bucket path and passes the result through
     * CommonConstant.getHostUrl.
     */
    private static String host = "http://v0.api.upyun.com/";//访问URL
    private static AsyncHttpClient client = null;

    private CommonUpYunResponseTaker() {
    }


    public static AsyncHttpClient getInstance() {
        if (client == null) {
            client = new AsyncHttpClient();
            client.setConnectTimeout(10 * 1000);
            client.setResponseTimeout(10 * 1000);
        }
        return client;
    }

    public static void post(String saveKey, File file, AsyncHttpResponseHandler handler) {
        if (!HttpUtil.isNetworkAvailable(YSApplication.getAppContext())) {
            handler.onFailure(-1, null, new byte[0], null);
            return;
        }
        try {
            Map<String, Object> paramsMap = fetchFileInfoDictionaryWith(saveKey);
            // The policy is built first because the signature is computed over that encoded policy
            // string, so both must come from the same map.
            String policy = UpYunUtils.getPolicy(paramsMap);
            String signature = UpYunUtils.getSignature(policy, "YOUR_UPYUN_FORM_API_SECRET");
            RequestParams params = new RequestParams();
            params.put("policy", policy);
            params.put("signature", signature);
            params.put("file", file);
            // Limits are sent as "min,max" strings: width and height from 10 to 8192 pixels, and
            // content length from 0 to 20971520 bytes (20 * 1024 * 1024).
            params.put("image-width-range", "10," + 8192);
            params.put("image-height-range", "10," + 8192);
            params.put("content-length-range", "0," + 20 * 1024 * 1024);
            getInstance().post(getUrl(), params, handler);
            YSLog.i(TAG, TAG + "/params:" + ((params != null) ? params.toString() : "null"));
        } catch (UpYunException e) {
            e.printStackTrace();
            // The exception is passed as the handler's error, so callers can tell this failure
            // from the offline case, which passes null.
            handler.onFailure(-1, null, new byte[0], e);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            handler.onFailure(-1, null, new byte[0], e);
        }

    }

    /**
     * 文件上传时需要填写额外的参数信息
     */
    private static Map<String, Object> fetchFileInfoDictionaryWith(String savePath)
            throws UpYunException, FileNotFoundException {
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("save-key", savePath);
        // 过期时间
        paramsMap.put("expiration", DateUtil.strToDateStr(30));
        paramsMap.put("bucket", "yes-img");
        YSLog.i(TAG, TAG + "paramsMap expiration:" + paramsMap.get("expiration"));
        return paramsMap;
    }

    /**
     * 访问URL
     */
    private static String getUrl() {
        return CommonConstant.getHostUrl(host + "yes-img/");
    }


}
