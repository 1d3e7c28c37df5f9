/*
 * Dispatches a JSON success response for topic screens to one of five overridable callbacks,
 * according to the response type fixed at construction. onSuccess runs the superclass handling,
 * then switchHttpResponse parses by type: detail, group list, explore list, index list, or the
 * result of creating a group. The list branches read their data back through YSTopicLiteEntity.
 * The detail branch, the refresh (HEADER) branches and the explore branch also write the response
 * to local storage first. A JSONException is logged and stops the callback.
 */
package zone.yes.control.response.ystopic;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;
import zone.yes.modle.entity.ystopic.detail.YSTopicEntity;

public class YSTopicLiteHttpResponseHandler extends YSJsonHttpResponseHandler {
	public static final String TAG = YSTopicLiteHttpResponseHandler.class.getName();
	
	public enum TOPIC_LITE_RESPONSE_TYPE {
		TOPIC_INDEX_HEADER,//index 刷新
		TOPIC_INDEX_FOOTER,//index 加载更多
		TOPIC_DETAIL,//话题详情
		TOPIC_EXPLORE,//话题中心
		TOPIC_GROUP_HEADER,//话题圈 刷新
		TOPIC_GROUP_FOOTER,//话题圈 加载更多
		TOPIC_CREATE_GROUP//创建话题圈
	}
	
	private TOPIC_LITE_RESPONSE_TYPE response_type;
	
	public YSTopicLiteHttpResponseHandler(TOPIC_LITE_RESPONSE_TYPE response_type) {
		this.response_type = response_type;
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
			case TOPIC_DETAIL:
				YSTopicEntity topicEntity = new YSTopicEntity(response.optJSONObject("topic"));
				// The entity comes from the "topic" object, but the local save gets the whole
				// response.
				topicEntity.saveLocalTopicDetail(response);
				onSuccessTopicInfo(statusCode, topicEntity);
				break;
			
			case TOPIC_GROUP_FOOTER:
			case TOPIC_GROUP_HEADER:
				YSTopicLiteEntity topicLite = new YSTopicLiteEntity();
				// Only a refresh saves the group list locally; a load-more (FOOTER) response is
				// parsed and delivered but not stored.
				if (response_type == TOPIC_LITE_RESPONSE_TYPE.TOPIC_GROUP_HEADER) {
					topicLite.saveLocalTopicGroup(response);
				}
				List topicLites = topicLite.getLocalTopicGroup(response);
				onSuccessTopicRank(statusCode, topicLites);
				break;
				
			case TOPIC_EXPLORE:
				YSTopicLiteEntity topicLiteEntity = new YSTopicLiteEntity();
				topicLiteEntity.saveLocalTopicExplore(response);
				List exploreList = topicLiteEntity.getLocalTopicExplore(response);
				onSuccessTopicRecommend(statusCode, exploreList);
				break;
				
			case TOPIC_INDEX_FOOTER:
			case TOPIC_INDEX_HEADER:
				YSTopicLiteEntity topicLiteEntity_ = new YSTopicLiteEntity();
				// As with groups, only the index refresh writes the local copy. Both variants pass
				// their parsed list to onSuccessTopicIndex.
				if (response_type == TOPIC_LITE_RESPONSE_TYPE.TOPIC_INDEX_HEADER) {
					topicLiteEntity_.saveLocalTopicIndex(response);
				}
				List indexList = topicLiteEntity_.getLocalTopicIndex(response);
				onSuccessTopicIndex(statusCode, indexList);
				break;
				
			case TOPIC_CREATE_GROUP:
				// A missing "success" reads as false, so the callback then receives a null entity.
				// The message is passed in either case.
				boolean success = response.optBoolean("success");
				String message = response.optString("message");
				YSTopicLiteEntity topicLiteEntity__ = null;
				if (success) {
					topicLiteEntity__ = new YSTopicLiteEntity(response.optJSONObject("group"));
				}
				
				onSuccessCreateGroup(statusCode, success, message, topicLiteEntity__);
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			YSLog.i(TAG, TAG + "------------>error" + e.toString());
		}
	}
	
	public void onSuccessTopicInfo(int statusCode, YSTopicEntity topicEntity) {
		
	}
	
	public void onSuccessTopicRank(int statusCode, List topicLites) {
		
	}
	
	public void onSuccessTopicRecommend(int statusCode, List exploreList) {
		
	}
	
	public void onSuccessTopicIndex(int statusCode, List indexList) {
		
	}
	
	public void onSuccessCreateGroup(int statusCode, boolean success, String message, YSTopicLiteEntity topicLiteEntity) {
		
	}
}
