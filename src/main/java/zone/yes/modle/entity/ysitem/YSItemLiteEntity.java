/*
 * Models a lightweight content item that is filled from a server JSON object, flattened into a
 * Parcel and rebuilt from one, and turned back into JSON for caching. Integer codes from the
 * server become the nested enums through the private switch helpers, whose fallbacks pick a
 * default for unknown values. Instance methods send HTTP requests through YSAsyncResourceTaker and
 * hand each response to the caller's handler. Matching save and getLocal pairs write a JSONObject
 * to a named cache entry and later parse it back into entities. The Parcel constructor must read
 * fields in exactly the order writeToParcel writes them.
 */
package zone.yes.modle.entity.ysitem;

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

import zone.yes.R;
import zone.yes.control.YSApplication;
import zone.yes.control.taker.YSAsyncResourceTaker;
import zone.yes.mclibs.constant.FileUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.modle.entity.ysitem.detail.YSItemEntity;
import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.modle.entity.ystag.YSItemTagEntity;
import zone.yes.modle.entity.ysuser.YSUserEntity;

public class YSItemLiteEntity extends YSObjectEntity {
    /**
     * JSON key under which single-item responses (detail, card) nest their payload; RESPONSE_ITEMS
     * is the array key read by the list parsers below.
     */
    public static final String RESPONSE_ITEM = "item";
    public static final String RESPONSE_ITEMS = "items";
    public static final String RESPONSE_NOTICE_ITEM = "noticeItems";
    /**
     * Cache path shared by all save and getLocal pairs; the detail pair appends a separator and
     * the item id so each item gets its own location, e.g. id 42 gives item/42 on a
     * slash-separated filesystem.
     */
    public static final String cacheFile = "item";
    public static final String COMMENT = "comment";
    public static final String AID = "aid";
    public static final String LIKE = "like";
    public static final String TITLE = "title";
    public static final String TAGS = "tags";
    public static final String THUMB = "thumb";
    public static final String W = "w";
    public static final String H = "h";
    public static final String UID = "uid";
    public static final String CAT = "cat";
    public static final String SUMMARY = "summary";
    public static final String STAT = "stat";
    public static final String FLAG = "flag";
    public static final String ORIGIN = "origin";
    public static final String B = "b";
    public static final String CHARS = "chars";
    public static final String SCOPE = "scope";
    public static final String PN = "pn";
    /**
     * Rebuilds instances by delegating to the Parcel constructor, which must consume fields in the
     * same order that writeToParcel emits them.
     */
    public static final Parcelable.Creator<YSItemLiteEntity> CREATOR = new Parcelable.Creator<YSItemLiteEntity>() {
        @Override
        public YSItemLiteEntity createFromParcel(Parcel source) {
            return new YSItemLiteEntity(source);
        }

        @Override
        public YSItemLiteEntity[] newArray(int size) {
            return new YSItemLiteEntity[size];
        }
    };
    public static final String USER = "user";
    public int aid;
    public int like;
    public int comment;
    public String title;
    public String thumb;
    public float w;
    public float h;
    public int uid;
    public int pn;
    public int origin;
    public int chars;
    public long b;
    /**
     * Defaults to picture so a freshly constructed entity has a usable category; switchCat falls
     * back to the same value for unknown codes.
     */
    public ITEM_CAT_ENUM cat = ITEM_CAT_ENUM.ITEM_DETAIL_PICTURE;
    public String summary;
    /**
     * Stays null unless the server code is -1 or 2; see switchStat.
     */
    public ITEM_STAT_ENUM stat;
    public List<YSItemTagEntity> itemTags;
    public ITEM_FLAG_ENUM flag;
    public YSUserEntity user;
    /**
     * Public by default, matching the fallback in switchScope.
     */
    public ITEM_SCOPE_ENUM scope = ITEM_SCOPE_ENUM.SCOPE_PUBLIC;

    public YSItemLiteEntity() {
        super();
    }

    /**
     * Reads after the superclass fields in this exact order: cat, h, thumb, title, w, uid, like,
     * comment, scope, chars, flag, pn, origin, b, tags, user. Inserting or reordering a field on
     * one side only shifts every later read.
     */
    public YSItemLiteEntity(Parcel source) {
        super(source);
        // The category travels as its server code (itemOrdinal) and is mapped back through
        // switchCat.
        this.cat = switchCat(source.readInt());
        this.h = source.readFloat();
        this.thumb = source.readString();
        this.title = source.readString();
        this.w = source.readFloat();
        this.uid = source.readInt();
        this.like = source.readInt();
        this.comment = source.readInt();
        this.scope = switchScope(source.readInt());
        this.chars = source.readInt();
        this.flag = switchFlag(source.readInt());
        this.pn = source.readInt();
        this.origin = source.readInt();
        this.b = source.readLong();
        this.itemTags = source.readArrayList(YSItemTagEntity.class.getClassLoader());
        this.user = source.readParcelable(YSUserEntity.class.getClassLoader());
    }

    /**
     * Missing keys take the optX defaults, 0 for numbers and an empty string for text, so a
     * missing scope code 0 becomes public and a missing cat code 0 becomes picture.
     */
    public YSItemLiteEntity(JSONObject obj) throws JSONException {
        super(obj);
        if (obj != null) {
            this.cat = switchCat(obj.optInt(CAT));
            // Dimensions are read with optInt, so a fractional value such as 480.7 is truncated to
            // 480 and then stored as the float 480.0.
            this.h = obj.optInt(H);
            // The image host prefix is always added, even when the key is absent, in which case
            // thumb is the bare prefix; toJSONObject strips this prefix again.
            this.thumb = "http://img.example/" + obj.optString(THUMB).trim();
            this.title = obj.optString(TITLE);
            this.w = obj.optInt(W);
            this.uid = obj.optInt(UID);
            this.like = obj.optInt(LIKE);
            this.comment = obj.optInt(COMMENT);
            this.scope = switchScope(obj.optInt(SCOPE));
            this.chars = obj.optInt(CHARS);
            this.flag = switchFlag(obj.optInt(FLAG));
            this.pn = obj.optInt(PN);
            this.origin = obj.optInt(ORIGIN);
            this.b = obj.optLong(B);
            this.stat = switchStat(obj.optInt(STAT));
            this.aid = obj.optInt(AID);
            this.summary = obj.optString(SUMMARY);
            // itemTags stays null when the response has no tags array, but becomes an empty list
            // for an empty array.
            JSONArray arrayTags = obj.optJSONArray(TAGS);
            if (arrayTags != null) {
                this.itemTags = new ArrayList<>();
                int sizeTag = arrayTags.length();
                for (int j = 0; j < sizeTag; j++) {
                    YSItemTagEntity itemTag = new YSItemTagEntity(arrayTags.optJSONObject(j));
                    this.itemTags.add(itemTag);
                }
            }
            // The user entity is built even when the user object is absent, in which case null is
            // passed to YSUserEntity.
            JSONObject userLiteInfo = obj.optJSONObject(USER);
            user = new YSUserEntity(userLiteInfo);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Unlike flag below, cat and scope have no null fallback here, so they must be non-null;
        // both constructors guarantee that, because the switch helpers never return null.
        out.writeInt(this.cat.itemOrdinal);
        out.writeFloat(this.h);
        out.writeString(this.thumb);
        out.writeString(this.title);
        out.writeFloat(this.w);
        out.writeInt(this.uid);
        out.writeInt(this.like);
        out.writeInt(this.comment);
        out.writeInt(this.scope.itemOridinal);
        out.writeInt(this.chars);
        out.writeInt(this.flag != null ? this.flag.itemOrdinal : ITEM_FLAG_ENUM.NO_LIMIT.itemOrdinal);
        out.writeInt(this.pn);
        out.writeInt(this.origin);
        out.writeLong(this.b);
        // Tags are written as a generic list and read back with readArrayList using the
        // YSItemTagEntity class loader.
        out.writeList(this.itemTags);
        out.writeParcelable(this.user, flags);
    }

    /**
     * Any code other than -1 or 2, including the 0 that optInt returns for a missing key, yields
     * null.
     */
    private ITEM_STAT_ENUM switchStat(int type) {
        ITEM_STAT_ENUM itemstatenum;
        switch (type) {
            case -1:
                itemstatenum = ITEM_STAT_ENUM.ITEM_INVALID;
                break;
            case 2:
                itemstatenum = ITEM_STAT_ENUM.ITEM_NICE;
                break;
            default:
                itemstatenum = null;
                break;
        }
        return itemstatenum;
    }

    /**
     * Codes 1 to 4 match ITEM_CAT_ENUM.itemOrdinal; anything else, e.g. 0 or 7, becomes picture.
     */
    private ITEM_CAT_ENUM switchCat(int type) {
        ITEM_CAT_ENUM ysCatEnum;
        switch (type) {
            case 1:
                ysCatEnum = ITEM_CAT_ENUM.ITEM_DETAIL_PICTURE;
                break;
            case 2:
                ysCatEnum = ITEM_CAT_ENUM.ITEM_DETAIL_MULTIPLE;
                break;
            case 3:
                ysCatEnum = ITEM_CAT_ENUM.ITEM_DETAIL_ARTICLE;
                break;
            case 4:
                ysCatEnum = ITEM_CAT_ENUM.ITEM_DETAIL_NOTE;
                break;
            default:
                ysCatEnum = ITEM_CAT_ENUM.ITEM_DETAIL_PICTURE;
                break;
        }
        return ysCatEnum;
    }

    /**
     * Only code 1 restricts the item; every other value, including a missing flag read as 0, means
     * no limit.
     */
    private ITEM_FLAG_ENUM switchFlag(int type) {
        ITEM_FLAG_ENUM itemTypeEnum;
        switch (type) {
            case 1:
                itemTypeEnum = ITEM_FLAG_ENUM.NO_SHARE_RECOMMEND;
                break;
            default:
                itemTypeEnum = ITEM_FLAG_ENUM.NO_LIMIT;
                break;
        }
        return itemTypeEnum;
    }

    /**
     * Codes match ITEM_SCOPE_ENUM.itemOridinal (1, 8, 16, 256). Code 256 and every unknown code
     * both map to public, so an entity parsed from scope 0 is written back by toJSONObject as 256.
     */
    private ITEM_SCOPE_ENUM switchScope(int type) {
        ITEM_SCOPE_ENUM itemScopeEnum;
        switch (type) {
            case 1:
                itemScopeEnum = ITEM_SCOPE_ENUM.SCOPE_PRIVATE;
                break;
            case 8:
                itemScopeEnum = ITEM_SCOPE_ENUM.SCOPE_HOMEPAGE;
                break;
            case 16:
                itemScopeEnum = ITEM_SCOPE_ENUM.SCOPE_GROUPLIMIT;
                break;
            case 256:
                itemScopeEnum = ITEM_SCOPE_ENUM.SCOPE_PUBLIC;
                break;
            default:
                itemScopeEnum = ITEM_SCOPE_ENUM.SCOPE_PUBLIC;
                break;
        }
        return itemScopeEnum;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(UID, uid);
        json.put(CAT, cat != null ? cat.itemOrdinal : ITEM_CAT_ENUM.ITEM_DETAIL_PICTURE.itemOrdinal);
        json.put(SCOPE, scope != null ? scope.itemOridinal : ITEM_SCOPE_ENUM.SCOPE_PUBLIC.itemOridinal);
        json.put(B, b);
        json.put(AID, aid);
        json.put(LIKE, like);
        json.put(H, h);
        json.put(W, w);
        json.put(TITLE, title);
        json.put(FLAG, flag != null ? flag.itemOrdinal : ITEM_FLAG_ENUM.NO_LIMIT.itemOrdinal);
        // _id and cdate come from the superclass fields.
        json.put("_id", id);
        json.put(CHARS, chars);
        json.put(PN, pn);
        json.put("cdate", cdate);
        json.put(COMMENT, comment);
        // The first 19 characters are cut without checking them, so a non-null thumb must carry
        // the prefix added by the JSON constructor.
        json.put(THUMB, thumb != null ? thumb.substring("http://img.example/".length(), thumb.length()) : "");
        // Tags are emitted only when there is at least one, and each keeps only its n and t
        // fields.
        if (itemTags != null && itemTags.size() > 0) {
            JSONArray tags = new JSONArray();
            int size = itemTags.size();
            for (int i = 0; i < size; i++) {
                YSItemTagEntity tagEntity = itemTags.get(i);
                JSONObject obj = new JSONObject();
                obj.put("n", tagEntity.n);
                obj.put("t", tagEntity.t);
                tags.put(obj);
            }
            json.put(TAGS, tags);
        }
        return json;
    }

    /**
     * Sends this entity's aid as a form parameter to the item's move-in endpoint; the result
     * arrives through responseHandler.
     */
    public void loadItemMoveInAlbum(AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put(AID, aid);
        YSAsyncResourceTaker.post("/item/" + id + "/move-in", params, responseHandler);
    }

    /**
     * Move-out sends no parameters, only the item id in the path.
     */
    public void loadItemMoveOutAlbum(AsyncHttpResponseHandler responseHandler) {
        YSAsyncResourceTaker.post("/item/" + id + "/move-out", null, responseHandler);
    }

    /**
     * The before value is passed through unchanged as a query parameter; the isolated, explore and
     * today listings below follow the same pattern.
     */
    public void loadItemLiteIndex(String before, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("before", before);
        YSAsyncResourceTaker.get("/item", params, responseHandler);
    }


    public void loadItemIsolated(String before, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("before", before);
        YSAsyncResourceTaker.get("/item/isolated", params, responseHandler);
    }

    public void loadItemExploreIndex(String before, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("before", before);
        YSAsyncResourceTaker.get("/item/explore", params, responseHandler);
    }

    /**
     * The path uses this entity's id, the same id that saveLocalItemDetail and getLocalItemDetail
     * use to pick the per-item cache location.
     */
    public void loadItemDetail(AsyncHttpResponseHandler responseHandler) {
        YSAsyncResourceTaker.get("/item/" + id, null, responseHandler);
    }

    /**
     * Card and card-list requests carry no parameters and do not depend on any field of this
     * entity.
     */
    public void loadItemCard(AsyncHttpResponseHandler responseHandler) {
        YSAsyncResourceTaker.get("/item/card", null, responseHandler);
    }

    public void loadItemCardList(AsyncHttpResponseHandler responseHandler) {
        YSAsyncResourceTaker.get("/item/cards", null, responseHandler);
    }

    public void loadItemToday(String before, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("before", before);
        YSAsyncResourceTaker.get("/item/today", params, responseHandler);
    }

    /**
     * 解析首页条目列表，response 为空时从本地缓存文件读取
     */
    public List getLocalItemLiteIndex(JSONObject response) {
        // Returns a list only when an items array is found. A missing cache, a missing array or a
        // JSONException all yield null, while an empty array yields an empty list, so callers must
        // check for null.
        try {
            if (response == null) {
                response = FileUtil.getAppDataFromCacheFile(YSApplication.getAppContext(), "index.yes", cacheFile);
            }
            if (response != null) {
                JSONArray arrayItemLite = response.optJSONArray(RESPONSE_ITEMS);
                if (arrayItemLite != null) {
                    List<YSItemLiteEntity> list = new ArrayList<YSItemLiteEntity>();
                    int sizeItem = arrayItemLite.length();
                    for (int i = 0; i < sizeItem; i++) {
                        // A non-object element gives null here, and the constructor's obj != null
                        // check then leaves this class's fields at their defaults.
                        JSONObject objItemLite = arrayItemLite.optJSONObject(i);
                        YSItemLiteEntity itemLite = new YSItemLiteEntity(objItemLite);
                        list.add(itemLite);
                    }
                    return list;
                }
            }
        } catch (JSONException e) {
            YSLog.e("getLocalItemLiteIndex", e.toString());
        }
        return null;
    }


    /**
     * 解析条目详情，response 为空时从本地缓存文件读取
     */
    public YSItemEntity getLocalItemDetail(JSONObject response) {
        try {

            // The cache location includes the id, so the id must be set before a cache-only
            // lookup; the detail comes back as the fuller YSItemEntity.
            if (response == null) {
                response = FileUtil.getAppDataFromCacheFile(YSApplication.getAppContext(), "detail.yes", cacheFile + File.separator + id);
            }
            if (response != null) {
                // If the item key is missing, null is passed on to YSItemEntity rather than this
                // method returning null.
                JSONObject itemDetailObj = response.optJSONObject(RESPONSE_ITEM);
                return new YSItemEntity(itemDetailObj);
            }
        } catch (JSONException e) {
            YSLog.e("getLocalItemDetail", e.toString());
        }
        return null;
    }

    /**
     * Same flow as getLocalItemDetail, but it reads card.yes from the shared path and returns a
     * lite entity.
     */
    public YSItemLiteEntity getLocalItemCard(JSONObject response) {
        try {
            if (response == null) {
                response = FileUtil.getAppDataFromCacheFile(YSApplication.getAppContext(), "card.yes", cacheFile);
            }
            if (response != null) {
                JSONObject itemLiteObj = response.optJSONObject(RESPONSE_ITEM);
                return new YSItemLiteEntity(itemLiteObj);
            }
        } catch (JSONException e) {
            YSLog.e("getLocalItemCard", e.toString());
        }
        return null;
    }


    /**
     * Unlike the other readers, this one parses the cached notice response as the item itself
     * rather than under an item key, and on a miss it returns a blank entity instead of null.
     */
    public YSItemLiteEntity getLocalNoticeItem() {
        try {
            JSONObject response = FileUtil.getAppDataFromCacheFile(YSApplication.getAppContext(), "notice-item.yes", cacheFile);
            if (response != null) {
                return new YSItemLiteEntity(response);
            }
        } catch (JSONException e) {
            YSLog.e("getLocalNoticeItem", e.toString());
        }
        return new YSItemLiteEntity();
    }

    /**
     * Same parsing as getLocalItemLiteIndex, but with item-card-list.yes as the cache source when
     * no response is given.
     */
    public List getLocalItemCardList(JSONObject response) {
        try {
            if (response == null) {
                response = FileUtil.getAppDataFromCacheFile(YSApplication.getAppContext(), "item-card-list.yes", cacheFile);
            }

            if (response != null) {
                JSONArray arrayItemLite = response.optJSONArray(RESPONSE_ITEMS);
                if (arrayItemLite != null) {
                    List<YSItemLiteEntity> list = new ArrayList<YSItemLiteEntity>();
                    int sizeItem = arrayItemLite.length();
                    for (int i = 0; i < sizeItem; i++) {
                        JSONObject objItemLite = arrayItemLite.optJSONObject(i);
                        YSItemLiteEntity itemLite = new YSItemLiteEntity(objItemLite);
                        list.add(itemLite);
                    }
                    return list;
                }
            }
        } catch (JSONException e) {
            YSLog.e("getLocalItemCardList", e.toString());
        }
        return null;
    }

    /**
     * 保存首页数据到本地缓存文件
     */
    public void saveLocalItemLiteIndex(JSONObject response) {
        // response must be non-null because toString is called on it directly; the name and path
        // match what getLocalItemLiteIndex reads.
        FileUtil.saveAppDataToCacheFile(YSApplication.getAppContext(), "index.yes", cacheFile, response.toString());
    }

    /**
     * Writes under the per-item path, so items with different ids keep separate caches.
     */
    public void saveLocalItemDetail(JSONObject response) {
        FileUtil.saveAppDataToCacheFile(YSApplication.getAppContext(), "detail.yes", cacheFile + File.separator + id, response.toString());
    }

    public void saveLocalItemCard(JSONObject response) {
        FileUtil.saveAppDataToCacheFile(YSApplication.getAppContext(), "card.yes", cacheFile, response.toString());
    }

    /**
     * Stores the whole response, which getLocalNoticeItem later parses directly as one item.
     */
    public void saveLocalNoticeItem(JSONObject response) {
        FileUtil.saveAppDataToCacheFile(YSApplication.getAppContext(), "notice-item.yes", cacheFile, response.toString());
    }

    public void saveLocalItemCardList(JSONObject response) {
        FileUtil.saveAppDataToCacheFile(YSApplication.getAppContext(), "item-card-list.yes", cacheFile, response.toString());
    }

    /**
     * itemOrdinal is the server code used by switchCat and by the JSON and Parcel writers;
     * itemColor is a color resource that picture and note share.
     */
    public enum ITEM_CAT_ENUM {
        ITEM_DETAIL_PICTURE(1, R.color.ys_red_smoke),
        ITEM_DETAIL_MULTIPLE(2, R.color.ys_pink_smoke),
        ITEM_DETAIL_ARTICLE(3, R.color.ys_blue_smoke),
        ITEM_DETAIL_NOTE(4, R.color.ys_red_smoke),
        ;

        public int itemOrdinal = 0;
        public int itemColor = R.color.ys_red_smoke;

        ITEM_CAT_ENUM(int item, int color) {
            this.itemOrdinal = item;
            this.itemColor = color;
        }

    }

    /**
     * Codes match the cases in switchStat.
     */
    public enum ITEM_STAT_ENUM {
        ITEM_NICE(2),
        ITEM_INVALID(-1),;

        public int itemOrdinal = 0;

        ITEM_STAT_ENUM(int item) {
            this.itemOrdinal = item;
        }

    }

    /**
     * itemOrdinal is written by writeToParcel and toJSONObject and read back through switchFlag.
     */
    public enum ITEM_FLAG_ENUM {
        NO_LIMIT(0),
        NO_SHARE_RECOMMEND(1),;

        public int itemOrdinal = 0;

        ITEM_FLAG_ENUM(int item) {
            this.itemOrdinal = item;
        }

    }

    /**
     * Codes are powers of two that match the cases in switchScope; resOridinal is a drawable
     * resource and strOridinal a display label, which is empty for public and group-limited items.
     */
    public enum ITEM_SCOPE_ENUM {
        //公共
        SCOPE_PUBLIC(0x100, R.drawable.ic_scope_public, ""),
        //私有
        SCOPE_PRIVATE(0x1, R.drawable.ic_scope_private, "只有自己可见"),
        //个人主页
        SCOPE_HOMEPAGE(0x8, R.drawable.ic_scope_homepage, "个人主页可见"),
        /**
         * Group-limited items reuse the public icon.
         */
        SCOPE_GROUPLIMIT(0x10, R.drawable.ic_scope_public, "");

        public int itemOridinal = 0;
        public int resOridinal = 0;
        public String strOridinal = "";

        ITEM_SCOPE_ENUM(int item, int res, String str) {
            this.itemOridinal = item;
            this.resOridinal = res;
            this.strOridinal = str;
        }
    }
}
