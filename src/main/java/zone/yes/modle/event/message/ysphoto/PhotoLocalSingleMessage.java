/*
 * Carries either a list of paths or one path, plus a fragment position; whichever constructor runs
 * leaves the other path field null.
 */
package zone.yes.modle.event.message.ysphoto;

import java.util.List;

public class PhotoLocalSingleMessage {

    public List<String> paths;
    public String path;
    public int fragmentPosition;

    public PhotoLocalSingleMessage(List<String> paths, int fragmentPosition) {
        this.paths = paths;
        this.fragmentPosition = fragmentPosition;
    }

    public PhotoLocalSingleMessage(String path, int fragmentPosition) {
        this.path = path;
        this.fragmentPosition = fragmentPosition;
    }
}
