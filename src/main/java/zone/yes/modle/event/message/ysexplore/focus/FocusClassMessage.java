/*
 * Event payload holding an int array of class positions and a String array of class labels, stored
 * as passed without length checks.
 */
package zone.yes.modle.event.message.ysexplore.focus;

public class FocusClassMessage
{
    public int[] classPositions;

    public String[] classStrs;

    public FocusClassMessage(int[] classPositions, String[] classStrs)
    {
        this.classPositions = classPositions;
        this.classStrs = classStrs;
    }
}
