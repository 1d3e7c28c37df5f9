/*
 * Holds three public YSItemLiteEntity slots in one YSObjectEntity; the constructor sets none, so
 * each slot stays null until a caller assigns it.
 */
package zone.yes.modle.entity.ysitem.wrap;

import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysobject.YSObjectEntity;

public class YSItemGridEntity extends YSObjectEntity {

    public YSItemLiteEntity lite_01;
    public YSItemLiteEntity lite_02;
    public YSItemLiteEntity lite_03;

    public YSItemGridEntity() {

    }
}
