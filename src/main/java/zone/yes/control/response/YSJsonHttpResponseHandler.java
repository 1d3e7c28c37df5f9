/*
 * Adapts the loopj JSON response handler so that start, success, failure and retry are logged,
 * failures dismiss the shared loading dialog and show a toast, and success bodies can be read for
 * a top-level "success" flag and "message". The JSON failure variant pulls "message" out of the
 * error body and passes it to the string failure variant, so both failure paths end in the same
 * toast. On success, the flag-reading switch runs only when a response type was passed to the
 * constructor. Subclasses that use the no-argument constructor get just the log line and then do
 * their own parsing.
 */
package zone.yes.control.response;

import android.text.TextUtils;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;

/**
 * 封装 JsonHttpResponseHandler
 */

public class YSJsonHttpResponseHandler extends JsonHttpResponseHandler {

    public static final String TAG = YSJsonHttpResponseHandler.class.getName();

    /**
     * Stays null with the no-argument constructor, and that null is what turns switchHttpResponse
     * off in onSuccess.
     */
    private JSON_RESPONSE_TYPE response_type;

    public YSJsonHttpResponseHandler() {

    }

    public YSJsonHttpResponseHandler(JSON_RESPONSE_TYPE response) {
        response_type = response;
    }

    @Override
    public void onStart() {
        YSLog.i(TAG, TAG + ":onStart");
    }

    /**
     * @param statusCode 请求返回code
     * @param headers
     * @param response   请求返回json数据
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        YSLog.i(TAG, TAG + ":onSuccess," + statusCode);
        if (response_type != null) {
            switchHttpResponse(statusCode, response);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          String responseString, Throwable throwable) {
        YSLog.i(TAG, TAG + ":onFailure," + statusCode);
        LoadDialog.getInstance(null).dismiss();
        // A null or empty body falls back to the generic warning string: an error JSON without
        // "message" arrives here as "" and shows toast_warning.
        if (TextUtils.isEmpty(responseString)) {
            ToastDialog.getInstance(null).setToastText(R.string.toast_warning).show();
        } else {
            ToastDialog.getInstance(null).setToastText(responseString).show();
        }

    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        // optString yields "" for a missing key, and a null body also maps to "", so both end in
        // the fallback toast.
        String message = errorResponse != null ? errorResponse.optString("message") : "";
        this.onFailure(statusCode, headers, message, throwable);
    }

    @Override
    public void onRetry(int retryNo) {
        YSLog.i(TAG, TAG + ":onRetry");
    }

    private void switchHttpResponse(int statusCode, JSONObject response) {
        try {
            switch (response_type) {
                case JSON_SUCCESS:
                    // optBoolean gives false when "success" is missing, so such a body is reported
                    // as a failure.
                    boolean success = response.optBoolean("success");
                    String message = response.optString("message");
                    onSuccessMessage(success, message);
                    break;
                case JSON_SUCCESS_TOAST:
                    boolean isSuccess = response.optBoolean("success");
                    String toastMsg = response.optString("message");
                    if (isSuccess) {
                        ToastDialog.getInstance(null).setIcon(R.drawable.ys_smiley)
                                .setToastText(toastMsg).show();
                    } else {
                        ToastDialog.getInstance(null).setToastText(toastMsg).show();
                    }
                    onSuccessMessage(isSuccess, toastMsg);
                    break;
            }
        } catch (Exception e) {
            YSLog.i(TAG, TAG + "------------>error" + e.toString());
        }
    }

    /**
     * Empty hook for callers to override; it receives the flag and message after any toast has
     * been shown.
     */
    public void onSuccessMessage(boolean success, String message) {

    }

    public enum JSON_RESPONSE_TYPE {
        JSON_SUCCESS,//提交返回的 json success 字段
        JSON_SUCCESS_TOAST//提交返回的 json success 字段 带显示提交成功信息
    }
}
