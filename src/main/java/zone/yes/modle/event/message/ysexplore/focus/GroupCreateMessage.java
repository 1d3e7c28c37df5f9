/*
 * Event payload carrying one topic entity reference, set once by its constructor.
 */
package zone.yes.modle.event.message.ysexplore.focus;

import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;

public class GroupCreateMessage
{
    public YSTopicLiteEntity topicLiteEntity;

    public GroupCreateMessage(YSTopicLiteEntity topicLiteEntity)
    {
        this.topicLiteEntity = topicLiteEntity;
    }
}
