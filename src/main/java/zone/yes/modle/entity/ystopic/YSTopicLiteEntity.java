/*
 * Models a lightweight topic or group record and moves it between three forms: server JSON, an
 * Android Parcel, and the JSON text kept in the app's cache files. The JSON constructor and
 * toJSONObject mirror each other for the fields they share, adding the image prefix on read and
 * removing it on write. The Parcel constructor must read fields in exactly the order writeToParcel
 * writes them. Each numeric wire code is mapped back to an enum by a private switch helper that
 * falls back to a default for unknown codes. Instance methods also issue HTTP requests through the
 * shared resource taker, using this record's id, and read or write cached responses, turning their
 * arrays into lists of entities or section wrappers.
 */
package zone.yes.modle.entity.ystopic;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.control.YSApplication;
import zone.yes.control.taker.YSAsyncResourceTaker;
import zone.yes.mclibs.constant.FileUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.modle.entity.ystopic.detail.YSTopicEntity;
import zone.yes.modle.entity.ystopic.wrap.YSTopicLiteWrapEntity;

/**
 * Extends the base object entity, whose id, indexDate and cdate this class reads when serializing
 * and when building request paths.
 */
public class YSTopicLiteEntity extends YSObjectEntity {

	public TOPIC_CAT_ENUM cat;	// 主题类型
	public String name;					// 主题名称
	public String pic;					// 主题图标
	public String intro;				// 主题描述
	public int item;						// topic不需要该字段
	public int uid;							// 社团拥有者id
	public boolean isOp;				// 自创社团
	public TOPIC_BELONG_ENUM belong;	// 所属类型
	public TOPIC_SCOPE_ENUM scope;		// 范围 
	public boolean related;				// 是否与自己相关的社团
	public TOPIC_COLUMN_ENUM column;	// 精选或全部内容
	
	public int icon_res;
	public int rank_res;
	public int tag_res;
	public String tag_str;
	/**
	 * Layout role of this entry in a list; it and the four resource fields above are not written
	 * to the Parcel or to JSON, so they come back at their defaults after either round trip.
	 */
	public ITEM_PINNED_TYPE item_pinned_type = ITEM_PINNED_TYPE.ITEM_PINNED_ITEM;
	
	public static final String UID = "uid";
	public static final String NAME = "name";
	public static final String PIC = "pic";
	public static final String CAT = "cat";
	public static final String INTRO = "intro";
	public static final String ITEM = "item";
	public static final String ISOP = "isOp";
	public static final String BELONG = "belong";
	public static final String SCOPE = "scope";
	public static final String RELATED = "related";
	public static final String COLUMN = "column";
	
	public static final String RESPONSE_EXPLORESECTIONS = "exploreSections";
	public static final String RESPONSE_TOPIC = "topic";
	public static final String RESPONSE_TOPICS = "topics";

	/**
	 * catOrdinal is the wire code stored in cat; switchCat maps 1 and 2 back and reads any other
	 * code as TOPIC.
	 */
	public enum TOPIC_CAT_ENUM  {
		TOPIC(1),GROUP(2);
		public int catOrdinal = 0;
		TOPIC_CAT_ENUM(int item) {
			catOrdinal = item;
		}
	};
	
	/**
	 * belongOrdinal is the wire code for belong, not the Java ordinal: 16, 8 and 1 here, and
	 * switchBelong reads any other code as BELONG_PUBLIC.
	 */
	public enum TOPIC_BELONG_ENUM {
		BELONG_PUBLIC(16,"主题"),BELONG_COMMUNITY(8,"社团"),BELONG_COLUMN(1,"专栏");
		public int belongOrdinal = 0;
		public String belongName = "";
		TOPIC_BELONG_ENUM(int item, String name) {
			belongOrdinal = item;
			belongName = name;
		}
	};
	
	/**
	 * Wire codes 16 and 1 for scope; switchScope reads any other code as SCOPE_OPEN.
	 */
	public enum TOPIC_SCOPE_ENUM {		
		SCOPE_OPEN(16,"公开"), SCOPE_SECRET(1,"私密");
		public int scopeOrdinal = 0;
		public String scopeStr = "";
		TOPIC_SCOPE_ENUM(int item,String str) {
			scopeOrdinal = item;
			scopeStr = str;
		}
	}
	
	/**
	 * Wire codes for column; a missing or zero code reads back as COLUMN_ALL_ITEMS.
	 */
	public enum TOPIC_COLUMN_ENUM {
		COLUMN_ITEMS(1), COLUMN_NICE_ITEMS(2), COLUMN_ALL_ITEMS(3);
		public int columnOrdinal = 0;
		TOPIC_COLUMN_ENUM(int item) {
			columnOrdinal = item;
		}
	}
	
	/**
	 * sortStr is sent as the sort query value by loadTopicGroup.
	 */
	public enum SORT_TYPE {
		CDATE("cdate"), SCORE("score");
		public String sortStr;
		SORT_TYPE(String str) {
			sortStr = str;
		}
	}
	
	public enum ITEM_PINNED_TYPE {
		ITEM_PINNED_ITEM,ITEM_PINNED_ITEM_FRONT,ITEM_PINNED_SECTION,ITEM_PINNED_SECTION_TAG
	}
	
	/**
	 * Sets cat, belong and scope to their defaults; column is left null.
	 */
	public YSTopicLiteEntity() {
		cat = TOPIC_CAT_ENUM.TOPIC;
		belong = TOPIC_BELONG_ENUM.BELONG_PUBLIC;
		scope = TOPIC_SCOPE_ENUM.SCOPE_OPEN;
	}

	/**
	 * After the superclass part, fields are read in the same order writeToParcel writes them, so
	 * reordering either side shifts every later value. A column written as 0 for null comes back
	 * as COLUMN_ALL_ITEMS.
	 */
	public YSTopicLiteEntity(Parcel source) {
		super(source);
		cat = TOPIC_CAT_ENUM.TOPIC;
		belong = TOPIC_BELONG_ENUM.BELONG_PUBLIC;
		scope = TOPIC_SCOPE_ENUM.SCOPE_OPEN;
		name = source.readString();
		pic = source.readString();
		cat = switchCat(source.readInt());
		intro = source.readString();
		item = source.readInt();
		uid = source.readInt();
		isOp = source.readByte() != 0;
		belong = switchBelong(source.readInt());
		scope = switchScope(source.readInt());
		related = source.readByte() != 0;
		column = switchColumn(source.readInt());
	}

	public YSTopicLiteEntity(JSONObject obj) throws JSONException {
		super(obj);
		cat = TOPIC_CAT_ENUM.TOPIC;
		belong = TOPIC_BELONG_ENUM.BELONG_PUBLIC;
		scope = TOPIC_SCOPE_ENUM.SCOPE_OPEN;
		// A null object keeps the defaults set above.
		if (obj == null)
			return;
		name = obj.optString(NAME);
		// Stores the full image address by prepending a fixed host prefix; a missing pic yields
		// the bare prefix, which toJSONObject turns back into an empty string.
		pic = "http://images.example/" + obj.optString(PIC);
		// optInt gives 0 for a missing key, so an absent cat, belong, scope or column falls to its
		// switch helper's default; for example, column becomes COLUMN_ALL_ITEMS.
		cat = switchCat(obj.optInt(CAT));
		intro = obj.optString(INTRO);
		item = obj.optInt(ITEM);
		uid = obj.optInt(UID);
		isOp = obj.optBoolean(ISOP);
		belong = switchBelong(obj.optInt(BELONG));
		scope = switchScope(obj.optInt(SCOPE));
		related = obj.optBoolean(RELATED);
		column = switchColumn(obj.optInt(COLUMN));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(name);
		out.writeString(pic);
		out.writeInt(cat.catOrdinal);
		out.writeString(intro);
		out.writeInt(item);
		out.writeInt(uid);
		out.writeByte((byte) (isOp ? 1 : 0));
		out.writeInt(belong.belongOrdinal);
		out.writeInt(scope.scopeOrdinal);
		out.writeByte((byte) (!related ? 0 : 1));
		// A null column is written as 0, which the Parcel constructor maps to COLUMN_ALL_ITEMS
		// rather than back to null.
		out.writeInt(null != column ? column.columnOrdinal : 0);
	}

	private TOPIC_CAT_ENUM switchCat(int type) {
		TOPIC_CAT_ENUM cat;
		switch (type) {
		case 1:
			cat = TOPIC_CAT_ENUM.TOPIC;
			break;
		case 2:
			cat = TOPIC_CAT_ENUM.GROUP;
			break;
		default:
			cat = TOPIC_CAT_ENUM.TOPIC;
			break;
		}
		return cat;
	}
	
	private TOPIC_BELONG_ENUM switchBelong(int belongOrdinal) {
		TOPIC_BELONG_ENUM belong;
		switch (belongOrdinal) {
		case 1:
			belong = TOPIC_BELONG_ENUM.BELONG_COLUMN;
			break;
		case 8:
			belong = TOPIC_BELONG_ENUM.BELONG_COMMUNITY;
			break;
		case 16:
			belong = TOPIC_BELONG_ENUM.BELONG_PUBLIC;
			break;
		default:
			belong = TOPIC_BELONG_ENUM.BELONG_PUBLIC;
			break;
		}
		return belong;
	}
	
	private TOPIC_SCOPE_ENUM switchScope(int scopeOrdinal) {
		TOPIC_SCOPE_ENUM scope;
		switch (scopeOrdinal) {
		case 1:
			scope = TOPIC_SCOPE_ENUM.SCOPE_SECRET;
			break;
		case 16:
			scope = TOPIC_SCOPE_ENUM.SCOPE_OPEN;
			break;
		default:
			scope = TOPIC_SCOPE_ENUM.SCOPE_OPEN;
			break;
		}
		return scope;
	}
	
	/**
	 * Unlike the other helpers, the default here is not the first constant: 0 or any code other
	 * than 1 and 2 gives COLUMN_ALL_ITEMS.
	 */
	private TOPIC_COLUMN_ENUM switchColumn(int type) {
		TOPIC_COLUMN_ENUM column;
		switch (type) {
		case 1:
			column = TOPIC_COLUMN_ENUM.COLUMN_ITEMS;
			break;
		case 2:
			column = TOPIC_COLUMN_ENUM.COLUMN_NICE_ITEMS;
			break;
		default:
			column = TOPIC_COLUMN_ENUM.COLUMN_ALL_ITEMS;
			break;
		}
		return column;
	}

	/**
	 * Lets Android rebuild instances from a Parcel through the Parcel constructor.
	 */
	public static final Parcelable.Creator<YSTopicLiteEntity> CREATOR = new Parcelable.Creator<YSTopicLiteEntity>() {
		@Override
		public YSTopicLiteEntity createFromParcel(Parcel source) {
			return new YSTopicLiteEntity(source);
		}

		@Override
		public YSTopicLiteEntity[] newArray(int size) {
			return new YSTopicLiteEntity[size];
		}
	};

	/**
	 * Builds the cache form read back by the JSON constructor; a null scope or belong is written
	 * as 16, the code that reads back as the default anyway. org.json drops a key whose value is
	 * null, so a null pic, intro, name or column is omitted rather than stored.
	 */
	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(UID, uid);
		json.put(SCOPE, null != scope ? scope.scopeOrdinal : 16);
		json.put(BELONG, null != belong ? belong.belongOrdinal : 16);
		json.put(ISOP, isOp);
		json.put(CAT, null != cat ? cat.catOrdinal : TOPIC_CAT_ENUM.TOPIC.catOrdinal);
		json.put(ITEM, item);
		// Strips as many leading characters as the image prefix has, so pic must start with that
		// prefix, as the JSON constructor guarantees; for example, prefix plus a.png becomes
		// a.png.
		json.put(PIC, null != pic ? pic.substring("http://images.example/".length(),	pic.length()) : null);
		json.put(INTRO, intro);
		json.put(RELATED, related);
		json.put("_id", id);
		json.put(NAME, name);
		json.put("indexDate", indexDate);
		json.put(COLUMN, null != column ? Integer.valueOf(column.columnOrdinal) : null);
		json.put("cdate", cdate);
		return json;
	}

	/**
	 * Queues a GET of /topic paged by before and filtered by tag, with the tag sent under the key
	 * tags; the handler is passed straight to the taker.
	 */
	public void loadTopicIndex(String before, String tag, AsyncHttpResponseHandler responseHandler){
		RequestParams params = new RequestParams();
		params.put("before", before);
		params.put("tags", tag);
		String url = "/topic";
		YSAsyncResourceTaker.get(url,params,responseHandler);
	}
	
	/**
	 * The path uses this record's id, so id must be set first.
	 */
	public void loadTopicDetail(AsyncHttpResponseHandler responseHandler){
		String url = "/topic/"+id;
		YSAsyncResourceTaker.get(url,null,responseHandler);
	}
	
	/**
	 * Unlike loadTopicIndex, this sends the filter under the key tag, and sort must be non-null
	 * because its sortStr is read.
	 */
	public void loadTopicGroup(SORT_TYPE sort, String before, String tag, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("sort", sort.sortStr);
		params.put("before", before);
		params.put("tag", tag);
		String url = "/group";
		YSAsyncResourceTaker.get(url,params,responseHandler);
	}
	
	public void loadTopicExplore(AsyncHttpResponseHandler responseHandler) {
		String url = "/topic/explore";
		YSAsyncResourceTaker.get(url, null, responseHandler);
	}
	
	/**
	 * Sends the new group's fields with a PUT to /group; belong and scope are the enum wire codes,
	 * and classes and tags go as arrays. It does not read this instance's fields.
	 */
	public void loadGreateGroup(String name, String pic, String intro, int belong, int scope, 
			String[] classes, String[] tags, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put(NAME, name);
		params.put(PIC, pic);
		params.put(INTRO, intro);
		params.put(BELONG, belong);
		params.put(SCOPE, scope);
		params.put("classes", classes);
		params.put("tags", tags);
		String url = "/group";
		YSAsyncResourceTaker.put(url,params,responseHandler);
	}
	
	/**
	 * Each of the three follow calls POSTs to a path under this group's id; accept and reject also
	 * pass nid.
	 */
	public void loadApplyFollowPrivateRequest(AsyncHttpResponseHandler responseHandler) {
		String url = "/group/" + id +"/follow-request";
		YSAsyncResourceTaker.post(url, null, responseHandler);
	}
	
	public void loadApplyFollowingAccept(int nid, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("nid", nid);
		String url = "/group/" + id + "/follow-accept";
		YSAsyncResourceTaker.post(url, params, responseHandler);
	}
	
	public void loadApplyFollowingReject(int nid, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("nid", nid);
		String url = "/group/" + id + "/follow-reject";
		YSAsyncResourceTaker.post(url, params, responseHandler);
	}
	
	/**
	 * Cache directory names: topic holds the index file and, per id, each detail file; explore
	 * holds both the rank and recommend files.
	 */
	public static final String cacheFile = "topic";
	public static final String cacheFile_explore = "explore";
	
	/**
	 * Reads detail.yes under topic/<id> and wraps its topic object; returns null when no cache
	 * exists or parsing throws.
	 */
	public YSTopicEntity getLocalTopicDetail() {
		try {
			JSONObject response = FileUtil.getAppDataFromCacheFile(
					YSApplication.getAppContext(), "detail.yes",
					cacheFile + File.separator + id);
			
			if (null != response)
				return new YSTopicEntity(response.optJSONObject(RESPONSE_TOPIC));
		} catch (JSONException e) {
			YSLog.e("getLocalTopicDetail", e.toString());
		}
		return null;
	}

	/**
	 * With a null response the cached rank.yes is read instead, so one method serves both fresh
	 * and cached data. Returns null if neither gives a topics array; an empty array gives an empty
	 * list.
	 */
	public List getLocalTopicGroup(JSONObject response) {
		try {
			if (null == response)
				response = FileUtil.getAppDataFromCacheFile(
						YSApplication.getAppContext(), "rank.yes",
						cacheFile_explore);

			if (null != response) {
				JSONArray topicLiteArray = response.optJSONArray(RESPONSE_TOPICS);
				if (null != topicLiteArray) {
					List list = new ArrayList<YSTopicLiteEntity>();
					int size = topicLiteArray.length();
					for (int j = 0; j < size; j++) {
						YSTopicLiteEntity topicLite = new YSTopicLiteEntity(
								topicLiteArray.optJSONObject(j));
						list.add(topicLite);
					}
					return list;
				}
			}
		} catch (JSONException e) {
			YSLog.e("getLocalTopicGroup", e.toString());
		}

		return null;
	}
	
	/**
	 * Uses the same fallback pattern over recommend.yes, but passes the sections through
	 * divideTopicRecommentType.
	 */
	public List getLocalTopicExplore(JSONObject response) {
		try {
			if (null == response)
				response = FileUtil.getAppDataFromCacheFile(
						YSApplication.getAppContext(), "recommend.yes",
						cacheFile_explore);

			if (null != response) {
				JSONArray exploreSections = response.optJSONArray(RESPONSE_EXPLORESECTIONS);
				if (null != exploreSections) {
					return divideTopicRecommentType(exploreSections);
				}
			}
		} catch (JSONException e) {
			YSLog.e("getLocalTopicExplore", e.toString());
		}

		return null;
	}
	
	/**
	 * Index counterpart of the same fallback pattern, reading index.yes from the topic directory.
	 */
	public List getLocalTopicIndex(JSONObject response) {
		try {
			if (null == response)
				response = FileUtil.getAppDataFromCacheFile(
						YSApplication.getAppContext(), "index.yes",
						cacheFile);

			if (null != response) {
				JSONArray topicArray = response.optJSONArray(RESPONSE_TOPICS);
				if (null != topicArray) {
					List list = new ArrayList<YSTopicLiteEntity>();
					int size = topicArray.length();
					for (int j = 0; j < size; j++) {
						YSTopicLiteEntity topicLiteEntity = new YSTopicLiteEntity(topicArray.optJSONObject(j));
						list.add(topicLiteEntity);
					}
					return list;
				}
			}
		} catch (JSONException e) {
			YSLog.e("getLocalTopicIndex", e.toString());
		}
		
		return null;
	}
	
	/**
	 * Each save writes response.toString() to the same file and directory its getLocal method
	 * reads, so response must be non-null; detail files are keyed by id.
	 */
	public void saveLocalTopicDetail(JSONObject response) {
		FileUtil.saveAppDataToCacheFile(YSApplication.getAppContext(),
				"detail.yes", cacheFile + File.separator + id,
				response.toString());
	}
	
	public void saveLocalTopicGroup(JSONObject response) {
		FileUtil.saveAppDataToCacheFile(YSApplication.getAppContext(),
				"rank.yes", cacheFile_explore,
				response.toString());
	}
	
	public void saveLocalTopicExplore(JSONObject response) {
		FileUtil.saveAppDataToCacheFile(YSApplication.getAppContext(),
				"recommend.yes", cacheFile_explore,
				response.toString());
	}
	
	public void saveLocalTopicIndex(JSONObject response) {
		FileUtil.saveAppDataToCacheFile(YSApplication.getAppContext(),
				"index.yes", cacheFile,
				response.toString());
	}
	
	/**
	 * Builds a compact tag list. Names that are null or empty are skipped, and because org.json
	 * drops null values, t is omitted when id is not positive. For example, entities (a, 5), (b,
	 * 0) and ("", 3) give [{"n":"a","t":5},{"n":"b"}]. Every element must be a YSTopicLiteEntity;
	 * null is returned only when a JSONException occurs.
	 */
	public String topicToTagJson(List list) {
		String tag = null;
		try {
			JSONArray json = new JSONArray();
			int size = list.size();
			for (int i = 0; i < size; i++) {
				YSTopicLiteEntity topicLite = (YSTopicLiteEntity) list.get(i);
				if (!TextUtils.isEmpty(topicLite.name)) {
					JSONObject jo = new JSONObject();
					jo.put("n", topicLite.name);
					jo.put("t", (topicLite.id > 0) ? Integer.valueOf(topicLite.id) : null);
					json.put(jo);
				}
			}
			tag = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tag;
	}
	
	/**
	 * Flattens sections into one display list: a section with a non-empty icon first adds a header
	 * wrapper, then every section adds a body wrapper holding its topics, so n sections give
	 * between n and 2n entries. For example, a first section with icon ut-tag and three topics
	 * plus a second section with no icon give header, body(3), body.
	 */
	public List divideTopicRecommentType(JSONArray exploreSections) throws JSONException {
		List exploreList = new ArrayList<YSTopicLiteWrapEntity>();
		final int size_explore = exploreSections.length();
		for (int j=0; j<size_explore; j++) {
			YSTopicLiteWrapEntity topicLiteWrapEntity;

			JSONObject explore = exploreSections.optJSONObject(j);
			final String tag_icon = explore.optString("icon");
			// a section with an icon gets its own header entry before its topics
			if (!TextUtils.isEmpty(tag_icon)) {
				topicLiteWrapEntity = new YSTopicLiteWrapEntity();
				topicLiteWrapEntity.explore_style = explore.optInt("style");
				topicLiteWrapEntity.explore_title = explore.optString("title");
				topicLiteWrapEntity.explore_stat = explore.optInt("stat");
				topicLiteWrapEntity.item_pinned_type = YSTopicLiteWrapEntity.ITEM_PINNED_TYPE.ITEM_PINNED_SECTION;
				
				// Icon strings other than these four keep the wrapper's default explore_icon.
				if ("ut-square".equals(tag_icon))
					topicLiteWrapEntity.explore_icon = R.drawable.explore_label_square;
				else if ("ut-tag".equals(tag_icon))
					topicLiteWrapEntity.explore_icon = R.drawable.explore_label_tag;
				else if ("ut-own".equals(tag_icon))
					topicLiteWrapEntity.explore_icon = R.drawable.explore_label_own;
				else if ("ut-brand".equals(tag_icon))
					topicLiteWrapEntity.explore_icon = R.drawable.explore_label_brand;
				exploreList.add(topicLiteWrapEntity);
			}

			// A section without a topics array still gets a body wrapper, holding an empty list.
			List<YSTopicLiteEntity> topicLiteList = new ArrayList<YSTopicLiteEntity>();
			JSONArray topicArray = explore.optJSONArray(RESPONSE_TOPICS);
			if (null != topicArray) {
				final int size_topic = topicArray.length();
				for (int i = 0; i < size_topic; ++i) {
					YSTopicLiteEntity topicLiteEntity =
							new YSTopicLiteEntity(topicArray.optJSONObject(i));
					
					topicLiteList.add(topicLiteEntity);
				}
			}
			
			// The body wrapper repeats style and stat but not title, which only the header
			// carries.
			topicLiteWrapEntity = new YSTopicLiteWrapEntity();
			topicLiteWrapEntity.explore_topic_list = topicLiteList;
			topicLiteWrapEntity.explore_style = explore.optInt("style");
			topicLiteWrapEntity.explore_stat = explore.optInt("stat");
			exploreList.add(topicLiteWrapEntity);		
		}
		return exploreList;
	}
	
	/**
	 * Equal only when ids match and both names are equal; a null name makes the record unequal
	 * even to itself.
	 */
	@Override
	public boolean equals(Object objectEntity) {
		if (objectEntity == null)
			return false;
		
		return id == ((YSTopicLiteEntity)objectEntity).id
				&& name != null && name.equals(((YSTopicLiteEntity)objectEntity).name);
	}

}
