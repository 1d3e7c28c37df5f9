/*
 * Holds a social account binding parsed from a JSON object: token, oid, nickname and expires_in,
 * each kept as a string.
 */
package zone.yes.modle.entity.ysuser.property.sns;

import org.json.JSONException;
import org.json.JSONObject;

import zone.yes.modle.entity.ysobject.YSObjectEntity;

public class YSSinaEntity extends YSObjectEntity
{

    public static final String RESPONSE_SINA = "sina";

    public static final String TOKEN = "token";

    public static final String OID = "oid";

    public static final String NICKNAME = "nickname";

    public static final String EXPIRES_IN = "expires_in";

    public String token;

    public String oid;

    public String nickname;

    public String expires_in;

    public YSSinaEntity()
    {

    }

    public YSSinaEntity(JSONObject jsonObject) throws JSONException
    {
        super(jsonObject);
        if(jsonObject != null)
        {
            // optString turns an absent key into an empty string, not null, so these fields stay
            // null only when jsonObject is null. A numeric expires_in is kept as its text form.
            token = jsonObject.optString(TOKEN);
            oid = jsonObject.optString(OID);
            nickname = jsonObject.optString(NICKNAME);
            expires_in = jsonObject.optString(EXPIRES_IN);
        }
    }
}
