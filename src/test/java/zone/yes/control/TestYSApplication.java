package zone.yes.control;

import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import zone.yes.YSAppTestSupport;
import zone.yes.mclibs.Variable;
import zone.yes.modle.event.EventCenter;

/**
 * Robolectric uses this in place of YSApplication (its Test-prefixed name) in every test. Each test
 * is a new start of the program, but Robolectric keeps the app's static fields between tests: they
 * are set back to what a new process has before YSApplication.onCreate runs, and the work a test
 * started on other threads (HTTP requests, image loads) ends with it, in onTerminate.
 */
public class TestYSApplication extends YSApplication {

    /** Classes whose static singletons and clients hold the last test's activity, login or database. */
    private static final String[] PROCESS_STATE = {
            "zone.yes.mclibs.widget.dialog.ToastDialog", "zone.yes.mclibs.widget.dialog.ButtonDialog",
            "zone.yes.mclibs.widget.dialog.LoadDialog", "zone.yes.mclibs.widget.dialog.PopWindowDialog",
            "zone.yes.mclibs.widget.dialog.PopupDialog", "zone.yes.view.widget.dialog.MoreDialog",
            "zone.yes.control.manager.AppManager", "zone.yes.control.manager.upload.UploadManager",
            "zone.yes.common.constant.CommonOnlineConfig", "zone.yes.library.rongcloud.RongCloudEvent",
            "zone.yes.control.taker.YSAsyncResourceTaker", "zone.yes.control.taker.YSSyncResourceTaker",
            "zone.yes.control.taker.YSNormalAsyncResourceTaker", "zone.yes.common.taker.CommonResponseTaker",
            "zone.yes.common.taker.CommonUpYunResponseTaker", "io.rong.imkit.RongIMContext",
            "io.rong.imkit.database.DBManager", "io.rong.imkit.RongIM", "io.rong.imkit.RongContext",
            "io.rong.imlib.RongIMClient",
    };

    @Override
    public void onCreate() {
        try {
            for (String name : PROCESS_STATE) {
                for (Field f : Class.forName(name).getDeclaredFields()) {
                    int m = f.getModifiers();
                    // Strings are kept: the one there is a constant (the upload host), not state.
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive() && f.getType() != String.class) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
            // Subscribers of the last test's screens.
            for (String name : new String[]{"subscriptionsByEventType", "typesBySubscriber", "stickyEvents"}) {
                Field f = EventCenter.getInstance().getClass().getDeclaredField(name);
                f.setAccessible(true);
                ((Map<?, ?>) f.get(EventCenter.getInstance())).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Variable.prompt_hint_heart_tab_show = false;
        Variable.measure_flag = true;
        Variable.scroll_top_fling = false;
        Variable.BINDED_PHONE = false;
        Variable.BASE_UID_TOKEN = "";
        Variable.RONG_IM_TOKEN = "";
        Variable.ME_ID = 0;
        Variable.album_item = new String[3];
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        super.onCreate();
    }

    /**
     * Robolectric calls this after each test, before it empties the main looper: the app's HTTP
     * clients and the image loader are stopped and their threads awaited, so no answer of this
     * test reaches the next test's looper (or this test's views once the test's app is gone).
     */
    @Override
    public void onTerminate() {
        List<ExecutorService> pools = new ArrayList<>();
        try {
            for (AsyncHttpClient client : httpClients()) {
                client.cancelAllRequests(true);
                pools.add(client.getThreadPool());
            }
            if (ImageLoader.getInstance().isInited()) {
                Object engine = field(ImageLoader.getInstance(), "engine");
                for (String name : new String[]{"taskExecutor", "taskExecutorForCachedImages", "taskDistributor"}) {
                    if (field(engine, name) instanceof ExecutorService) {
                        pools.add((ExecutorService) field(engine, name));
                    }
                }
                ImageLoader.getInstance().destroy();
            }
            for (ExecutorService pool : pools) {
                pool.shutdownNow();
                if (!pool.awaitTermination(20, TimeUnit.SECONDS)) {
                    throw new IllegalStateException("a request of the test did not end");
                }
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // What the test stored on the server is not there for the next one.
        YSAppTestSupport.restartServer();
        super.onTerminate();
    }

    /** The app's HTTP clients that exist now (the takers' static ones). */
    public static List<AsyncHttpClient> httpClients() throws ReflectiveOperationException {
        List<AsyncHttpClient> out = new ArrayList<>();
        for (String name : PROCESS_STATE) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && AsyncHttpClient.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    if (f.get(null) != null) {
                        out.add((AsyncHttpClient) f.get(null));
                    }
                }
            }
        }
        return out;
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
