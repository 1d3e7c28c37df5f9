/*
 * Turns IM group responses into group and member entities and routes each to the callback matching
 * the type fixed at construction. onSuccess calls the base class first, which only logs because
 * its own response type is null here, and then runs switchHttpResponse. Single-group answers are
 * read from the "group" object, and lists from the "users" or "groups" arrays. List callbacks are
 * skipped when the array key is absent. Subclasses override only the callbacks for the request
 * they issue; the rest stay empty.
 */
package zone.yes.control.response.ysgroup;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.modle.entity.ysgroup.YSIMGroupLiteEntity;
import zone.yes.modle.entity.ysuser.group.YSGroupMemberEntity;

/**
 * IM 群组相关请求返回处理
 */

public class YSIMGroupLiteHttpResponseHandler extends YSJsonHttpResponseHandler {


    /**
     * Set once in the constructor; it decides which branch switchHttpResponse takes for each
     * response.
     */
    private IM_GROUP_LITE_RESPONSE_TYPE response_type;

    public YSIMGroupLiteHttpResponseHandler(IM_GROUP_LITE_RESPONSE_TYPE response) {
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
                case IM_GROUP_LITE_SUMMARY://群信息
                    YSIMGroupLiteEntity imGroupLite = new YSIMGroupLiteEntity(response.optJSONObject("group"));
                    // The raw response text is passed along with the parsed group, so the caller
                    // gets both the full body and the entity.
                    onSuccessIMGroupSummary(statusCode, response.toString(), imGroupLite);
                    break;
                case IM_GROUP_LITE_MEMBER://群成员
                    JSONArray jsonArray = response.optJSONArray("users");
                    if (jsonArray != null) {
                        List<YSGroupMemberEntity> members = new ArrayList<>();
                        int size = jsonArray.length();
                        for (int i = 0; i < size; i++) {
                            // Entries are built in array order, so the member list keeps the order
                            // the server sent; an empty "users" array gives an empty list.
                            members.add(new YSGroupMemberEntity(jsonArray.optJSONObject(i)));
                        }
                        onSuccessIMGroupMember(statusCode, members);
                    }
                    break;
                case IM_GROUP_LITE_LOOK_UP://群组列表
                    JSONArray jsonArrayGroups = response.optJSONArray("groups");
                    if (jsonArrayGroups != null) {
                        List<YSIMGroupLiteEntity> groupLiteEntities = new ArrayList<>();
                        int size = jsonArrayGroups.length();
                        for (int i = 0; i < size; i++) {
                            groupLiteEntities.add(new YSIMGroupLiteEntity(jsonArrayGroups.optJSONObject(i)));
                        }
                        onSuccessGroupLookUp(statusCode, groupLiteEntities);
                    }
                    break;
                case IM_GROUP_LITE_CREATE:
                    // Create reports the server's top-level message alongside the group returned
                    // in the "group" object.
                    String message = response.optString("message");
                    YSIMGroupLiteEntity groupLiteEntity = new YSIMGroupLiteEntity(response.optJSONObject("group"));
                    onSuccessGroupCreate(statusCode, message, groupLiteEntity);
                    break;
                case IM_GROUP_LITE_PREVIEW:
                    YSIMGroupLiteEntity groupLiteEntityPreview = new YSIMGroupLiteEntity(response.optJSONObject("group"));
                    onSuccessGroupPreview(statusCode, groupLiteEntityPreview);
                    break;
            }
        } catch (JSONException e) {
            // TAG is not declared in this class, so this log line carries the base handler's TAG.
            YSLog.i(TAG, TAG + "------------>error" + e.toString());
        }
    }


    public void onSuccessIMGroupSummary(int statusCode, String jsonStr, YSIMGroupLiteEntity imGroupLite) {

    }

    public void onSuccessIMGroupMember(int statusCode, List<YSGroupMemberEntity> members) {

    }

    public void onSuccessGroupLookUp(int statusCode, List<YSIMGroupLiteEntity> groupLiteEntities) {

    }

    public void onSuccessGroupCreate(int statusCode, String message, YSIMGroupLiteEntity groupLiteEntity) {

    }

    public void onSuccessGroupPreview(int statusCode, YSIMGroupLiteEntity groupLiteEntityPreview) {

    }

    /**
     * The five constants map one-to-one onto the switch cases and callbacks above.
     */
    public enum IM_GROUP_LITE_RESPONSE_TYPE {
        IM_GROUP_LITE_SUMMARY,//群信息
        IM_GROUP_LITE_MEMBER,//群成员
        IM_GROUP_LITE_LOOK_UP,//群组列表
        IM_GROUP_LITE_CREATE,
        IM_GROUP_LITE_PREVIEW
    }
}
