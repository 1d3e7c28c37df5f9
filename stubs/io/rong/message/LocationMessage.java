// Stand-in for the IM SDK (no registry serves it): a location message, written from the app's call sites.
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
 * The SDK registers its location message as RC:LBSMsg rather than RC:Location, so this tag does
 * not match the SDK's messages.
 */
@MessageTag(value = "RC:Location", flag = 3)
public class LocationMessage extends MessageContent {
    private double mLat;
    private double mLng;
    private String mPoi;
    private Uri mImgUri;

    public static LocationMessage obtain(double lat, double lng, String poi, Uri imgUri) {
        LocationMessage message = new LocationMessage();
        message.mLat = lat;
        message.mLng = lng;
        message.mPoi = poi;
        message.mImgUri = imgUri;
        return message;
    }

    public LocationMessage() {
    }

    public LocationMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            mLat = json.optDouble("lat");
            mLng = json.optDouble("lng");
            mPoi = json.optString("poi", null);
            mImgUri = json.has("imgUri") ? Uri.parse(json.getString("imgUri")) : null;
        } catch (JSONException e) {
            RLog.e(this, "LocationMessage", e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("lat", mLat);
            json.put("lng", mLng);
            json.putOpt("poi", mPoi);
            if (mImgUri != null)
                json.put("imgUri", mImgUri.toString());
        } catch (JSONException e) {
            RLog.e(this, "encode", e.getMessage());
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public double getLat() {
        return mLat;
    }

    public double getLng() {
        return mLng;
    }

    public String getPoi() {
        return mPoi;
    }

    public Uri getImgUri() {
        return mImgUri;
    }

    public static final Parcelable.Creator<LocationMessage> CREATOR = new Parcelable.Creator<LocationMessage>() {
        @Override
        public LocationMessage createFromParcel(Parcel source) {
            return new LocationMessage(source.createByteArray());
        }

        @Override
        public LocationMessage[] newArray(int size) {
            return new LocationMessage[size];
        }
    };
}
