/*
 * Models an album received from the server as JSON, carries it between Android components as a
 * Parcelable, and sends album requests through YSAsyncResourceTaker. Parsing adds the image host
 * prefix to banner and cover, and maps integer codes to ALBUM_SHOW_STYLE and ALBUM_ORDER_ENUM
 * through switchShowStyle and switchOrder. writeToParcel writes each enum's server code, so the
 * Parcel constructor can map it back the same way. Every request except publish puts the album id
 * into the path, so id must be set first. The cache methods read and write a detail.yes file under
 * album/<id> that wraps the album under the "album" key, and the update methods rewrite fields of
 * that cached object in place.
 */
package zone.yes.modle.entity.ysalbum;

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
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.modle.entity.ysuser.YSUserEntity;

@SuppressWarnings({"unused"})
public class YSAlbumEntity extends YSObjectEntity {

	/**************************Class Property*******************************/

    /**
     * Request Properties
     **/
    public final static String RESPONSE_ALBUM = "album";
    public final static String TITLE = "title";
    public final static String BANNER = "banner";
    public final static String COVER = "cover";
    public final static String INTRO = "intro";
    public final static String ITEM = "item";
    public final static String ITEMS = "items";
    public final static String STYLE = "style";
    public final static String ORDER = "order";
    public static final String USER = "user";

    /**
     * Cache file name
     **/
    public static final String cacheFile = "album";


    /**************************Class Field*******************************/
    public String banner;
    // Holds a full URL after JSON parsing, because the host prefix is added to the raw server
    // value.
    public String cover;
    public ALBUM_ORDER_ENUM order;
    public String title;
    public ALBUM_SHOW_STYLE style;
    public String intro;
    // Filled from the "item" key; optInt leaves it at 0 when the key is missing or not numeric.
    public int item;
    // Stays null unless the JSON holds an "items" array, so callers must check for null before
    // iterating.
    public List<YSItemLiteEntity> items;
    public YSUserEntity user;

    /**************************Class Method*******************************/
	
	/**
	 * Constructor: 
	 */
	public YSAlbumEntity() {
	}
	
	/**
	 * Constructor: 
	 */
	public YSAlbumEntity(JSONObject obj) throws JSONException {
		super(obj);
		if (obj != null){
			this.title = obj.optString(TITLE);
			// optString yields an empty string for a missing key, so a missing banner becomes the
			// bare prefix; a value such as "a.jpg" becomes the prefix followed by "a.jpg".
			this.banner = "http://images.example/" +obj.optString(BANNER);
			this.cover = "http://images.example/" +obj.optString(COVER);
			this.intro = obj.optString(INTRO);
			this.item = obj.optInt(ITEM);
			// A missing style key gives 0, which switchShowStyle sends to its default branch,
			// GALLERY.
			this.style = switchShowStyle(obj.optInt(STYLE));
			// A missing order key gives 0, which switchOrder maps to DESCENDING.
			this.order = switchOrder(obj.optInt(ORDER));

            JSONArray itemArray = obj.optJSONArray(ITEMS);
            if(itemArray != null){
                items = new ArrayList<YSItemLiteEntity>();
                int size = itemArray.length();
                for(int j = 0; j < size; j ++) {
                    // Builds one entry for each array element in array order; optJSONObject passes
                    // null for an element that is not an object.
                    YSItemLiteEntity item = new YSItemLiteEntity(itemArray.optJSONObject(j));
                    items.add(item);
                }
            }

            JSONObject userLiteInfo = obj.optJSONObject(USER);
            // A user object is always built here, with a null argument when "user" is absent or is
            // not an object.
            user = new YSUserEntity(userLiteInfo);
		}
	}

    /**
     * Constructor: 
     */
    public YSAlbumEntity(Parcel source) {
        // The superclass reads its fields first; the reads below must keep the exact order used in
        // writeToParcel.
        super(source);

        this.title = source.readString();
        this.banner = source.readString();
        this.cover = source.readString();
        this.intro = source.readString();
        this.item = source.readInt();
        // Reads the server code written from styleOrdinal, not the enum's ordinal.
        this.style = switchShowStyle(source.readInt());
        this.order = switchOrder(source.readInt());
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
        // The superclass fields go first so the byte order matches the Parcel constructor;
        // reordering these writes would shift every later read.
        super.writeToParcel(outParcel, flags);

        outParcel.writeString(this.title);
        outParcel.writeString(this.banner);
        outParcel.writeString(this.cover);
        outParcel.writeString(this.intro);
        outParcel.writeInt(this.item);
        // The server code is written rather than ordinal(), so TIMELINE writes 2 and
        // switchShowStyle restores TIMELINE from it.
        outParcel.writeInt(this.style.styleOrdinal);
        outParcel.writeInt(this.order.orderOrdinal);
    }

    /**
     * CREATOR: an object to generate instances of this class from a Parcel
     */
    public static final Parcelable.Creator<YSAlbumEntity> CREATOR = new Creator<YSAlbumEntity>() { 
	    
		public YSAlbumEntity createFromParcel(Parcel source) {
			return new YSAlbumEntity(source);  
		}  

		public YSAlbumEntity[] newArray(int size) {   
			return new YSAlbumEntity[size];  
		}
	};      
	  

	/**************************Object Method*******************************/

    /**
     * switchShowStyle: 
     * @param style
     * @return 
     */
    private ALBUM_SHOW_STYLE switchShowStyle(int style) {
        // Code 1 maps to GALLERY and 2 to TIMELINE; 0, negatives and anything above 2 fall back to
        // GALLERY.
        ALBUM_SHOW_STYLE showStyle;
        switch (style) {
            case 1:
                showStyle = ALBUM_SHOW_STYLE.GALLERY;
                break;

            case 2:
                showStyle = ALBUM_SHOW_STYLE.TIMELINE;
                break;

            default:
                showStyle = ALBUM_SHOW_STYLE.GALLERY;
                break;
        }

        return showStyle;
    }

    /**
     * switchOrder: 
     * @param order
     * @return 
     */
    private ALBUM_ORDER_ENUM switchOrder(int order) {
        // Code 0 maps to DESCENDING and 1 to ASCENDING; any other value falls back to DESCENDING.
        ALBUM_ORDER_ENUM orderEnum;
        switch (order) {
            case 0:
                orderEnum = ALBUM_ORDER_ENUM.DESCENDING;
                break;

            case 1:
                orderEnum = ALBUM_ORDER_ENUM.ASCENDING;
                break;

            default:
                orderEnum = ALBUM_ORDER_ENUM.DESCENDING;
                break;
        }

        return orderEnum;
    }


	/**
	 * loadAlbumRefreshShowStyle: refresh album display style
	 * @param style: 
	 * @param responseHandler 
	 */
	public void loadAlbumRefreshShowStyle(int style, AsyncHttpResponseHandler responseHandler) {
        // style is the raw server code, for example 2 for TIMELINE; the local style field is not
        // changed by this call.
        RequestParams params = new RequestParams();
        params.put(STYLE, style);
		YSAsyncResourceTaker.post("/album/" + id + "/style", params, responseHandler);
	}
	
	/**
	 * loadAlbumRefreshOrder: refresh album display order
	 * @param order: 
	 * @param responseHandler 
	 */
	public void loadAlbumRefreshOrder(int order, AsyncHttpResponseHandler responseHandler) {
        // order is the raw server code (0 descending, 1 ascending); the local order field is left
        // as it is.
        RequestParams params = new RequestParams();
        params.put(ORDER, order);
		YSAsyncResourceTaker.post("/album/" + id + "/order", params, responseHandler);
	}
	
	/**
	 * loadAlbumPublish: create a album
	 * @param responseHandler
	 */
	public void loadAlbumPublish(AsyncHttpResponseHandler responseHandler) {
        // Sends the fields as they are held, so a banner or cover that came from JSON parsing
        // still carries the host prefix.
        RequestParams params = new RequestParams();
        params.put(TITLE, title);
        params.put(INTRO, intro);
        params.put(BANNER, banner);
        params.put(COVER, cover);
        // Creation uses PUT on the collection path and needs no id.
        YSAsyncResourceTaker.put("/album", params, responseHandler);
	}

    /**
     * loadAlbumUpdate:
     * @param responseHandler
     */
    public void loadAlbumUpdate(AsyncHttpResponseHandler responseHandler) {
        // Sends the same four fields as loadAlbumPublish, but as a POST to the album's own path.
        RequestParams params = new RequestParams();
        params.put(TITLE, title);
        params.put(INTRO, intro);
        params.put(BANNER, banner);
        params.put(COVER, cover);
        YSAsyncResourceTaker.post("/album/" + id, params, responseHandler);
    }

	/**
	 * loadAlbumDelete: delete album
	 * @param responseHandler
	 */
	public void loadAlbumDelete(AsyncHttpResponseHandler responseHandler) {
		YSAsyncResourceTaker.delete("/album/" + id, null, responseHandler);
	}
	
    /**
     * loadAlbumMoveIns: move in
     * @param iids
     * @param responseHandler
     */
    public void loadAlbumMoveIns(List<Integer> iids, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // The Object cast picks the RequestParams overload that takes an Object, so the whole
        // Integer array goes in as one value; iids must not be null, and an empty list sends an
        // empty array.
        params.put("iids", (Object) iids.toArray(new Integer[iids.size()]));
        YSAsyncResourceTaker.post("/album/" + id + "/move-in", params, responseHandler);
    }

    /**
     * loadAlbumDetail: get album detail summary
     * @param responseHandler
     */
    public void loadAlbumDetail(AsyncHttpResponseHandler responseHandler) {
        YSAsyncResourceTaker.get("/album/" + id, null, responseHandler);
    }

    /**
     * loadAlbumItemLiteIndex: get album's item lite list, pagination
     * @param bidx: pagination
     * @param responseHandler
     */
    public void loadAlbumItemLiteIndex(String bidx, AsyncHttpResponseHandler responseHandler) {
        RequestParams param = new RequestParams();
        // bidx is a pagination cursor sent unchanged under "before".
        param.put("before", bidx);
        YSAsyncResourceTaker.get("/album/" + id + "/item", param, responseHandler);
    }

    /**
     * getLocalAlbumDetail:
     * @param json
     * @return
     */
    public YSAlbumEntity getLocalAlbumDetail(JSONObject json) {
        // A JSON object the caller passes in wins; only a null argument falls back to the cached
        // file, and the result is null when there is no cache or parsing throws.
        try {
            if (json == null) {
                json = FileUtil.getAppDataFromCacheFile(YSApplication.getAppContext(), "detail.yes", cacheFile + File.separator + id);
            }

            if (json != null) {
                // If the "album" key is missing, the constructor gets null and its null branch
                // leaves every album field unset.
                return new YSAlbumEntity(json.optJSONObject(RESPONSE_ALBUM));
            }

        } catch (JSONException e) {
            YSLog.e("getLocalAlbumDetail", e.toString());
        }

        return null;
    }

    /**
     * saveLocalAlbumDetail:
     * @param json
     */
    public void saveLocalAlbumDetail(JSONObject json) {
        // json must not be null, because toString is called on it; the whole file is overwritten.
        FileUtil.saveAppDataToCacheFile(YSApplication.getAppContext(), "detail.yes", cacheFile + File.separator + id, json.toString());
    }

    /**
     * stripImageHost: gives the image value as the server sends it, without the host prefix added on parse.
     * @param url
     * @return
     */
    private static String stripImageHost(String url) {
        // Undoes the prefix added during parsing: the prefix followed by "a.jpg" gives "a.jpg",
        // while null or any string without the prefix is returned unchanged.
        String prefix = "http://images.example/";
        if (url != null && url.startsWith(prefix)) {
            return url.substring(prefix.length());
        }
        return url;
    }

    /**
     * updateLocalAlbumDetail:
     */
    public void updateLocalAlbumDetail() {
        try {
            // Read-modify-write on the cached file; if nothing is cached yet, it returns without
            // creating a file.
            JSONObject localAlbum = FileUtil.getAppDataFromCacheFile(YSApplication.getAppContext(), "detail.yes", cacheFile + File.separator + id);
            // nothing cached yet
            if (localAlbum == null) {
                return;
            }
            JSONObject obj = localAlbum.optJSONObject(RESPONSE_ALBUM);
            if (obj == null) {
                return;
            }

            // Stripping before storing means that when the cache is parsed again, the prefix is
            // added only once instead of being doubled.
            obj.put(BANNER, stripImageHost(banner));
            obj.put(COVER, stripImageHost(cover));
            obj.put(TITLE, title);
            obj.put(INTRO, intro);
            // Writes back the whole root object, so the "album" wrapper and any other top-level
            // keys are kept.
            saveLocalAlbumDetail(localAlbum);
        } catch (JSONException e) {
            YSLog.e("updateLocalAlbumDetail", e.toString());
        }
    }

    /**
     * updateLocalAlbumDetail:
     * @param name
     * @param value
     */
    public void updateLocalAlbumDetail(String name, Object value) {
        try {
            JSONObject localAlbum = FileUtil.getAppDataFromCacheFile(YSApplication.getAppContext(), "detail.yes", cacheFile + File.separator + id);
            // nothing cached yet
            if (localAlbum == null) {
                return;
            }
            JSONObject obj = localAlbum.optJSONObject(RESPONSE_ALBUM);
            if (obj == null) {
                return;
            }
            // Adds or replaces a single key; callers must pass the raw server form, for example an
            // image name without the host prefix.
            obj.put(name, value);

            saveLocalAlbumDetail(localAlbum);
        } catch (JSONException e) {
            YSLog.e("updateLocalAlbumDetail", e.toString());
        }
    }

	
/**************************Definition Field*******************************/
	
	/**
	 * Display inner layout style
	 */
	public static enum ALBUM_SHOW_STYLE {

        /**
         * GALLERY: show albumItem as Gallery view
         */
        GALLERY(1),

        /**
         * TIMELINE: show albumItem as Timeline view
         */
        TIMELINE(2);
		
		/**
		 * The server code, which differs from ordinal(): GALLERY has ordinal 0 but code 1.
		 */
		public int styleOrdinal = 0;

        private ALBUM_SHOW_STYLE(int value) {
            styleOrdinal = value;
        }
	}
	
	/**
	 * Display order
	 */
	public static enum ALBUM_ORDER_ENUM {
        /**
         * DESCENDING: album item descending with order
         */
        DESCENDING(0),

        /**
         * ASCENDING: album item ascending with order
         */
        ASCENDING(1);
		
		/**
		 * The server code used for requests and parceling; it matches ordinal() here, but the code
		 * relies on this field instead.
		 */
		public int orderOrdinal = 0;
		
		private ALBUM_ORDER_ENUM(int value) {
			orderOrdinal = value;
		}
	}
}
