/*
 * Wraps a follow-state change for a topic. The one-argument constructor leaves focused at true, so
 * only the false case needs the two-argument form.
 */
package zone.yes.modle.event.message.ysexplore.focus;

import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;

public class FocusEventMessage
{
    public static class FocusAttentionEventMessage
    {
        public boolean focused = true;

        public YSTopicLiteEntity topicLiteEntity;

        public FocusAttentionEventMessage(YSTopicLiteEntity topicLiteEntity)
        {
            this.topicLiteEntity = topicLiteEntity;
        }

        public FocusAttentionEventMessage(YSTopicLiteEntity topicLiteEntity, boolean focused)
        {
            this.focused = focused;
            this.topicLiteEntity = topicLiteEntity;
        }
    }
}
