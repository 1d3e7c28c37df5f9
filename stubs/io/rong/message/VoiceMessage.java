// Stand-in for the IM SDK (no registry serves it): a voice message holding the recorded file's uri, written from the app's call sites.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK registers its voice message as RC:VcMsg, not RC:Voice.
 */
@MessageTag(value = "RC:Voice", flag = 3)
public class VoiceMessage extends MessageContent {
    private Uri mUri;
    private int mDuration;

    /** duration is in whole seconds. */
    public static VoiceMessage obtain(Uri uri, int duration) {
        VoiceMessage message = new VoiceMessage();
        message.mUri = uri;
        message.mDuration = duration;
        return message;
    }

    public VoiceMessage() {
    }

    public VoiceMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            mUri = json.has("uri") ? Uri.parse(json.getString("uri")) : null;
            mDuration = json.optInt("duration");
        } catch (JSONException e) {
            RLog.e(this, "VoiceMessage", e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        // Here the uri itself is sent, whereas the SDK's voice message carries the recorded audio
        // inside the message as Base64 content.
        JSONObject json = new JSONObject();
        try {
            if (mUri != null)
                json.put("uri", mUri.toString());
            json.put("duration", mDuration);
        } catch (JSONException e) {
            RLog.e(this, "encode", e.getMessage());
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public Uri getUri() {
        return mUri;
    }

    public int getDuration() {
        return mDuration;
    }

    public static final Parcelable.Creator<VoiceMessage> CREATOR = new Parcelable.Creator<VoiceMessage>() {
        @Override
        public VoiceMessage createFromParcel(Parcel source) {
            return new VoiceMessage(source.createByteArray());
        }

        @Override
        public VoiceMessage[] newArray(int size) {
            return new VoiceMessage[size];
        }
    };
}
