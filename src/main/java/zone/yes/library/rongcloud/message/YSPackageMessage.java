/*
 * Carries a package entity as a RongCloud message. It keeps the entity as a JSON string in content
 * and builds the entity from that string on demand through getObject. On the wire, encode nests
 * the parsed content under the "obj" key as UTF-8 JSON, and the byte-array constructor reads that
 * key back into content as a string. Parceling carries only content, so an entity set through
 * setObject or obtain is rebuilt lazily after unparceling.
 */
package zone.yes.library.rongcloud.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import zone.yes.modle.entity.yspackage.YSPackageEntity;

@MessageTag(flag = 3, value = "YS:PackageMessage")
public class YSPackageMessage extends MessageContent {
    private String content;

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    /**
     * Lazily built cache of content. setContent does not clear it, so getObject keeps returning
     * the cached entity until it is set back to null.
     */
    private YSPackageEntity object;

    public YSPackageEntity getObject() {
        try {
            // Parses only when nothing is cached and content is non-empty. On a parse failure the
            // cache stays null and null is returned, so the next call tries again.
            if (object == null && !TextUtils.isEmpty(content)) {
                object = new YSPackageEntity(content);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public void setObject(YSPackageEntity object) {
        this.object = object;
    }


    /**
     * 构造函数。
     *
     * @param data 二进制消息数据<br>
     *             Constructor.
     *             <p/>
     *             Binary Message data.
     */
    public YSPackageMessage(byte[] data) {

        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }

        try {
            // optString returns the nested "obj" value as its JSON text. When the key is absent,
            // content stays null and encode later writes an empty object "{}".
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("obj")) {
                this.setContent(jsonObj.optString("obj"));
            }

        } catch (JSONException e) {
            RLog.e(this, "JSONException", e.getMessage());
        }
    }

    /**
     * 构建消息内容。
     *
     * @param in 消息内容属性。<br>
     *           Message Parcel.
     */
    public YSPackageMessage(Parcel in) {
        // Mirrors writeToParcel, which writes only content.
        content = in.readString();
    }

    public YSPackageMessage() {
    }

    /**
     * Returns null when the entity cannot be turned into JSON, so callers must check. Setting the
     * object as well spares getObject a reparse.
     */
    public static YSPackageMessage obtain(YSPackageEntity packageEntity) {
        YSPackageMessage msg = null;
        try {
            msg = new YSPackageMessage();
            msg.setContent(packageEntity.toJSONObject().toString());
            msg.setObject(packageEntity);
        } catch (JSONException e) {
            e.printStackTrace();
            msg = null;
        }
        return msg;
    }


    /**
     * 将消息属性封装到 JSONObject 中，并转换为二进制数据。
     *
     * @return 消息属性的二进制数据。<br>
     * Message data in binary.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            if (!TextUtils.isEmpty(this.getContent())) {
                // content is parsed back into an object so "obj" holds nested JSON rather than a
                // quoted string. If content is not valid JSON, the error is logged and "obj" is
                // left out, giving "{}".
                jsonObj.put("obj", new JSONObject(this.getContent()));
            }
        } catch (JSONException e) {
            RLog.e(this, "JSONException", e.getMessage());
        }

        byte[] data = null;

        try {
            data = jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return data;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  该 Parcel 对象。
     * @param flags 写入标志。
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
    }

    public static final Parcelable.Creator<YSPackageMessage> CREATOR = new Parcelable.Creator<YSPackageMessage>() {
        @Override
        public YSPackageMessage createFromParcel(Parcel source) {
            return new YSPackageMessage(source);
        }

        @Override
        public YSPackageMessage[] newArray(int size) {
            return new YSPackageMessage[size];
        }
    };


}
