/*
 * An article item entity built on YSItemEntity; neither constructor here sets a field, so the JSON
 * argument is not read.
 */
package zone.yes.modle.entity.ysitem.detail.ysarticle;

import org.json.JSONException;
import org.json.JSONObject;

import zone.yes.modle.entity.ysitem.detail.YSItemEntity;

public class YSArticleEntity extends YSItemEntity {

    public YSArticleEntity() {

    }

    public YSArticleEntity(JSONObject objJson) throws JSONException {
    }
}
