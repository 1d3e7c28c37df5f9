/*
 * Converts a text message between the UTF-8 JSON bytes the IM library sends and stores, and the
 * content and extra fields plus the sender's UserInfo. The byte[] constructor reads what encode
 * writes, and the Parcel path reuses both, so a parcel round trip goes through the same JSON. A
 * failed decode leaves the fields null instead of throwing, and a failed encode returns null.
 */
package io.rong.imkit.message;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's text message: every text sent is turned into one (RongCloudEvent.onSend). Its text
 * may hold the app's emoji keys such as "[微笑]". It is stored and counts as unread.
 */
@MessageTag(value = "YS:TextMessage", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class YSTextMessage extends MessageContent {

    private String content;
    private String extra;

    /**
     * content and extra stay null until the setters fill them.
     */
    public YSTextMessage() {
    }

    /**
     * Reads {"content", "extra", "user": {"id", "name", "portrait"}}; absent keys stay null.
     */
    public YSTextMessage(byte[] data) {
        try {
            // Of the reads below, only this parse can throw JSONException; on malformed bytes the
            // message keeps content, extra and the user all null.
            JSONObject jsonObj = new JSONObject(new String(data, "UTF-8"));
            content = jsonObj.optString("content", null);
            extra = jsonObj.optString("extra", null);
            JSONObject user = jsonObj.optJSONObject("user");
            if (user != null) {
                // The portrait is read on its own so that a missing key gives a null Uri instead
                // of parsing null.
                String portrait = user.optString("portrait", null);
                setUserInfo(new UserInfo(user.optString("id", null), user.optString("name", null),
                        portrait == null ? null : Uri.parse(portrait)));
            }
        } catch (JSONException e) {
            RLog.e(this, "JSONException", e.getMessage());
        } catch (UnsupportedEncodingException e) {
            RLog.e(this, "UnsupportedEncodingException", e.getMessage());
        }
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // putOpt skips a null content, so the key is then absent and decodes back to null.
            jsonObj.putOpt("content", content);
            // A null or empty extra is left out, so an extra of "" comes back from the decoder as
            // null, not "".
            if (!TextUtils.isEmpty(extra)) {
                jsonObj.put("extra", extra);
            }
            UserInfo userInfo = getUserInfo();
            if (userInfo != null) {
                JSONObject user = new JSONObject();
                user.putOpt("id", userInfo.getUserId());
                user.putOpt("name", userInfo.getName());
                if (userInfo.getPortraitUri() != null) {
                    // The portrait is written only when present, which matches the decoder's null
                    // check.
                    user.put("portrait", userInfo.getPortraitUri().toString());
                }
                jsonObj.put("user", user);
            }
            return jsonObj.toString().getBytes("UTF-8");
        } catch (JSONException e) {
            RLog.e(this, "JSONException", e.getMessage());
        } catch (UnsupportedEncodingException e) {
            RLog.e(this, "UnsupportedEncodingException", e.getMessage());
        }
        // Reached only after one of the exceptions above has been logged.
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // The parcel carries the encoded form, so both ways agree.
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByteArray(encode());
    }

    public static final Parcelable.Creator<YSTextMessage> CREATOR = new Parcelable.Creator<YSTextMessage>() {

        @Override
        public YSTextMessage createFromParcel(Parcel source) {
            return new YSTextMessage(source.createByteArray());
        }

        @Override
        public YSTextMessage[] newArray(int size) {
            return new YSTextMessage[size];
        }
    };
}
