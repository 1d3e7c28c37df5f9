/*
 * Models one entry of the "today" feed. The JSON constructor turns the numeric type into
 * DAY_EVENT_TYPE_ENUM, and for user, item and topic events it wraps the nested "obj" payload in
 * the matching entity. getLocalDataTodayIndex turns a response shaped {day:{events:[...]}} into a
 * list of events, and reads the cache file instead when given null. saveLocalDataTodayIndex writes
 * that same cache file. loadDateTodayIndex starts the GET whose reply reaches the caller's
 * handler. writeToParcel and the Parcel constructor must move fields in the same order.
 */
package zone.yes.modle.entity.ystoday;

import android.os.Parcel;
import android.os.Parcelable;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.control.YSApplication;
import zone.yes.control.taker.YSAsyncResourceTaker;
import zone.yes.mclibs.constant.FileUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;
import zone.yes.modle.entity.ysuser.YSUserEntity;

public class YSDayEventEntity extends YSObjectEntity {

    /**
     * 文件缓存名称
     */
    public final static String cacheFile = "today";


    /**
     * day 响应内容字段定义 start ********************************************************************
     */
    public static final String RESPONSE_DAY = "day";
    /**
     * "events" is the array held under the "day" object, and "obj" is the nested payload inside
     * each event.
     */
    public static final String RESPONSE_EVENTS = "events";
    public static final String RESPONSE_OBJ = "obj";
    /**
     * day 响应内容字段定义 stop *********************************************************************
     */

    public final static String THUMB = "thumb";
    public final static String TYPE = "type";
    public final static String TITLE = "title";
    public final static String OID = "oid";
    public final static String BADGE = "badge";
    public final static String RELEASEDATE = "releaseDate";
    public final static String EXPIREDATE = "expireDate";
    public final static String EXTRA = "extra";
    public final static String OBJECT = "object";
    public final static String SIZE = "size";


    /**
     * No constructor here assigns size, so it stays null unless set from outside.
     */
    public DAY_EVENT_SIZE_ENUM size;
    public String thumb;
    /**
     * Null when the server code is not in switchDayEventType's table, for example 6.
     */
    public DAY_EVENT_TYPE_ENUM type;
    public String title;
    public int oid;
    public String badge;// 标签-—允许外部配置标签: "推荐"\"热门"\"HOT"\"NEW"
    public String releaseDate;// 开始时间
    public String expireDate;// 结束时间

    public String extra;// 备注，主要用于link或者其他无需跳转,页面已经可以全部展示所有数据的时候使用；如广告链接可以使用此字段传递过来._客户端

    /**
     * Set only for USER, ITEM and TOPIC events; any other type leaves it null.
     */
    public YSObjectEntity object;// 实际对象


    public YSDayEventEntity() {
    }

    public YSDayEventEntity(JSONObject obj) throws JSONException {
        super(obj);

        // super(obj) runs first; a null obj leaves every field here at its default.
        if (obj != null) {
            // Must come before switchObjectData, which switches on this field.
            this.type = switchDayEventType(obj.optInt(TYPE));
            // A missing thumb key makes optString return "", so thumb becomes the bare host prefix
            // rather than null.
            this.thumb = "http://img.example/" + obj.optString(THUMB);
            this.title = obj.optString(TITLE);
            // A missing oid yields 0.
            this.oid = obj.optInt(OID);
            this.badge = obj.optString(BADGE);
            this.extra = obj.optString(EXTRA);
            this.releaseDate = obj.optString(RELEASEDATE);
            this.expireDate = obj.optString(EXPIREDATE);
            switchObjectData(obj);
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes, after the superclass part; type, object and
     * size are not carried in the parcel, so they come back null.
     */
    public YSDayEventEntity(Parcel src) {
        super(src);
        this.thumb = src.readString();
        this.title = src.readString();
        this.oid = src.readInt();
        this.badge = src.readString();
        this.extra = src.readString();
        this.releaseDate = src.readString();
        this.expireDate = src.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass must be written first so that super(src) on the reading side consumes the
        // same bytes.
        super.writeToParcel(dest, flags);
        dest.writeString(this.thumb);
        dest.writeString(this.title);
        dest.writeInt(this.oid);
        dest.writeString(this.badge);
        dest.writeString(this.extra);
        dest.writeString(this.releaseDate);
        dest.writeString(this.expireDate);
    }

    public static final Parcelable.Creator<YSDayEventEntity> CREATOR = new Parcelable.Creator<YSDayEventEntity>() {
        @Override
        public YSDayEventEntity createFromParcel(Parcel source) {
            return new YSDayEventEntity(source);
        }

        @Override
        public YSDayEventEntity[] newArray(int size) {
            return new YSDayEventEntity[size];
        }
    };

    /**
     * <br>
     * fuction:转换成对应DAY_EVENT_TYPE_ENUM<br>
     * 未知类型返回null <br>
     *
     * @param type
     * @return <br>
     *         返回类型：DAY_EVENT_TYPE_ENUM <br>
     */
    private DAY_EVENT_TYPE_ENUM switchDayEventType(int type) {
        DAY_EVENT_TYPE_ENUM dayEventEnum = null;

        // Codes match each constant's itemOrdinal: 16 gives LIVE, 31 gives TODAY_ITEM, and any
        // code not listed falls to default and returns null.
        switch (type) {
            case 1:
                dayEventEnum = DAY_EVENT_TYPE_ENUM.ITEM;
                break;
            case 2:
                dayEventEnum = DAY_EVENT_TYPE_ENUM.TOPIC;
                break;
            case 3:
                dayEventEnum = DAY_EVENT_TYPE_ENUM.USER;
                break;
            case 4:
                dayEventEnum = DAY_EVENT_TYPE_ENUM.ALBUM;
                break;
            case 5:
                dayEventEnum = DAY_EVENT_TYPE_ENUM.MATERIAL;
                break;
            case 11:
                dayEventEnum = DAY_EVENT_TYPE_ENUM.IM_GROUP;
                break;
            case 12:
                dayEventEnum = DAY_EVENT_TYPE_ENUM.CHAT_ROOM;
                break;
            case 16:
                dayEventEnum = DAY_EVENT_TYPE_ENUM.LIVE;
                break;
            case 20:
                dayEventEnum = DAY_EVENT_TYPE_ENUM.LINK;
                break;
            case 30:
                dayEventEnum = DAY_EVENT_TYPE_ENUM.WEATHER;
                break;
            case 31:
                dayEventEnum = DAY_EVENT_TYPE_ENUM.TODAY_ITEM;
                break;
            case 32:
                dayEventEnum = DAY_EVENT_TYPE_ENUM.NEAR_BY;
                break;
            case 33:
                dayEventEnum = DAY_EVENT_TYPE_ENUM.ACTIVE_USER;
                break;
            case 34:
                dayEventEnum = DAY_EVENT_TYPE_ENUM.RECOMMEND_USER;
                break;

            default:
                break;
        }

        return dayEventEnum;
    }

    // 根据type对应到相应的实体Object
    private void switchObjectData(JSONObject obj) throws JSONException {
        // The guard is needed because a switch on a null enum throws NullPointerException, and
        // unknown codes leave type null.
        if (type != null) {
            switch (type) {
                case USER:
                    // optJSONObject returns null when "obj" is missing, and that null is passed
                    // into the entity constructor.
                    object = new YSUserEntity(obj.optJSONObject(RESPONSE_OBJ));
                    break;
                case ITEM:
                    object = new YSItemLiteEntity(obj.optJSONObject(RESPONSE_OBJ));
                    break;
                case TOPIC:
                    object = new YSTopicLiteEntity(obj.optJSONObject(RESPONSE_OBJ));

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * itemOrdinal runs from 1 for SS to 6 for XXL; resValue is the matching dimension resource id.
     */
    public enum DAY_EVENT_SIZE_ENUM {
        SS(1, R.dimen.today_day_event_size_ss), S(2, R.dimen.today_day_event_size_s), M(3,
                R.dimen.today_day_event_size_m), L(4, R.dimen.today_day_event_size_l), XL(5,
                R.dimen.today_day_event_size_xl), XXL(6, R.dimen.today_day_event_size_xxl), ;

        public int itemOrdinal = 0;
        public int resValue = 0;

        private DAY_EVENT_SIZE_ENUM(int itemOrdinal, int resValue) {
            this.itemOrdinal = itemOrdinal;
            this.resValue = resValue;
        }
    }

    /**
     * itemOrdinal is the server code that switchDayEventType maps from; strValue is the display
     * label.
     */
    public enum DAY_EVENT_TYPE_ENUM {
        ITEM(1, "照片"),

        TOPIC(2, "主题"),

        USER(3, "用户"),

        ALBUM(4, "专辑"),

        MATERIAL(5, "素材"),

        IM_GROUP(11, "Y群"),

        CHAT_ROOM(12, "聊天室"),

        LIVE(16, "视频直播"),

        LINK(20, "链接"),

        WEATHER(30, "天气"),

        TODAY_ITEM(31, "今日照片"),

        NEAR_BY(32, "附近的人"),

        ACTIVE_USER(33, "活跃用户"),

        RECOMMEND_USER(34, "推荐用户"),

        ;

        public int itemOrdinal = 0;
        public String strValue = "";

        private DAY_EVENT_TYPE_ENUM(int itemOrdinal, String strValue) {
            this.itemOrdinal = itemOrdinal;
            this.strValue = strValue;
        }

    }

    /**
     * <br>
     * fuction:loadDateTodayIndex<br>
     * 载入today数据 <br>
     * 
     * @param asyncHttpResponseHandler void <br>
     */
    public void loadDateTodayIndex(AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // GET with no parameters; parsing and caching of the reply are left to the handler.
        YSAsyncResourceTaker.get("/today", null, asyncHttpResponseHandler);
    }

    /**
     * <br>
     * fuction:getLocalDataTodayIndex<br>
     * 解析today事件列表，data为空时读取本地缓存 <br>
     * 
     * @param data
     * @return <br>
     *         返回类型：List<YSDayEventEntity> <br>
     */
    public List<YSDayEventEntity> getLocalDataTodayIndex(JSONObject data) {
        try {
            // A null argument means no fresh response, so the cached copy is parsed instead.
            if (data == null) {
                data = FileUtil.getAppDataFromCacheFile(YSApplication.getAppContext(),
                        "today.yes", cacheFile);
            }
            if (data != null) {
                JSONObject dayObj = data.optJSONObject(RESPONSE_DAY);
                if (dayObj != null) {
                    JSONArray eventsJsonArray = dayObj.optJSONArray(RESPONSE_EVENTS);
                    if (eventsJsonArray != null) {
                        List<YSDayEventEntity> eventEntities = new ArrayList<YSDayEventEntity>();
                        YSDayEventEntity eventEntity = null;
                        // A non-object element makes optJSONObject return null, and the
                        // constructor then yields an event with default fields instead of skipping
                        // it.
                        for (int i = 0, count = eventsJsonArray.length(); i < count; i++) {
                            eventEntity = new YSDayEventEntity(eventsJsonArray.optJSONObject(i));
                            eventEntities.add(eventEntity);
                        }
                        // An empty "events" array gives an empty list, not null.
                        return eventEntities;
                    }
                }

            }
        } catch (JSONException e) {
            // A JSONException from any one event aborts the whole parse; the partial list is
            // dropped and null is returned.
            YSLog.e("getLocalDataTodayIndex", e.toString());
        }

        // Reached when there is neither data nor cache, or when "day" or "events" is missing.
        return null;
    }

    /**
     * <br>
     * fuction:saveLocalDataTodayIndex<br>
     * 缓存today数据 <br>
     * 
     * @param jsonObject
     *            <br>
     *            void <br>
     */
    public void saveLocalDataTodayIndex(JSONObject jsonObject) {

        // jsonObject must be non-null because toString is called on it; the whole response text
        // replaces the cache file.
        FileUtil.saveAppDataToCacheFile(YSApplication.getAppContext(), "today.yes",
                cacheFile, jsonObject.toString());
    }
}
