/*
 * Wraps another entity in a typed envelope. The JSON constructor maps the numeric type to an enum
 * constant, builds the matching entity class from the nested object and sets two display labels
 * for it. The Parcel path writes the base fields, the type number and the nested entity, and the
 * Parcel constructor reads them back in that order. toJSONObject turns the envelope back into a
 * type number plus the nested entity's own JSON.
 */
package zone.yes.modle.entity.yspackage;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import zone.yes.modle.entity.ysalbum.YSAlbumEntity;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;
import zone.yes.modle.entity.ysuser.YSUserEntity;

public class YSPackageEntity extends YSObjectEntity {

    public static final String TYPE = "type";
    public static final String OBJECT = "obj";

    /**
     * Each constant carries the number used under the type key and a display name;
     * switchPackageType maps numbers back to constants.
     */
    public static enum PACKAGE_TYPE_ENUM {

        ITEM(1, "照片"),
        TOPIC(2, "主题"),
        USER(3, "用户"),
        ALBUM(4, "专辑"),
        LINK(5, "链接");

        public int typeOrdinal = 0;
        public String typeName = "";

        PACKAGE_TYPE_ENUM(int type, String name){
            this.typeOrdinal = type;
            this.typeName = name;
        }
    }

    public PACKAGE_TYPE_ENUM type;
    public YSObjectEntity object;
    public String objectPhrase;
    public String objectIntro;

    public YSPackageEntity(){}

    public YSPackageEntity(String str) throws JSONException {
        this(new JSONObject(str));
    }

    /**
     * ALBUM sets only object and leaves both labels null, while LINK sets nothing beyond the base
     * fields and type.
     */
    public YSPackageEntity(JSONObject obj) throws JSONException {
        super(obj);
        if(obj != null) {
            // A missing type key reads as 0, which switchPackageType turns into ITEM, so the item
            // branch runs.
            this.type = switchPackageType(obj.optInt(TYPE));
            if(this.type == PACKAGE_TYPE_ENUM.ITEM){
                this.object = new YSItemLiteEntity(obj.optJSONObject(OBJECT));
                this.objectPhrase = "[YES照片]";
                this.objectIntro = "查看照片>>";
            }
            else if(this.type == PACKAGE_TYPE_ENUM.TOPIC){
                this.object = new YSTopicLiteEntity(obj.optJSONObject(OBJECT));
                this.objectPhrase = "[主题]";
                this.objectIntro = "查看主题>>";
            }
            else if(this.type == PACKAGE_TYPE_ENUM.USER){
                this.object = new YSUserEntity(obj.optJSONObject(OBJECT));
                this.objectPhrase = "[名片]";
                this.objectIntro = "查看名片>>";
            }
            else if(this.type == PACKAGE_TYPE_ENUM.ALBUM){
                this.object = new YSAlbumEntity(obj.optJSONObject(OBJECT));
            }
            else if(this.type == PACKAGE_TYPE_ENUM.LINK){

            }
        }
    }

    public YSPackageEntity(Parcel source) {
        super(source);
        this.type = switchPackageType(source.readInt());
        // The YSObjectEntity class loader is handed to readParcelable so that the stored subclass
        // of object can be found and rebuilt.
        this.object = source.readParcelable(YSObjectEntity.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // type must be set before writing. The Parcel constructor always sets it, and the JSON
        // constructor sets it when given a non-null object, but the empty constructor leaves it
        // null.
        out.writeInt(this.type.typeOrdinal);
        out.writeParcelable(this.object, flags);
    }

    public static final Parcelable.Creator<YSPackageEntity> CREATOR = new Parcelable.Creator<YSPackageEntity>() {
        public YSPackageEntity createFromParcel(Parcel source) {
            return new YSPackageEntity(source);
        }

        public YSPackageEntity[] newArray(int size) {
            return new YSPackageEntity[size];
        }
    };

    /**
     * Numbers 1 to 5 map to their constants; any other number, such as 0 or 9, falls back to ITEM.
     */
    private PACKAGE_TYPE_ENUM switchPackageType(int type){
        switch (type){
            case 1:
                return PACKAGE_TYPE_ENUM.ITEM;
            case 2:
                return PACKAGE_TYPE_ENUM.TOPIC;
            case 3:
                return PACKAGE_TYPE_ENUM.USER;
            case 4:
                return PACKAGE_TYPE_ENUM.ALBUM;
            case 5:
                return PACKAGE_TYPE_ENUM.LINK;
            default:
                return PACKAGE_TYPE_ENUM.ITEM;
        }
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(OBJECT, this.object.toJSONObject());
        // A null type is written as 1, the ITEM number.
        json.put(TYPE, (this.type != null ? this.type.typeOrdinal : 1));
        return json;
    }
}
