/*
 * Models a user read from server JSON, passes it between Android components as a Parcelable, and
 * sends the user-related HTTP requests. The JSON constructor fills the fields. It converts integer
 * codes to the nested enums through the switch helpers and builds the item, album and sectioned
 * topic lists. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order. toJSONObject writes a smaller subset back and strips the image base prefix that the JSON
 * constructor added. The request methods build RequestParams and pass them to the resource takers
 * with a response handler. getLocalUser and saveLocalUser keep a JSON copy of each user in a cache
 * file keyed by id.
 */
package zone.yes.modle.entity.ysuser;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.control.YSApplication;
import zone.yes.control.taker.YSAsyncResourceTaker;
import zone.yes.control.taker.YSSyncResourceTaker;
import zone.yes.mclibs.constant.FileUtil;
import zone.yes.mclibs.constant.JsonUtil;
import zone.yes.mclibs.constant.StringUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.modle.entity.ysalbum.YSAlbumEntity;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;
import zone.yes.modle.entity.ysuser.property.sns.YSQQEntity;
import zone.yes.modle.entity.ysuser.property.sns.YSSinaEntity;

public class YSUserEntity extends YSObjectEntity {
	/**
	 * Directory part of the cache path, combined with the id, e.g. "user/42" for id 42, in
	 * getLocalUser and saveLocalUser.
	 */
	public final static String cacheFile = "user";

	/**
	 * Controls who may send instant messages to this user. itemOrdinal is the code exchanged with
	 * the server (1, 4 or 8), and switchIm maps it back, so new codes must be added there too.
	 */
	public static enum USER_IM_PRIVILEGE{
		NO_ONE(1, "不允许任何人") ,FOLLOWING(4, "我关注的人") ,ALL(8, "所有人");

		public int itemOrdinal;
		public String strOrdinal;
		
		USER_IM_PRIVILEGE(int i, String strIt){
			itemOrdinal = i;
			strOrdinal = strIt;
		}
	}
	
	/**
	 * sexOrdinal is the gender code read and written. switchGender turns any code other than 2
	 * into MALE.
	 */
	public static enum USER_GENDER_ENUM{
		MALE(1, "男士") ,FEMALE(2, "女士");
		
		public int sexOrdinal = 0;
		public String sexStr = "";
		
		USER_GENDER_ENUM(int _Ord, String _Str){
			sexOrdinal = _Ord;
			sexStr = _Str;
		}
	}

	/**
	 * Follow relation coded 0 to 3. switchFollow maps the codes back and treats unknown ones as
	 * FOLLOW_NONE.
	 */
	public static enum USER_FOLLOW_ENUM{
		FOLLOW_NONE(0, "无关注关系"), FOLLOWING(1, "关注TA"), FOLLOWED(2, "被TA关注"), FOLLOW_EACH_OTHER(3, "互相关注");
		
		public int itemOrdinal;
		public String strOrdinal;
		
		USER_FOLLOW_ENUM(int i, String strIt){
			itemOrdinal = i;
			strOrdinal = strIt;
		}
	}
	
	/**
	 * Blocking relation, coded 0 to 3 like the follow relation. switchBlack turns unknown codes
	 * into BLACK_NONE.
	 */
	public static enum USER_BLACK_ENUM{
		BLACK_NONE(0, "无关联") ,BLACKING(1, "屏蔽TA") ,BLACKED(2, "被TA屏蔽"), BLACK_BOTH(3, "相互屏蔽");

		public int itemOrdinal;
		public String strOrdinal;
		
		USER_BLACK_ENUM(int i, String strIt){
			itemOrdinal = i;
			strOrdinal = strIt;
		}
	}
	
	/*
	 * response json keys
	 */
	public final static String RESPONSE_ITEMS = "items";
	public final static String RESPONSE_TOPICS = "topics";
	public final static String RESPONSE_USER = "user";
	public final static String RESPONSE_USERS = "users";
	public final static String RESPONSE_GROUPS = "groups";
	
	/*
	 * json keys
	 */
	public static final String NICKNAME = "nickname";
	public static final String SIGNATURE = "signature";
	public static final String NOTIFYCOMMENT = "notifyComment";
	public static final String NOTIFYLIKE = "notifyLike";
	public static final String NOTIFYIM = "notifyIM";
	public static final String IM = "im";
	public static final String AVATARFLAG = "avatarFlag";
	public static final String AVATAR = "avatar";
	public static final String ITEMS = "items";
	public static final String ALBUMS = "albums";
	public static final String TOPICS = "topics";
	public static final String OPTIDS = "opTids";
	public static final String FOLLOWING = "following";
	public static final String GENDER = "gender";
	public static final String BIRTH = "birth";
	public static final String HEIGHT = "height";
	public static final String WEIGHT = "weight";
	public static final String PROVINCE = "province";
	public static final String CITY = "city";
	public static final String INTRO = "intro";
	public static final String BANNER = "banner";
	public static final String BANNERBLUR = "bannerBlur";
	public static final String BADGE = "badge";
	public static final String FOLLOW = "follow";
	public static final String BLACK = "black";
	public static final String SITE = "site";
	public static final String SNS = "sns";

	/*
	 * user entity fields
	 */
	public boolean is_check = false;
	/**
	 * Neither is read from JSON or from a parcel in this class, so both stay false unless other
	 * code sets them.
	 */
	public boolean is_invited = false;
	public String nickname;
	public String signature;
	public boolean notifyComment;
	public boolean notifyLike;
	public boolean notifyIM;
	/**
	 * These defaults match the fallbacks of the switch helpers, so a missing key gives the same
	 * value as no parsing at all.
	 */
	public USER_IM_PRIVILEGE im = USER_IM_PRIVILEGE.ALL;
	public String avatarFlag;
	public String avatar;
	/**
	 * Holds the entries of the "opTids" array. It stays null when the key is absent, and the
	 * parcel encodes that as length -1.
	 */
	public int[] opTids;
	public boolean following;
	public USER_GENDER_ENUM gender = USER_GENDER_ENUM.MALE;
	public String birth;
	public String height;
	public String weight;
	public String province;
	public String city;
	public String site;
	public String intro;
	public String banner;
	public boolean bannerBlur;
	public String badge;
	public USER_FOLLOW_ENUM follow = USER_FOLLOW_ENUM.FOLLOW_NONE;
	public USER_BLACK_ENUM black = USER_BLACK_ENUM.BLACK_NONE;
	/**
	 * Copy of the "sns" object with every value read as a string. It is null when the key is
	 * absent.
	 */
	public Map<String,String> sns;
	
	public List<YSItemLiteEntity> items;
	public List<YSAlbumEntity> albums;
	public List<YSTopicLiteEntity> topics;
	
	public YSQQEntity qq;
	public YSSinaEntity sina;

	public YSUserEntity() { super(); }

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. A field added to one method
	 * must be added to the other at the same position, or every later value is misread. site, sns,
	 * the three lists, qq and sina are not part of this layout, so they are null after a parcel
	 * round trip.
	 */
	public YSUserEntity(Parcel in){
		super(in);
		nickname = in.readString();
		signature = in.readString();
		notifyComment = (in.readByte() != 0);
		notifyLike = (in.readByte() != 0);
		notifyIM = (in.readByte() != 0);
		im = switchIm(in.readInt());
		avatarFlag = in.readString();
		avatar = in.readString();

		// -1 marks a null array. Otherwise the array must be allocated at the stored length before
		// readIntArray fills it.
		int op_tip_length = in.readInt();
		if (-1 != op_tip_length) {
			opTids = new int[op_tip_length];
			in.readIntArray(opTids);
		}

		following = (in.readByte() != 0);
		// A null gender was written as -1, which switchGender turns into MALE.
		gender = switchGender(in.readInt());
		birth = in.readString();
		height = in.readString();
		weight = in.readString();
		province = in.readString();
		city = in.readString();
		intro = in.readString();
		banner = in.readString();
		bannerBlur = (in.readByte() == 0) ? false:true;
		badge = in.readString();
		follow = switchFollow(in.readInt());
		black = switchBlack(in.readInt());
	}

	public YSUserEntity(JSONObject jsonUser) throws JSONException {
		super(jsonUser);

		// With a null object every field below keeps its declared default.
		if (null != jsonUser) {
			nickname = jsonUser.optString(NICKNAME);
			signature = jsonUser.optString(SIGNATURE);
			notifyComment = StringUtil.getBinaryValue(jsonUser.optInt(NOTIFYCOMMENT), 1) ;
			notifyLike = StringUtil.getBinaryValue(jsonUser.optInt(NOTIFYLIKE), 1);
			notifyIM = StringUtil.getBinaryValue(jsonUser.optInt(NOTIFYIM), 1);
			im = switchIm(jsonUser.optInt(IM));
			avatarFlag = jsonUser.optString(AVATARFLAG);
			
			//special sns
			if (StringUtil.compareAvatarFlag(avatarFlag)) {
				avatar = "http://img.example/" + jsonUser.optString(AVATAR).trim();
			} else if ("sina".equals(avatarFlag)){
				avatar = jsonUser.optString(AVATAR).trim();
				avatar = avatar.replace("/50/", "/180/");
			} else {
				avatar = jsonUser.optString(AVATAR).trim();
			}
			
			// The list stays null when the key is missing but is empty for an empty array. A
			// non-object element reaches the YSItemLiteEntity constructor as null from
			// optJSONObject.
			JSONArray op_item_array = jsonUser.optJSONArray(ITEMS);
			if (null != op_item_array) {
				items = new ArrayList<YSItemLiteEntity>();
				int item_size = op_item_array.length();
				for(int j=0; j<item_size; j++){
					YSItemLiteEntity item = new YSItemLiteEntity(op_item_array.optJSONObject(j));
					items.add(item);
				}
			}

			JSONArray op_album_array = jsonUser.optJSONArray(ALBUMS);
			if (null != op_album_array) {
				albums = new ArrayList<YSAlbumEntity>();
				int album_size = op_album_array.length();
				for(int j=0; j<album_size; j++){
					YSAlbumEntity album = new YSAlbumEntity(op_album_array.optJSONObject(j));
					albums.add(album);
				}
			}
			
			JSONArray op_topic_array = jsonUser.optJSONArray(TOPICS);
			if (null != op_topic_array) {
				// The inherited id is passed as the owner id, so that topics this user created are
				// grouped first.
				topics = divideTopicType(op_topic_array, id);
			}
			
			JSONArray op_aop_ids = jsonUser.optJSONArray(OPTIDS);
			if (null != op_aop_ids) {
				opTids = new int[op_aop_ids.length()];
				// Entries that are not numbers become 0 through optInt.
				for (int j = 0, titk_size = op_aop_ids.length(); j < titk_size; j++) {
					opTids[j] = op_aop_ids.optInt(j);
				}
			}

			following = jsonUser.optBoolean(FOLLOWING);
			gender = switchGender(jsonUser.optInt(GENDER));
			birth = jsonUser.optString(BIRTH);
			height = jsonUser.optString(HEIGHT);
			weight = jsonUser.optString(WEIGHT);
			province = jsonUser.optString(PROVINCE);
			city = jsonUser.optString(CITY);
			site = jsonUser.optString(SITE);
			intro = jsonUser.optString(INTRO);
			
			// Banner and badge get the image base prefix only when they are non-empty, so that
			// toJSONObject can later cut a prefix of the same length from them.
			banner = jsonUser.optString(BANNER);
			if (!TextUtils.isEmpty(banner)) 
				banner = "http://img.example/" + banner;
			bannerBlur = JsonUtil.optBoolean(jsonUser.opt(BANNERBLUR));
			
			badge = jsonUser.optString(BADGE);
			if (!TextUtils.isEmpty(badge)) 
				badge = "http://img.example/" + badge;
			
			follow = switchFollow(jsonUser.optInt(FOLLOW));
			black = switchBlack(jsonUser.optInt(BLACK));
			
			JSONObject jsonSns = jsonUser.optJSONObject(SNS);
			if (null != jsonSns) {
				sns = new HashMap<String, String>();
				@SuppressWarnings("unchecked")
				Iterator<String> iter = jsonSns.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					String value = jsonSns.optString(key);
					sns.put(key, value);
				}
			}
			
			// Both are built even when the key is absent; optJSONObject then passes null to their
			// constructors.
			qq = new YSQQEntity(jsonUser.optJSONObject("qq"));
			sina = new YSSinaEntity(jsonUser.optJSONObject("sina"));
		}
	}

	/**
	 * The order must match the Parcel constructor. Enums are stored as their numeric codes and
	 * mapped back by the switch helpers. Unlike gender, im, follow and black must be non-null
	 * here.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(nickname);
		dest.writeString(signature);
		dest.writeByte((byte) (notifyComment ?  1 : 0));
		dest.writeByte((byte) (notifyLike ?  1: 0 ));
		dest.writeByte((byte) (notifyIM ?  1 : 0));
		dest.writeInt(im.itemOrdinal);
		dest.writeString(avatarFlag);
		dest.writeString(avatar);

		// -1 stands for a null array. The reader uses this length to allocate the array before
		// reading the elements.
		if (null != opTids) {
			dest.writeInt(opTids.length);
			dest.writeIntArray(opTids);
		} else {
			dest.writeInt(-1);
		}
		
        dest.writeByte((byte) (following ?  1 : 0));
        dest.writeInt(gender == null ? -1 : gender.sexOrdinal);
		dest.writeString(birth);
		dest.writeString(height);
		dest.writeString(weight);
		dest.writeString(province);
		dest.writeString(city);
		dest.writeString(intro);
		dest.writeString(banner);
        dest.writeByte((byte) (bannerBlur ?  1 : 0));
		dest.writeString(badge);
		dest.writeInt(follow.itemOrdinal);
		dest.writeInt(black.itemOrdinal);
	}

	/**
	 * Android rebuilds the entity from a parcel through the Parcel constructor.
	 */
	public static final Parcelable.Creator<YSUserEntity> CREATOR = new Parcelable.Creator<YSUserEntity>()
	{
		@Override
		public YSUserEntity createFromParcel(Parcel source){
			return new YSUserEntity(source);
		}

		@Override
		public YSUserEntity[] newArray(int size){
			return new YSUserEntity[size];
		}
	};

	@Override
	public int describeContents(){
		return 0;
	}
	
	/*
	 * kinds of switches
	 */
	private USER_GENDER_ENUM switchGender(int int_gender){
		USER_GENDER_ENUM gender_enum;
		switch (int_gender) {
		case 1://男士
			gender_enum = USER_GENDER_ENUM.MALE;
			break;
		case 2://女士
			gender_enum = USER_GENDER_ENUM.FEMALE;
			break;
			
		default:
			gender_enum = USER_GENDER_ENUM.MALE;
			break;
		}
		return gender_enum;
	}
	
	private USER_FOLLOW_ENUM switchFollow(int follow_int){
		USER_FOLLOW_ENUM follow_enum;
		switch (follow_int) {
		case 0:
			follow_enum = USER_FOLLOW_ENUM.FOLLOW_NONE;
			break;
		case 1:
			follow_enum = USER_FOLLOW_ENUM.FOLLOWING;
			break;
		case 2:
			follow_enum = USER_FOLLOW_ENUM.FOLLOWED;
			break;
		case 3:
			follow_enum = USER_FOLLOW_ENUM.FOLLOW_EACH_OTHER;
			break;

		default:
			follow_enum = USER_FOLLOW_ENUM.FOLLOW_NONE;
			break;
		}
		return follow_enum;
	}
	
	private USER_BLACK_ENUM switchBlack(int black_int){
		USER_BLACK_ENUM black_enum;
		switch (black_int) {
		case 0:
			black_enum = USER_BLACK_ENUM.BLACK_NONE;
			break;
		case 1:
			black_enum = USER_BLACK_ENUM.BLACKING;
			break;
		case 2:
			black_enum = USER_BLACK_ENUM.BLACKED;
			break;
		case 3:
			black_enum = USER_BLACK_ENUM.BLACK_BOTH;
			break;

		default:
			black_enum = USER_BLACK_ENUM.BLACK_NONE;
			break;
		}
		return black_enum;
	}
	
	/**
	 * Unknown codes, including the 0 from a missing "im" key, give ALL, matching the field
	 * default.
	 */
	private USER_IM_PRIVILEGE switchIm(int im_int){
		USER_IM_PRIVILEGE im_enum;
		switch (im_int) {
		case 1:
			im_enum = USER_IM_PRIVILEGE.NO_ONE;
			break;
		case 4:
			im_enum = USER_IM_PRIVILEGE.FOLLOWING;
			break;
		case 8:
			im_enum = USER_IM_PRIVILEGE.ALL;
			break;

		default:
			im_enum = USER_IM_PRIVILEGE.ALL;
			break;
		}
		return im_enum;
	}
	
	/* ---------------------------users' methods---------------------------*/

	@Override
	public JSONObject toJSONObject() throws JSONException{
		// Must equal the prefix the JSON constructor adds, because its length is what gets cut off
		// below.
		final String ATVURL = "http://img.example/";
		JSONObject jsonUser = new JSONObject();

		// Writes only a subset of the fields, under the keys the JSON constructor reads, with
		// "_id" for the id. Null enums fall back to the same default codes the switch helpers use.
		jsonUser.put("bannerBlur", bannerBlur);
		jsonUser.put(NICKNAME, nickname);
		jsonUser.put(IM, null != im ? im.itemOrdinal : 8);
		// The prefix is cut only when compareAvatarFlag accepts the flag, mirroring the
		// constructor. The avatar must then be non-null and start with the prefix.
		jsonUser.put(AVATAR, 
				StringUtil.compareAvatarFlag(avatarFlag) ? 
				avatar.substring(ATVURL.length(), avatar.length()) : avatar);
		jsonUser.put("_id", id);
		jsonUser.put(AVATARFLAG, avatarFlag);
		// A non-empty badge or banner is assumed to carry the prefix added by the JSON
		// constructor. Cutting ATVURL.length() characters turns the prefix followed by "b.png"
		// back into "b.png".
		jsonUser.put(BADGE, TextUtils.isEmpty(badge)?badge:badge.substring(ATVURL.length(), badge.length()));
		jsonUser.put(SIGNATURE, signature);
		jsonUser.put(BLACK, null != black ? black.itemOrdinal : 0);
		jsonUser.put(BANNER, TextUtils.isEmpty(banner)?banner:banner.substring(ATVURL.length(), banner.length()));
		jsonUser.put(FOLLOW, null != follow ? follow.itemOrdinal : 0);
		
		return jsonUser;
	}

//	该接口用于qq登陆。
	public void qqLogin(HashMap<String, Object> params, AsyncHttpResponseHandler resHandler){
		// Caller entries are copied first, so the device and version keys set next replace any
		// caller entries with the same names.
		RequestParams pParams = new RequestParams();
		if (null != params) {
			for(Map.Entry<String, Object> entry : params.entrySet()){
				pParams.put(entry.getKey(), entry.getValue());
			}
		}
		
		pParams.put("osVersion", Build.VERSION.RELEASE);
		pParams.put("deviceModel", Build.MODEL);
		pParams.put("appVersion", "1.2.2");
		pParams.put("lang", YSApplication.getAppContext().getResources().getConfiguration().locale.getLanguage());

		String url = "/user/sign/qq";
		// Login goes through YSSyncResourceTaker, while the other requests in this class use
		// YSAsyncResourceTaker.
		YSSyncResourceTaker.post(url, pParams, resHandler);
	}

//	该接口用于sina微博登陆。
	public void sinaLogin(HashMap<String, Object> params, AsyncHttpResponseHandler resHandler){
		RequestParams pParams = new RequestParams();
		if (null != params) {
			for(Map.Entry<String, Object> entry : params.entrySet()){
				pParams.put(entry.getKey(), entry.getValue());
			}
		}
		
		pParams.put("osVersion", Build.VERSION.RELEASE);
		pParams.put("deviceModel", Build.MODEL);
		pParams.put("appVersion", "1.2.2");
		pParams.put("lang", YSApplication.getAppContext().getResources().getConfiguration().locale.getLanguage());

		// Same request as qqLogin, differing only in the path.
		String url = "/user/sign/sina";
		YSSyncResourceTaker.post(url, pParams, resHandler);
	}

//	该接口用于绑定sns账号。
	public void bindSns(String sns, HashMap<String, Object> params, AsyncHttpResponseHandler resHandler){
		RequestParams pParams = new RequestParams();
		if (null != params) {
			for(Map.Entry<String, Object> entry : params.entrySet()){
				pParams.put(entry.getKey(), entry.getValue());
			}
		}
		
		// The network name forms the path, e.g. sns "qq" gives "/i/qq/bind". unbindSns builds
		// "/i/qq/unbind" the same way, with no body.
		String url = "/i/" + sns + "/bind";
		YSAsyncResourceTaker.post(url, pParams, resHandler);
	}

// 	该接口用于解绑sns账号。
	public void unbindSns(String sns, AsyncHttpResponseHandler resHandler){
		String url = "/i/" + sns + "/unbind";
		YSAsyncResourceTaker.post(url, null, resHandler);
	}
	
//	该接口用于获取用户信息。
	public void loadUser(AsyncHttpResponseHandler resHandler){
		// Uses this entity's id, so the id must be set before the call. loadUserItem,
		// loadUserAlbum and loadUserFollow build their paths the same way.
		String url = "/user/" + id;
		YSAsyncResourceTaker.get(url, null, resHandler);
	}
	
//	该接口用于获取用户的单品。
//	参数：
//		before	指定单品id之前的单品。
	public void loadUserItem(String before, AsyncHttpResponseHandler resHandler){
		RequestParams params = new RequestParams();
		params.put("before", before);

		String url = "/user/" + id + "/item";
		YSAsyncResourceTaker.get(url, params, resHandler);
	}

//	该接口用于获取用户的相册。
//	参数：
//		before	指定相册id之前的相册。
	public void loadUserAlbum(String before, AsyncHttpResponseHandler resHandler){
		RequestParams params = new RequestParams();
		params.put("before", before);

		String url = "/user/" + id + "/album";
		YSAsyncResourceTaker.get(url, params, resHandler);
	}

//	该接口用于获取用户关注的人列表。
//	参数：
//		before	指定用户id之前的用户。
	public void loadUserFollow(String before, AsyncHttpResponseHandler resHandler){
		RequestParams params = new RequestParams();
		params.put("before", before);

		String url = "/user/" + id + "/following";
		YSAsyncResourceTaker.get(url, params, resHandler);
	}
	
//	该接口用于手机号校验。
//	参数：
//		areaCode	区号。
//		phone	手机号。
	public void loadUserPhoneCheck(String areaCode, String phone, AsyncHttpResponseHandler resHandler){
		RequestParams params = new RequestParams();
		params.put("areaCode", areaCode);
		params.put("phone", phone);
		
		String url = "/user/phone/check";
		YSAsyncResourceTaker.post(url, params, resHandler);
	}

//	该接口用于屏蔽某人。
	public void loadUserBlack(int uid, AsyncHttpResponseHandler resHandler){
		// Targets the given uid, not this entity's id. loadUserUnBlack does the same.
		String url = "/user/" + uid + "/black";
		YSAsyncResourceTaker.post(url, null, resHandler);
	}
	
//	该接口用于取消屏蔽。
	public void loadUserUnBlack(int uid, AsyncHttpResponseHandler resHandler){
		String url = "/user/" + uid + "/unblack";
		YSAsyncResourceTaker.post(url, null, resHandler);
	}
	
//	该接口用于根据token获取推荐用户。
	public void loadLookupUser(String token, AsyncHttpResponseHandler resHandler){
		RequestParams params = new RequestParams();
		params.put("token", token);
		
		String url = "/user/suggestion";
		YSAsyncResourceTaker.get(url, params, resHandler);
	}
	
//	该接口用于更新当前用户的即时通讯允许的人。
	public void loadRefreshMeIm(int im, AsyncHttpResponseHandler resHandler){
		RequestParams params = new RequestParams();
		// switchIm understands the codes 1, 4 and 8. Any other value sent here reads back as ALL.
		params.put("im", im);
		
		String url = "/i/im";
		YSAsyncResourceTaker.post(url, params, resHandler);
	}
	
//	该接口用于更新用户活跃度。
	public void loadUserActive(AsyncHttpResponseHandler resHandler){
		String url = "/user/active";
		YSAsyncResourceTaker.get(url, null, resHandler);
	}
	
	/*
	 * save json obj for recover
	 */
	public YSUserEntity getLocalUser(){
		// Returns null when no cached JSON is returned or when parsing throws.
		YSUserEntity userInfo = null;
		try {
			JSONObject jRes = FileUtil.getAppDataFromCacheFile(YSApplication.getAppContext(), "user.yes", cacheFile + File.separator + id);
			
			if(null != jRes){
				// The cache holds a whole response, so the user is taken from its "user" key.
				// saveLocalUser must therefore be given a response with that shape.
				userInfo = new YSUserEntity(jRes.optJSONObject(RESPONSE_USER));
			}
		} catch (JSONException e) {
			YSLog.e("getLocalUser", e.toString());
		}
		return userInfo;
	}

	public void saveLocalUser(JSONObject jRes){
		// jRes must be non-null. Its text is written under the same path that getLocalUser reads.
		FileUtil.saveAppDataToCacheFile(YSApplication.getAppContext(), "user.yes", cacheFile + File.separator + id, jRes.toString());
	}
	
	/**
	 * Sorts topics into created, managed and followed groups, in that order. Each group is
	 * preceded by a header entry unless it holds every topic. Example: 5 topics with 2 created and
	 * 3 followed give [header, c1, c2, header, f1, f2, f3], 7 entries. If all 5 are followed, the
	 * result is the 5 topics with no header.
	 */
	public List divideTopicType(JSONArray op_topic_array, int mine_id) throws JSONException{
		List op_topics = new ArrayList();
		List cTopics = new ArrayList();
		List oTopics = new ArrayList();
		List fTopics = new ArrayList();
		
		for(int j=0, titk_size = op_topic_array.length(); j<titk_size; j++){
			YSTopicLiteEntity topic = new YSTopicLiteEntity(op_topic_array.optJSONObject(j));
			// A topic counts as created only if it has both the owner id and the GROUP category.
			// An owned topic of another category falls through to the isOp check, and everything
			// left counts as followed.
			if(topic.uid == mine_id && topic.cat == YSTopicLiteEntity.TOPIC_CAT_ENUM.GROUP){//创建的讨论组
				cTopics.add(topic);
			}else if(topic.isOp){//管理的讨论组
				oTopics.add(topic);
			}else{//关注的讨论组
				fTopics.add(topic);
			}
		}
		
		int cTopics_size = cTopics.size();
		if(cTopics_size > 0){
			// Compared with the full array length, so a header appears only when at least one
			// other group is non-empty.
			if(cTopics_size != op_topic_array.length()){
				// The header reuses the first topic's id and pic and is marked
				// ITEM_PINNED_SECTION. Its icon and label resources tell the three groups apart.
				YSTopicLiteEntity father = new YSTopicLiteEntity();
				father.id = ((YSTopicLiteEntity)cTopics.get(0)).id;
				father.pic = ((YSTopicLiteEntity)cTopics.get(0)).pic;
				father.item_pinned_type = YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_SECTION;
				father.icon_res = R.drawable.explore_label_own;
				father.tag_res = R.string.explore_label_create;
				cTopics.add(0, father);
			}
			
			op_topics.addAll(cTopics);
		}
		
		int oTopics_size = oTopics.size();
		if(oTopics_size > 0){
			if(oTopics_size != op_topic_array.length()){
				YSTopicLiteEntity father = new YSTopicLiteEntity();
				father.id = ((YSTopicLiteEntity)oTopics.get(0)).id;
				father.pic = ((YSTopicLiteEntity)oTopics.get(0)).pic;
				father.item_pinned_type = YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_SECTION;
				father.icon_res = R.drawable.explore_label_davidstar;
				father.tag_res = R.string.explore_label_op;
				oTopics.add(0, father);
			}
			
			op_topics.addAll(oTopics);
		}
		
		int fTopics_size = fTopics.size();
		if(fTopics_size > 0){
			if(fTopics_size != op_topic_array.length()){
				YSTopicLiteEntity father = new YSTopicLiteEntity();
				father.id = ((YSTopicLiteEntity)fTopics.get(0)).id;
				father.pic = ((YSTopicLiteEntity)fTopics.get(0)).pic;
				father.item_pinned_type = YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_SECTION;
				father.tag_res = R.string.explore_label_focus;
				father.icon_res = R.drawable.explore_label_heart;
				fTopics.add(0, father);
			}
			
			op_topics.addAll(fTopics);
		}
		
		// Raw list mixing header entries and topics. It is empty for an empty array.
		return op_topics;
	}
}
