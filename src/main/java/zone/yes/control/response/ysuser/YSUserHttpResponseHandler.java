/*
 * Turns a successful JSON response for a user request into entities and passes them to the
 * callback matching the response type fixed at construction. Profile responses are built from the
 * "user" object, and the whole response is stored through YSUserEntity.saveLocalUser. Item, active
 * and lookup lists are built with one entity per array element. Followed topics are split by
 * YSUserEntity.divideTopicType, using the user id given to the constructor. The callbacks are
 * empty here, so a subclass overrides the ones it needs.
 */
package zone.yes.control.response.ysuser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysuser.YSUserEntity;

public class YSUserHttpResponseHandler extends YSJsonHttpResponseHandler {

    public final static String TAG = YSUserHttpResponseHandler.class.getName();

    /**
     * Passed to divideTopicType for USER_FOLLOW responses. It is 0 when the one-argument
     * constructor is used.
     */
    private int user_id;

    /**
     * Chooses the branch of switchHttpResponse, and so which callback receives the result.
     */
    public enum USER_RESPONSE_TYPE {
        USER_INFO,
        USER_ITEM,
        USER_FOLLOW,
        USER_LOOKUP,
        USER_ACTIVE
    }

    private USER_RESPONSE_TYPE response_type;

    public YSUserHttpResponseHandler(USER_RESPONSE_TYPE response_type,int user_id) {
        this.user_id = user_id;
        this.response_type = response_type;
    }

    public YSUserHttpResponseHandler(USER_RESPONSE_TYPE response_type) {
        this.response_type = response_type;
    }

    /**
     * The parent's onSuccess runs before the dispatch.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        switchHttpResponse(statusCode, response);
    }

    private void switchHttpResponse(int statusCode, JSONObject response) {
        try {
            switch (response_type) {
                case USER_INFO:
                    {

                        // The entity is built from the nested "user" object, yet saveLocalUser
                        // receives the full response.
                        YSUserEntity userEntity = new YSUserEntity(
                                response.optJSONObject("user"));
                        userEntity.saveLocalUser(response);
                        onSuccessUserInfo(statusCode, userEntity);
                    }
                    break;
                case USER_ITEM:
                {
                    JSONArray itemArray = response.optJSONArray("items");
                    // A missing or non-array "items" skips the callback altogether. An empty array
                    // produces an empty list.
                    if(itemArray != null)
                    {
                        List itemLites = new ArrayList<YSItemLiteEntity>();
                        int size = itemArray.length();
                        for(int j = 0; j < size; j ++)
                        {
                            YSItemLiteEntity item = new YSItemLiteEntity(itemArray.optJSONObject(j));
                            itemLites.add(item);
                        }
                        onSuccessUserItem(statusCode,itemLites);
                    }

                }
                break;

                case USER_FOLLOW:
                {
                    YSUserEntity userEntity = new YSUserEntity();
                    JSONArray topicArray = response.optJSONArray("topics");
                    if(topicArray != null)
                    {
                        // The empty entity is only used to call divideTopicType on the "topics"
                        // array. A missing array means onSuccessUserFollow is not called.
                        List topicLites = userEntity.divideTopicType(topicArray,user_id);
                        onSuccessUserFollow(statusCode, topicLites);
                    }
                }
                break;

                // USER_ACTIVE and USER_LOOKUP parse "users" the same way and differ only in the
                // callback they call.
                case USER_ACTIVE:
                {
                    JSONArray usersArray = response.optJSONArray("users");
                    if(usersArray !=null)
                    {
                        List users = new ArrayList<YSUserEntity>();
                        for(int j = 0;j<usersArray.length();j++)
                        {
                            YSUserEntity userEntity = new YSUserEntity(usersArray.optJSONObject(j));
                            users.add(userEntity);
                        }
                        onSuccessUserActive(statusCode,users);
                    }
                }
                break;

                case USER_LOOKUP:
                {
                    JSONArray usersArray = response.optJSONArray("users");
                    if(usersArray !=null)
                    {
                        List users = new ArrayList<YSUserEntity>();
                        for(int j = 0;j<usersArray.length();j++)
                        {
                            YSUserEntity userEntity = new YSUserEntity(usersArray.optJSONObject(j));
                            users.add(userEntity);
                        }
                        onSuccessLookupUser(statusCode, users);
                    }
                }
                break;
            }

        } catch (JSONException e) {
            // Parse errors are logged under TAG and end the branch before its callback.
            YSLog.i(TAG, TAG + "------------>" + "error" + e.toString());
        }
    }

    /**
     * Empty callbacks. Each fires at most once per response, and only for its own type.
     */
    public void onSuccessUserInfo(int statusCode, YSUserEntity user) {

    }
    public void onSuccessUserItem(int statusCode, List items) {

    }
    public void onSuccessUserFollow(int statusCode, List topicLites) {

    }
    public void onSuccessLookupUser(int statusCode, List userLites) {

    }
    public void onSuccessUserActive(int statusCode, List userLites) {

    }

}
