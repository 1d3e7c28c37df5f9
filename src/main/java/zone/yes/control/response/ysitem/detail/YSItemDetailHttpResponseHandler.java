/*
 * Parses a JSON success response for an item's detail screen into either a list of likers or a
 * list of comments. The response type given to the constructor decides which. onSuccess first runs
 * the superclass handling, then switchHttpResponse branches on that type and hands the result to
 * one of two empty callbacks that callers override. The liker branch also stores the response
 * locally through YSItemEntity when an item id is set. Any exception thrown while parsing is
 * logged, and then no callback fires.
 */
package zone.yes.control.response.ysitem.detail;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.modle.entity.yscomment.YSCommentEntity;
import zone.yes.modle.entity.ysitem.detail.YSItemEntity;

public class YSItemDetailHttpResponseHandler extends YSJsonHttpResponseHandler {
	public static final String TAG = YSItemDetailHttpResponseHandler.class.getName();
	
	public enum ITEM_DETAIL_RESPONSE_TYPE {
		ITEM_DETAIL_LIKER, //item点赞的人
		ITEM_DETAIL_COMMENT//item评论列表
	}
	
	private ITEM_DETAIL_RESPONSE_TYPE response_type;
	private int item_detail_id;
	
	public YSItemDetailHttpResponseHandler(ITEM_DETAIL_RESPONSE_TYPE response_type, int item_detail_id) {
		this.response_type = response_type;
		this.item_detail_id = item_detail_id;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		switchHttpResponse(statusCode, response);
	}

	private void switchHttpResponse(int statusCode, JSONObject response) {
		try {
			switch (response_type) {
			case ITEM_DETAIL_LIKER:
				YSItemEntity itemEntity = new YSItemEntity();
				itemEntity.id = item_detail_id;
				// An id of 0 skips only the local save; the likers are still read from the
				// response and delivered below.
				if (itemEntity.id != 0 ) {
					itemEntity.saveLocalItemLikers(response);
				}
				onSuccessItemLikers(statusCode, itemEntity.getLocalItemLikers(response));
				break;

			case ITEM_DETAIL_COMMENT:
				JSONArray commentArray = response.optJSONArray("comments");
				// With no "comments" array no callback is made. An empty array still delivers an
				// empty list.
				if (commentArray != null) {
					List<YSCommentEntity> comments = new ArrayList<YSCommentEntity>();
					int size = commentArray.length();
					for (int j = 0; j < size; j++) {
						YSCommentEntity commentEntity = new YSCommentEntity(commentArray.optJSONObject(j));
						comments.add(commentEntity);
					}
					onSuccessComments(statusCode, comments);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			YSLog.i(TAG, TAG + "------------>error" + e.toString());
		}
	}
	
	public void onSuccessItemLikers(int status, List likers) {
		
	}
	
	public void onSuccessComments(int status, List comments) {
		
	}

}
