/*
 * Holds the signed-in user's own profile on top of the shared user entity: counters, ban state,
 * role, login and IM tokens, bound phone and the per-screen display styles. An instance is built
 * from a JSON object or a Parcel, and writeToParcel writes the fields in the same order the Parcel
 * constructor reads them. The loadXxx methods each send one asynchronous request through
 * YSAsyncResourceTaker and leave the response to the caller's handler. The getLocalXxx methods
 * read a named cache file when given null and turn its JSON arrays into entity lists, while the
 * saveLocalXxx methods write those same file names. getLocalMe also fills global Variable values
 * and the Authorization header that later requests carry.
 */
package zone.yes.modle.entity.ysuser.me;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zone.yes.control.YSApplication;
import zone.yes.control.taker.YSAsyncResourceTaker;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.constant.FileUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.modle.entity.yscomment.YSCommentEntity;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysnotification.YSNotificationEntity;
import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;
import zone.yes.modle.entity.ysuser.YSUserEntity;

/**
 * The SSS constants below are the JSON keys read by the JSON constructor, one per show-style
 * field.
 */
public class YSMeEntity extends YSUserEntity {
    public static final String RESPONSE_ME = "me";
    public static final String RESPONSE_TOPICS = "topics";
    public final static String cacheFile = "me";
    public static final String FAN = "fan";
    public static final String LIKE = "like";
    public static final String ITEM = "item";
    public static final String NOTIFY = "notify";
    public static final String BANNED = "banned";
    public static final String BANREASON = "banReason";
    public static final String FLAG = "flag";
    public static final String TOKEN = "token";
    public static final String PHONE = "phone";
    public static final String AREACODE = "areaCode";
    public static final String IMTOKEN = "imToken";
    public static final String SCORE = "score";

    public static final String SSSUI = "sssui";  //show style user info
    public static final String SSSML = "sssml";  //show style me like
    public static final String SSSTI = "sssti";  //show style topic info
    public static final String SSSTN = "ssstn";  //show style topic notify
    public static final String SSSMI = "sssmi";  //show style me information
    public static final String SSSFUI = "sssfui";  //show style follow-user information

    public List<YSCommentEntity> comments;

    /**
     * 用户点过赞的图片
     */
    public List<YSItemLiteEntity> likeItems;

    /**
     * Counts read from the JSON keys "item", "like" and "fan"; missing keys leave them at 0
     * because optInt defaults to 0.
     */
    public int item, like, fan;
    public int score;   //积分
    public int notify;  //新的系统消息数量
    public int banned;  //禁言等级（0为无）

    public String banReason;    //禁言原因
    /**
     * Mapped from a numeric code by switchUserFlag, so any code other than 90 or 99 becomes
     * NORMAL.
     */
    public USER_FLAG flag;  //用户组（管理员）
    /**
     * Combined with id in getLocalMe to build the Base64 value of the Authorization header.
     */
    public String token;    //登录凭证，用于Authorization头
    public String phone;  //绑定的手机号
    public String areaCode;  //绑定的手机号区号
    public String imToken;

    /**
     * Leaves every field at its Java default except the show styles, which their initializers set
     * to GALLERY; getLocalMeFollow uses this form only to reach saveLocalMeFollow.
     */
    public YSMeEntity() {

    }

    /**
     * Each show style starts at GALLERY, and the constructors overwrite it. Field initializers run
     * after the super call but before the constructor body, so the values read from the Parcel or
     * JSON win.
     */
    public ME_SHOW_STYLE sssui = ME_SHOW_STYLE.GALLERY;

    public ME_SHOW_STYLE sssml = ME_SHOW_STYLE.GALLERY;

    public ME_SHOW_STYLE sssti = ME_SHOW_STYLE.GALLERY;

    public ME_SHOW_STYLE ssstn = ME_SHOW_STYLE.GALLERY;

    public ME_SHOW_STYLE sssmi = ME_SHOW_STYLE.GALLERY;

    public ME_SHOW_STYLE sssfui = ME_SHOW_STYLE.GALLERY;

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the superclass has
     * consumed its own part. Adding or reordering a field on one side without the other shifts
     * every later read.
     */
    public YSMeEntity(Parcel source) {
        super(source);

        this.item = source.readInt();
        this.like = source.readInt();
        this.fan = source.readInt();
        this.score = source.readInt();
        this.notify = source.readInt();
        this.banned = source.readInt();
        this.banReason = source.readString();
        // The int read here is the itemOrdinal code, not the enum's ordinal(), so it goes back
        // through switchUserFlag. NORMAL is written as -1 and comes back as NORMAL through the
        // default branch.
        this.flag = switchUserFlag(source.readInt());
        this.token = source.readString();
        this.imToken = source.readString();
        // The six style codes are read in the fixed order sssui, sssml, sssti, ssstn, sssmi,
        // sssfui, matching writeToParcel.
        this.sssui = switchShowStyle(source.readInt());
        this.sssml = switchShowStyle(source.readInt());
        this.sssti = switchShowStyle(source.readInt());
        this.ssstn = switchShowStyle(source.readInt());
        this.sssmi = switchShowStyle(source.readInt());
        this.sssfui = switchShowStyle(source.readInt());
        this.phone = source.readString();
        this.areaCode = source.readString();
    }

    /**
     * Fields are filled only when obj is non-null; otherwise they keep their defaults. optString
     * yields an empty string for a missing key, so banReason, token, imToken, phone and areaCode
     * are never left null when obj is present.
     */
    public YSMeEntity(JSONObject obj) throws JSONException {
        super(obj);
        if (obj != null) {
            this.item = obj.optInt(ITEM);
            this.like = obj.optInt(LIKE);
            this.fan = obj.optInt(FAN);
            this.score = obj.optInt(SCORE);
            this.notify = obj.optInt(NOTIFY);
            this.banned = obj.optInt(BANNED);
            this.banReason = obj.optString(BANREASON);
            this.flag = switchUserFlag(obj.optInt(FLAG));
            this.token = obj.optString(TOKEN);
            this.imToken = obj.optString(IMTOKEN);
            // A missing or unknown style key gives optInt 0, which switchShowStyle maps to
            // GALLERY.
            this.sssui = switchShowStyle(obj.optInt(SSSUI));
            this.sssml = switchShowStyle(obj.optInt(SSSML));
            this.sssti = switchShowStyle(obj.optInt(SSSTI));
            this.ssstn = switchShowStyle(obj.optInt(SSSTN));
            this.sssmi = switchShowStyle(obj.optInt(SSSMI));
            this.sssfui = switchShowStyle(obj.optInt(SSSFUI));
            this.phone = obj.optString(PHONE);
            this.areaCode = obj.optString(AREACODE);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the superclass part first, then this class's fields in the order the Parcel
     * constructor reads them back. Enums travel as their itemOrdinal and styleOrdinal codes.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(item);
        out.writeInt(like);
        out.writeInt(fan);
        out.writeInt(score);
        out.writeInt(notify);
        out.writeInt(banned);
        out.writeString(banReason);
        out.writeInt(flag.itemOrdinal);
        out.writeString(token);
        out.writeString(imToken);
        out.writeInt(sssui.styleOrdinal);
        out.writeInt(sssml.styleOrdinal);
        out.writeInt(sssti.styleOrdinal);
        out.writeInt(ssstn.styleOrdinal);
        out.writeInt(sssmi.styleOrdinal);
        out.writeInt(sssfui.styleOrdinal);
        out.writeString(phone);
        out.writeString(areaCode);
    }

    /**
     * Rebuilds instances through the Parcel constructor, so both read orders stay tied to
     * writeToParcel.
     */
    public static final Parcelable.Creator<YSMeEntity> CREATOR = new Parcelable.Creator<YSMeEntity>() {
        public YSMeEntity createFromParcel(Parcel source) {
            return new YSMeEntity(source);
        }

        public YSMeEntity[] newArray(int size) {
            return new YSMeEntity[size];
        }
    };

    /**
     * Maps a stored style code back to its enum: 1 to GALLERY, 2 to TIMELINE, 3 to GRIDNINE and 4
     * to GRIDFOUR. Every other value, including 0 from a missing JSON key, falls to GALLERY; for
     * example 3 gives GRIDNINE and 7 gives GALLERY.
     */
    private ME_SHOW_STYLE switchShowStyle(int s) {
        ME_SHOW_STYLE style;
        switch (s) {
            case 1: {
                style = ME_SHOW_STYLE.GALLERY;
                break;
            }
            case 2: {
                style = ME_SHOW_STYLE.TIMELINE;
                break;
            }
            case 3: {
                style = ME_SHOW_STYLE.GRIDNINE;
                break;
            }
            case 4: {
                style = ME_SHOW_STYLE.GRIDFOUR;
                break;
            }
            default: {
                style = ME_SHOW_STYLE.GALLERY;
                break;
            }

        }
        return style;
    }

    /**
     * Maps a role code to its enum: 90 gives ADMIN, 99 gives SUPER_ADMIN, and anything else gives
     * NORMAL. For example 0 from a missing JSON key and -1 from a parceled NORMAL both end up
     * NORMAL.
     */
    private USER_FLAG switchUserFlag(int s) {
        USER_FLAG type;
        switch (s) {
            case 90: {
                type = USER_FLAG.ADMIN;
                break;
            }
            case 99: {
                type = USER_FLAG.SUPER_ADMIN;
                break;
            }
            default: {
                type = USER_FLAG.NORMAL;
                break;
            }
        }
        return type;
    }

    public enum USER_FLAG {
        ADMIN(90),
        SUPER_ADMIN(99),
        NORMAL(-1);

        /**
         * Holds the wire code used in JSON and Parcel, which differs from Java's ordinal(). The
         * constructor always overwrites the initial 0.
         */
        public int itemOrdinal = 0;

        USER_FLAG(int s) {
            itemOrdinal = s;
        }
    }

    public enum ME_SHOW_STYLE {
        GALLERY(1),
        TIMELINE(2),
        GRIDNINE(3),
        GRIDFOUR(4);

        /**
         * Holds the wire code 1 to 4 written to the Parcel and sent by switchShowStyle's reverse
         * mapping; GALLERY's 1 is also the fallback for unknown codes.
         */
        public int styleOrdinal = 0;

        ME_SHOW_STYLE(int s) {
            styleOrdinal = s;
        }
    }

    /**
     * GET on "/i" with no parameters; whatever the server returns is left to the handler.
     */
    public void loadMe(AsyncHttpResponseHandler handler) {
        String url = "/i";

        YSAsyncResourceTaker.get(url, null, handler);
    }

    /**
     * The caller's before value is sent unchanged as the "before" query parameter. The other list
     * loaders below follow the same pattern with their own paths.
     */
    public void loadMeItem(String before, AsyncHttpResponseHandler handler) {
        String url = "/i/item";
        RequestParams params = new RequestParams();
        params.put("before", before);

        YSAsyncResourceTaker.get(url, params, handler);
    }

    public void loadMeAlbum(String before, AsyncHttpResponseHandler handler) {
        String url = "/i/album";
        RequestParams params = new RequestParams();
        params.put("before", before);

        YSAsyncResourceTaker.get(url, params, handler);
    }

    public void loadMeAlbumIndividual(String before, AsyncHttpResponseHandler handler) {
        String url = "/i/item/individual";
        RequestParams params = new RequestParams();
        params.put("before", before);

        YSAsyncResourceTaker.get(url, params, handler);
    }

    public void loadMeFollow(String before, AsyncHttpResponseHandler handler) {
        String url = "/i/following-topic";
        RequestParams params = new RequestParams();
        params.put("before", before);

        YSAsyncResourceTaker.get(url, params, handler);
    }

    public void loadMeComment(String before, AsyncHttpResponseHandler handler) {
        String url = "/i/comment";
        RequestParams params = new RequestParams();
        params.put("before", before);

        YSAsyncResourceTaker.get(url, params, handler);
    }

    public void loadMeNotification(String before, AsyncHttpResponseHandler handler) {
        String url = "/i/notification";
        RequestParams params = new RequestParams();
        params.put("before", before);

        YSAsyncResourceTaker.get(url, params, handler);
    }

    public void loadMeLike(String before, AsyncHttpResponseHandler handler) {
        String url = "/i/like";
        RequestParams params = new RequestParams();
        params.put("before", before);

        YSAsyncResourceTaker.get(url, params, handler);
    }

    /**
     * The profile update methods from here on POST one value each. Signature, nickname, avatar and
     * intro use their own parameter names, while gender, birth, height, weight, province, city and
     * site all send it as "val".
     */
    public void loadMeRefreshSignature(String signature, AsyncHttpResponseHandler handler) {
        String url = "/i/signature";
        RequestParams params = new RequestParams();
        params.put("signature", signature);

        YSAsyncResourceTaker.post(url, params, handler);
    }

    public void loadMeRefreshNickname(String nickname, AsyncHttpResponseHandler handler) {
        String url = "/i/nickname";
        RequestParams params = new RequestParams();
        params.put("nickname", nickname);

        YSAsyncResourceTaker.post(url, params, handler);
    }

    public void loadMeRefreshAvatar(String avatar, AsyncHttpResponseHandler handler) {
        String url = "/i/avatar";
        RequestParams params = new RequestParams();
        params.put("avatar", avatar);

        YSAsyncResourceTaker.post(url, params, handler);
    }

    public void loadMeRefreshIntro(String intro, AsyncHttpResponseHandler handler) {
        String url = "/i/intro";
        RequestParams params = new RequestParams();
        params.put("intro", intro);

        YSAsyncResourceTaker.post(url, params, handler);
    }


    /**
     * gender is sent as an int under "val", unlike the string values of the neighbouring update
     * calls.
     */
    public void loadMeRefreshGender(int gender, AsyncHttpResponseHandler handler) {
        String url = "/i/gender";
        RequestParams params = new RequestParams();
        params.put("val", gender);

        YSAsyncResourceTaker.post(url, params, handler);
    }

    public void loadMeRefreshBirth(String birth, AsyncHttpResponseHandler handler) {
        String url = "/i/birth";
        RequestParams params = new RequestParams();
        params.put("val", birth);

        YSAsyncResourceTaker.post(url, params, handler);
    }


    public void loadMeRefreshHeight(String height, AsyncHttpResponseHandler handler) {
        String url = "/i/height";
        RequestParams params = new RequestParams();
        params.put("val", height);

        YSAsyncResourceTaker.post(url, params, handler);
    }

    public void loadMeRefreshWeight(String weight, AsyncHttpResponseHandler handler) {
        String url = "/i/weight";
        RequestParams params = new RequestParams();
        params.put("val", weight);

        YSAsyncResourceTaker.post(url, params, handler);
    }


    public void loadMeRefreshProvince(String province, AsyncHttpResponseHandler handler) {
        String url = "/i/province";
        RequestParams params = new RequestParams();
        params.put("val", province);

        YSAsyncResourceTaker.post(url, params, handler);
    }


    public void loadMeRefreshCity(String city, AsyncHttpResponseHandler handler) {
        String url = "/i/city";
        RequestParams params = new RequestParams();
        params.put("val", city);

        YSAsyncResourceTaker.post(url, params, handler);
    }


    public void loadMeRefreshSite(String site, AsyncHttpResponseHandler handler) {
        String url = "/i/site";
        RequestParams params = new RequestParams();
        params.put("val", site);

        YSAsyncResourceTaker.post(url, params, handler);
    }

    /**
     * The account goes in "val", and type is appended to the path unchanged; for example type
     * "abc" posts to "/i/sns/abc".
     */
    public void loadMeRefreshSns(String type, String account, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("val", account);
        String url = "/i/sns/" + type;

        YSAsyncResourceTaker.post(url, params, handler);
    }

    /**
     * where is appended to "/i/" as the path, and the style code is posted as "showStyle". For
     * example where = SSSUI with showStyle 2 posts showStyle=2 to "/i/sssui".
     */
    public void loadMeRefreshShowStyle(String where, int showStyle, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("showStyle", showStyle);
        String url = "/i/" + where;

        YSAsyncResourceTaker.post(url, params, handler);
    }

    /**
     * Sends the enums' own scopeOrdinal and belongOrdinal codes rather than their Java ordinals.
     */
    public void loadCheckGroupApply(YSTopicLiteEntity.TOPIC_BELONG_ENUM belong, YSTopicLiteEntity.TOPIC_SCOPE_ENUM scope, AsyncHttpResponseHandler handler) {
        String url = "/i/group-apply/check";
        RequestParams params = new RequestParams();
        params.put("scope", scope.scopeOrdinal);
        params.put("belong", belong.belongOrdinal);

        YSAsyncResourceTaker.post(url, params, handler);
    }

    /**
     * Posts area code, phone and the new password together to "/i/phone/bind", while loadBindPhone
     * below posts only area code and phone to "/i/phone".
     */
    public void loadBindPhoneAndSetPassword(String areaCode, String phone, String password, AsyncHttpResponseHandler handler) {
        String url = "/i/phone/bind";
        RequestParams params = new RequestParams();
        params.put("areaCode", areaCode);
        params.put("phone", phone);
        params.put("password", password);

        YSAsyncResourceTaker.post(url, params, handler);
    }

    public void loadBindPhone(String areaCode, String phone, AsyncHttpResponseHandler handler) {
        String url = "/i/phone";
        RequestParams params = new RequestParams();
        params.put("areaCode", areaCode);
        params.put("phone", phone);

        YSAsyncResourceTaker.post(url, params, handler);
    }

    /**
     * The new password goes as "password" and the current one as "origPassword".
     */
    public void loadRefreshPwd(String newPwd, String origPwd, AsyncHttpResponseHandler handler) {
        String url = "/i/password/reset";
        RequestParams params = new RequestParams();
        params.put("password", newPwd);
        params.put("origPassword", origPwd);

        YSAsyncResourceTaker.post(url, params, handler);
    }

    /**
     * Issues a DELETE with the id in the path; for example 42 gives "/item/42".
     */
    public void loadUserDeletePhoto(int item_id, AsyncHttpResponseHandler handler) {
        String url = new StringBuilder("/item/").append(item_id).toString();

        YSAsyncResourceTaker.delete(url, null, handler);
    }

    /**
     * Posts the tid and the caller's flag, the latter under the parameter name "notify".
     */
    public void loadRefreshOpNotify(int tid, int flag, AsyncHttpResponseHandler handler) {
        String url = "/i/op-notify";
        RequestParams params = new RequestParams();
        params.put("tid", tid);
        params.put("notify", flag);

        YSAsyncResourceTaker.post(url, params, handler);
    }


    /**
     * Sends the inherited banner and bannerBlur fields as they stand, so set them before calling.
     * The boolean is sent as 1 or 0.
     */
    public void loadRefreshBanner(AsyncHttpResponseHandler handler) {
        String url = "/i/banner";
        RequestParams params = new RequestParams();
        params.put("banner", banner);
        params.put("bannerBlur", bannerBlur ? 1 : 0);

        YSAsyncResourceTaker.post(url, params, handler);
    }

    public void loadResetBanner(AsyncHttpResponseHandler handler) {
        String url = "/i/banner/reset";

        YSAsyncResourceTaker.post(url, null, handler);
    }

    /**
     * The uid goes in the path; for example 5 posts to "/user/5/follow" with no body. Unfollow
     * below has the same shape.
     */
    public void loadUserFollow(int uid, AsyncHttpResponseHandler handler) {
        String url = "/user/" + uid + "/follow";

        YSAsyncResourceTaker.post(url, null, handler);
    }

    public void loadUserUnFollow(int uid, AsyncHttpResponseHandler handler) {
        String url = "/user/" + uid + "/unfollow";

        YSAsyncResourceTaker.post(url, null, handler);
    }

    public void loadMeFollowingUser(AsyncHttpResponseHandler handler) {
        String url = "/i/following-user";

        YSAsyncResourceTaker.get(url, null, handler);
    }

    public void loadMeFollower(AsyncHttpResponseHandler handler) {
        String url = "/i/follower";

        YSAsyncResourceTaker.get(url, null, handler);
    }

    public void loadMeBlackList(AsyncHttpResponseHandler handler) {
        String url = "/i/blacklist";

        YSAsyncResourceTaker.get(url, null, handler);
    }

    public void loadMeFollowingUserItems(String before, AsyncHttpResponseHandler handler) {
        String url = "/i/following-user/item";
        RequestParams params = new RequestParams();
        params.put("before", before);

        YSAsyncResourceTaker.get(url, params, handler);
    }

    public void loadMeFollowingTopicItems(String before, AsyncHttpResponseHandler handler) {
        String url = "/i/following-topic/item";
        RequestParams params = new RequestParams();
        params.put("before", before);

        YSAsyncResourceTaker.get(url, params, handler);
    }


    //------------操作通知

    public void loadRefreshMeNotifyComment(int push, AsyncHttpResponseHandler handler) {
        // Each of these three posts a push value to its own "/i/notify/..." path.
        String url = "/i/notify/comment";
        RequestParams params = new RequestParams();
        params.put("push", push);

        YSAsyncResourceTaker.post(url, params, handler);
    }

    public void loadRefreshMeNotifyLike(int push, AsyncHttpResponseHandler handler) {
        String url = "/i/notify/like";
        RequestParams params = new RequestParams();
        params.put("push", push);

        YSAsyncResourceTaker.post(url, params, handler);
    }

    public void loadRefreshMeNotifyIm(int push, AsyncHttpResponseHandler handler) {
        String url = "/i/notify/im";
        RequestParams params = new RequestParams();
        params.put("push", push);

        YSAsyncResourceTaker.post(url, params, handler);
    }

    /**
     * PUT to "/ticket/feedback" with the message, pic and notification id. It also adds the device
     * model and OS release from android.os.Build so they travel with every feedback.
     */
    public void loadMeSendFeedBack(String message, String pic, Integer notification_id, AsyncHttpResponseHandler handler) {
        String url = "/ticket/feedback";
        RequestParams params = new RequestParams();
        params.put("message", message);
        params.put("pic", pic);
        params.put("nid", notification_id);
        params.put("deviceModel", Build.MODEL);
        params.put("osVersion", Build.VERSION.RELEASE);

        YSAsyncResourceTaker.put(url, params, handler);
    }

    public void loadMeImGroups(AsyncHttpResponseHandler handler) {
        String url = "/i/imgroup";

        YSAsyncResourceTaker.get(url, null, handler);
    }

    /**
     * With null it loads the cached "detail.yes" document; otherwise it uses the given object. The
     * profile is read from its "user" member. It returns null when neither source yields an object
     * or a JSONException is thrown.
     */
    public YSMeEntity getLocalMe(JSONObject obj) {
        try {
            if (obj == null) {
                obj = FileUtil.getMeDataFromCacheFile(YSApplication.getAppContext(), "detail.yes", "");
            }
            if (obj != null) {
                JSONObject objUser = obj.optJSONObject("user");
                YSMeEntity user_me = new YSMeEntity(objUser);

                // The header value is "Base " plus Base64 of "id:token"; for example id 7 and
                // token "abc" encode the string "7:abc". NO_WRAP keeps the encoding on one line,
                // as a header value needs.
                String uid_token = user_me.id + ":" + user_me.token;
                // BINDED_PHONE becomes true only when both phone and areaCode are non-empty; one
                // without the other counts as unbound.
                Variable.BINDED_PHONE = !TextUtils.isEmpty(user_me.phone) && !TextUtils.isEmpty(user_me.areaCode);
                Variable.BASE_UID_TOKEN = "Base " + Base64.encodeToString(uid_token.getBytes(), Base64.NO_WRAP);
                Variable.RONG_IM_TOKEN = user_me.imToken;
                // Sets the shared id that getLocalMeFollow passes to divideTopicType, so that
                // method depends on this one having run.
                Variable.ME_ID = user_me.id;
                // Adds the Authorization header on the shared request taker, so requests sent
                // after this call carry it.
                YSAsyncResourceTaker.getInstance().addHeader("Authorization", Variable.BASE_UID_TOKEN);
                return user_me;
            }
        } catch (JSONException e) {
            YSLog.e("getLocalMe", e.toString());
        }
        return null;
    }

    /**
     * Falls back to the "focus.yes" cache when object is null and returns null when there is no
     * "topics" array. When the array exists, the whole object is written back to "focus.yes", even
     * when it was just read from there.
     */
    public List getLocalMeFollow(JSONObject object) {
        try {
            if (object == null) {
                object = FileUtil.getMeDataFromCacheFile(YSApplication.getAppContext(), "focus.yes", "");
            }
            if (object != null) {
                JSONArray arr = object.optJSONArray(RESPONSE_TOPICS);
                if (arr != null) {
                    YSMeEntity me = new YSMeEntity();
                    me.saveLocalMeFollow(object);

                    // Splits the topics using the current user's id from Variable.ME_ID, which
                    // getLocalMe sets.
                    return divideTopicType(arr, Variable.ME_ID);
                }
            }
        } catch (JSONException e) {
            YSLog.e("getLocalMeFollow", e.toString());
        }
        return null;
    }

    /**
     * Builds a notification entity for each element of "notifications", in array order. Without a
     * given object it reads "letter.yes", and it returns null if no array is found.
     */
    public List getLocalMeLetter(JSONObject object) {
        try {
            if (object == null) {
                object = FileUtil.getMeDataFromCacheFile(YSApplication.getAppContext(), "letter.yes", "");
            }
            if (object != null) {
                JSONArray notifications = object.optJSONArray("notifications");
                if (notifications != null) {
                    List<YSNotificationEntity> list = new ArrayList<>();
                    int num = notifications.length();
                    for (int i = 0; i < num; i++) {
                        JSONObject obj = notifications.optJSONObject(i);
                        YSNotificationEntity letter = new YSNotificationEntity(obj);
                        list.add(letter);
                    }

                    return list;
                }
            }
        } catch (JSONException e) {
            YSLog.e("getLocalMeLetter", e.toString());
        }
        return null;
    }

    /**
     * Following, follower and black-list loaders share one shape: read their own cache file when
     * obj is null, turn each element of "users" into a YSUserEntity, and return null if the array
     * is absent.
     */
    public List getLocalMeFollowingUser(JSONObject obj) {
        try {
            if (obj == null) {
                obj = FileUtil.getMeDataFromCacheFile(YSApplication.getAppContext(), "following-user.yes", "");
            }
            if (obj != null) {
                JSONArray arr = obj.optJSONArray("users");
                if (arr != null) {
                    List<YSUserEntity> list = new ArrayList<>();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject userObj = arr.optJSONObject(i);
                        YSUserEntity user = new YSUserEntity(userObj);
                        list.add(user);
                    }
                    return list;
                }
            }
        } catch (JSONException e) {
            YSLog.e("getLocalMeFollowingUser", e.toString());
        }
        return null;
    }

    public List getLocalMeFollower(JSONObject obj) {
        try {
            if (obj == null) {
                obj = FileUtil.getMeDataFromCacheFile(YSApplication.getAppContext(), "follower.yes", "");
            }
            if (obj != null) {
                JSONArray arr = obj.optJSONArray("users");
                if (arr != null) {
                    List<YSUserEntity> list = new ArrayList<>();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject userObj = arr.optJSONObject(i);
                        YSUserEntity user = new YSUserEntity(userObj);
                        list.add(user);
                    }
                    return list;
                }
            }
        } catch (JSONException e) {
            YSLog.e("getLocalMeFollower", e.toString());
        }
        return null;
    }

    public List getLocalMeBlackList(JSONObject obj) {
        try {
            if (obj == null) {
                obj = FileUtil.getMeDataFromCacheFile(YSApplication.getAppContext(), "black-list.yes", "");
            }
            if (obj != null) {
                JSONArray arr = obj.optJSONArray("users");
                if (arr != null) {
                    List<YSUserEntity> list = new ArrayList<>();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject userObj = arr.optJSONObject(i);
                        YSUserEntity user = new YSUserEntity(userObj);
                        list.add(user);
                    }
                    return list;
                }
            }
        } catch (JSONException e) {
            YSLog.e("getLocalMeBlackList", e.toString());
        }
        return null;
    }

    /**
     * Turns each element of "items" into a YSItemLiteEntity in order. The fallback file here is
     * "friend-circle.yes", and getLocalMeLike below is the same over "mine-like.yes".
     */
    public List getLocalMeFriendCircle(JSONObject obj) {
        try {
            if (obj == null) {
                obj = FileUtil.getMeDataFromCacheFile(YSApplication.getAppContext(), "friend-circle.yes", "");
            }
            if (obj != null) {
                JSONArray arr = obj.optJSONArray("items");
                if (arr != null) {
                    List<YSItemLiteEntity> list = new ArrayList<>();

                    int num = arr.length();
                    for (int i = 0; i < num; i++) {
                        JSONObject objItem = arr.optJSONObject(i);
                        YSItemLiteEntity item = new YSItemLiteEntity(objItem);

                        list.add(item);
                    }

                    return list;
                }
            }
        } catch (JSONException e) {
            YSLog.e("getLocalMeFriendCircle", e.toString());
        }
        return null;
    }

    public List getLocalMeLike(JSONObject obj) {
        try {
            if (obj == null) {
                obj = FileUtil.getMeDataFromCacheFile(YSApplication.getAppContext(), "mine-like.yes", "");
            }
            if (obj != null) {
                JSONArray arr = obj.optJSONArray("items");
                if (arr != null) {
                    List<YSItemLiteEntity> list = new ArrayList<>();

                    int num = arr.length();
                    for (int i = 0; i < num; i++) {
                        JSONObject objItem = arr.optJSONObject(i);
                        YSItemLiteEntity item = new YSItemLiteEntity(objItem);

                        list.add(item);
                    }

                    return list;
                }
            }
        } catch (JSONException e) {
            YSLog.e("getLocalMeFriendCircle", e.toString());
        }
        return null;
    }

    /**
     * ***************存储上拉刷新的数据****************
     */
    public void saveLocalMe(JSONObject object) {
        // Stores the whole response text under "detail.yes", the file getLocalMe and
        // updateLocalMeDetail read. Each save method below pairs with the getLocal method that
        // reads the same file name.
        FileUtil.saveMeDataToCacheFile(YSApplication.getAppContext(), "detail.yes", "", object.toString());
    }


    /**
     * Also called by getLocalMeFollow whenever it finds a topics array, so this file is rewritten
     * on reads as well.
     */
    public void saveLocalMeFollow(JSONObject object) {
        FileUtil.saveMeDataToCacheFile(YSApplication.getAppContext(), "focus.yes", "", object.toString());
    }

    public void saveLocalMeLetter(JSONObject object) {
        FileUtil.saveMeDataToCacheFile(YSApplication.getAppContext(), "letter.yes", "", object.toString());
    }


    public void saveLocalMeFollowingUser(JSONObject object) {
        FileUtil.saveMeDataToCacheFile(YSApplication.getAppContext(), "following-user.yes", "", object.toString());
    }

    public void saveLocalMeFollower(JSONObject object) {
        FileUtil.saveMeDataToCacheFile(YSApplication.getAppContext(), "follower.yes", "", object.toString());
    }

    public void saveLocalMeBlackList(JSONObject object) {
        FileUtil.saveMeDataToCacheFile(YSApplication.getAppContext(), "black-list.yes", "", object.toString());
    }

    public void saveLocalMeFriendCircle(JSONObject object) {
        FileUtil.saveMeDataToCacheFile(YSApplication.getAppContext(), "friend-circle.yes", "", object.toString());
    }

    public void saveLocalMeLike(JSONObject object) {
        FileUtil.saveMeDataToCacheFile(YSApplication.getAppContext(), "mine-like.yes", "", object.toString());
    }

    /**
     * 更新本地缓存的用户详情中的一个字段
     */
    public void updateLocalMeDetail(String key, Object value) {
        // Changes a single key inside the cached "user" object and saves the whole document back.
        // It does nothing when there is no cache or no "user" member. put replaces any existing
        // value; for example key PHONE with a new number overwrites the old one, and the next
        // getLocalMe picks it up.
        try {
            JSONObject obj = FileUtil.getMeDataFromCacheFile(YSApplication.getAppContext(), "detail.yes", "");
            if (obj == null) {
                return;
            }
            JSONObject objUser = obj.optJSONObject("user");
            if (objUser == null) {
                return;
            }
            objUser.put(key, value);
            saveLocalMe(obj);
        } catch (JSONException e) {
            YSLog.e("updateLocalTopicDetail", e.toString());
        }
    }
}
