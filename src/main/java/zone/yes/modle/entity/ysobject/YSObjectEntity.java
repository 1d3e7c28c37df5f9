/*
 * Holds the identity shared by server records: an integer id plus four date strings, read from a
 * JSON object. The Parcel form carries only id, cdate and mdate. Subclasses extend it by calling
 * the super constructor and super.writeToParcel first, then appending their own fields. Equality
 * is decided by id alone.
 */
package zone.yes.modle.entity.ysobject;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class YSObjectEntity implements Parcelable {

    public static final String _ID = "_id";
    public static final String CDATE = "cdate";
    public static final String MDATE = "mdate";
    public static final String TCDATE = "tcdate";
    public static final String INDEXDATE = "indexDate";

    public int id;
    public String cdate;
    public String mdate;
    public String tcdate;
    public String indexDate;

    public YSObjectEntity(){}

    /**
     * A null object leaves every field at its default; otherwise the opt getters turn missing keys
     * into id 0 and empty date strings.
     */
    public YSObjectEntity(JSONObject obj) throws JSONException {
        if(obj != null){
            this.id = obj.optInt(_ID);
            this.cdate = obj.optString(CDATE);
            this.mdate = obj.optString(MDATE);
            this.tcdate = obj.optString(TCDATE);
            this.indexDate = obj.optString(INDEXDATE);
        }
    }

    public JSONObject toJSONObject() throws JSONException {
        return null;
    }

    /**
     * Reads in exactly the order writeToParcel writes, id then cdate then mdate, and subclass
     * Parcel constructors depend on this prefix.
     */
    public YSObjectEntity(Parcel source) {
        this.id = source.readInt();
        this.cdate = source.readString();
        this.mdate = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(cdate);
        out.writeString(mdate);
    }

    public static final Parcelable.Creator<YSObjectEntity> CREATOR = new Parcelable.Creator<YSObjectEntity>() {
        public YSObjectEntity createFromParcel(Parcel source) {
            return new YSObjectEntity(source);
        }

        public YSObjectEntity[] newArray(int size) {
            return new YSObjectEntity[size];
        }
    };

    @Override
    public boolean equals(Object objectEntity) {
        if (objectEntity != null) {
            return this.id == ((YSObjectEntity) objectEntity).id;
        }
        return false;
    }
}
