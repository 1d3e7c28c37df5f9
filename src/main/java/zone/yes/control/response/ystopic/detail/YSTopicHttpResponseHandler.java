/*
 * Parses a successful JSON response for a topic request into entities and hands them to one typed
 * callback. The response type chosen at construction picks the branch of switchHttpResponse. Item
 * and group-member lists are built here from the "items" or "users" arrays. Search, profile,
 * follower and elite results are parsed by YSTopicEntity. The follower and elite branches also
 * store the response through YSTopicEntity before reading it, but only when a nonzero topic id was
 * passed in. The callbacks do nothing here, so a subclass overrides the ones its response type
 * reaches.
 */
package zone.yes.control.response.ystopic.detail;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;
import zone.yes.modle.entity.ystopic.detail.YSTopicEntity;
import zone.yes.modle.entity.ysuser.YSUserEntity;

public class YSTopicHttpResponseHandler extends YSJsonHttpResponseHandler {

    /**
     * Fully qualified class name, used as the log tag and as the message prefix when a
     * JSONException is logged.
     */
    public final static String TAG = YSTopicHttpResponseHandler.class.getName();

    /**
     * Picks the parsing branch and the callback. TOPIC_NICE and TOPIC_ITEM share one branch and
     * one callback, and so do the two elite types.
     */
    public enum TOPIC_RESPONSE_TYPE
    {
        TOPIC_ITEM,
        TOPIC_NICE,
        TOPIC_SEARCH,
        TOPIC_SEARCH_TAG,
        TOPIC_PROFILE,
        TOPIC_FOLLOWER,
        TOPIC_ELITE_FOOTER,
        TOPIC_ELITE_HEADER,
        TOPIC_GROUP_MEMBER,

    }

    private TOPIC_RESPONSE_TYPE response_type;
    /**
     * Topic id for follower and elite responses. It stays 0 with the one-argument constructor,
     * which turns off the local save in those branches.
     */
    private int topic_detail_id;

    public YSTopicHttpResponseHandler(TOPIC_RESPONSE_TYPE topic_response_type) {
        this.response_type = topic_response_type;

    }

    public YSTopicHttpResponseHandler(TOPIC_RESPONSE_TYPE topic_response_type, int topic_detail_id) {
        this.response_type = topic_response_type;
        this.topic_detail_id = topic_detail_id;

    }

    /**
     * Runs the parent's handling first, then dispatches the body by response_type.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        switchHttpResponse(statusCode, response);
    }

    private void switchHttpResponse(int statusCode, JSONObject response) {

        try {
            switch (response_type) {
                case TOPIC_NICE:
                case TOPIC_ITEM: {
                    // optJSONArray gives null when "items" is missing or not an array, and then no
                    // callback fires. An empty array still yields an empty list and a callback.
                    JSONArray itemArray = response.optJSONArray("items");
                    if (itemArray != null) {
                        List<YSItemLiteEntity> itemLites = new ArrayList<>();
                        int sizeItem = itemArray.length();
                        for (int i = 0; i < sizeItem; i++) {
                            YSItemLiteEntity itemLite = new YSItemLiteEntity(itemArray.optJSONObject(i));
                            itemLites.add(itemLite);
                        }
                        onSuccessTopicItemIndex(statusCode, itemLites);
                    }
                }
                break;
                case TOPIC_SEARCH:
                {
                    YSTopicEntity topicEntity = new YSTopicEntity();
                    onSuccessTopicSearch(statusCode, topicEntity.getLocalTopicSearch(response));
                }
                    break;
                case TOPIC_SEARCH_TAG:
                {
                    YSTopicEntity topicEntity = new YSTopicEntity();
                    onSuccessTopicSearchTag(statusCode, topicEntity.getLocalTopicSearchTag(response));
                }
                break;
                case TOPIC_PROFILE:
                {
                    YSTopicEntity topicEntity = new YSTopicEntity(response.optJSONObject("topic"));
                    onSuccessTopicProfile(statusCode, topicEntity);

                }
                break;

                case TOPIC_FOLLOWER:
                {
                    YSTopicEntity topicEntity = new YSTopicEntity();
                    {
                        // With id 0 the save is skipped, but followers are still parsed from the
                        // response and delivered.
                        topicEntity.id = topic_detail_id;
                        if(topicEntity.id != 0)
                            topicEntity.saveLocalTopicFollowers(response);
                    }
                    onSuccessTopicFollower(statusCode, topicEntity.getLocalTopicFollowers(response));
                }
                break;

                case TOPIC_ELITE_FOOTER:
                case TOPIC_ELITE_HEADER:
                {
                    YSTopicEntity topicEntity = new YSTopicEntity();
                    {
                        // Only the HEADER variant with a nonzero id saves the elite list. FOOTER
                        // responses are parsed and delivered without being stored.
                        topicEntity.id = topic_detail_id;
                        if(topicEntity.id != 0 && response_type == TOPIC_RESPONSE_TYPE.TOPIC_ELITE_HEADER)
                            topicEntity.saveLocalTopicElite(response);
                    }

                    List<YSItemLiteEntity> itemLites = topicEntity.getLocalTopicElite(response);
                    onSuccessTopicElite(statusCode,itemLites);
                }
                break;



                case TOPIC_GROUP_MEMBER:
                    // Same pattern as the item branch: no "users" array means no callback, and
                    // each element becomes one YSUserEntity in array order.
                    JSONArray memberArray = response.optJSONArray("users");
                    if (memberArray != null) {
                        List<YSUserEntity> users = new ArrayList<>();
                        int size = memberArray.length();
                        for (int i = 0; i < size; i++) {
                            YSUserEntity userEntity = new YSUserEntity(
                                    memberArray.optJSONObject(i));
                            users.add(userEntity);
                        }
                        onSuccessTopicGroupMember(statusCode, users);
                    }
                    break;
            }
        } catch (JSONException e) {
            // A JSONException from any branch is only logged, and that branch's callback is not
            // reached.
            YSLog.i(TAG, TAG + "------------>" + "error" + e.toString());
        }
    }

    /**
     * The callbacks do nothing unless overridden. Each fires at most once per response, and only
     * for its own response type.
     */
    public void onSuccessTopicItemIndex(int statusCode,List<YSItemLiteEntity> itemLiteList) {

    }

    public void onSuccessTopicSearch(int statusCode,List<YSTopicLiteEntity> topicLiteList) {

    }

    public void onSuccessTopicSearchTag(int statusCode,List<YSTopicLiteEntity> topicLiteList) {

    }

    public void onSuccessTopicProfile(int statusCode,YSTopicEntity topicEntity) {

    }

    public void onSuccessTopicFollower(int statusCode,List followers) {

    }

    public void onSuccessTopicElite(int statusCode,List elites) {

    }

    public void onSuccessTopicGroupMember(int statusCode ,List member) {

    }
}
