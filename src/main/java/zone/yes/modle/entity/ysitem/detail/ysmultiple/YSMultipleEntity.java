/*
 * A multiple item entity built on YSItemEntity; neither constructor here sets a field, so the JSON
 * argument is not read.
 */
package zone.yes.modle.entity.ysitem.detail.ysmultiple;

import org.json.JSONException;
import org.json.JSONObject;

import zone.yes.modle.entity.ysitem.detail.YSItemEntity;

public class YSMultipleEntity extends YSItemEntity {

    public YSMultipleEntity() {

    }

    public YSMultipleEntity(JSONObject objJson) throws JSONException {
    }
}
