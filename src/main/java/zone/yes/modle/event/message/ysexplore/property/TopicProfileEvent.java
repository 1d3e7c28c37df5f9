/*
 * Topic update payload with three constructors. Each fills topic_id plus one group of fields: pic
 * and intro, a topic entity, or a following value. Unset fields stay null or 0, so the receiver
 * must know which form was sent.
 */
package zone.yes.modle.event.message.ysexplore.property;

import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;

public class TopicProfileEvent
{
    public String pic;

    public String intro;

    public int topic_id;

    public YSTopicLiteEntity topicLiteEntity;

    public int following;

    public TopicProfileEvent(String pic, String intro, int topic_id)
    {
        this.pic = pic;
        this.intro = intro;
        this.topic_id = topic_id;
    }

    public TopicProfileEvent(YSTopicLiteEntity topicLiteEntity, int topic_id)
    {
        this.topicLiteEntity = topicLiteEntity;
        this.topic_id = topic_id;
    }

    public TopicProfileEvent(int following, int topic_id)
    {
        this.following = following;
        this.topic_id = topic_id;
    }
}
