/*
 * Event payload pairing a topic class label with its position; the constructor takes the label
 * first.
 */
package zone.yes.modle.event.message.ysexplore.recommend;

public class RecommendOverviewMessage
{
    public String topicClassStr;

    public int topicClassPosition;

    public RecommendOverviewMessage(String topicClassStr, int topicClassPosition)
    {
        this.topicClassPosition = topicClassPosition;
        this.topicClassStr = topicClassStr;
    }
}
