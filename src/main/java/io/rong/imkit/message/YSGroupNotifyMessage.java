/*
 * Carries a group notification in the chat (created, renamed, member joined, quit, invited,
 * removed, owner changed and so on) as a message content type. The byte constructor parses a UTF-8
 * JSON payload into the kind, the acting user, the group and two free strings, then builds the
 * display text with setNotifyContent. getContent rebuilds that text whenever the logged-in id in
 * Variable.ME_ID differs from the id stamped in content_refresh, so the "you" wording follows the
 * current user. encode writes JSON back, and the Parcel constructor and CREATOR read fields in the
 * order writeToParcel writes them. getConversationContent derives a shorter summary from the same
 * fields.
 */
package io.rong.imkit.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.rong.common.RLog;
import io.rong.imkit.modle.GroupEntity;
import io.rong.imkit.modle.UserEntity;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zone.yes.mclibs.Variable;
import zone.yes.mclibs.utils.YSLog;

@MessageTag(value = "YS:GroupNotifyMessage", flag = 1)
public class YSGroupNotifyMessage extends MessageContent {

    /**
     * Leaves every field null; while user or type is null, getContent can only return null or
     * whatever setContent stored.
     */
    public YSGroupNotifyMessage() {

    }

    /**
     * Each key is optional and a missing one leaves its field null. A JSONException raised by
     * setNotifyContent is caught here too, after the fields are already set, so only content is
     * left unset. An encoding failure leaves the whole object empty.
     */
    public YSGroupNotifyMessage(byte[] data) {
        try {
            String jsonStr = new String(data, "UTF-8");
            JSONObject jsonObj = new JSONObject(jsonStr);

            if (jsonObj.has("type")) {
                // An unknown code such as 99 maps to NULL rather than null; only a missing "type"
                // key leaves the field null.
                type = switchImGroupEnum(jsonObj.optInt("type"));
            }
            if (jsonObj.has("user")) {
                user = new UserEntity(jsonObj.optJSONObject("user"));
            }
            if (jsonObj.has("group")) {
                group = new GroupEntity(jsonObj.optJSONObject("group"));
            }
            if (jsonObj.has("data")) {
                // optString turns a nested JSON object into its string form, which the per-kind
                // branches later parse again with new JSONObject(data).
                this.data = jsonObj.optString("data");
            }
            if (jsonObj.has("extra")) {
                this.extra = jsonObj.optString("extra");
            }
            setNotifyContent();
        } catch (JSONException e) {
            RLog.e(this, "JSONException", e.getMessage());
        } catch (UnsupportedEncodingException e) {
            RLog.e(this, "UnsupportedEncodingException", e.getMessage());
        }
    }

    /**
     * imOrdinal is the numeric code used in the JSON and the Parcel, and imContent is the action
     * text appended after the actor's name. Kinds with an empty imContent add nothing after the
     * name.
     */
    public enum IM_GROUP_NOTIFICATION_ENUM {
        /**
         * 创建了群聊
         */
        CREATED(1, "创建了群聊"),
        /**
         * 更新了群聊
         */
        UPDATE_NAME(2, "修改了群名称"),
        UPDATE_AVATAR(3, "更新了群头像"),
        UPDATE_INTRO(4, "更新了群简介"),
        UPDATE_BULLETIN(5, "更新了群公告"),
        /**
         * 群成员加入
         * 群成员退出
         */
        MEMBER_JOIN(6, "加入了群"),
        MEMBER_QUIT(7, "退出了群"),
        /**
         * 群成员邀请
         */
        MEMBER_INVITE(8, "邀请了新的群成员"),
        /**
         * 群成员移出
         */
        MEMBER_MOVE_OUT(9, "移出了群成员"),
        /**
         * 更新加群设置
         */
        UPDATE_JOIN_SETTING(10, "了群邀请权限"),
        /**
         * 更改群主
         */
        CHANGE_OWNER(11, "成为群主"),
        /**
         * 添加管理员
         * 移除管理员
         */
        OP_PROMOTED(12, ""),
        OP_REVOKED(13, ""),
        /**
         * 修改群昵称
         */
        MEMBER_ALIAS_UPDATE(14, "修改了群昵称"),
        /**
         * Code 0 marks an unknown or absent kind; writeToParcel writes it for a null type, so a
         * null type reads back from a Parcel as NULL.
         */
        NULL(0, "");

        public int imOrdinal = 0;
        public String imContent = "";

        IM_GROUP_NOTIFICATION_ENUM(int imOrdinal, String imContent) {
            this.imOrdinal = imOrdinal;
            this.imContent = imContent;
        }
    }


    public IM_GROUP_NOTIFICATION_ENUM getType() {
        return type;
    }

    public void setType(IM_GROUP_NOTIFICATION_ENUM type) {
        this.type = type;
    }

    public UserEntity getUser() {
        return user;
    }

    public void setUser(UserEntity user) {
        this.user = user;
    }

    public GroupEntity getGroup() {
        return group;
    }

    public void setGroup(GroupEntity group) {
        this.group = group;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Recomputes only when the stamped id differs from the current ME_ID, so a value from
     * setContent survives until the logged-in id changes. A parsing failure is logged and the
     * earlier content is returned.
     */
    public String getContent() {
        try {
            if (this.content_refresh != Variable.ME_ID)
                setNotifyContent();
        } catch (JSONException e) {
            RLog.e(this, "JSONException", e.getMessage());
        }
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Required for Parcelable; it delegates to the Parcel constructor, which must read in the same
     * order that writeToParcel writes.
     */
    public static final Parcelable.Creator<YSGroupNotifyMessage> CREATOR = new Parcelable.Creator<YSGroupNotifyMessage>() {

        @Override
        public YSGroupNotifyMessage createFromParcel(Parcel source) {
            return new YSGroupNotifyMessage(source);
        }

        @Override
        public YSGroupNotifyMessage[] newArray(int size) {
            return new YSGroupNotifyMessage[size];
        }
    };

    /**
     * Null only when the JSON payload had no "type" key or a setter stored null.
     */
    private IM_GROUP_NOTIFICATION_ENUM type;
    private UserEntity user;
    private GroupEntity group;
    /**
     * Raw per-kind payload; several kinds expect it to hold JSON with a "user" object carrying
     * "_id" and "nickname".
     */
    private String data;

    private String extra;

    /**
     * Cached display text built by setNotifyContent or set directly, and the only text field that
     * is parcelled but not encoded.
     */
    private String content;

    /**
     * 用于内容信息刷新 判断获取对比当前用户登录id来区别“你/我”
     */
    private int content_refresh = 0;

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flag set is empty.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here (code, user, group, data, extra, content) is the read order of the Parcel
        // constructor. content_refresh is not written, so a rebuilt copy recomputes content on its
        // first getContent call if the current id differs from the field's initial value.
        out.writeInt(this.type == null ? IM_GROUP_NOTIFICATION_ENUM.NULL.imOrdinal : this.type.imOrdinal);
        out.writeParcelable(this.user, flags);
        out.writeParcelable(this.group, flags);
        out.writeString(this.data);
        out.writeString(this.extra);
        out.writeString(this.content);
    }

    public YSGroupNotifyMessage(Parcel source) {
        // Goes through switchImGroupEnum, so a written 0 or any unknown code becomes NULL.
        type = switchImGroupEnum(source.readInt());
        user = source.readParcelable(UserEntity.class.getClassLoader());
        group = source.readParcelable(GroupEntity.class.getClassLoader());
        data = source.readString();
        extra = source.readString();
        content = source.readString();
    }

    @Override
    public byte[] encode() {
        // Only type, user, data and extra are written; group and content are not, so a decoded
        // copy has group null and rebuilds content from data.
        JSONObject jsonObj = new JSONObject();

        try {
            if (this.getType() != null) {
                jsonObj.put("type", this.getType().imOrdinal);
            }

            if (user != null)
                jsonObj.put("user", user.toJsonObject());
            // Empty strings are skipped just like null, so the byte constructor reads them back as
            // null.
            if (!TextUtils.isEmpty(this.getData())) {
                jsonObj.put("data", this.getData());
            }
            if (!TextUtils.isEmpty(this.getExtra())) {
                jsonObj.put("extra", this.getExtra());
            }

            return jsonObj.toString().getBytes("UTF-8");

        } catch (JSONException e) {
            YSLog.e("YSGroupNotifyMessage encode JSONException", e.getMessage());
        } catch (UnsupportedEncodingException e) {
            YSLog.e("YSGroupNotifyMessage encode UnsupportedEncodingException", e.getMessage());
        }
        // Reached only after an exception, so callers get null instead of a byte array.
        return null;
    }

    /**
     * Shorter one-line summary, without the quoted names that content carries. Returns "" when
     * user or type is null, the kind has no case, or the needed data is missing.
     */
    public String getConversationContent() {
        if (user == null || type == null)
            return "";
        try {
            switch (type) {
                case MEMBER_INVITE:
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject obj = new JSONObject(data);
                        // Here the raw "_id" from data is compared with ME_ID as a plain decimal
                        // string, without the "YSU" prefix that user.getUserid() carries in the
                        // CREATED branch. With ME_ID 42, an "_id" of "42" matches.
                        String user_id = Integer.toString(Variable.ME_ID);
                        if (user_id.equals(obj.optJSONObject("user").optString("_id"))) {
                            return "欢迎入群，和大家打个招呼吧";
                        }
                        if (obj.has("inviter")) {
                            return obj.optJSONObject("inviter").optString("nickname") + type.imContent;
                        }
                    }
                    // Falls through to the final empty return when data is empty or has no
                    // "inviter".
                    break;
                case MEMBER_MOVE_OUT:
                    return user.getUsername() + type.imContent;
                case MEMBER_JOIN:
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject obj = new JSONObject(data);
                        String user_id = Integer.toString(Variable.ME_ID);
                        if (user_id.equals(obj.optJSONObject("user").optString("_id"))) {
                            return "欢迎入群，和大家打个招呼吧";
                        }
                        if (obj.has("user")) {
                            return obj.optJSONObject("user").optString("nickname") + type.imContent;
                        }
                    }
                    break;
                case MEMBER_QUIT:
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject obj = new JSONObject(data);
                        if (obj.has("user")) {
                            return obj.optJSONObject("user").optString("nickname") + type.imContent;
                        }
                    }
                    break;

                case CREATED:
                    // The actor counts as the current user when its id equals "YSU" plus ME_ID,
                    // for example "YSU42" when ME_ID is 42. In that case the name is replaced by
                    // the "you" word.
                    return (("YSU" + Variable.ME_ID).equals(user.getUserid()) ? "你" : user.getUsername()) + type.imContent;
                case UPDATE_NAME:
                    return (("YSU" + Variable.ME_ID).equals(user.getUserid()) ? "你" : user.getUsername()) + type.imContent;
                case UPDATE_AVATAR:
                    return (("YSU" + Variable.ME_ID).equals(user.getUserid()) ? "你" : user.getUsername()) + type.imContent;
                case UPDATE_INTRO:
                    return (("YSU" + Variable.ME_ID).equals(user.getUserid()) ? "你" : user.getUsername()) + type.imContent;
                case CHANGE_OWNER:
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject obj = new JSONObject(data);
                        if (obj.has("user")) {
                            // Picks the "you" wording when the new owner's raw "_id" equals ME_ID,
                            // otherwise the new owner's nickname, and then appends the action
                            // text.
                            return Integer.toString(Variable.ME_ID).equals(obj.optJSONObject("user").optString("_id")) ? "你" + type.imContent : obj.optJSONObject("user").optString("nickname") + type.imContent;
                        }
                    }
                    break;
                case MEMBER_ALIAS_UPDATE:
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject obj = new JSONObject(data);
                        if (obj.has("user")) {
                            return Integer.toString(Variable.ME_ID).equals(obj.optJSONObject("user").optString("_id")) ? "你" + type.imContent : obj.optJSONObject("user").optString("nickname") + type.imContent;
                        }
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Maps the wire code back to a constant by its imOrdinal; codes outside 1 to 14 give NULL.
     */
    private IM_GROUP_NOTIFICATION_ENUM switchImGroupEnum(int type) {
        switch (type) {
            case 1:
                return IM_GROUP_NOTIFICATION_ENUM.CREATED;
            case 2:
                return IM_GROUP_NOTIFICATION_ENUM.UPDATE_NAME;
            case 3:
                return IM_GROUP_NOTIFICATION_ENUM.UPDATE_AVATAR;
            case 4:
                return IM_GROUP_NOTIFICATION_ENUM.UPDATE_INTRO;
            case 5:
                return IM_GROUP_NOTIFICATION_ENUM.UPDATE_BULLETIN;
            case 6:
                return IM_GROUP_NOTIFICATION_ENUM.MEMBER_JOIN;
            case 7:
                return IM_GROUP_NOTIFICATION_ENUM.MEMBER_QUIT;
            case 8:
                return IM_GROUP_NOTIFICATION_ENUM.MEMBER_INVITE;
            case 9:
                return IM_GROUP_NOTIFICATION_ENUM.MEMBER_MOVE_OUT;
            case 10:
                return IM_GROUP_NOTIFICATION_ENUM.UPDATE_JOIN_SETTING;
            case 11:
                return IM_GROUP_NOTIFICATION_ENUM.CHANGE_OWNER;
            case 12:
                return IM_GROUP_NOTIFICATION_ENUM.OP_PROMOTED;
            case 13:
                return IM_GROUP_NOTIFICATION_ENUM.OP_REVOKED;
            case 14:
                return IM_GROUP_NOTIFICATION_ENUM.MEMBER_ALIAS_UPDATE;
        }
        return IM_GROUP_NOTIFICATION_ENUM.NULL;
    }

    /**
     * Expects an id in the "YSU"-prefixed form; any other form never matches, and the nickname is
     * returned.
     */
    private String getUserName(String id, String nickname) {
        return (("YSU" + Variable.ME_ID).equals(id)) ? "你" : nickname;
    }

    /**
     * Derives content from the current fields. It does nothing when user or type is null, but
     * content_refresh is still stamped afterwards.
     */
    private void setNotifyContent() throws JSONException {
        if (user != null && type != null)
            switch (type) {
                case MEMBER_INVITE:
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject obj = new JSONObject(data);
                        String user_id = Integer.toString(Variable.ME_ID);
                        // When the joining user is the current user, the welcome greeting replaces
                        // the usual text.
                        if (user_id.equals(obj.optJSONObject("user").optString("_id"))) {
                            content = "欢迎入群，和大家打个招呼吧";
                            break;
                        }
                        if (obj.has("inviter") && obj.has("user")) {
                            // Builds the inviter's nickname, then the action text, then the
                            // invitee's nickname and a short welcome, all inside quotes; it needs
                            // both "inviter" and "user" in data.
                            content = obj.optJSONObject("inviter").optString("nickname") + type.imContent + "\"" + obj.optJSONObject("user").optString("nickname") + "，欢迎下吧\"";
                        }
                    }
                    break;
                case MEMBER_MOVE_OUT:
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject obj = new JSONObject(data);
                        // The remover comes from the user field, while the removed member's
                        // nickname comes from data's "user" object.
                        content = user.getUsername() + type.imContent + "\"" + obj.optJSONObject("user").optString("nickname") + "\"";
                    }
                    break;
                case MEMBER_JOIN:
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject obj = new JSONObject(data);
                        String user_id = Integer.toString(Variable.ME_ID);
                        if (user_id.equals(obj.optJSONObject("user").optString("_id"))) {
                            content = "欢迎入群，和大家打个招呼吧";
                            break;
                        }
                        if (obj.has("user")) {
                            content = obj.optJSONObject("user").optString("nickname") + type.imContent + "，欢迎一下吧";
                        }
                    }
                    break;
                case MEMBER_QUIT:
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject obj = new JSONObject(data);
                        if (obj.has("user")) {
                            content = obj.optJSONObject("user").optString("nickname") + type.imContent;
                        }
                    }
                    break;
                case CREATED:

                    if (!TextUtils.isEmpty(data)) {
                        // The raw data string is the fallback; it is replaced below when data
                        // holds a "users" array.
                        content = getUserName(user.getUserid(), user.getUsername()) + "邀请" + data + "加入了群聊";
                        JSONObject obj = new JSONObject(data);
                        if (obj.has("users")) {
                            JSONArray array = obj.optJSONArray("users");
                            StringBuffer usersName = new StringBuffer();
                            int size = array.length();
                            // Joins nicknames with "、" between them and none after the last. For
                            // the nicknames A, B and C this builds "A、B、C".
                            for (int i = 0; i < size; i++) {
                                usersName.append(array.optJSONObject(i).optString("nickname"));
                                usersName.append((i == size - 1) ? "" : "、");
                            }
                            content = getUserName(user.getUserid(), user.getUsername()) + "邀请" + usersName + "加入了群聊";
                        }
                    } else {
                        // With no data, only the creator and the action text are shown.
                        content = getUserName(user.getUserid(), user.getUsername()) + type.imContent;
                    }
                    break;
                case UPDATE_NAME:
                    // The group's name wins over data; data is used only when no group came with
                    // the message.
                    if (group != null)
                        content = getUserName(user.getUserid(), user.getUsername()) + type.imContent + "\"" + group.getGroupname() + "\"";
                    else
                        content = getUserName(user.getUserid(), user.getUsername()) + type.imContent + "\"" + data + "\"";
                    break;
                case UPDATE_AVATAR:
                    content = getUserName(user.getUserid(), user.getUsername()) + type.imContent;
                    break;
                case UPDATE_INTRO:
                    // As with renaming, the group's intro is preferred and data is the fallback.
                    if (group != null)
                        content = getUserName(user.getUserid(), user.getUsername()) + type.imContent + "\"" + group.intro + "\"";
                    else
                        content = getUserName(user.getUserid(), user.getUsername()) + type.imContent + "\"" + data + "\"";
                    break;
                case CHANGE_OWNER:
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject obj = new JSONObject(data);
                        if (obj.has("user")) {
                            // Adds the "YSU" prefix to the raw "_id" so that getUserName's
                            // comparison can match the current user.
                            content = getUserName("YSU" + obj.optJSONObject("user").optString("_id"), obj.optJSONObject("user").optString("nickname")) + type.imContent;
                        }
                    }
                    break;
                case MEMBER_ALIAS_UPDATE:
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject obj = new JSONObject(data);
                        if (obj.has("user")) {
                            content = getUserName("YSU" + obj.optJSONObject("user").optString("_id"), obj.optJSONObject("user").optString("nickname")) + type.imContent;
                        }
                    }
                    break;
            }
        // Records which logged-in id this text was built for; getContent skips rebuilding while
        // ME_ID still equals it.
        this.content_refresh = Variable.ME_ID;
    }
}
