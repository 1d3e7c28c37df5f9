/*
 * Checks that the listener passed to setOnLoadingFinishedListener runs only after an animated run
 * actually reaches 100, and only once. It also checks that setting the progress directly while a
 * run toward 100 is underway stops the run without running the listener.
 */
package zone.yes.mclibs.widget.progress;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The publish dialog closes when its circle's run reaches 100, and only then. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CircleProgressViewTest {

    /**
     * A one-element array, so the lambda in newView can increase the count.
     */
    private final int[] mFinished = {0};

    private CircleProgressView newView() {
        CircleProgressView view = new CircleProgressView(RuntimeEnvironment.getApplication());
        view.setOnLoadingFinishedListener(() -> mFinished[0]++);
        return view;
    }

    private static void runAnimations() {
        // Advances the paused main looper by two seconds, which the tests take as long enough for
        // any progress animation to end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void tellsFinishedOnceWhenTheRunReachesFull() {
        CircleProgressView view = newView();
        view.setAnimCurrentProgress(60);
        runAnimations();
        assertEquals(60f, view.getCurrentProgress(), 0.01f);
        assertEquals(0, mFinished[0]);

        view.setAnimCurrentProgress(100);
        runAnimations();
        assertEquals(100f, view.getCurrentProgress(), 0.01f);
        assertEquals(1, mFinished[0]);
    }

    @Test
    public void resetDuringARunToFullTellsNothing() {
        CircleProgressView view = newView();
        view.setAnimCurrentProgress(100);
        // Set at once, right after the animated run to 100 began; the run must not finish at 100
        // afterwards.
        view.setCurrentProgress(0);
        runAnimations();
        assertEquals(0f, view.getCurrentProgress(), 0.01f);
        assertEquals(0, mFinished[0]);
    }
}
