/*
 * main starts the replacement server, puts its url into the HOST_PROPERTY system property before
 * Robolectric runs, runs Screen through JUnitCore, prints each failure's trace, stops the server
 * and exits with 0 only if the run passed. Screen renders on a 360x640 dp xhdpi screen in native
 * graphics mode, so drawing the decor gives real pixels.
 */
package zone.yes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import zone.yes.common.constant.CommonConstant;
import zone.yes.control.YSApplication;
import zone.yes.stub.server.YSStubServer;
import zone.yes.view.activity.MainActivity;

/**
 * The start command (README): the host's part only. Starts the replacement server on 127.0.0.1
 * with yes.host pointing at it, starts MainActivity with YSApplication under Robolectric, lets
 * the looper run, prints the texts shown and writes the screen to target/screen.png.
 */
public class Launcher {

    public static final String SCREEN = "target/screen.png";

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The returned port, not the 0 passed in, goes into the url.
        int port = YSStubServer.start(0);
        System.setProperty(CommonConstant.HOST_PROPERTY, "http://127.0.0.1:" + port);
        Result result = JUnitCore.runClasses(Screen.class);
        // Traces go to stderr, leaving stdout to the screen texts and the file path.
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        YSStubServer.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Run by main only (not a test of the suite). */
    @RunWith(RobolectricTestRunner.class)
    @Config(application = YSApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screen {

        @Test
        public void show() throws Exception {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Advances the main looper's clock by at least 2000 ms; unlike YSAppTestSupport.start
            // it does not wait for HTTP answers.
            YSAppTestSupport.idle(2000);
            View decor = activity.getWindow().getDecorView();
            for (TextView v : YSAppTestSupport.texts(decor)) {
                // Only shown views with text are printed, so hidden and empty ones leave no lines.
                if (v.isShown() && v.getText().length() > 0) {
                    System.out.println(v.getText());
                }
            }
            // At xhdpi, 360x640 dp comes to about 720x1280 px, minus nothing, since the decor
            // covers the whole window.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and the target folder must already
            // exist or opening the stream fails.
            try (OutputStream out = new FileOutputStream(SCREEN)) {
                // PNG is lossless, so the quality value of 100 has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + new File(SCREEN).getAbsolutePath());
        }
    }
}
