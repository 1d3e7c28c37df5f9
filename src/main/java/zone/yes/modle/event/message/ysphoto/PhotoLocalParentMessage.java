/*
 * Carries one parent path string, stored as given by the constructor.
 */
package zone.yes.modle.event.message.ysphoto;

public class PhotoLocalParentMessage {
    public String parentPath;

    public PhotoLocalParentMessage(String parentPath) {
        this.parentPath = parentPath;
    }
}
