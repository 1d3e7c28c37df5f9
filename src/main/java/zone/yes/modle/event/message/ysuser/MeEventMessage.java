/*
 * Groups three single-field message holders: one wraps a lite item entity, one a QQ entity and one
 * a Sina entity. Each is set by its constructor and exposed as a public field without further
 * logic.
 */
package zone.yes.modle.event.message.ysuser;

import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysuser.property.sns.YSQQEntity;
import zone.yes.modle.entity.ysuser.property.sns.YSSinaEntity;

public class MeEventMessage {

    public static class MeAddPhotoRefreshMessage {
        public YSItemLiteEntity itemLiteEntity;

        public MeAddPhotoRefreshMessage(YSItemLiteEntity item) {
            this.itemLiteEntity = item;
        }
    }

    public static class MeSignInfoRefreshQQMessage {
        public YSQQEntity qqEntity;

        public MeSignInfoRefreshQQMessage(YSQQEntity qqEntity) {
            this.qqEntity = qqEntity;
        }
    }

    public static class MeSignInfoRefreshSinaMessage {
        public YSSinaEntity sinaEntity;

        public MeSignInfoRefreshSinaMessage(YSSinaEntity sinaEntity) {
            this.sinaEntity = sinaEntity;
        }
    }
}
