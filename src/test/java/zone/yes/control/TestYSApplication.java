package zone.yes.control;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import zone.yes.mclibs.Variable;
import zone.yes.modle.event.EventCenter;

/**
 * Robolectric uses this in place of YSApplication (its Test-prefixed name) in every test. Each test
 * is a new start of the program, but Robolectric keeps the app's static fields between tests: they
 * are set back to what a new process has before YSApplication.onCreate runs.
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
}
