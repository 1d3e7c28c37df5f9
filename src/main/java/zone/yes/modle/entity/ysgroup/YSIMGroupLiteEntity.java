/*
 * Models an IM group summary parsed from server JSON, carries it as a Parcelable, and sends
 * /imgroup requests through YSAsyncResourceTaker. The JSON constructor adds the image host prefix
 * to the avatar, and toJSONObject removes it again, so the fields can be written back in the
 * server's {"group": {...}} shape. Creation and the suggestion lookup use fixed paths; every other
 * request puts this group's id in the path, so id must be set before calling them. The request
 * methods send only their arguments, or nothing at all, and leave local fields unchanged.
 */
package zone.yes.modle.entity.ysgroup;

import android.os.Parcel;
import android.os.Parcelable;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zone.yes.control.taker.YSAsyncResourceTaker;
import zone.yes.mclibs.constant.JsonUtil;
import zone.yes.modle.entity.ysobject.YSObjectEntity;

public class YSIMGroupLiteEntity extends YSObjectEntity {

	/**************************Class Property*******************************/
    /**
     * RESPONSE_GROUP:
     */
    public final static String RESPONSE_GROUP = "group";
    public final static String RESPONSE_GROUPS = "groups";
	/**
     * NAME: group name
     */
	public final static String NAME = "name";
	
	/**
     * AVATAR: group avatar
     */
	public final static String AVATAR = "avatar";
	
	/**
     * INTRO: group intro
     */
	public final static String INTRO = "intro";
	
	public final static String UID = "uid";
	
	public final static String OID = "oid";
	
	public final static String MEMBER = "member";
	
	/**
	 * JSON key read into isJoing; note that the key string and the field name differ.
	 */
	public final static String ISJOING = "joining";
	

    /**************************Class Field*******************************/

    public String name;
    public String avatar;
    public String intro;
    public int uid;
    public int oid;
    public int member;           //  group member count
    public boolean isJoing;      //  current user is joing this group


    /**************************Class Method*******************************/
	
	/**
	 * Constructor: 
	 */
	public YSIMGroupLiteEntity() {
	}
	
	/**
	 * Constructor: 
	 */
	public YSIMGroupLiteEntity(JSONObject obj) throws JSONException {
		super(obj);

        if (obj != null) {
            this.name = obj.optString(NAME);
            // A missing avatar becomes the bare prefix, because optString yields an empty string.
            this.avatar = "http://images.example/" +obj.optString(AVATAR);
            this.intro = obj.optString(INTRO);
            this.uid = obj.optInt(UID);
            this.oid = obj.optInt(OID);
            this.member = obj.optInt(MEMBER);
            // The raw value is passed in unchecked, so JsonUtil decides how non-boolean forms are
            // read.
            this.isJoing = JsonUtil.optBoolean(obj.opt(ISJOING));
        }
	}

    /**
     * Constructor: 
     */
    public YSIMGroupLiteEntity(Parcel source) {
        // The superclass reads its fields first; the reads below must mirror the write order in
        // writeToParcel.
        super(source);

        this.name = source.readString();
        this.avatar = source.readString();
        this.intro = source.readString();
        this.uid = source.readInt();
        this.oid = source.readInt();
        this.member = source.readInt();
        // The boolean travels as one byte, and any non-zero value reads back as true.
        this.isJoing = source.readByte() != 0;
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

        outParcel.writeString(this.name);
        outParcel.writeString(this.avatar);
        outParcel.writeString(this.intro);
        outParcel.writeInt(this.uid);
        outParcel.writeInt(this.oid);
        outParcel.writeInt(this.member);
        // Written as 1 or 0 to match the byte read in the Parcel constructor.
        outParcel.writeByte((byte) (isJoing ? 1 : 0));
    }

    /**
     * CREATOR: an object to generate instances of this class from a Parcel
     */
    public static final Parcelable.Creator<YSIMGroupLiteEntity> CREATOR = new Creator<YSIMGroupLiteEntity>() {

		public YSIMGroupLiteEntity createFromParcel(Parcel source) {
			return new YSIMGroupLiteEntity(source);
		}

		public YSIMGroupLiteEntity[] newArray(int size) {
			return new YSIMGroupLiteEntity[size];
		}
	};

    @Override
    public JSONObject toJSONObject() throws JSONException {
        // Rebuilds the response shape, with the fields nested under the "group" key inside a root
        // object.
        JSONObject root = new JSONObject();
        JSONObject group = new JSONObject();
        group.put("_id", this.id);
        group.put(NAME, name);
        // Drops exactly the prefix length, so avatar must begin with the prefix the JSON
        // constructor added; for example, the prefix followed by "g.png" gives "g.png".
        group.put(AVATAR, avatar.substring("http://images.example/".length(), avatar.length()));
        group.put(INTRO, intro);
        group.put(UID, uid);
        group.put(OID, oid);
        group.put(MEMBER, member);

        root.put(RESPONSE_GROUP, group);

        return root;
    }

	/**************************Object Method*******************************/

    /**
     * loadCreateImGroup:
     * @param uids
     * @param responseHandler
     */
    public void loadCreateImGroup(List<Integer> uids, AsyncHttpResponseHandler responseHandler) {
        RequestParams param = new RequestParams();
        // The Object cast sends the whole Integer array as one parameter value; uids must not be
        // null.
        param.put("uids", (Object) uids.toArray(new Integer[uids.size()]));
        // Creation is a PUT on the collection path and uses no group id.
        YSAsyncResourceTaker.put("/imgroup", param, responseHandler);
    }

    /**
     * loadSummaryImGroup:
     * @param responseHandler
     */
    public void loadSummaryImGroup(AsyncHttpResponseHandler responseHandler) {
        YSAsyncResourceTaker.get("/imgroup/" + id + "/summary", null, responseHandler);
    }

    /**
     * loadRefreshImGroupName:
     * @param name
     * @param responseHandler
     */
    public void loadRefreshImGroupName(String name, AsyncHttpResponseHandler responseHandler) {
        RequestParams param = new RequestParams();
        param.put(NAME, name);
        // Sends the new name only; the name field stays as it is until the group is parsed again.
        YSAsyncResourceTaker.post("/imgroup/" + id + "/name", param, responseHandler);
    }

    /**
     * loadRefreshImGroupAvatar:
     * @param avatar
     * @param responseHandler
     */
    public void loadRefreshImGroupAvatar(String avatar, AsyncHttpResponseHandler responseHandler) {
        RequestParams param = new RequestParams();
        // The avatar argument is sent exactly as given, without adding or removing the host
        // prefix.
        param.put(AVATAR, avatar);
        YSAsyncResourceTaker.post("/imgroup/" + id + "/avatar", param, responseHandler);
    }

    /**
     * loadRefreshImGroupIntro:
     * @param intro
     * @param responseHandler
     */
    public void loadRefreshImGroupIntro(String intro, AsyncHttpResponseHandler responseHandler) {
        RequestParams param = new RequestParams();
        param.put(INTRO, intro);
        // Sends the new intro only; the local intro field is not updated.
        YSAsyncResourceTaker.post("/imgroup/" + id + "/intro", param, responseHandler);
    }

    /**
     * loadImGroupMember:
     * @param responseHandler
     */
    public void loadImGroupMember(AsyncHttpResponseHandler responseHandler) {
        YSAsyncResourceTaker.get("/imgroup/" + id + "/member", null, responseHandler);
    }

    /**
     * loadImGroupInviteLaunch:
     * @param uids
     * @param responseHandler
     */
    public void loadImGroupInviteLaunch(List<Integer> uids, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("uids", (Object) uids.toArray(new Integer[uids.size()]));
        // The invited user ids go out as one array value, as in loadCreateImGroup.
        YSAsyncResourceTaker.post("/imgroup/" + id + "/invite-request", params, responseHandler);
    }

    /**
     * loadLookupGroup:
     * @param search
     * @param responseHandler
     */
    public void loadLookupGroup(String search, AsyncHttpResponseHandler responseHandler) {
        RequestParams param = new RequestParams();
        // The search text is sent under "token"; no group id is involved.
        param.put("token", search);
        YSAsyncResourceTaker.get("/imgroup/suggestion", param, responseHandler);
    }

    /**
     * loadKickMember:
     * @param uid
     * @param responseHandler
     */
    public void loadKickMember(int uid, AsyncHttpResponseHandler responseHandler) {
        RequestParams param = new RequestParams();
        // Sends the uid argument, not this object's uid field.
        param.put(UID, uid);
        YSAsyncResourceTaker.post("/imgroup/" + id + "/kick", param, responseHandler);
    }

    /**
     * loadQuitGroup:
     * @param responseHandler
     */
    public void loadQuitGroup(AsyncHttpResponseHandler responseHandler) {
        // Sends a POST with no parameters; the path alone identifies the group.
        YSAsyncResourceTaker.post("/imgroup/" + id + "/quit", null, responseHandler);
    }

    /**
     * loadPreviewGroup:
     * @param responseHandler
     */
    public void loadPreviewGroup(AsyncHttpResponseHandler responseHandler) {
        YSAsyncResourceTaker.get("/imgroup/" + id + "/preview", null, responseHandler);
    }

    /**
     * loadJoinRequestGroup:
     * @param responseHandler
     */
    public void loadJoinRequestGroup(AsyncHttpResponseHandler responseHandler) {
        YSAsyncResourceTaker.post("/imgroup/" + id + "/join-request", null, responseHandler);
    }

    /**
     * loadJoinAccept:
     * @param nid
     * @param responseHandler
     */
    public void loadJoinAccept(int nid, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("nid", nid);
        // Accept and reject send the same nid parameter and differ only in the path suffix.
        YSAsyncResourceTaker.post("/imgroup/" + id + "/join-request/accept", params, responseHandler);
    }

    /**
     * loadJoinReject:
     * @param nid
     * @param responseHandler
     */
    public void loadJoinReject(int nid, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("nid", nid);
        YSAsyncResourceTaker.post("/imgroup/" + id + "/join-request/reject", params, responseHandler);
    }

    /**
     * loadInviteAccept:
     * @param nid
     * @param responseHandler
     */
    public void loadInviteAccept(int nid, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("nid", nid);
        // Mirrors the join-request pair, but targets the invite-request path.
        YSAsyncResourceTaker.post("/imgroup/" + id + "/invite-request/accept", params, responseHandler);
    }

    /**
     * loadInviteReject:
     * @param nid
     * @param responseHandler
     */
    public void loadInviteReject(int nid, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("nid", nid);
        YSAsyncResourceTaker.post("/imgroup/" + id + "/invite-request/reject", params, responseHandler);
    }

}
