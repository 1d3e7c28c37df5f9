package zone.yes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import com.loopj.android.http.AsyncHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import zone.yes.control.TestYSApplication;
import zone.yes.mclibs.constant.FileUtil;
import zone.yes.stub.server.YSStubServer;
import zone.yes.view.activity.MainActivity;
import zone.yes.view.fragment.MainFragment;

/**
 * Starts the program as a person would, for the screen tests: the replacement server (once per test)
 * with yes.host pointing at it, MainActivity with YSApplication, sign-in through the
 * login screen, and helpers to let the main looper run and read the screen.
 */
public final class YSAppTestSupport {

    private static int sPort;

    private YSAppTestSupport() {
    }

    /** Starts the replacement server once a test and points the app at it; returns its base url. */
    public static synchronized String startServer() {
        if (sPort == 0) {
            try {
                sPort = YSStubServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        String host = "http://127.0.0.1:" + sPort;
        System.setProperty("yes.host", host);
        return host;
    }

    /** After a test (TestYSApplication): a started server starts again on fresh seed data for the next. */
    public static synchronized void restartServer() {
        if (sPort != 0) {
            sPort = 0;
            startServer();
        }
    }

    /** Starts MainActivity on whatever login is stored (none: the login screen). */
    public static MainActivity start() {
        startServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(400);
        // the main screen's tabs load at its start
        idleUntilAnswered(10000);
        return activity;
    }

    /** A first start: the stored login is deleted, so the login screen shows. */
    public static MainActivity startFirst() {
        FileUtil.deleteFolder(RuntimeEnvironment.getApplication().getFilesDir().getPath() + File.separator + "me");
        return start();
    }

    /** First start, then sign in with the login screen's QQ button; returns on the main screen. */
    public static MainActivity signIn() {
        final MainActivity activity = startFirst();
        activity.findViewById(R.id.login_show_bt_qq).performClick();
        if (!idleUntil(() -> mainFragment(activity) != null, 10000)) {
            throw new AssertionError("sign-in did not reach the main screen");
        }
        idle(400);
        idleUntilAnswered(10000);
        return activity;
    }

    /** The main screen's fragment when it is shown, else null. */
    public static MainFragment mainFragment(MainActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
        return f instanceof MainFragment && f.isAdded() ? (MainFragment) f : null;
    }

    /** Clicks a tab radio of the main screen (its onClick goes through MainActivity). */
    public static void clickTab(MainActivity activity, int radioId) {
        View radio = null;
        for (View v : findAll(activity.getWindow().getDecorView(), radioId)) {
            if (v.isShown()) {
                radio = v;
            }
        }
        if (radio == null) {
            throw new AssertionError("no tab radio shown");
        }
        radio.performClick();
        idle(400);
    }

    /**
     * Lets the main looper run for at least the given milliseconds of its clock, until no task is
     * due. Tasks run one at a time and each takes 1 ms, so views that re-post themselves until a
     * scroller ends (the pull-to-refresh frame) finish instead of spinning at one instant (as
     * Robolectric's own idle() would). Tasks due after the end run for at most one more second of
     * the clock, so one that re-posts itself for ever (a list's position scroller waiting for a
     * layout) does not keep the test here.
     */
    public static void idle(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        while (true) {
            long next = looper.getNextScheduledTaskTime().toMillis();
            long now = SystemClock.uptimeMillis();
            if (next == 0 || next > Math.max(end, now) || now > end + 1000) {
                break;
            }
            if (next > now) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(next - now));
            }
            looper.runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        }
        long now = SystemClock.uptimeMillis();
        if (now < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(end - now));
        }
    }

    /**
     * Runs the main looper with short real sleeps (HTTP answers arrive from other threads) until
     * the condition holds; false after timeoutMs of real time.
     */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle(50);
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Runs the main looper until every request the app has sent is answered and handled. */
    public static boolean idleUntilAnswered(long timeoutMs) {
        boolean answered = idleUntil(() -> {
            try {
                for (AsyncHttpClient client : TestYSApplication.httpClients()) {
                    ThreadPoolExecutor pool = (ThreadPoolExecutor) client.getThreadPool();
                    if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                        return false;
                    }
                }
                return true;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }, timeoutMs);
        idle(50);
        return answered;
    }

    /** The shown view whose text is the given text, or null. */
    public static TextView findViewByText(View root, String text) {
        for (TextView v : texts(root)) {
            if (text.contentEquals(v.getText()) && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    /** Every TextView under root, shown or not, in drawing order. */
    public static List<TextView> texts(View root) {
        List<TextView> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<TextView> out) {
        if (v instanceof TextView) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    private static List<View> findAll(View v, int id) {
        List<View> out = new ArrayList<>();
        if (v.getId() == id) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                out.addAll(findAll(g.getChildAt(i), id));
            }
        }
        return out;
    }
}
