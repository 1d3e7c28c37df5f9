/*
 * Parses one reply. It reads the base id and dates, then uid, tid and content, and builds a nested
 * user entity from the user key. Absent numeric keys read as 0 and absent content as an empty
 * string.
 */
package zone.yes.modle.entity.ysreply;

import org.json.JSONException;
import org.json.JSONObject;

import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.modle.entity.ysuser.YSUserEntity;

public class YSReplyEntity extends YSObjectEntity{

    public static final String UID = "uid";
    public static final String TID = "tid";
    public static final String CONTENT = "content";

    public int uid;
    public int tid;
    public String content;

    public YSUserEntity user;

    public YSReplyEntity(){}

    public YSReplyEntity(JSONObject obj) throws JSONException {
        super(obj);
        if(obj != null){
            this.uid = obj.optInt(UID);
            this.tid = obj.optInt(TID);
            this.content = obj.optString(CONTENT);
            this.user = new YSUserEntity(obj.optJSONObject("user"));
        }
    }
}
