package zone.yes.modle.entity.yscomment;

import android.os.Parcel;
import android.os.Parcelable;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import zone.yes.control.taker.YSAsyncResourceTaker;
import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.modle.entity.ysuser.YSUserEntity;

/**
 * Comment as exchanged with the server. The author is held as a nested user entity.
 */
@SuppressWarnings({"unused"})
public class YSCommentEntity extends YSObjectEntity {

	/**************************Class Property*******************************/

    /**
     * Request Properties
     **/
    public final static String FROM = "from";
    public final static String TO = "to";
    public final static String IID = "iid";
    public final static String CID = "cid";
    public final static String CONTENT = "content";
    public static final String USER = "user";

    /**************************Class Field*******************************/
    public int from;
    public int to;
    public int iid;
    public int cid;
    public String content;
    public YSUserEntity user;

    /**************************Class Method*******************************/
	
	/**
	 * Constructor: 
	 */
	public YSCommentEntity() {
	}
	
	/**
	 * Constructor: 
	 */
	public YSCommentEntity(JSONObject obj) throws JSONException {
		super(obj);
        if (obj != null) {

            // Missing numeric keys read as 0.
            this.from = obj.optInt(FROM);
            this.to = obj.optInt(TO);
            this.iid = obj.optInt(IID);
            this.cid = obj.optInt(CID);
            this.content = obj.optString(CONTENT);

            // user is always constructed, with a null argument when the response has no user
            // object.
            user = new YSUserEntity(obj.optJSONObject(USER));
        }
	}

    /**
     * Constructor: 
     */
    public YSCommentEntity(Parcel source) {
        super(source);

        // Fields must be read in exactly the order writeToParcel writes them.
        this.from = source.readInt();
        this.to = source.readInt();
        this.iid = source.readInt();
        this.cid = source.readInt();
        this.content = source.readString();
        // The user is read with its own class loader, matching the writeParcelable call that
        // writes it.
        this.user = source.readParcelable(YSUserEntity.class.getClassLoader());
    }

    /**
     * describeContents: describe the kinds of special objects contained in this Parcelable's marshaled representation
     * @return a bitmask indicating the set of special object types marshalled by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeToParcel: flatten this object in to a Parcel
     * @param outParcel
     * @param flags
     */
    @Override
    public void writeToParcel(Parcel outParcel, int flags) {
        super.writeToParcel(outParcel, flags);

        outParcel.writeInt(this.from);
        outParcel.writeInt(this.to);
        outParcel.writeInt(this.iid);
        outParcel.writeInt(this.cid);
        outParcel.writeString(this.content);
        outParcel.writeParcelable(user, flags);
    }

    /**
     * CREATOR: an object to generate instances of this class from a Parcel
     */
    public static final Parcelable.Creator<YSCommentEntity> CREATOR = new Creator<YSCommentEntity>() {

		public YSCommentEntity createFromParcel(Parcel source) {
			return new YSCommentEntity(source);  
		}  

		public YSCommentEntity[] newArray(int size) {   
			return new YSCommentEntity[size];  
		}
	};
	

	/**************************Object Method*******************************/

	/**
	 * loadDeleteComment: delete comment
	 * @param responseHandler
	 */
	public void loadDeleteComment(AsyncHttpResponseHandler responseHandler) {
		// Deletes by the inherited id.
		YSAsyncResourceTaker.delete("/comment/" + id, null, responseHandler);
	}


}
