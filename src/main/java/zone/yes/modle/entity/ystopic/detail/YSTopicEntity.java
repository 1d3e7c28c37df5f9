/*
 * Holds the full detail of one topic, parsed from a server JSON object on top of the lighter
 * YSTopicLiteEntity, and passes part of it between Android components as a Parcelable. The load
 * methods build REST paths from the inherited id and hand them, with paging or form parameters, to
 * YSAsyncResourceTaker, whose handler receives the reply. The getLocal and saveLocal pairs store
 * those replies as JSON text in app cache files under "topic" or "topic/<id>", and rebuild entity
 * lists from them when given null. Most request paths and the follower, elite and detail cache
 * folders embed id, so it must be set before those calls.
 */
package zone.yes.modle.entity.ystopic.detail;

import android.os.Parcel;
import android.os.Parcelable;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zone.yes.control.YSApplication;
import zone.yes.control.taker.YSAsyncResourceTaker;
import zone.yes.mclibs.constant.FileUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;
import zone.yes.modle.entity.ysuser.YSUserEntity;

public class YSTopicEntity extends YSTopicLiteEntity {

    /**
     * JSON keys read by the JSON constructor, each naming the field it fills.
     */
    public final static String INTRO = "intro";
    public final static String CNAMES = "cnames";
    public final static String TAGS = "tags";
    public final static String CLASSES = "classes";
    public final static String SCORE = "score";
    public final static String RANK = "rank";
    public final static String FOLLOWER = "follower";
    public final static String FOLLOWING = "following";
    public final static String NOTIFY = "notify";
    public final static String ELITE = "elite";
    public final static String OWNER = "owner";
    public final static String OPS = "ops";
    public final static String ITEMS = "items";
    public final static String NICEITEMS = "niceItems";
    public final static String RELATEDTOPICS = "relatedTopics";
    public final static String TOPITEMS = "topItems";
    public final static String MEMBER = "member";

    /**
     * Introduction text; optString gives a default rather than null when the key is absent.
     */
    public String intro;

    /**
     * 与话题关联的分词
     */
    public String cnames;

    /**
     * 此话题的预设标签
     */
    public String[] tags;

    /**
     * 此话题的分类
     */
    public String[] classes;

    /**
     * 参与话题的帖子个数
     */
    public int score;

    /**
     * 上榜最高排名
     */
    public int rank;

    /**
     * 关注数
     */
    public int follower;

    /**
     * 是否关注了该话题
     */
    public boolean following;

    /**
     * 是否接受该话题通知
     */
    public int notify;

    /**
     * 精华帖子数量
     */
    public int elite;

    /**
     * 创始人
     */
    public YSUserEntity owner;

    /**
     * Member count read from the member key; 0 when absent, and not carried through the Parcel.
     */
    public int member;
    /**
     * 管理员
     */
    public List<YSUserEntity> ops;

    public List<YSUserEntity> hotUsers;
    /**
     * 最新帖子
     */
    public List<YSItemLiteEntity> items;

    /**
     * 话题下最热帖子
     */
    public List<YSItemLiteEntity> niceItems;

    /**
     * 相关话题
     */
    public List<YSTopicLiteEntity> relatedTopics;

    /**
     * Filled from topItems; like items, niceItems and relatedTopics it stays null, not empty, when
     * the reply has no such array.
     */
    public List<YSItemLiteEntity> topItems;

    /**
     * Array keys inside cached list replies: items for the elite page, users for the follower
     * page.
     */
    public final static String RESPONSE_ITEMS = "items";

    public final static String RESPONSE_USERS = "users";
    public YSTopicEntity() {
        super();
    }

    /**
     * Builds the detail from a topic JSON object after the superclass parses the shared lite
     * fields. With a null response only the superclass runs and every field declared here keeps
     * its default. Missing scalar keys become 0 or false through the opt getters.
     */
    public YSTopicEntity(JSONObject response) throws JSONException {
        super(response);
        if (response != null) {
            intro = response.optString(INTRO);
            cnames = response.optString(CNAMES);
            // tags and classes are copied element by element; a missing array leaves the field
            // null, while an empty array gives a zero-length array.
            JSONArray tagsArray = response.optJSONArray(TAGS);
            if (tagsArray != null) {
                tags = new String[tagsArray.length()];
                int size = tagsArray.length();
                for (int i = 0; i < size; i++) {
                    tags[i] = tagsArray.optString(i);
                }
            }

            JSONArray classesArray = response.optJSONArray(CLASSES);
            if (classesArray != null) {
                classes = new String[classesArray.length()];
                int size = classesArray.length();
                for (int i = 0; i < size; i++) {
                    classes[i] = classesArray.optString(i);
                }
            }
            score = response.optInt(SCORE);
            rank = response.optInt(RANK);
            follower = response.optInt(FOLLOWER);
            following = response.optBoolean(FOLLOWING);
            notify = response.optInt(NOTIFY);
            elite = response.optInt(ELITE);
            // owner is always constructed, even when the key is absent and optJSONObject passes
            // null to YSUserEntity.
            owner = new YSUserEntity(response.optJSONObject(OWNER));
            member = response.optInt(MEMBER);
            JSONArray opsArray = response.optJSONArray(OPS);
            // ops, unlike the other lists, is non-null whenever response is; admins whose parsed
            // id is 0 are dropped, so three entries with one lacking an id give a list of two.
            ops = new ArrayList<>();
            if (opsArray != null) {
                int size = opsArray.length();
                for (int i = 0; i < size; i++) {
                    YSUserEntity user = new YSUserEntity(opsArray.optJSONObject(i));
                    if (user.id != 0) {
                        ops.add(user);
                    }
                }
            }
            // The item and related-topic lists are created only when their array exists, and every
            // element is added without any id check.
            JSONArray itemArray = response.optJSONArray(ITEMS);
            if (itemArray != null) {
                items = new ArrayList<>();
                int size = itemArray.length();
                for (int i = 0; i < size; i++) {
                    YSItemLiteEntity item = new YSItemLiteEntity(itemArray.optJSONObject(i));
                    items.add(item);
                }
            }

            JSONArray niceItemArray = response.optJSONArray(NICEITEMS);
            if (niceItemArray != null) {
                niceItems = new ArrayList<>();
                int size = niceItemArray.length();
                for (int i = 0; i < size; i++) {
                    YSItemLiteEntity item = new YSItemLiteEntity(niceItemArray.optJSONObject(i));
                    niceItems.add(item);
                }
            }

            JSONArray relatedArray = response.optJSONArray(RELATEDTOPICS);
            if (relatedArray != null) {
                relatedTopics = new ArrayList<>();
                int size = relatedArray.length();
                for (int i = 0; i < size; i++) {
                    YSTopicLiteEntity relatedTopic = new YSTopicLiteEntity(relatedArray.optJSONObject(i));
                    relatedTopics.add(relatedTopic);
                }
            }
            JSONArray topArray = response.optJSONArray(TOPITEMS);
            if (topArray != null) {
                topItems = new ArrayList<>();
                int size = topArray.length();
                for (int i = 0; i < size; i++) {
                    YSItemLiteEntity item = new YSItemLiteEntity(topArray.optJSONObject(i));
                    topItems.add(item);
                }
            }
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, after the superclass's own
     * fields; changing one side without the other shifts every later read. owner, member and the
     * lists are not part of the Parcel, so a restored copy has them null or 0.
     */
    public YSTopicEntity(Parcel in) {
        super(in);
        intro = in.readString();
        cnames = in.readString();
        tags = in.createStringArray();
        classes = in.createStringArray();
        score = in.readInt();
        rank = in.readInt();
        follower = in.readInt();
        // The boolean travels as one byte, 1 for true and 0 for false.
        following = in.readByte() != 0;
        notify = in.readInt();
        elite = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(intro);
        dest.writeString(cnames);
        dest.writeStringArray(tags);
        dest.writeStringArray(classes);
        dest.writeInt(score);
        dest.writeInt(rank);
        dest.writeInt(follower);
        dest.writeByte((byte) (following ? 1 : 0));
        dest.writeInt(notify);
        dest.writeInt(elite);
    }

    /**
     * Lets Android rebuild instances and typed arrays of this class from a Parcel.
     */
    public static final Parcelable.Creator<YSTopicEntity> CREATOR = new Parcelable.Creator<YSTopicEntity>() {
        @Override
        public YSTopicEntity createFromParcel(Parcel in) {
            return new YSTopicEntity(in);
        }

        @Override
        public YSTopicEntity[] newArray(int size) {
            return new YSTopicEntity[size];
        }
    };

    /**
     * Requests a page of the topic's items; before is the paging cursor, sent unchanged as the
     * before query parameter.
     */
    public void loadTopicItem(String before, AsyncHttpResponseHandler handler) {

        RequestParams params = new RequestParams();
        params.put("before", before);
        String path = "/topic/" + id + "/item";

        YSAsyncResourceTaker.get(path, params, handler);
    }

    /**
     * Same endpoint as loadTopicItem plus a stat parameter sent as the enum's itemOrdinal; stat
     * must not be null because its field is read directly.
     */
    public void loadTopicNice(String before, YSItemLiteEntity.ITEM_STAT_ENUM stat,
                              AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("before", before);
        params.put("stat", stat.itemOrdinal);
        String path = "/topic/" + id + "/item";

        YSAsyncResourceTaker.get(path, params, handler);
    }

    /**
     * Follow and unfollow are POSTs with no parameters; this object's following and follower
     * fields are not changed here, only the handler sees the reply.
     */
    public void loadTopicFollow(AsyncHttpResponseHandler handler) {
        String path = "/topic/" + id + "/follow";
        YSAsyncResourceTaker.post(path, null, handler);
    }

    public void loadTopicUnFollow(AsyncHttpResponseHandler handler) {
        String path = "/topic/" + id + "/unfollow";
        YSAsyncResourceTaker.post(path, null, handler);
    }

    public void loadTopicFollower(String before, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("before", before);
        String path = "/topic/" + id + "/followers";
        YSAsyncResourceTaker.get(path, params, handler);
    }

    /**
     * Search and tag suggestion build their paths without id, so they work on an instance whose id
     * is unset; index is sent alongside the token.
     */
    public void loadTopicSearch(String token, int index, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("index", index);
        String path = "/topic/search";
        YSAsyncResourceTaker.get(path, params, handler);
    }

    public void loadTopicSearchTag(String token, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        String path = "/topic/suggestion-tag";
        YSAsyncResourceTaker.get(path, params, handler);
    }

    /**
     * Like loadTopicSearch but the path is scoped to this topic's id.
     */
    public void loadTopicSuggestionRelate(String token, int index, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("index", index);
        String path = "/topic/" + id + "/suggestion-relate";
        YSAsyncResourceTaker.get(path, params, handler);
    }

    public void loadTopicProfile(AsyncHttpResponseHandler handler) {
        String path = "/topic/" + id + "/profile";
        YSAsyncResourceTaker.get(path, null, handler);
    }

    /**
     * Picture and intro updates are POSTs; they change neither the in-memory fields nor the cached
     * detail, which updateLocalTopicDetail patches as a separate step.
     */
    public void loadTopicRefreshPic(String pic, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("pic", pic);
        String path = "/topic/" + id + "/pic";
        YSAsyncResourceTaker.post(path, params, handler);
    }

    public void loadTopicRefreshIntro(String intro, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("intro", intro);
        String path = "/topic/" + id + "/intro";
        YSAsyncResourceTaker.post(path, params, handler);
    }

    /**
     * Links another topic, given by tid, to this one; loadTopicUnRelate posts the same parameter
     * to undo it.
     */
    public void loadTopicRelate(int tid, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("tid", tid);
        String path = "/topic/" + id + "/relate";
        YSAsyncResourceTaker.post(path, params, handler);
    }

    public void loadTopicUnRelate(int tid, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("tid", tid);
        String path = "/topic/" + id + "/unrelate";
        YSAsyncResourceTaker.post(path, params, handler);
    }

    public void loadTopicElite(String before, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("before", before);
        String path = "/topic/" + id + "/elite";
        YSAsyncResourceTaker.get(path, params, handler);
    }

    public void loadTopicGroupMember(String before, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("before", before);
        String path = "/topic/" + id + "/member";
        YSAsyncResourceTaker.get(path, params, handler);
    }

    /**
     * Uses the /group/ prefix rather than /topic/ with this object's id; uid is the user to
     * invite.
     */
    public void loadTopicGroupInviteMember(int uid, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        String path = "/group/" + id + "/join-invite";
        YSAsyncResourceTaker.post(path, params, handler);
    }

    /**
     * With a null response, reads the list saveLocalTopicSearch wrote to search.yes in the topic
     * folder. Each entry is marked ITEM_PINNED_ITEM. Returns an empty list, never null, when there
     * is no cache, no topics array, or a JSONException.
     */
    public List getLocalTopicSearch(JSONObject response) {
        List<YSTopicLiteEntity> topics = new ArrayList<>();
        try {
            if (response == null) {
                response = FileUtil.getAppDataFromCacheFile(YSApplication.getAppContext(),
                                "search.yes",
                                "topic");
            }
            if (response != null) {
                JSONArray topicArray = response.optJSONArray("topics");
                if (topicArray != null) {
                    topics = new ArrayList<>();
                    int size = topicArray.length();
                    YSTopicLiteEntity topicLite = null;
                    for (int k = 0; k < size; k++) {
                        topicLite = new YSTopicLiteEntity(topicArray.optJSONObject(k));
                        topicLite.item_pinned_type = YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_ITEM;
                        topics.add(topicLite);
                    }
                }
            }
        } catch (JSONException e) {
            // On a parse failure any partially built list is discarded and an empty one returned.
            YSLog.e("getLocalTopicSearch", e.toString());
            topics = new ArrayList<>();
        }
        return topics;
    }

    /**
     * Same as getLocalTopicSearch but over search_tag.yes, the file saveLocalTopicSearchTag
     * writes.
     */
    public List getLocalTopicSearchTag(JSONObject response) {
        List<YSTopicLiteEntity> topics = new ArrayList<>();
        try {
            if (response == null) {
                response = FileUtil.getAppDataFromCacheFile(YSApplication.getAppContext(),
                                "search_tag.yes",
                                "topic");
            }
            if (response != null) {
                JSONArray topicArray = response.optJSONArray("topics");
                if (topicArray != null) {
                    topics = new ArrayList<>();
                    int size = topicArray.length();
                    YSTopicLiteEntity topicLite = null;
                    for (int k = 0; k < size; k++) {
                        topicLite = new YSTopicLiteEntity(topicArray.optJSONObject(k));
                        topicLite.item_pinned_type = YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_ITEM;
                        topics.add(topicLite);
                    }
                }
            }
        } catch (JSONException e) {
            YSLog.e("getLocalTopicSearchTag", e.toString());
            topics = new ArrayList<>();
        }
        return topics;
    }

    //话题的关注者
    public List getLocalTopicFollowers(JSONObject response) {

        // Unlike the search readers, returns null when neither a response nor a cached
        // follower.yes under topic/<id> exists, or on a JSONException; a response without a users
        // array gives an empty list.
        try {
            if (response == null) {
                response = FileUtil.getAppDataFromCacheFile(YSApplication.getAppContext(), "follower.yes",
                        "topic" + File.separator + id);
            }
            if (response != null) {
                JSONArray followerArray = response.optJSONArray(RESPONSE_USERS);
                List<YSUserEntity> topicFollowers = new ArrayList<>();
                int size = followerArray != null ? followerArray.length() : 0;
                YSUserEntity follower = null;
                for (int k = 0; k < size; k++) {
                    follower = new YSUserEntity(followerArray.optJSONObject(k));
                    topicFollowers.add(follower);
                }
                return topicFollowers;
            }
        } catch (JSONException e) {
            YSLog.e("getLocalTopicFollowers", e.toString());
        }
        return null;
    }

    /**
     * 本地获取精华帖
     */
    public List getLocalTopicElite(JSONObject response) {
        // Returns null when there is no data, the items array is missing, or parsing fails, and
        // otherwise one YSItemLiteEntity per entry, so callers must handle both null and empty.
        try {
            if (response == null) {
                response = FileUtil.getAppDataFromCacheFile(YSApplication.getAppContext(), "elite.yes",
                        "topic" + File.separator + id);
            }
            if (response != null) {
                JSONArray eliteArray = response.optJSONArray(RESPONSE_ITEMS);
                if (eliteArray != null) {
                    List<YSItemLiteEntity> topicElites = new ArrayList<>();
                    int size = eliteArray.length();
                    YSItemLiteEntity elite = null;
                    for (int k = 0; k < size; k++) {
                        elite = new YSItemLiteEntity(eliteArray.optJSONObject(k));
                        topicElites.add(elite);
                    }
                    return topicElites;
                }
            }
        } catch (JSONException e) {
            YSLog.e("getLocalTopicElite", e.toString());
        }
        return null;
    }

    /**
     * Serialises the list through topicLiteListToJsonArray and overwrites search.yes; the raw List
     * is treated as holding YSTopicLiteEntity objects.
     */
    public void saveLocalTopicSearch(List topicLiteList) {
        FileUtil.saveAppDataToCacheFile(YSApplication.getAppContext(), "search.yes", "topic", topicLiteListToJsonArray(topicLiteList));
    }

    public void saveLocalTopicSearchTag(List topicLiteList) {
        FileUtil.saveAppDataToCacheFile(YSApplication.getAppContext(), "search_tag.yes", "topic", topicLiteListToJsonArray(topicLiteList));
    }

    /**
     * Stores the whole reply text so getLocalTopicFollowers can parse it later; response must not
     * be null because toString is called on it.
     */
    public void saveLocalTopicFollowers(JSONObject response) {
        FileUtil.saveAppDataToCacheFile(YSApplication.getAppContext(), "follower.yes", "topic" + File.separator + id, response.toString());
    }

    /**
     * 保存精华帖
     */
    public void saveLocalTopicElite(JSONObject response) {
        // Keeps the raw reply as elite.yes under topic/<id>, the file getLocalTopicElite falls
        // back to; response must not be null.
        FileUtil.saveAppDataToCacheFile(YSApplication.getAppContext(), "elite.yes", "topic" + File.separator + id, response.toString());

    }

    /**
     * Patches one key of the cached detail reply in detail.yes and writes the whole object back
     * through saveLocalTopicDetail. Does nothing when no cache exists or it lacks a topic object,
     * so it never creates a cache. Example: key follower with value 12 replaces only
     * topic.follower in the stored JSON.
     */
    public void updateLocalTopicDetail(String key, Object value) {
        try {
            JSONObject response = FileUtil.getAppDataFromCacheFile(YSApplication.getAppContext(),
                            "detail.yes",
                            "topic" + File.separator + id);
            JSONObject topic = response == null ? null : response.optJSONObject("topic");
            if (topic == null) {
                return;
            }
            // A JSONException from put or parsing is logged and the file is left as it was.
            topic.put(key, value);
            saveLocalTopicDetail(response);
        } catch (JSONException e) {
            YSLog.e("updateLocalTopicDetail", e.toString());
        }
    }

    /**
     * Builds the JSON text the search caches store: an object holding one topics array, the key
     * the search readers parse back. Returns null on a JSONException, and topics itself must not
     * be null.
     */
    public String topicLiteListToJsonArray(List<YSTopicLiteEntity> topics) {
        JSONArray topicArray = new JSONArray();
        JSONObject topicObject = null;
        YSTopicLiteEntity topic = null;
        // 最多保存15个话题
        int topicArraySize = topics.size() > 15 ? 15 : topics.size();

        try {
            // With 20 topics only indexes 0 to 14 are examined, and entries with id 0 among them
            // are skipped, so fewer than 15 may be written.
            for (int i = 0; i < topicArraySize; i++) {
                topic = topics.get(i);
                if (topic.id != 0) {
                    topicObject = new JSONObject();
                    topicObject.put("_id", topic.id);
                    topicObject.put("name", topic.name);
                    topicObject.put("intro", topic.intro);
                    // scope must be non-null; its scopeOrdinal number is stored rather than the
                    // enum.
                    topicObject.put("scope", topic.scope.scopeOrdinal);//圈子的可见性
                    // pic is stored without the fixed image host prefix: its first prefix-length
                    // characters are cut off, and a pic no longer than the prefix is left out
                    // entirely.
                    if (topic.pic != null
                            && topic.pic.length() > "http://img-cdn.example/".length()) {
                        String pic = topic.pic.substring("http://img-cdn.example/".length());
                        topicObject.put("pic", pic);
                    }
                    topicArray.put(topicObject);
                }
            }


            JSONObject topics_jo = new JSONObject();
            topics_jo.put("topics", topicArray);
            return topics_jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
