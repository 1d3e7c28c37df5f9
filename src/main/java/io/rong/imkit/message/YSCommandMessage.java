/*
 * Defines a custom chat message, registered under the tag YS:CommandMessage with the NONE flag,
 * that carries a command type and a JSON string of data. encode writes both as a UTF-8 JSON object
 * with keys type and data, and the byte constructor reads the same keys back. The Parcel
 * constructor and writeToParcel move them as an int followed by a string. Wire numbers map to the
 * enum through switchCommandEnum, and getCommandData pulls the group id out of the data for group
 * removal commands.
 */
package io.rong.imkit.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import zone.yes.mclibs.utils.YSLog;

@MessageTag(value = "YS:CommandMessage", flag = MessageTag.NONE)
public class YSCommandMessage extends MessageContent {


    //命令类型,做扩展用的
    private COMMAND_ENUM type;

    //命令数据，用json格式
    private String data;

    public COMMAND_ENUM getType() {
        return type;
    }

    public void setType(COMMAND_ENUM type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Bad JSON or a missing key leaves the affected field null; errors are logged, not thrown. A
     * type number other than 1 also gives a null type.
     */
    public YSCommandMessage(byte[] data) {
        try {
            String jsonStr = new String(data, "UTF-8");
            JSONObject jsonObj = new JSONObject(jsonStr);

            if (jsonObj.has("type"))
                this.type = switchCommandEnum(jsonObj.optInt("type"));

            if (jsonObj.has(("data")))
                this.data = jsonObj.optString("data");

        } catch (JSONException e) {
            RLog.e(this, "JSONException", e.getMessage());
        } catch (UnsupportedEncodingException e) {
            RLog.e(this, "UnsupportedEncodingException", e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            if (this.getType() != null)
                jsonObj.put("type", getType().commandOrdinal);
            if (this.getData() != null)
                jsonObj.put("data", this.getData());

            return jsonObj.toString().getBytes("UTF-8");
        } catch (JSONException e) {
            YSLog.e("YSCommandMessage encode JSONException", e.getMessage());
        } catch (UnsupportedEncodingException e1) {
            YSLog.e("YSCommandMessage encode UnsupportedEncodingException", e1.getMessage());
        }
        // Reached only after an exception was caught, so callers get null instead of bytes.
        return null;
    }

    public YSCommandMessage(Parcel in) {
        this.type = switchCommandEnum(in.readInt());

        this.data = in.readString();
    }

    public static final Parcelable.Creator<YSCommandMessage> CREATOR = new Parcelable.Creator<YSCommandMessage>() {

        @Override
        public YSCommandMessage createFromParcel(Parcel source) {
            return new YSCommandMessage(source);
        }

        @Override
        public YSCommandMessage[] newArray(int size) {
            return new YSCommandMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null type is written as -1, which switchCommandEnum maps back to null on read; the
        // Parcel constructor must read in this same order.
        dest.writeInt(this.type == null ? -1 : this.type.commandOrdinal);
        dest.writeString(this.data);
    }


    public String getCommandData() {
        if (this.type != null) {
            switch (this.type) {
                case REMOVE_IM_GROUP:
                    if (!TextUtils.isEmpty(this.data)) {
                        try {
                            // Example: data {"group":{"_id":"g1"}} returns g1; without a group
                            // object it returns null, and with invalid JSON the trace is printed
                            // and null returned.
                            JSONObject json = new JSONObject(this.data);
                            JSONObject group = json.optJSONObject("group");
                            return group == null ? null : group.optString("_id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
            }
        }
        return null;
    }


    private COMMAND_ENUM switchCommandEnum(int _int) {

        COMMAND_ENUM ret = null;

        switch (_int) {
            case 1:
                ret = COMMAND_ENUM.REMOVE_IM_GROUP;
                break;
        }
        return ret;
    }


    /**
     * 命令类型
     */
    public enum COMMAND_ENUM {
        REMOVE_IM_GROUP(1);//解散讨论组
        public int commandOrdinal = 0;

        COMMAND_ENUM(int ordinal) {
            this.commandOrdinal = ordinal;
        }
    }
}
