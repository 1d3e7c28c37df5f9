/*
 * Models a ticket with its title, content, picture, numeric fields, author and replies, parsed
 * from JSON or carried in a Parcel. Its request methods send form parameters through
 * YSAsyncResourceTaker. PUT calls create the various apply and report tickets, while calls on an
 * existing ticket build their URL from id. A detail response can be cached on disk per ticket id
 * and read back later. Equality compares both id and reply.
 */
package zone.yes.modle.entity.ysticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zone.yes.control.YSApplication;
import zone.yes.control.taker.YSAsyncResourceTaker;
import zone.yes.mclibs.constant.FileUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.modle.entity.ysreply.YSReplyEntity;
import zone.yes.modle.entity.ysuser.YSUserEntity;

/**
 *  工单
 */
public class YSTicketEntity extends YSObjectEntity {

    public static final String RESPONSE_TICKET = "ticket";
    public static final String RESPONSE_REPLYS = "replys";
    public static final String CAT = "cat";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String PIC = "pic";
    public static final String STAT = "stat";
    public static final String REPLY = "reply";
    public static final String REPLIES = "replies";

	/**
	 * Name of the cache folder. Each ticket's detail goes into its own subfolder named after id,
	 * as getLocalTicketDetail and saveLocalTicketDetail build it.
	 */
	public static final String cacheFile = "ticket";
	
	public int cat;
    public String title;
	public String content;
	public String pic;
    public int stat;
    public int reply;

	public YSUserEntity user;

	/**
	 * Stays null unless the JSON held a replies array; the Parcel constructor never fills it.
	 */
	public List<YSReplyEntity> replys;

	public YSTicketEntity(){

	}
	
	/**
	 * Base fields are filled first through super; a null object leaves all ticket fields at their
	 * defaults.
	 */
	public YSTicketEntity(JSONObject obj) throws JSONException{
        super(obj);
		if(obj != null){
            this.title = obj.optString(TITLE);
			this.content = obj.optString(CONTENT);
			this.pic = obj.optString(PIC);
            this.cat = obj.optInt(CAT);
            this.stat = obj.optInt(STAT);
            this .reply = obj.optInt(REPLY);

            // The array key is replies while the field is replys. An empty array gives an empty
            // list, and a missing one leaves the list null.
            JSONArray replysJsons = obj.optJSONArray(REPLIES);
            if(replysJsons != null) {
                this.replys = new ArrayList<>();
                int count = replysJsons.length();
                for (int i = 0; i < count; i++) {
                    YSReplyEntity reply = new YSReplyEntity(replysJsons.optJSONObject(i));
                    this.replys.add(reply);
                }
            }
			this.user = new YSUserEntity(obj.optJSONObject("user"));
        }
	}

    /**
     * Reads the base fields, then title, content, pic, cat, stat and reply, in writeToParcel's
     * order; user and replys are not read from the parcel.
     */
    public YSTicketEntity(Parcel source){
        super(source);
        this.title = source.readString();
        this.content = source.readString();
        this.pic = source.readString();
        this.cat = source.readInt();
        this.stat = source.readInt();
        this.reply = source.readInt();
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(this.title);
        out.writeString(this.content);
        out.writeString(this.pic);
        out.writeInt(this.cat);
        out.writeInt(this.stat);
        out.writeInt(this.reply);
    }

    public static final Parcelable.Creator<YSTicketEntity> CREATOR = new Parcelable.Creator<YSTicketEntity>() {
        public YSTicketEntity createFromParcel(Parcel source) {
            return new YSTicketEntity(source);
        }

        public YSTicketEntity[] newArray(int size) {
            return new YSTicketEntity[size];
        }
    };

    /**
     * Sends the group name under the title key and the intro under the reason key.
     */
    public void loadGroupClassApply(String gn, String intro, AsyncHttpResponseHandler responseHandler){
        RequestParams requestParams = new RequestParams();
        requestParams.add("title", gn);
        requestParams.add("reason", intro);
        YSAsyncResourceTaker.put("/ticket/group-class-apply", requestParams, responseHandler);
    }

    public void loadTopicApply(String tn, AsyncHttpResponseHandler responseHandler){
        RequestParams requestParams = new RequestParams();
        requestParams.add("name", tn);
        YSAsyncResourceTaker.put("/ticket/topic-apply", requestParams, responseHandler);
    }

    public void loadGroupApply(String gn, String cover, String intro, String[] cids, AsyncHttpResponseHandler responseHandler){
        RequestParams requestParams = new RequestParams();
        requestParams.put("name", gn);
        requestParams.put("pic", cover);
        requestParams.put("intro", intro);
        requestParams.put("cids", cids);
        YSAsyncResourceTaker.put("/ticket/group-apply", requestParams, responseHandler);
    }

    public void loadItemReport(int iid, String thumnail, String itemIntro, String reason, AsyncHttpResponseHandler responseHandler){
        RequestParams requestParams = new RequestParams();
        requestParams.put("iid", iid);
        // the server expects the image path without the picture host prefix
        requestParams.put("thumb", thumnail.substring("http://images-cdn.img.example/".length()));
        requestParams.put("title", itemIntro);
        requestParams.put("reason", reason);
        YSAsyncResourceTaker.put("/ticket/item-report", requestParams, responseHandler);
    }

    public void loadTopicReport(int tid, String topicName, String reason, AsyncHttpResponseHandler responseHandler){
        RequestParams requestParams = new RequestParams();
        requestParams.put("tid", tid);
        requestParams.put("name", topicName);
        requestParams.put("reason", reason);
        YSAsyncResourceTaker.put("/ticket/topic-report", requestParams, responseHandler);
    }

    public void loadUserReport(int uid, String nickname, String reason, AsyncHttpResponseHandler responseHandler){
        RequestParams requestParams = new RequestParams();
        requestParams.put("uid", uid);
        requestParams.put("nickname", nickname);
        requestParams.put("reason", reason);
        YSAsyncResourceTaker.put("/ticket/user-report", requestParams, responseHandler);
    }

    public void loadTopicOpApply(int tid, String topicName, AsyncHttpResponseHandler responseHandler){
        RequestParams requestParams = new RequestParams();
        requestParams.put("tid", tid);
        requestParams.put("name", topicName);
        YSAsyncResourceTaker.put("/ticket/topic-op-apply", requestParams, responseHandler);
    }

    /**
     * With id 42 this posts to /ticket/42/reply, the same path that loadTicketReplys reads with
     * GET.
     */
    public void loadTicketReply(String content, AsyncHttpResponseHandler responseHandler){
        RequestParams requestParams = new RequestParams();
        requestParams.put("content", content);
        String url = "/ticket/" + this.id + "/reply";
        YSAsyncResourceTaker.post(url, requestParams, responseHandler);
    }

    /**
     * Passes no parameters, so the request is just GET /ticket/<id>.
     */
    public void loadTicketDetail(AsyncHttpResponseHandler responseHandler){
        String url = "/ticket/" + this.id;
        YSAsyncResourceTaker.get(url, null, responseHandler);
    }

    /**
     * before is sent as a query parameter on the same reply path that loadTicketReply posts to.
     */
    public void loadTicketReplys(String before, AsyncHttpResponseHandler responseHandler){
        RequestParams requestParams = new RequestParams();
        requestParams.put("before", before);
        String url = "/ticket/" + this.id + "/reply";
        YSAsyncResourceTaker.get(url, requestParams, responseHandler);
    }

    public void loadReportComment(int cid, int iid, String content, AsyncHttpResponseHandler responseHandler){
        RequestParams requestParams = new RequestParams();
        requestParams.put("cid", cid);
        requestParams.put("iid", iid);
        requestParams.put("content", content);
        YSAsyncResourceTaker.put("/ticket/comment-report", requestParams, responseHandler);
    }

    /**
     * Uses the given response when it is non-null, otherwise reads detail.yes from this ticket's
     * cache folder, for example ticket/42 where the separator is a slash. The ticket is then
     * parsed from the ticket key of that object. If the cache read also yields null, or parsing
     * throws a JSONException (which is logged), the method returns null.
     */
    public YSTicketEntity getLocalTicketDetail(JSONObject jsonObject){
        try {

            if(jsonObject == null) {
                jsonObject = FileUtil.getAppDataFromCacheFile(YSApplication.getAppContext(), "detail.yes", cacheFile + File.separator + this.id);
            }
            if (jsonObject != null) {
                return new YSTicketEntity(jsonObject.optJSONObject(RESPONSE_TICKET));
            }
        } catch (JSONException e) {
            YSLog.e("getLocalTicketDetail", e.toString());
        }
        return null;
    }

    public void saveLocalTicketDetail(JSONObject jsonObject){
        // Stores the whole response as text where getLocalTicketDetail reads it, so the saved
        // object must hold the ticket under the ticket key. A null jsonObject throws
        // NullPointerException.
        FileUtil.saveAppDataToCacheFile(YSApplication.getAppContext(), "detail.yes", cacheFile + File.separator + this.id, jsonObject.toString());
    }

    @Override
    public boolean equals(Object objectEntity) {
        if (objectEntity instanceof YSTicketEntity) {
            return this.id == ((YSTicketEntity) objectEntity).id
            && this.reply == ((YSTicketEntity) objectEntity).reply;
        }
        return false;
    }
}
