/*
 * Event payload pairing a class label with its position index.
 */
package zone.yes.modle.event.message.ysexplore.rank;

public class RankClassMessage
{
    public String classStr;

    public int classPosition;

    public RankClassMessage(String classStr, int classPosition)
    {
        this.classStr = classStr;
        this.classPosition = classPosition;
    }
}
