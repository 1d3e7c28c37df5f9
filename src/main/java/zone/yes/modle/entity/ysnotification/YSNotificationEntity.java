/*
 * Models one notification parsed from a JSON object. The JSON constructor first runs the
 * YSObjectEntity constructor, then copies scalar fields with opt getters, turns the integer type
 * and status codes into enum constants through two private switch methods, and wraps the nested
 * user, item, ticket, topic and group objects in their own entity classes. CREATOR lets Android
 * rebuild instances through the Parcel constructor. equals keys on the inherited id plus status.
 * The status enum also carries the label, text colour and background resource a view can use for
 * each state.
 */
package zone.yes.modle.entity.ysnotification;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.modle.entity.ysgroup.YSIMGroupLiteEntity;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.modle.entity.ysticket.YSTicketEntity;
import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;
import zone.yes.modle.entity.ysuser.YSUserEntity;

public class YSNotificationEntity extends YSObjectEntity {
    /**
     * JSON key names read by the JSON constructor; the nested user, item and topic objects are
     * read by literal keys instead of constants.
     */
    public static final String NOTIFICATIONS = "notifications";
    public static final String BADGE = "badge";
    public static final String PROMPT = "prompt";
    public static final String FROM = "from";
    public static final String TO = "to";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String TYPE = "type";
    public static final String STATUS = "status";
    public static final String TICKET = "ticket";
    public static final String IID = "iid";
    public static final String TID = "tid";
    public static final String CID = "cid";
    public static final String TICKETID = "ticketId";
    public static final String GROUP = "group";

    /**
     * Sender and receiver values from the from and to keys; optInt leaves them 0 when a key is
     * absent or not numeric.
     */
    public int from;
    public int to;
    public String badge;
    public String prompt;
    public String title;
    public String content;
    /**
     * Null when the type code is 0 or has no case in switchNotificationType.
     */
    public NOTIFICATION_TYPE_ENUM type;
    /**
     * Null when the status code is 0 or outside 1 to 5, and null statuses still compare equal in
     * equals.
     */
    public NOTIFICATION_STATUS_TYPE_ENUM status;
    /**
     * Numeric ids from the iid, tid, cid and ticketId keys, each 0 when absent.
     */
    public int iid;
    public int tid;
    public int cid;
    public int ticketId;

    /**
     * Nested entities are created on every JSON parse, even when their key is absent, in which
     * case they receive null.
     */
    public YSItemLiteEntity item;
    public YSUserEntity user;
    public YSTicketEntity ticket;
    public YSTopicLiteEntity topicLite;
    public YSIMGroupLiteEntity groupLite;

    /**
     * Android finds this public static field to unparcel instances; newArray returns an array
     * whose slots are all null.
     */
    public static final Parcelable.Creator<YSNotificationEntity> CREATOR = new Parcelable.Creator<YSNotificationEntity>() {
        @Override
        public YSNotificationEntity createFromParcel(Parcel source) {
            return new YSNotificationEntity(source);
        }

        @Override
        public YSNotificationEntity[] newArray(int size) {
            return new YSNotificationEntity[size];
        }
    };

    public YSNotificationEntity(Parcel parcel) {
    }

    /**
     * Returns 0 to report that the parcelled contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public YSNotificationEntity() {

    }

    /**
     * Entry point for server data; a null object leaves every field here at its Java default (ints
     * 0, references null).
     */
    public YSNotificationEntity(JSONObject objJson) throws JSONException {
        // Runs before the null check, so the base constructor also receives null when objJson is
        // null.
        super(objJson);

        if (objJson != null) {
            from = objJson.optInt(FROM);
            to = objJson.optInt(TO);
            // optString yields an empty string rather than null for a missing key, so title,
            // content, badge and prompt are never null after a non-null parse.
            title = objJson.optString(TITLE);
            content = objJson.optString(CONTENT);
            // A missing or non-numeric type reads as 0, which maps to null; for example 21 maps to
            // ITEM_GOT_LIKED.
            type = switchNotificationType(objJson.optInt(TYPE));
            iid = objJson.optInt(IID);
            tid = objJson.optInt(TID);
            cid = objJson.optInt(CID);
            ticketId = objJson.optInt(TICKETID);
            badge = objJson.optString(BADGE);
            prompt = objJson.optString(PROMPT);
            status = switchNotificationStatusType(objJson.optInt(STATUS));
            // Each nested constructor gets whatever optJSONObject returns, null when the key is
            // missing or not an object.
            user = new YSUserEntity(objJson.optJSONObject("user"));
            item = new YSItemLiteEntity(objJson.optJSONObject("item"));
            ticket = new YSTicketEntity(objJson.optJSONObject(TICKET));
            topicLite = new YSTopicLiteEntity(objJson.optJSONObject("topic"));
            groupLite = new YSIMGroupLiteEntity(objJson.optJSONObject(GROUP));
        }
    }

    /**
     * Maps a server type code to its constant by explicit case, not by typeOrdinal or
     * Enum.ordinal, so adding a constant also needs a new case here. Unlisted codes such as 8 or
     * 30 fall through and return null, the same as 0.
     */
    private NOTIFICATION_TYPE_ENUM switchNotificationType(int iType) {
        NOTIFICATION_TYPE_ENUM notificationType = null;
        switch (iType) {
            case 0:
                break;
            case 1:
                notificationType = NOTIFICATION_TYPE_ENUM.USER_WELCOME;
                break;
            case 2:
                notificationType = NOTIFICATION_TYPE_ENUM.USER_RECHARGE_SUCCESS;
                break;
            case 3:
                notificationType = NOTIFICATION_TYPE_ENUM.USER_UPGRADED_BY_ADMIN;
                break;
            case 4:
                notificationType = NOTIFICATION_TYPE_ENUM.USER_RECEIVED_SCORE;
                break;
            case 5:
                notificationType = NOTIFICATION_TYPE_ENUM.USER_WAS_UN_BANNED;
                break;
            case 6:
                notificationType = NOTIFICATION_TYPE_ENUM.USER_TITLE_CHANGED;
                break;
            case 7:
                notificationType = NOTIFICATION_TYPE_ENUM.ITEM_GOT_FOLLOWER;
                break;
            case 10:
                notificationType = NOTIFICATION_TYPE_ENUM.TOPIC_WAS_FOLLOWED;
                break;
            case 20:
                notificationType = NOTIFICATION_TYPE_ENUM.ITEM_GOT_COMMENTED;
                break;
            case 21:
                notificationType = NOTIFICATION_TYPE_ENUM.ITEM_GOT_LIKED;
                break;
            case 22:
                notificationType = NOTIFICATION_TYPE_ENUM.ITEM_WAS_SHARED;
                break;
            case 25:
                notificationType = NOTIFICATION_TYPE_ENUM.ITEM_WAS_NICED;
                break;
            case 27:
                notificationType = NOTIFICATION_TYPE_ENUM.ITEM_WAS_TOPPED;
                break;
            case 29:
                notificationType = NOTIFICATION_TYPE_ENUM.ITEM_WAS_BLOCKED;
                break;
            case 31:
                notificationType = NOTIFICATION_TYPE_ENUM.ITEM_WAS_DELETED;
                break;
            case 32:
                notificationType = NOTIFICATION_TYPE_ENUM.ITEM_WAS_SETTOPOSTCARD;
                break;
            case 34:
                notificationType = NOTIFICATION_TYPE_ENUM.ITEM_WAS_SHIFTEDBYOP;
                break;
            case 41:
                notificationType = NOTIFICATION_TYPE_ENUM.COMMENT_WAS_DELETED;
                break;
            case 52:
                notificationType = NOTIFICATION_TYPE_ENUM.USER_WAS_AUTHED_AS_TOPICOP;
                break;
            case 53:
                notificationType = NOTIFICATION_TYPE_ENUM.USER_WAS_REVOKED_THE_TOPICOP;
                break;
            case 61:
                notificationType = NOTIFICATION_TYPE_ENUM.TICKET_GOT_RESPOND;
                break;
            case 62:
                notificationType = NOTIFICATION_TYPE_ENUM.TICKET_GOT_REPLY;
                break;
            case 70:
                notificationType = NOTIFICATION_TYPE_ENUM.GOT_TOPIC_JOIN_REQUEST;
                break;
            case 71:
                notificationType = NOTIFICATION_TYPE_ENUM.JOIN_TOPIC_ACCEPTED;
                break;
            case 72:
                notificationType = NOTIFICATION_TYPE_ENUM.JOIN_TOPIC_REJECTED;
                break;
            case 73:
                notificationType = NOTIFICATION_TYPE_ENUM.GOT_TOPIC_INVITE;
                break;
            case 74:
                notificationType = NOTIFICATION_TYPE_ENUM.USER_ACCEPTED_JOIN_INVITE;
                break;
            case 75:
                notificationType = NOTIFICATION_TYPE_ENUM.USER_REJECTED_JOIN_INVITE;
                break;
            case 80:
                notificationType = NOTIFICATION_TYPE_ENUM.GOT_IM_GROUP_JOIN_REQUEST;
                break;
            case 81:
                notificationType = NOTIFICATION_TYPE_ENUM.JOIN_IM_GROUP_ACCEPTED;
                break;
            case 82:
                notificationType = NOTIFICATION_TYPE_ENUM.JOIN_IM_GROUP_REJECTED;
                break;
            case 83:
                notificationType = NOTIFICATION_TYPE_ENUM.GOT_IM_GROUP_JOIN_INVITE;
                break;
            case 84:
                notificationType = NOTIFICATION_TYPE_ENUM.ACCEPTED_IM_GROUP_JOIN_INVITE;
                break;
            case 85:
                notificationType = NOTIFICATION_TYPE_ENUM.REJECTED_IM_GROUP_JOIN_INVITE;
                break;
            case 86:
                notificationType = NOTIFICATION_TYPE_ENUM.USER_WAS_KICKED_FROM_IM_GROUP;
                break;
            case 87:
                notificationType = NOTIFICATION_TYPE_ENUM.USER_QUIT_IM_GROUP;
                break;
        }

        return notificationType;
    }
    /**
     * Maps status codes 1 to 5 to BEGIN through IGNORED; 0, negative or larger codes return null.
     */
    private NOTIFICATION_STATUS_TYPE_ENUM switchNotificationStatusType(int iStatusType) {
        NOTIFICATION_STATUS_TYPE_ENUM notificationStatus = null;
        switch (iStatusType) {
            case 0:
                break;
            case 1:
                notificationStatus = NOTIFICATION_STATUS_TYPE_ENUM.BEGIN;
                break;
            case 2:
                notificationStatus = NOTIFICATION_STATUS_TYPE_ENUM.ACCEPTED;
                break;
            case 3:
                notificationStatus = NOTIFICATION_STATUS_TYPE_ENUM.REJECTED;
                break;
            case 4:
                notificationStatus = NOTIFICATION_STATUS_TYPE_ENUM.REPLIED;
                break;
            case 5:
                notificationStatus = NOTIFICATION_STATUS_TYPE_ENUM.IGNORED;
                break;
        }

        return notificationStatus;
    }

    @Override
    public boolean equals(Object objectEntity) {
        // Equality needs the same inherited id and the same status constant, so one notification
        // whose status moved from BEGIN to ACCEPTED compares unequal to its earlier copy.
        return objectEntity != null && id == ((YSNotificationEntity)objectEntity).id && status == ((YSNotificationEntity)objectEntity).status;
    }

    /**
     * Each constant carries its server code in typeOrdinal; declaration order differs from code
     * order, as ITEM_GOT_FOLLOWER(7) follows TOPIC_WAS_FOLLOWED(10).
     */
    public static enum NOTIFICATION_TYPE_ENUM {
        USER_WELCOME(1),
        USER_RECHARGE_SUCCESS(2),
        USER_UPGRADED_BY_ADMIN(3),
        USER_RECEIVED_SCORE(4),
        USER_WAS_UN_BANNED(5),
        USER_TITLE_CHANGED(6),

        TOPIC_WAS_FOLLOWED(10),

        ITEM_GOT_FOLLOWER(7),
        ITEM_GOT_COMMENTED(20),

        ITEM_GOT_LIKED(21),
        ITEM_WAS_SHARED(22),

        ITEM_WAS_NICED(25),
        ITEM_WAS_TOPPED(27),
        ITEM_WAS_BLOCKED(29),
        ITEM_WAS_DELETED(31),

        ITEM_WAS_SETTOPOSTCARD(32),
        ITEM_WAS_SHIFTEDBYOP(34),

        COMMENT_WAS_DELETED(41),

        USER_WAS_AUTHED_AS_TOPICOP(52),
        USER_WAS_REVOKED_THE_TOPICOP(53),

        TICKET_GOT_RESPOND(61),
        TICKET_GOT_REPLY(62),

        GOT_TOPIC_JOIN_REQUEST(70),
        JOIN_TOPIC_ACCEPTED(71),
        JOIN_TOPIC_REJECTED(72),
        GOT_TOPIC_INVITE(73),
        USER_ACCEPTED_JOIN_INVITE(74),
        USER_REJECTED_JOIN_INVITE(75),

        GOT_IM_GROUP_JOIN_REQUEST(80),
        JOIN_IM_GROUP_ACCEPTED(81),
        JOIN_IM_GROUP_REJECTED(82),
        GOT_IM_GROUP_JOIN_INVITE(83),
        ACCEPTED_IM_GROUP_JOIN_INVITE(84),
        REJECTED_IM_GROUP_JOIN_INVITE(85),
        USER_WAS_KICKED_FROM_IM_GROUP(86),
        USER_QUIT_IM_GROUP(87);

        NOTIFICATION_TYPE_ENUM(int iOrdinal) {
            this.typeOrdinal = iOrdinal;
        }

        /**
         * Server code of the constant; Enum.ordinal() would give the declaration index instead,
         * which is 7 for ITEM_GOT_FOLLOWER, not its code 7 by coincidence only for earlier
         * constants.
         */
        public int typeOrdinal;
    }

    public static enum NOTIFICATION_STATUS_TYPE_ENUM {
        /**
         * Only BEGIN gets a fully opaque text colour (alpha 0xFF) and a drawable background; the
         * finished states use alpha 0x50, about 31 percent opacity, on black with backgroundRes 0,
         * which Android treats as no resource.
         */
        BEGIN(1, " 操作 ", 0xFF1ABC9C, R.drawable.view_green_board),
        ACCEPTED(2, "已接受", 0x50000000, 0x00000000),
        REJECTED(3, "已拒绝", 0x50000000, 0x00000000),
        REPLIED(4, "已回复", 0x50000000, 0x00000000),
        IGNORED(5, "已忽略", 0x50000000, 0x00000000);

        /**
         * itemOrdinal is the server status code, strOrdinal the label text, txtColor an ARGB
         * colour int, and backgroundRes a drawable id or 0.
         */
        NOTIFICATION_STATUS_TYPE_ENUM(int itemOrdinal, String strOrdinal, int txtColor, int backgroundRes)
        {
            this.itemOrdinal = itemOrdinal;
            this.strOrdinal = strOrdinal;
            this.txtColor = txtColor;
            this.backgroundRes = backgroundRes;
        }
        public int itemOrdinal;
        public String strOrdinal;
        public int txtColor;
        public int backgroundRes;
    }
}
