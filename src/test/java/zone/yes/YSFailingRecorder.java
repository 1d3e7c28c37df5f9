package zone.yes;

import android.media.MediaRecorder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * Test shadow (set by a test's @Config): a MediaRecorder whose start or stop throws, as a device's
 * does when the microphone is taken or nothing was recorded. It keeps each recorder it prepared.
 */
@Implements(MediaRecorder.class)
public class YSFailingRecorder extends ShadowMediaRecorder {

    public static boolean sFailStart;
    public static boolean sFailStop;
    public static final List<YSFailingRecorder> PREPARED = new ArrayList<>();

    @Implementation
    @Override
    protected void prepare() {
        PREPARED.add(this);
        super.prepare();
    }

    @Implementation
    @Override
    protected void start() {
        if (sFailStart) {
            throw new IllegalStateException("start failed");
        }
        super.start();
    }

    @Implementation
    @Override
    protected void stop() {
        if (sFailStop) {
            throw new IllegalStateException("stop failed");
        }
        super.stop();
    }
}
