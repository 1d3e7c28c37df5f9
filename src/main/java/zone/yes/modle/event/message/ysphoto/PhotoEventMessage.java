/*
 * Wraps a single scroll-direction boolean, set once by the constructor.
 */
package zone.yes.modle.event.message.ysphoto;

public class PhotoEventMessage {

    public static class PhotoScrollDownMessage {

        public boolean scroll_down;

        public PhotoScrollDownMessage(boolean scroll_down) {
            this.scroll_down = scroll_down;
        }
    }

}
