// Stand-in for the IM SDK (no registry serves it): a picture message holding local uris (no upload), written from the app's call sites.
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

@MessageTag(value = "RC:Image", flag = 3)
public class ImageMessage extends MessageContent {
    private Uri mThumUri;
    private Uri mLocalUri;

    public static ImageMessage obtain(Uri thumUri, Uri localUri) {
        ImageMessage message = new ImageMessage();
        message.mThumUri = thumUri;
        message.mLocalUri = localUri;
        return message;
    }

    public ImageMessage() {
    }

    public ImageMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            mThumUri = json.has("thumUri") ? Uri.parse(json.getString("thumUri")) : null;
            mLocalUri = json.has("localUri") ? Uri.parse(json.getString("localUri")) : null;
        } catch (JSONException e) {
            RLog.e(this, "ImageMessage", e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            if (mThumUri != null)
                json.put("thumUri", mThumUri.toString());
            if (mLocalUri != null)
                json.put("localUri", mLocalUri.toString());
        } catch (JSONException e) {
            RLog.e(this, "encode", e.getMessage());
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public Uri getThumUri() {
        return mThumUri;
    }

    public Uri getLocalUri() {
        return mLocalUri;
    }

    /** Nothing is uploaded here, so a picture has no remote copy. */
    public Uri getRemoteUri() {
        // This stub always returns null, while the SDK's ImageMessage returns the uri of the
        // remote copy once the picture has been uploaded.
        return null;
    }

    public static final Parcelable.Creator<ImageMessage> CREATOR = new Parcelable.Creator<ImageMessage>() {
        @Override
        public ImageMessage createFromParcel(Parcel source) {
            return new ImageMessage(source.createByteArray());
        }

        @Override
        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };
}
