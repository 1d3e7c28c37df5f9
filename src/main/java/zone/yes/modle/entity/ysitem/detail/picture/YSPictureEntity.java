/*
 * A picture item entity built on YSItemEntity; neither constructor here sets a field, so the JSON
 * argument is not read.
 */
package zone.yes.modle.entity.ysitem.detail.picture;

import org.json.JSONException;
import org.json.JSONObject;

import zone.yes.modle.entity.ysitem.detail.YSItemEntity;

public class YSPictureEntity extends YSItemEntity {

    public YSPictureEntity() {

    }

    public YSPictureEntity(JSONObject objJson) throws JSONException {
    }
}
