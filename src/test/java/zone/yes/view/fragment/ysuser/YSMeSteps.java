package zone.yes.view.fragment.ysuser;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mob.tools.FakeActivityHost;

import org.robolectric.Robolectric;

import zone.yes.R;
import zone.yes.YSAppTestSupport;
import zone.yes.view.activity.MainActivity;

/** Steps a person takes on the Me tab and its settings, shared by the tests of those screens. */
public final class YSMeSteps {

    private YSMeSteps() {
    }

    /** Signs in as oid, opens Me › 我的 and taps the grid button (gbtn_mine_01 profile, 03 settings). */
    public static MainActivity openMine(String oid, int buttonId) {
        MainActivity a = YSMeTestSupport.signInAs(oid, oid);
        YSAppTestSupport.clickTab(a, R.id.radio_me);
        YSAppTestSupport.findViewByText(a.findViewById(R.id.id_scrolllayout_indicator), "我的").performClick();
        YSAppTestSupport.idle(400);
        click(a, buttonId);
        return a;
    }

    /** Clicks the shown view with the id (the screen on top is drawn last), and lets the looper run. */
    public static void click(Activity a, int id) {
        View v = shown(a, id);
        assertNotNull("no shown view " + a.getResources().getResourceEntryName(id), v);
        v.performClick();
        YSAppTestSupport.idle(500);
    }

    /** The last shown view with the id in the activity's window, or null. */
    public static View shown(Activity a, int id) {
        return shown(a.getWindow().getDecorView(), id);
    }

    private static View shown(View root, int id) {
        View found = root.getId() == id && root.isShown() ? root : null;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = shown(g.getChildAt(i), id);
                found = v != null ? v : found;
            }
        }
        return found;
    }

    public static String text(Activity a, int id) {
        return ((TextView) shown(a, id)).getText().toString();
    }

    /** Starts the page (an SMS or share page in its host activity) that the activity opened last. */
    public static Activity nextPage(Activity from) {
        YSAppTestSupport.idle(300);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no page opened", intent);
        Activity page = Robolectric.buildActivity(FakeActivityHost.class, intent).setup().get();
        YSAppTestSupport.idle(300);
        return page;
    }
}
