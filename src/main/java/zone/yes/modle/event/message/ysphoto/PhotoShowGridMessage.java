/*
 * Carries one integer position, copied from the constructor argument.
 */
package zone.yes.modle.event.message.ysphoto;

public class PhotoShowGridMessage {

    public int pos = 0;

    public PhotoShowGridMessage(int pos) {
        this.pos = pos;
    }
}
