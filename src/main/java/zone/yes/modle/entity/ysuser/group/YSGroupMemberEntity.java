/*
 * Group member record: a user entity extended with an owner flag and a group id, built from a JSON
 * object or restored from an Android Parcel. writeToParcel and the Parcel constructor must keep
 * the same field order: base user fields first, then the flag as one byte, then the id.
 */
package zone.yes.modle.entity.ysuser.group;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import zone.yes.mclibs.constant.JsonUtil;
import zone.yes.modle.entity.ysuser.YSUserEntity;

public class YSGroupMemberEntity extends YSUserEntity
{

    public static final Parcelable.Creator<YSGroupMemberEntity> CREATOR = new Parcelable.Creator<YSGroupMemberEntity>()
    {
        @Override
        public YSGroupMemberEntity createFromParcel(Parcel source)
        {
            return new YSGroupMemberEntity(source);
        }

        @Override
        public YSGroupMemberEntity[] newArray(int size)
        {
            return new YSGroupMemberEntity[size];
        }
    };

    public static final String OWNER = "owner";

    public static final String GID = "gid";

    public boolean owner;

    public int gid;

    public YSGroupMemberEntity()
    {
    }

    public YSGroupMemberEntity(JSONObject jsonObject) throws JSONException
    {
        super(jsonObject);
        if(jsonObject != null)
        {
            owner = JsonUtil.optBoolean(jsonObject.opt(OWNER));
            // A missing or non-numeric gid gives 0. A null object skips both fields, leaving false
            // and 0.
            gid = jsonObject.optInt(GID);
        }
    }

    /**
     * Reads in the exact order writeToParcel writes, so any nonzero byte means owner.
     */
    public YSGroupMemberEntity(Parcel in)
    {
        super(in);
        this.owner = in.readByte() != 0;
        this.gid = in.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeByte(owner ? (byte) 1 : (byte) 0);
        dest.writeInt(this.gid);
    }
}
