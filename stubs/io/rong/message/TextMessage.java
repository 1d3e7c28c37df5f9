// Stand-in for the IM SDK (no registry serves it): the plain text message, written from the app's call sites.
package io.rong.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK registers its text message as RC:TxtMsg, so this tag does not match it.
 */
@MessageTag(value = "RC:Text", flag = 3)
public class TextMessage extends MessageContent {
    private String mContent;
    private String mExtra;

    public static TextMessage obtain(String text) {
        TextMessage message = new TextMessage();
        message.mContent = text;
        return message;
    }

    public TextMessage() {
    }

    public TextMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            mContent = json.optString("content", null);
            mExtra = json.optString("extra", null);
        } catch (JSONException e) {
            RLog.e(this, "TextMessage", e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        // Only content and extra are written, whereas the SDK's text message also carries the
        // sender's info under user.
        JSONObject json = new JSONObject();
        try {
            json.putOpt("content", mContent);
            json.putOpt("extra", mExtra);
        } catch (JSONException e) {
            RLog.e(this, "encode", e.getMessage());
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getExtra() {
        return mExtra;
    }

    public void setExtra(String extra) {
        mExtra = extra;
    }

    public static final Parcelable.Creator<TextMessage> CREATOR = new Parcelable.Creator<TextMessage>() {
        @Override
        public TextMessage createFromParcel(Parcel source) {
            return new TextMessage(source.createByteArray());
        }

        @Override
        public TextMessage[] newArray(int size) {
            return new TextMessage[size];
        }
    };
}
