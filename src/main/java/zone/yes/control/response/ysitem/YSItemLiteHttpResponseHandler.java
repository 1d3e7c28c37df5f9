/*
 * Handles responses about items: list pages, item detail, a location lookup and item cards,
 * choosing the branch from the type given at construction. onSuccess first calls the base class,
 * which only logs because its own response type is null, and then parses here. Several branches
 * also write the response to local storage through the entity classes before invoking the matching
 * empty callback. The optional fragment tag switches list results between the plain list callback
 * and the notice variant, which also carries the "noticeItems" array.
 */
package zone.yes.control.response.ysitem;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysitem.detail.YSItemEntity;
import zone.yes.view.fragment.ysheart.yes.YSYesItemLiteGalleryFragment;

/**
 * 封装 JsonHttpResponseHandler
 * 动态相关请求返回事件进行处理
 * 各项子类别选择分发给相应的处理
 */

public class YSItemLiteHttpResponseHandler extends YSJsonHttpResponseHandler {

    public static final String TAG = YSItemLiteHttpResponseHandler.class.getName();


    private ITEM_LITE_RESPONSE_TYPE response_type;

    /**
     * Null when the one-argument constructor is used; only a match with the gallery fragment's TAG
     * changes the list callback.
     */
    private String fragment_tag;

    public YSItemLiteHttpResponseHandler(ITEM_LITE_RESPONSE_TYPE response) {
        this.response_type = response;
    }

    public YSItemLiteHttpResponseHandler(ITEM_LITE_RESPONSE_TYPE response, String tag) {
        this.response_type = response;
        this.fragment_tag = tag;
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
                case ITEM_LITE_INDEX_HEADER://动态  列表页展示的头部新数据
                case ITEM_LITE_INDEX_FOOTER: //动态  列表页展示的底部旧数据
                    YSItemLiteEntity itemLite = new YSItemLiteEntity();
                    // Only the header page, the newest data, is saved locally; footer pages of
                    // older data are parsed without being stored.
                    if (response_type == ITEM_LITE_RESPONSE_TYPE.ITEM_LITE_INDEX_HEADER) {
                        itemLite.saveLocalItemLiteIndex(response);
                    }
                    List<YSItemLiteEntity> itemLites = itemLite.getLocalItemLiteIndex(response);
                    // TAG.equals(null) is false, so a handler built without a tag always takes
                    // onSuccessItemLiteIndex.
                    if (YSYesItemLiteGalleryFragment.TAG.equals(fragment_tag)) {
                        JSONArray noticeArray = response.optJSONArray("noticeItems");
                        onSuccessNoticeItemLiteIndex(statusCode, itemLites, noticeArray);
                    } else {
                        onSuccessItemLiteIndex(statusCode, itemLites);
                    }
                    break;
                case ITEM_DETAIL_INDEX: //动态  详情页
                    JSONObject itemDetailObj = response.optJSONObject("item");
                    YSItemEntity itemDetail = new YSItemEntity(itemDetailObj);
                    // The full response is cached before the callback, mirroring the album detail
                    // handling.
                    itemDetail.saveLocalItemDetail(response);
                    onSuccessItemDetailIndex(statusCode, itemDetail);
                    break;
                case ITEM_DETAIL_LOC://动态  详情页 位置地址取得
                    JSONObject resultsObj = response.optJSONObject("result");
                    // A body without "result" produces no callback at all; the city is read from
                    // result.addressComponent.
                    if (resultsObj != null) {
                        JSONObject addressComponentObj = resultsObj.optJSONObject("addressComponent");
                        String strLoc = addressComponentObj.optString("city");
                        onSuccessItemDetailLoc(statusCode, strLoc);
                    }
                    break;
                case ITEM_LITE_CARD://动态  名片
                    YSItemLiteEntity itemLiteEntity = new YSItemLiteEntity();
                    itemLiteEntity = itemLiteEntity.getLocalItemCard(response);
                    // The card callback fires only when the parsed card exists and has a
                    // thumbnail; otherwise the response is dropped without notice.
                    if (itemLiteEntity != null && itemLiteEntity.thumb != null) {
                        YSItemLiteEntity oldItemLiteEntity = itemLiteEntity.getLocalItemCard(null);
                        // 缩略图变化时记录时间并重新保存名片
                        if (oldItemLiteEntity == null || !itemLiteEntity.thumb.equals(oldItemLiteEntity.thumb)) {
                            JSONObject itemObj = response.optJSONObject("item");
                            itemLiteEntity.tcdate = DateUtil.getDateTime();
                            // The timestamp is written into the response's "item" object so the
                            // saved JSON carries it; put is declared to throw JSONException, which
                            // the catch below handles.
                            itemObj.put("tcdate", itemLiteEntity.tcdate);
                            itemLiteEntity.saveLocalItemCard(response);
                        }
                        onSuccessItemCard(statusCode, itemLiteEntity);
                    }
                    break;
                case ITEM_LITE_CARD_LIST://动态  名片列表
                    YSItemLiteEntity itemLiteList = new YSItemLiteEntity();
                    // Card lists are always saved first, then read with the same list parser as
                    // the index pages.
                    itemLiteList.saveLocalItemCardList(response);
                    List<YSItemLiteEntity> cardItemLites = itemLiteList.getLocalItemLiteIndex(response);
                    onSuccessItemCardList(statusCode, cardItemLites);
                    break;
            }
        } catch (JSONException e) {
            YSLog.i(TAG, TAG + "------------>error" + e.toString());
        }
    }

    //动态 列表页
    public void onSuccessItemLiteIndex(int statusCode, List<YSItemLiteEntity> itemLiteList) {

    }

    //动态 列表页
    public void onSuccessNoticeItemLiteIndex(int statusCode, List<YSItemLiteEntity> itemLiteList, JSONArray noticeArray) {

    }

    //动态 详情页
    public void onSuccessItemDetailIndex(int statusCode, YSItemEntity ysItemEntity) {

    }

    //动态  详情页 位置地址取得
    public void onSuccessItemDetailLoc(int statusCode, String loc) {

    }

    //动态 打开名片
    public void onSuccessItemCard(int statusCode, YSItemLiteEntity itemLiteEntity) {

    }

    //动态 打开名片 列表
    public void onSuccessItemCardList(int statusCode, List<YSItemLiteEntity> itemLiteList) {

    }

    /**
     * Header and footer share one branch and differ only in whether the page is saved locally.
     */
    public enum ITEM_LITE_RESPONSE_TYPE {
        ITEM_LITE_INDEX_HEADER, //动态  列表页展示的头部新数据
        ITEM_LITE_INDEX_FOOTER, //动态  列表页展示的底部旧数据
        ITEM_DETAIL_INDEX, //动态  详情页
        ITEM_DETAIL_LOC,//动态  详情页 位置地址取得
        ITEM_LITE_CARD_LIST,//动态  名片列表
        ITEM_LITE_CARD//动态  名片
    }
}
