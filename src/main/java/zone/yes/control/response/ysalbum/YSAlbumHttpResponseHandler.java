/*
 * Parses album responses into entities and hands them to overridable callbacks, choosing the
 * branch by the type given at construction. onSuccess first lets the base class log the call. This
 * constructor leaves the base class's own response type null, so the base flag-reading switch and
 * its toasts do not run, and parsing happens only in switchHttpResponse here. Each callback is an
 * empty method meant to be overridden for the request being made.
 */
package zone.yes.control.response.ysalbum;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.modle.entity.ysalbum.YSAlbumEntity;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;

/**
 * 封装 JsonHttpResponseHandler
 * 相册相关请求返回事件进行处理
 */

public class YSAlbumHttpResponseHandler extends YSJsonHttpResponseHandler {

    public static final String TAG = YSAlbumHttpResponseHandler.class.getName();

    private ALBUM_RESPONSE_TYPE response_type;

    public YSAlbumHttpResponseHandler(ALBUM_RESPONSE_TYPE response) {
        this.response_type = response;
    }

    /**
     * @param statusCode 请求返回code
     * @param headers
     * @param response   请求返回json数据
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        switchHttpResponse(statusCode, response);
    }

    private void switchHttpResponse(int statusCode, JSONObject response) {
        try {
            switch (response_type) {
                case ALBUM_PUBLISH://相册 发布
                    boolean success = response.optBoolean("success");
                    String message = response.optString("message");
                    // Publish reports the top-level success flag and message together with the
                    // album parsed from the "album" object.
                    YSAlbumEntity albumEntity = new YSAlbumEntity(response.optJSONObject("album"));
                    onSuccessAlbumPublish(statusCode, success, message, albumEntity);
                    break;
                case ALBUM_INFO://相册 详情
                    YSAlbumEntity albumInfo = new YSAlbumEntity(response.optJSONObject("album"));
                    // The whole response, not just the album object, is stored locally before the
                    // callback fires.
                    albumInfo.saveLocalAlbumDetail(response);
                    onSuccessAlbumInfo(statusCode, albumInfo);
                    break;
                case ALBUM_ITEM_LITE_INDEX://相册 动态
                    JSONArray itemArray = response.optJSONArray("items");
                    // With no "items" array the callback is skipped entirely; an empty array still
                    // yields a call with an empty list.
                    if (itemArray != null) {
                        List<YSItemLiteEntity> items = new ArrayList<>();
                        int size = itemArray.length();
                        for (int j = 0; j < size; j++) {
                            YSItemLiteEntity itemLiteEntity = new YSItemLiteEntity(itemArray.optJSONObject(j));
                            items.add(itemLiteEntity);
                        }
                        onSuccessAlbumItemLiteIndex(statusCode, items);
                    }
                    break;
            }
        } catch (JSONException e) {
            // A JSONException is only logged, so no callback is invoked for that response.
            YSLog.i(TAG, TAG + "------------>error" + e.toString());
        }
    }


    public void onSuccessAlbumPublish(int statusCode, boolean success, String message, YSAlbumEntity albumEntity) {

    }

    public void onSuccessAlbumInfo(int statusCode, YSAlbumEntity albumEntity) {

    }

    public void onSuccessAlbumItemLiteIndex(int statusCode, List itemLiteList) {

    }

    public enum ALBUM_RESPONSE_TYPE {
        ALBUM_PUBLISH, //相册 发布
        ALBUM_INFO, //相册 详情
        ALBUM_ITEM_LITE_INDEX//相册 动态
    }
}
