/*
 * Holds the full detail of one item, adding content, liked state, location, pictures, topic ids,
 * comments and album to the fields inherited from YSItemLiteEntity. Instances are built either
 * from a server JSON object or from a Parcel. writeToParcel must write its fields in the same
 * order that the Parcel constructor reads them. The load methods turn the item's fields, mostly
 * its id, into HTTP requests and leave the response to the caller's handler. Liker lists and
 * detail responses are cached as files under item/<id>, and the nested Pic class carries one
 * picture's u, d, w, h and b values.
 */
package zone.yes.modle.entity.ysitem.detail;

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

import zone.yes.common.taker.CommonResponseTaker;
import zone.yes.control.YSApplication;
import zone.yes.control.taker.YSAsyncResourceTaker;
import zone.yes.mclibs.constant.CollectionUtil;
import zone.yes.mclibs.constant.FileUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.modle.entity.ysalbum.YSAlbumEntity;
import zone.yes.modle.entity.yscomment.YSCommentEntity;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysuser.YSUserEntity;

public class YSItemEntity  extends YSItemLiteEntity {
    /**
     * Factory the platform uses to rebuild items from a Parcel. It delegates to the Parcel
     * constructor, so that constructor and writeToParcel must agree on field order.
     */
    public static final Creator<YSItemEntity> CREATOR = new Creator<YSItemEntity>() {
        @Override
        public YSItemEntity createFromParcel(Parcel source) {
            return new YSItemEntity(source);
        }

        @Override
        public YSItemEntity[] newArray(int size) {
            return new YSItemEntity[size];
        }
    };
    // item 基本属性字段
    public static final String LOC = "loc";
    public static final String TIDS = "tids";
    public static final String TOPTIDS = "topTids";
    public static final String PICS = "pics";
    public static final String ALBUM = "album";
    // item 详细属性字段
    public static final String CONTENT = "content";
    public static final String LIKED = "liked";
    public static final String COMMENTS = "comments";
    // item comment 返回字段
    public static final String RESPONSE_COMMENTS = "comments";
    public static final String RESPONSE_LIKERS = "likers";

    public String content;
    public boolean liked;
    /**
     * The pair -1,-1 means no location: loadItemPublish sends LOC only when either entry differs
     * from -1. The array must keep length 2, because the Parcel constructor fills it in place.
     */
    public double[] loc = {-1,-1};

    public List<Pic> pics, local_pics;// 直接浏览用
    public List<YSCommentEntity> itemComments;
    /**
     * Topic ids. getTopicTop scans only topTids. tids is carried through the Parcel, but topTids
     * and albumEntity are not.
     */
    public int[] tids;
    public int[] topTids;
    public YSAlbumEntity albumEntity;


    public String local_thumb;
    public String tagJson;
    /**
     * Starts at ERROR until something assigns another status.
     */
    public ITEM_UPLOAD_STATUS_ENUM upload_status = ITEM_UPLOAD_STATUS_ENUM.ERROR;
    public boolean shareWeibo = false;
    public boolean shareWechatMoments = false;
    public boolean shareQzone = false;

    public YSItemEntity() {
        super();
    }

    /**
     * Reads the superclass fields first, then content, liked, loc, pics, tids and itemComments, in
     * exactly the order writeToParcel writes them.
     */
    public YSItemEntity(Parcel source) {
        super(source);
        this.content = source.readString();
        this.liked = source.readByte() != 0;
        // readDoubleArray copies into the existing loc array, so the written array's length must
        // equal loc's length of 2.
        source.readDoubleArray(this.loc);
        // Elements come back through Pic.CREATOR and YSCommentEntity's own parcel support, using
        // those classes' class loaders.
        this.pics = source.readArrayList(Pic.class.getClassLoader());
        this.tids = source.createIntArray();
        this.itemComments = source.readArrayList(YSCommentEntity.class.getClassLoader());
    }

    /**
     * The superclass parses its fields from obj first. The rest is only filled when obj is
     * non-null, so a null obj leaves loc at -1,-1 and the lists and album null.
     */
    public YSItemEntity(JSONObject obj) throws JSONException {
        super(obj);
        if(obj != null){
            this.content = obj.optString(CONTENT);
            this.liked = obj.optBoolean(LIKED);
            JSONArray locArray = obj.optJSONArray(LOC);
            // Location is only parsed when the array has exactly two entries. Any other length
            // keeps the -1,-1 default.
            if(locArray != null && locArray.length() == 2) {
                try {
                    // Entries must be JSON numbers. A non-numeric entry throws
                    // ClassCastException, which is logged, and any value already assigned is kept.
                    loc[0] = ((Number)locArray.get(0)).doubleValue();
                    loc[1] = ((Number)locArray.get(1)).doubleValue();
                } catch (Exception e){
                    YSLog.e("error exception", e.toString());
                }
            }
            // 直接浏览图片
            JSONArray pic_array = obj.optJSONArray(PICS);
            // Each picture entry may be either an object or a bare string. A string such as
            // "a.jpg" becomes a Pic whose u is the image host prefix followed by "a.jpg".
            if(pic_array != null){
                pics = new ArrayList<Pic>();
                for(int i=0, length = pic_array.length(); i<length; i++){
                    JSONObject objPic = pic_array.optJSONObject(i);
                    if(objPic != null){
                        Pic pic = new Pic(objPic);
                        pics.add(pic);
                    } else {
                        Pic pic = new Pic(("http://img.cdn.example/" + pic_array.optString(i)));
                        pics.add(pic);
                    }
                }
            }
            JSONArray tidArray = obj.optJSONArray(TIDS);
            if(tidArray != null){
                // The array is sized to the JSON array. An entry that is not a number becomes 0
                // through optInt.
                tids = new int[tidArray.length()];
                for(int i=0, length = tidArray.length(); i<length; i++){
                    tids[i] = tidArray.optInt(i);
                }
            }
            JSONArray topTidsArray = obj.optJSONArray(TOPTIDS);
            if(topTidsArray != null){
                topTids = new int[topTidsArray.length()];
                for(int i=0, length = topTidsArray.length(); i<length; i++){
                    topTids[i] = topTidsArray.optInt(i);
                }
            }
            JSONArray commentArray = obj.optJSONArray(COMMENTS);
            if(commentArray != null){
                // A comment entry that is not an object is passed to YSCommentEntity as the null
                // that optJSONObject returns.
                itemComments = new ArrayList<>();
                for(int i=0, length = commentArray.length(); i < length; i++){
                    JSONObject objComment = commentArray.optJSONObject(i);
                    YSCommentEntity itemComment = new YSCommentEntity(objComment);
                    itemComments.add(itemComment);
                }
            }
            // albumEntity is created whenever obj is non-null. If the album key is absent, the
            // constructor is called with null.
            albumEntity = new YSAlbumEntity(obj.optJSONObject(ALBUM));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor expects. pics and itemComments go through
     * writeList, which writes each element's Parcelable data.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(content);
        out.writeByte((byte) (liked ? 1 : 0));
        out.writeDoubleArray(loc);
        out.writeList(pics);
        out.writeIntArray(tids);
        out.writeList(itemComments);
    }

    /********** json **********/

    public void loadItemPublishNote(AsyncHttpResponseHandler responseHandler) {
        // Sends a PUT to /note with content, scope and aid. Unlike loadItemPublish, it sends no
        // picture, tag or location data.
        RequestParams params = new RequestParams();
        params.put("content", content);
        params.put("scope", scope.itemOridinal);
        params.put("aid", aid);
        // 发送
        YSAsyncResourceTaker.put("/note", params, responseHandler);
    }

    // 拼接配图 json
    public String picToJson(){
        try {
            // Builds the pics request value. It only proceeds when the lookup of the first element
            // of pics is non-null. It returns null otherwise, or when a JSONException occurs.
            if(CollectionUtil.getObjectAt(0, pics) != null){
                JSONArray json = new JSONArray();
                for(int i = 0,sizePics = pics.size(); i<sizePics; i++){
                    Pic pic = pics.get(i);
                    // Pictures with an empty u are skipped. For example, three pics with the
                    // second u empty produce a two-element array.
                    if(  ! TextUtils.isEmpty(pic.u) ){
                        JSONObject jo = new JSONObject();
                        jo.put(Pic.U, pic.u);
                        jo.put("w", pic.w);
                        jo.put("h", pic.h);
                        jo.put("b", pic.b);
                        jo.put(Pic.D, pic.d);
                        json.put(jo);
                    }
                }
                return json.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Publishes the item with a PUT to /item. Pictures are serialised by picToJson, and tag_json
     * is passed through unchanged as the tags value. flag is sent only when it is non-null.
     */
    public void loadItemPublish(String tag_json, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("cat", cat.itemOrdinal);
        params.put("title", title);
        params.put("content", content);
        params.put("thumb", thumb);
        params.put("w", w);
        params.put("h", h);
        params.put("b", b);
        params.put("pics", picToJson());
        params.put("content", content);
        params.put("origin", origin);
        params.put("origin", origin);
        params.put("tags", tag_json);
        params.put("scope", scope.itemOridinal);
        params.put("aid", aid);
        if ( ! (flag == null ) ) {
            params.put("flag", flag.itemOrdinal);
        }
        // The location is sent as "loc0,loc1" using Java's double formatting. For example, loc
        // {-1, 30.5} passes the check and is sent as "-1.0,30.5".
        if(loc[0] != -1 || loc[1] != -1){
            StringBuilder locBuffer = new StringBuilder();
            locBuffer.append(loc[0]);
            locBuffer.append(",");
            locBuffer.append(loc[1]);
            params.put(LOC, locBuffer.toString());
        }
        // 发送
        YSAsyncResourceTaker.put("/item", params, responseHandler);
    }


    /**
     * Sends a GET to /item/<id>/comments with the before value as the paging parameter. For id 42
     * the path is "/item/42/comments".
     */
    public void loadItemComments(String before, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("before", before);
        StringBuilder path = new StringBuilder("/item");
        path.append("/").append(id).append("/comments");
        YSAsyncResourceTaker.get(path.toString(), params, responseHandler);
    }

    /**
     * Same pattern as loadItemComments, but the path ends in /liker. The response's liker array
     * can later be cached with saveLocalItemLikers.
     */
    public void loadItemLikers(String before, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("before", before);
        StringBuilder path = new StringBuilder("/item");
        path.append("/").append(id).append("/liker");
        YSAsyncResourceTaker.get(path.toString(), params, responseHandler);
    }

    /**
     * Queries an external geocoder with loc joined as "loc[0],loc[1]", JSON output and pois set to
     * 0. It goes through CommonResponseTaker, because the URL is absolute rather than a path for
     * YSAsyncResourceTaker.
     */
    public void loadItemLocation(AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("ak", "YOUR_BAIDU_AK");
        params.put("callback", "");
        StringBuilder locParams = new StringBuilder();
        locParams.append(loc[0]).append(",").append(loc[1]);
        params.put("location", locParams.toString());
        params.put("output", "json");
        params.put("pois", 0);
        String url = "http://api.map.baidu.com/geocoder/v2/?mcode=YOUR_BAIDU_MCODE;zone.yes";
        CommonResponseTaker.get(url, params,
                responseHandler);
    }

    /**
     * Sends a POST to /item/<id>/shift with the target tid, name and notify value. No local field
     * is changed here.
     */
    public void loadItemShift(int tid, String name, int notify, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("tid", tid);
        params.put("name", name);
        params.put("notify", notify);
        StringBuilder path = new StringBuilder("/item");
        path.append("/").append(id).append("/shift");
        YSAsyncResourceTaker.post(path.toString(), params, responseHandler);
    }

    public void loadItemUnDock(int tid, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("tid", tid);
        StringBuilder path = new StringBuilder("/item");
        path.append("/").append(id).append("/undock");
        YSAsyncResourceTaker.post(path.toString(), params, responseHandler);
    }

    /**
     * Action posts with no parameters: nice, like and unlike differ only in the last path segment.
     * None of them updates liked or like locally.
     */
    public void loadItemNice(AsyncHttpResponseHandler responseHandler) {
        StringBuilder url = new StringBuilder("/item");
        url.append("/").append(id).append("/nice");
        YSAsyncResourceTaker.post(url.toString(), null, responseHandler);
    }

    public void loadItemLike(AsyncHttpResponseHandler responseHandler) {
        StringBuilder url = new StringBuilder("/item");
        url.append("/").append(id).append("/like");
        YSAsyncResourceTaker.post(url.toString(), null, responseHandler);
    }

    public void loadItemUnLike(AsyncHttpResponseHandler responseHandler) {
        StringBuilder url = new StringBuilder("/item");
        url.append("/").append(id).append("/unlike");
        YSAsyncResourceTaker.post(url.toString(), null, responseHandler);
    }

    /**
     * Posts a comment to /item/<id>/comment. to is always sent, while cid is an optional reference
     * to another comment.
     */
    public void loadItemComment(int to, int cid, String content, AsyncHttpResponseHandler responseHandler) { // 评论
        // 1.构建表单参数
        RequestParams params = new RequestParams();
        params.put("to", to);
        // A cid of -1 is put as null rather than as the number -1.
        params.put("cid", cid == -1 ? null : Integer.valueOf(cid));
        params.put("content", content);
        // 2.构建url
        StringBuilder path = new StringBuilder("/item");
        path.append("/").append(id).append("/comment");
        // 3.加载
        YSAsyncResourceTaker.post(path.toString(), params, responseHandler);
    }

    /**
     * Top and untop post the same tid parameter to different paths. They do not modify the local
     * topTids array that getTopicTop reads.
     */
    public void loadItemTop(int tid, AsyncHttpResponseHandler responseHandler){
        RequestParams params = new RequestParams();
        params.put("tid", tid);
        StringBuilder path = new StringBuilder("/item");
        path.append("/").append(id).append("/top");
        YSAsyncResourceTaker.post(path.toString(), params, responseHandler);
    }

    public void loadItemUnTop(int tid, AsyncHttpResponseHandler responseHandler){
        RequestParams params = new RequestParams();
        params.put("tid", tid);
        StringBuilder path = new StringBuilder("/item");
        path.append("/").append(id).append("/untop");
        YSAsyncResourceTaker.post(path.toString(), params, responseHandler);
    }

    /**
     * Sends the new title only. The entity's own title field keeps its old value.
     */
    public void loadItemTitleUpdate(String title, AsyncHttpResponseHandler responseHandler){
        RequestParams params = new RequestParams();
        params.put("title", title);
        StringBuilder path = new StringBuilder("/item");
        path.append("/").append(id).append("/title");
        YSAsyncResourceTaker.post(path.toString(), params, responseHandler);
    }

    public void loadItemContentUpdate(String content, AsyncHttpResponseHandler responseHandler){
        RequestParams params = new RequestParams();
        params.put("content", content);
        StringBuilder path = new StringBuilder("/item");
        path.append("/").append(id).append("/content");
        YSAsyncResourceTaker.post(path.toString(), params, responseHandler);

    }

    /**
     * Sends the given scope's itemOridinal. The entity's own scope field is not reassigned.
     */
    public void loadItemScopeUpdate(ITEM_SCOPE_ENUM scope, AsyncHttpResponseHandler responseHandler){
        RequestParams params = new RequestParams();
        params.put("scope", scope.itemOridinal);
        StringBuilder path = new StringBuilder("/item");
        path.append("/").append(id).append("/scope");
        YSAsyncResourceTaker.post(path.toString(), params, responseHandler);
    }

    /********** 保存 **********/

    public List getLocalItemLikers(JSONObject response){
        // Returns a list of YSUserEntity built from the response, or null if there is no response,
        // no likers array, or a JSONException.
        try {
            StringBuilder cacheDir = new StringBuilder();cacheDir.append("item").append(File.separator).append(id);
            // A null response falls back to the likers.yes cache file under item/<id>, for example
            // item/42 for id 42, as written by saveLocalItemLikers.
            if(response == null){
                response = FileUtil.getAppDataFromCacheFile(YSApplication.getAppContext(), "likers.yes", cacheDir.toString());
            }
            if(response != null){
                JSONArray likerArray = response.optJSONArray(RESPONSE_LIKERS);
                if(likerArray != null){
                    List<YSUserEntity> list = new ArrayList<>();
                    for(int i = 0, likeSize = likerArray.length(); i < likeSize; i++){
                        YSUserEntity userEntity = new YSUserEntity(likerArray.optJSONObject(i));
                        list.add(userEntity);
                    }
                    return list;
                }
            }
        } catch (JSONException e) {
            YSLog.e("getLocalItemLikers", e.toString());
        }
        return null;
    }

    /**
     * Writes response.toString() to likers.yes under item/<id>, so response must be non-null. That
     * is the file getLocalItemLikers reads when called with null.
     */
    public void saveLocalItemLikers(JSONObject response){
        StringBuilder cacheDir = new StringBuilder();cacheDir.append("item").append(File.separator).append(id);
        FileUtil.saveAppDataToCacheFile(YSApplication.getAppContext(), "likers.yes", cacheDir.toString(), response.toString());
    }

    /********** 判断专辑关联 **********/
    // 判断在专辑内是否置顶
    public boolean getTopicTop( int topic_id ) {
        // Linear scan of topTids. A null array returns false, and so does an id that is absent
        // from it.
        if(this.topTids != null) {
            for (int i = 0, topTidsLength = this.topTids.length; i < topTidsLength; i++) {
                if (topic_id == this.topTids[i]) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Rewrites one field of the cached detail under item/<id>. Does nothing until that cache holds
     * an "item" object.
     */
    public void updateLocalItemDetail(String key, Object value) {
        try {
            StringBuilder cacheDir = new StringBuilder();cacheDir.append("item").append(File.separator).append(id);
            JSONObject response = FileUtil.getAppDataFromCacheFile(YSApplication.getAppContext(),
                    "detail.yes", cacheDir.toString());
            JSONObject obj = response == null ? null : response.optJSONObject("item");
            if (obj == null) {
                return;
            }
            // obj is nested inside response, so the put changes response in place. The whole
            // response is then saved, which keeps every other cached field.
            obj.put(key, value);
            saveLocalItemDetail(response);
        } catch (JSONException e) {
            YSLog.e("updateLocalTopicDetail", e.toString());
        }
    }


    /**
     * Equality compares id, like, liked, aid and comment count. Apart from an item compared with
     * itself, both comment lists must be non-null, and comment contents are not compared.
     */
    @Override
    public boolean equals(Object objectEntity){
        if(this == objectEntity){
            return true;
        }
        // instanceof is false for null, so comparing with null returns false.
        if(objectEntity instanceof YSItemEntity
                && this.id == ((YSItemEntity)objectEntity).id
                && this.like == ((YSItemEntity)objectEntity).like
                && this.liked == ((YSItemEntity)objectEntity).liked
                && this.itemComments != null
                && ((YSItemEntity) objectEntity).itemComments != null
                && this.itemComments.size() == ((YSItemEntity) objectEntity).itemComments.size()
                && this.aid == ((YSItemEntity) objectEntity).aid){
            return true;
        }
        return false;
    }

    /**
     * Upload states, each carrying its display text in status. Items start in ERROR through the
     * upload_status default.
     */
    public enum ITEM_UPLOAD_STATUS_ENUM {
        ERROR("上传失败......"),
        FINISH("上传成功......"),
        CANCEL("取消上传......"),
        PROCEED("正在上传......"),
        NOT_BEGIN("等待上传......");

        public String status;
        ITEM_UPLOAD_STATUS_ENUM(String statusText){
            this.status = statusText;
        }
    }

    /**
     * One picture. u and d are strings, w and h are floats, b is a long. It is parcelable so that
     * pics can travel inside an item's Parcel.
     */
    public static class Pic implements Parcelable {
        public String u, d;
        public float w, h;
        public long b;

        public Pic(String u) {
            this.u = u;
        }

        public static final String U = "u", D = "d";
        public static final Creator<Pic> CREATOR = new Creator<Pic>() {
            @Override
            public Pic createFromParcel(Parcel source) {
                return new Pic(source);
            }

            @Override
            public Pic[] newArray(int size) {
                return new Pic[size];
            }
        };

        /**
         * Reads u, d, w, h and b in the same order writeToParcel writes them.
         */
        public Pic(Parcel source) {
            super();
            this.u = source.readString();
            this.d = source.readString();
            this.w = source.readFloat();
            this.h = source.readFloat();
            this.b = source.readLong();
        }

        /**
         * u always gets the image host prefix. Missing numeric keys give 0, because w, h and b are
         * read with optInt and widened to float or long.
         */
        public Pic(JSONObject obj) throws JSONException {
            super();
            this.u = "http://img.cdn.example/" + obj.optString(U);
            this.d = obj.optString(D);
            this.w = obj.optInt("w");
            this.h = obj.optInt("h");
            this.b = obj.optInt("b");
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(u);
            out.writeString(d);
            out.writeFloat(w);
            out.writeFloat(h);
            out.writeLong(b);
        }
    }
}
