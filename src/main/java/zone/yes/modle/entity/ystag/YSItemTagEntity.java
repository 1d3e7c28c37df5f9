/*
 * Represents a tag by its n, t and f values, read from JSON or a Parcel. It offers two GET
 * requests whose path is built from the URL-encoded n and which take a before parameter. toTopic
 * copies t and n into a topic entity.
 */
package zone.yes.modle.entity.ystag;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import zone.yes.control.taker.YSAsyncResourceTaker;
import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;

public class YSItemTagEntity implements Parcelable {

	public static final String N = "n";
	public static final String T = "t";
	public static final String F = "f";

	public static final String RESPONSE_TITLE = "title";
    public static final String RESPONSE_TOPIC = "topic";
    public static final String RESPONSE_ITEMS = "items";
	
	public static final String cacheFile = "itemtag";
	
	public String n;
	public int f;
	public int t;

	public YSItemTagEntity(){

	}

	/**
	 * A null object leaves n null and t and f at 0; missing keys give an empty n and zero numbers.
	 */
	public YSItemTagEntity(JSONObject obj) throws JSONException{
		if(obj != null){
			this.n = obj.optString(N);
			this.t = obj.optInt(T);
			this.f = obj.optInt(F);
		}
	}

	/**
	 * Reads n, f and t, the same order writeToParcel uses; this differs from the JSON read order,
	 * which has no effect on parcels.
	 */
	public YSItemTagEntity(Parcel source){
		n = source.readString();
		f = source.readInt();
		t = source.readInt();
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(n);
		out.writeInt(f);
		out.writeInt(t);
	}

	public static final Parcelable.Creator<YSItemTagEntity> CREATOR = new Parcelable.Creator<YSItemTagEntity>() {
		public YSItemTagEntity createFromParcel(Parcel source) {
			return new YSItemTagEntity(source);
		}

		public YSItemTagEntity[] newArray(int size) {
			return new YSItemTagEntity[size];
		}
	};

	/**
	 *  把itemTag 转换成Topic，来复用代码
	 */
	public YSTopicLiteEntity toTopic(){
		YSTopicLiteEntity topicLiteEntity = new YSTopicLiteEntity();
		// Only t and n carry over; every other topic field keeps its default.
		topicLiteEntity.id = this.t;
		topicLiteEntity.name = this.n;
		return topicLiteEntity;
	}

    /**
     *  按页查找
     */
    public void loadItemTagIndex(String before,AsyncHttpResponseHandler asyncHttpResponseHandler){
        RequestParams requestParams = new RequestParams();
        requestParams.put("before", before);
        // Uri.encode percent-escapes the tag so it stays one path segment: a tag "a b" gives
        // /tag/a%20b, and a slash becomes %2F instead of starting a new segment.
        String url = "/tag/" + Uri.encode(this.n);
        YSAsyncResourceTaker.get(url, requestParams, asyncHttpResponseHandler);
    }

    public void loadItemTagItem(String before,AsyncHttpResponseHandler asyncHttpResponseHandler){
        RequestParams requestParams = new RequestParams();
        requestParams.put("before", before);
        // Uses the same encoding as loadItemTagIndex with /item appended, for example
        // /tag/a%20b/item, and the same before parameter.
        String url = "/tag/" + Uri.encode(this.n) + "/item";
        YSAsyncResourceTaker.get(url, requestParams, asyncHttpResponseHandler);
    }

}
