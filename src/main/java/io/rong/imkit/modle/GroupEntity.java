/*
 * Holds one group's fields for the local cache. It is built empty, from a server JSON object, or
 * from a Parcel. The JSON constructor fills groupid, name, portrait, member, intro and oid, while
 * status, summary and chatbackground stay null. writeToParcel and the Parcel constructor list the
 * fields in the same order, intro and oid included, so a parcelled copy keeps every field.
 */
package io.rong.imkit.modle;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A chat group cached in the local database (greenDAO entity). groupid carries the "YSG" prefix.
 * Stored rows hold member as "(n)"; one built from the JSON a message carries holds the plain
 * count and the server's raw avatar path. intro and oid come from that JSON only and are not stored.
 */
public class GroupEntity implements Parcelable {

    private Long id;
    private String groupid;
    private String groupname;
    private String portrait;
    private String status;
    private String member;
    private String summary;
    private String chatbackground;

    public String intro;
    public int oid;

    public GroupEntity() {
    }

    /**
     * A null obj leaves every field null and oid 0. For {"_id":"42","member":7} the result has
     * groupid "YSG42" and member "7"; a missing _id gives "YSG", because optString returns "" for
     * an absent key.
     */
    public GroupEntity(JSONObject obj) {
        if (obj != null) {
            this.groupid = "YSG" + obj.optString("_id");
            this.groupname = obj.optString("name");
            this.portrait = obj.optString("avatar");
            // optInt gives 0 for an absent or non-numeric member, so member is then "0".
            this.member = Integer.toString(obj.optInt("member"));
            this.intro = obj.optString("intro");
            this.oid = obj.optInt("oid");
        }
    }

    /** The row key; null until the entity is stored. */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMember() {
        return member;
    }

    public void setMember(String member) {
        this.member = member;
    }

    /** The group's {"group":{…}} JSON as last loaded. */
    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getChatbackground() {
        return chatbackground;
    }

    public void setChatbackground(String chatbackground) {
        this.chatbackground = chatbackground;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeValue keeps a null id apart from a stored key, and the reader casts it back to
        // Long.
        out.writeValue(id);
        out.writeString(groupid);
        out.writeString(groupname);
        out.writeString(portrait);
        out.writeString(status);
        out.writeString(member);
        out.writeString(summary);
        out.writeString(chatbackground);
        // intro and oid travel in the parcel even though the database does not store them.
        out.writeString(intro);
        out.writeInt(oid);
    }

    /**
     * Reads in exactly the order writeToParcel writes; a new field has to be added at the same
     * place in both.
     */
    protected GroupEntity(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        groupid = in.readString();
        groupname = in.readString();
        portrait = in.readString();
        status = in.readString();
        member = in.readString();
        summary = in.readString();
        chatbackground = in.readString();
        intro = in.readString();
        oid = in.readInt();
    }

    public static final Parcelable.Creator<GroupEntity> CREATOR = new Parcelable.Creator<GroupEntity>() {
        @Override
        public GroupEntity createFromParcel(Parcel source) {
            return new GroupEntity(source);
        }

        @Override
        public GroupEntity[] newArray(int size) {
            return new GroupEntity[size];
        }
    };
}
