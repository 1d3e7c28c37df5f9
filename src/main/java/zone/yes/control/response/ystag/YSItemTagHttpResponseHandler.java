/*
 * Turns a JSON success response for topic-tag screens into a list of YSItemLiteEntity objects and
 * delivers it through one of two overridable callbacks, chosen by the response type given to the
 * constructor. onSuccess runs the superclass handling first, then switchHttpResponse looks for the
 * items array in a place that depends on the branch. When no array is found, neither callback is
 * called. Only JSONException is caught and logged here; other exceptions leave onSuccess.
 */
package zone.yes.control.response.ystag;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;

public class YSItemTagHttpResponseHandler extends YSJsonHttpResponseHandler {
	public static final  String TAG = YSItemTagHttpResponseHandler.class.getName();

	public enum ITEM_TAG_RESPONSE_TYPE {
		ITEM_TAG_INDEX,//话题列表
		ITEM_TAG_ITEM//话题子项内容
	}
	
	private ITEM_TAG_RESPONSE_TYPE response_type;
	
	public YSItemTagHttpResponseHandler(ITEM_TAG_RESPONSE_TYPE response_type)  {
		this.response_type = response_type;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		switchHttpResponse(statusCode, response);
	}

	/**
	 * 解析处理数据
	 * @param response
	 */
	private void switchHttpResponse(int statusCode, JSONObject response) {
		try {
			switch (response_type) {
			case ITEM_TAG_ITEM:
				// Items for a single tag are read only from the "items" array inside the "title"
				// object. A missing "title" leaves the array null, and the callback is skipped.
				JSONObject topicObj = response.optJSONObject("title");
				JSONArray itemArray = topicObj != null ? topicObj.optJSONArray("items") : null;
				if (itemArray != null ) {
					List<YSItemLiteEntity> itemLites = new ArrayList<YSItemLiteEntity>();
					int sizeItem = itemArray.length();
					for (int i = 0; i < sizeItem; i++) {
						YSItemLiteEntity itemLite = new YSItemLiteEntity(itemArray.optJSONObject(i));
						itemLites.add(itemLite);
					}
					onSuccessItemTagItem(statusCode, itemLites);
				}
				break;

			case ITEM_TAG_INDEX:
				JSONArray itemArray_ = response.optJSONArray("items");
				JSONObject topicObj_ =response.optJSONObject("topic");
				// The index branch uses a top-level "items" array first and falls back to
				// "topic.items" only when the top-level one is absent. For example, a response
				// holding just {"topic":{"items":[...]}} still yields a list.
				if (itemArray_ == null && topicObj_ != null) {
					itemArray_ = topicObj_.optJSONArray("items");
				}
				if (itemArray_ != null ) {
					List<YSItemLiteEntity> itemLites = new ArrayList<YSItemLiteEntity>();
					int sizeItem = itemArray_.length();
					for (int i = 0; i < sizeItem; i++) {
						YSItemLiteEntity itemLite = new YSItemLiteEntity(itemArray_.optJSONObject(i));
						itemLites.add(itemLite);
					}
					onSuccessItemTagIndex(statusCode, itemLites);
				}
				break;

			default:
				break;
			}
		} catch (JSONException e) {
			YSLog.i(TAG, TAG + "------------>error" + e.toString());
		}
	}
	
	/**
	 * 获取话题索引的成功返回数据
	 * @param statusCode
	 * @param itemLiteList
	 */
	public void onSuccessItemTagIndex(int statusCode, List<YSItemLiteEntity> itemLiteList) {
		
	}
	
	/**
	 * 获取话题item的成功返回数据
	 * @param statusCode
	 * @param itemLiteList
	 */
	public void onSuccessItemTagItem(int statusCode, List<YSItemLiteEntity> itemLiteList) {
		
	}
}
