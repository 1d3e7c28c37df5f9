/*
 * Holds one wrapped group of lite topic entities, with a title, icon, stat and style stored as
 * plain fields, plus a pinned-type marker.
 */
package zone.yes.modle.entity.ystopic.wrap;

import java.util.List;

import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;

public class YSTopicLiteWrapEntity  extends YSObjectEntity{
    /**
     * Each constant stores its own styleOrdinal, 0 to 3, matching its declaration order.
     */
    public enum SHOW_STYLE{
        Group(0),
        Slider(1),
        List(2),
        Topic(3)
        ;
        public int styleOrdinal = 0;
        private SHOW_STYLE(int ordinal){
            styleOrdinal = ordinal;
        }
    }
    public enum ITEM_PINNED_TYPE {
        ITEM_PINNED_ITEM,
        ITEM_PINNED_SECTION
    }
    /**
     * A new instance counts as a pinned item until this is set to ITEM_PINNED_SECTION.
     */
    public ITEM_PINNED_TYPE item_pinned_type = ITEM_PINNED_TYPE.ITEM_PINNED_ITEM;
    public String explore_title;

    public int explore_icon;
    public int explore_stat;
    public int explore_style;
    public List<YSTopicLiteEntity> explore_topic_list;
}
