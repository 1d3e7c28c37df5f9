/*
 * Handles successful JSON responses for the signed-in user's own requests, dispatching on the
 * response type fixed at construction. Most branches go through YSMeEntity: they store the
 * response with a saveLocal method, then read the list or entity back with the matching getLocal
 * method before calling the callback. For the paired HEADER and FOOTER types only the HEADER
 * response is stored, while both are parsed and delivered. Album, album-item and group lists are
 * built here with one entity per array element. The group-apply check forwards three raw fields
 * without a status code. All callbacks are empty, so a subclass overrides those it needs.
 */
package zone.yes.control.response.ysuser.me;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.modle.entity.ysalbum.YSAlbumEntity;
import zone.yes.modle.entity.ysgroup.YSIMGroupLiteEntity;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;

public class YSMeHttpResponseHandler extends YSJsonHttpResponseHandler {

    public final static String TAG = YSMeHttpResponseHandler.class.getName();

    /**
     * Selects the branch and the callback. Each HEADER/FOOTER pair shares one branch and differs
     * only in whether the response is saved.
     */
    public enum ME_RESPONSE_TYPE
    {
        ME_LOGIN,
        ME_INFO,
        ME_LIKE_HEADER,
        ME_LIKE_FOOTER,
        ME_FOLLOWING,
        ME_FOLLOWING_USER,
        ME_FOLLOWER,
        ME_BLACK_LIST,
        ME_ALBUM,
        ME_ALBUM_INDIVIDUAL,
        ME_CHECK_GROUP_APPLY,
        ME_NOTIFICATION_HEADER,
        ME_NOTIFICATION_FOOTER,
        ME_FRIEND_ITEM_HEADER,
        ME_FRIEND_ITEM_FOOTER,
        ME_GROUP
    }

    private ME_RESPONSE_TYPE response_type;

    public YSMeHttpResponseHandler(ME_RESPONSE_TYPE response_type) {
        this.response_type = response_type;
    }

    /**
     * Parent handling runs first, then the body is dispatched.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        switchHttpResponse(statusCode, response);
    }

    private void switchHttpResponse(int statusCode, JSONObject response) {
        try {
            switch (response_type) {
                case ME_LOGIN:
                {
                    // The response is saved before getLocalMe is read. The entity returned by
                    // getLocalMe replaces the empty one and is what onSuccessLogin receives.
                    YSMeEntity meEntity = new YSMeEntity();
                    meEntity.saveLocalMe(response);
                    meEntity = meEntity.getLocalMe(response);
                    // optBoolean yields false when "success" is missing or not a boolean, so a
                    // login response without that field reports false.
                    boolean successed = response.optBoolean("success");
                    onSuccessLogin(statusCode,successed,meEntity);
                }
                break;
                case ME_INFO:
                {
                    // The top-level "items" array is copied into the "user" object, so the one
                    // object given to the YSMeEntity constructor carries both. put is declared to
                    // throw JSONException, and if it does, the save and the callback are skipped.
                    JSONObject me = response.optJSONObject("user");
                    me.put("items",response.optJSONArray("items"));

                    YSMeEntity meEntity = new YSMeEntity(me);
                    // saveLocalMe gets the whole response, not the merged user object.
                    meEntity.saveLocalMe(response);
                    onSuccessMeInfo(statusCode,meEntity);

                }
                break;

                case ME_LIKE_HEADER:
                case ME_LIKE_FOOTER:
                {
                    YSMeEntity meEntity = new YSMeEntity();
                    // Only the HEADER response is saved. A FOOTER response is parsed and delivered
                    // but not saved.
                    if(response_type == ME_RESPONSE_TYPE.ME_LIKE_HEADER)
                        meEntity.saveLocalMeLike(response);
                    List likeItems = meEntity.getLocalMeLike(response);
                    onSuccessMeLikeItem(statusCode,likeItems);
                }
                break;


                // Following topics, followed users, followers and the black list each save the
                // response on every call, then read the list back from that same response.
                case ME_FOLLOWING:
                {
                    YSMeEntity meEntity = new YSMeEntity();
                    meEntity.saveLocalMeFollow(response);
                    List topicLites = meEntity.getLocalMeFollow(response);
                    onSuccessMeFollowing(statusCode,topicLites);
                }
                break;

                case ME_FOLLOWING_USER:
                {
                    YSMeEntity meEntity = new YSMeEntity();
                    meEntity.saveLocalMeFollowingUser(response);
                    List users = meEntity.getLocalMeFollowingUser(response);
                    onSuccessMeFollowingUser(statusCode,users);
                }
                break;

                case ME_FOLLOWER:
                {
                    YSMeEntity meEntity = new YSMeEntity();
                    meEntity.saveLocalMeFollower(response);
                    List users = meEntity.getLocalMeFollower(response);
                    onSuccessMeFollower(statusCode, users);
                }
                break;

                case ME_BLACK_LIST:
                {
                    YSMeEntity meEntity = new YSMeEntity();
                    meEntity.saveLocalMeBlackList(response);
                    List users = meEntity.getLocalMeBlackList(response);
                    onSuccessMeBlackList(statusCode,users);
                }
                break;

                case ME_ALBUM:
                {
                    JSONArray albumArray = response.optJSONArray("albums");
                    // No callback fires if "albums" is absent or not an array. An empty array
                    // yields an empty list.
                    if(albumArray != null)
                    {
                        List albums = new ArrayList<YSAlbumEntity>();
                        int size = albumArray.length();
                        for(int j = 0; j < size; j ++)
                        {
                            YSAlbumEntity albumEntity = new YSAlbumEntity(albumArray.optJSONObject(j));
                            albums.add(albumEntity);
                        }
                        onSuccessMeAlbum(statusCode,albums);
                    }

                }
                break;

                case ME_ALBUM_INDIVIDUAL:
                {
                    // Items of a single album are built directly from "items", with no local save.
                    JSONArray itemArray = response.optJSONArray("items");
                    if(itemArray != null)
                    {
                        List items = new ArrayList<YSItemLiteEntity>();
                        int size = itemArray.length();
                        for(int j = 0; j < size; j ++)
                        {
                            YSItemLiteEntity itemLiteEntity = new YSItemLiteEntity(itemArray.optJSONObject(j));
                            items.add(itemLiteEntity);
                        }
                        onSuccessMeAlbumIndividual(statusCode,items);
                    }

                }
                break;

                case ME_CHECK_GROUP_APPLY:
                {
                    // Unlike every other branch, this callback gets no status code. optBoolean
                    // defaults to false and optString to an empty string for missing fields.
                    onSuccessCheckGroupApply(response.optBoolean("success"), response.optString("message"), response.optString("action"));
                }
                break;

                case ME_NOTIFICATION_FOOTER:
                case ME_NOTIFICATION_HEADER:
                {
                    YSMeEntity meEntity = new YSMeEntity();
                    // Same HEADER-only save rule as likes. Notifications from a FOOTER response
                    // are only parsed.
                    if(response_type == ME_RESPONSE_TYPE.ME_NOTIFICATION_HEADER)
                        meEntity.saveLocalMeLetter(response);
                    List notifications = meEntity.getLocalMeLetter(response);
                    onSuccessMeNotification(statusCode,notifications);
                }
                break;

                case ME_FRIEND_ITEM_HEADER:
                case ME_FRIEND_ITEM_FOOTER:
                {
                    YSMeEntity meEntity = new YSMeEntity();
                    // The friend-circle pair follows the HEADER-only save rule as well, and the
                    // FOOTER response is only parsed.
                    if(response_type == ME_RESPONSE_TYPE.ME_FRIEND_ITEM_HEADER)
                        meEntity.saveLocalMeFriendCircle(response);
                    onSuccessMeFriendCircle(statusCode,meEntity.getLocalMeFriendCircle(response));
                }
                break;
                case ME_GROUP:
                {
                    // Group entities are built from "groups" without any local save, and a missing
                    // array skips onSuccessImGroups.
                    JSONArray groupArray = response.optJSONArray("groups");
                    if(groupArray != null)
                    {
                        List groups = new ArrayList<YSIMGroupLiteEntity>();
                        for (int j = 0; j < groupArray.length(); j++) {
                            YSIMGroupLiteEntity groupLiteEntity = new YSIMGroupLiteEntity(groupArray.optJSONObject(j));
                            groups.add(groupLiteEntity);
                        }
                        onSuccessImGroups(statusCode, groups);
                    }
                }
                break;
            }

        } catch (JSONException e) {
            // A JSONException, such as one from the put in ME_INFO, is only logged, and the
            // current branch stops before its callback.
            YSLog.i(TAG, TAG + "------------>" + "error" + e.toString());
        }
    }

    /**
     * Empty callbacks. onSuccessLogin also receives the success flag read from the response.
     */
    public void onSuccessLogin(int statusCode,boolean successed,YSMeEntity meEntity) {

    }

    public void onSuccessMeInfo(int statusCode,YSMeEntity meEntity) {

    }

    public void onSuccessMeLikeItem(int statusCode,List items){

    }

    public void onSuccessMeFollowing(int statusCode,List topicLites){

    }

    public void onSuccessMeFollowingUser(int statusCode,List userLites){

    }

    public void onSuccessMeFollower(int statusCode,List userLites){

    }

    public void onSuccessMeBlackList(int statusCode,List userLites){

    }

    public void onSuccessMeAlbum(int statusCode,List albums){

    }

    public void onSuccessMeAlbumIndividual(int statusCode,List albums){

    }

    /**
     * Receives the raw success, message and action fields of a group-apply check.
     */
    public void onSuccessCheckGroupApply(boolean success,String msg ,String action){

    }

    public void onSuccessMeNotification(int statusCode,List notifications){

    }

    public void onSuccessMeFriendCircle(int statucCode,List itemLites){

    }

    public void onSuccessImGroups(int statucCode,List groups){

    }
}
