/*
 * Holds one user's fields for the local cache and converts between the server JSON and the
 * prefixed local id. The JSON constructor adds the prefix to _id and toJsonObject strips it again,
 * so the same _id goes out as came in. The Parcel constructor and writeToParcel share one field
 * order.
 */
package io.rong.imkit.modle;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat user cached in the local database (greenDAO entity). userid carries the "YSU" prefix;
 * the JSON form the messages carry uses the server's bare "_id", "nickname" and "avatar".
 */
public class UserEntity implements Parcelable {

    private static final String PREFIX = "YSU";

    private Long id;
    private String userid;
    private String username;
    private String portrait;
    private String status;
    private String chatbackground;

    public UserEntity() {
    }

    /**
     * A null obj leaves all fields null; a missing _id gives userid "YSU", and a missing nickname
     * or avatar gives "".
     */
    public UserEntity(JSONObject obj) {
        if (obj != null) {
            this.userid = PREFIX + obj.optString("_id");
            this.username = obj.optString("nickname");
            this.portrait = obj.optString("avatar");
        }
    }

    /**
     * status and chatbackground are not written, and a null userid leaves out _id.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject obj = new JSONObject();
        if (userid != null) {
            // For example, "YSU42" becomes "42"; an id without the prefix is sent unchanged.
            obj.put("_id", userid.startsWith(PREFIX) ? userid.substring(PREFIX.length()) : userid);
        }
        // JSONObject.put with a null value removes the key, so a null username or portrait leaves
        // nickname or avatar out.
        obj.put("nickname", username);
        obj.put("avatar", portrait);
        return obj;
    }

    /** The row key; null until the entity is stored. */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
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
        out.writeValue(id);
        out.writeString(userid);
        out.writeString(username);
        out.writeString(portrait);
        out.writeString(status);
        out.writeString(chatbackground);
    }

    /**
     * Must read in the order writeToParcel writes.
     */
    protected UserEntity(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        userid = in.readString();
        username = in.readString();
        portrait = in.readString();
        status = in.readString();
        chatbackground = in.readString();
    }

    public static final Parcelable.Creator<UserEntity> CREATOR = new Parcelable.Creator<UserEntity>() {
        @Override
        public UserEntity createFromParcel(Parcel source) {
            return new UserEntity(source);
        }

        @Override
        public UserEntity[] newArray(int size) {
            return new UserEntity[size];
        }
    };
}
