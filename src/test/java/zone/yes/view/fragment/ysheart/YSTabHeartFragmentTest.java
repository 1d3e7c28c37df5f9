/*
 * Robolectric tests that sign in through YSAppTestSupport, wait on the looper until the heart
 * tab's lists fill from the server, and then click views the way a user would. The other test
 * classes reuse the static helpers here: freshProcess, titles, feed, shown and top. freshProcess
 * runs before each sign-in so that bus registrations left by earlier activities are dropped. The
 * Today tests turn the Today segment on through a system property before signing in, and tearDown
 * pushes false back into CommonOnlineConfig so later tests see the plain feed.
 */
package zone.yes.view.fragment.ysheart;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zone.yes.R;
import zone.yes.YSAppTestSupport;
import zone.yes.common.constant.CommonOnlineConfig;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ystoday.YSDayEventEntity;
import zone.yes.view.activity.MainActivity;
import zone.yes.view.fragment.ysexplore.property.topic.YSTopicFragment;
import zone.yes.view.fragment.ysheart.today.day.YSDayActiveUserFragment;
import zone.yes.view.fragment.ysheart.today.day.YSDayCurrentItemFragment;
import zone.yes.view.fragment.ysheart.yes.detail.YSItemDetailWrapFragment;
import zone.yes.view.widget.dialog.MoreDialog;

/** The heart tab's home feed, its filter, the notice and the Today page. */
@RunWith(RobolectricTestRunner.class)
public class YSTabHeartFragmentTest {

    @Before
    public void setUp() throws Exception {
        // The default EventBus instance outlives each test, so handlers of activities from earlier
        // tests are removed here.
        freshProcess();
    }

    /** As in a new process: the event bus has no handlers of earlier activities. */
    public static void freshProcess() throws Exception {
        // Fields are found by reflection, so the loop depends only on their type and modifiers and
        // not on their names.
        for (Field f : EventBus.class.getDeclaredFields()) {
            // Only instance Map fields of the default bus are cleared; static fields are left as
            // they are.
            if (Map.class.isAssignableFrom(f.getType()) && !Modifier.isStatic(f.getModifiers())) {
                // Declared fields may be private, so they are made accessible before being read.
                f.setAccessible(true);
                ((Map<?, ?>) f.get(EventBus.getDefault())).clear();
            }
        }
    }

    @After
    public void tearDown() {
        // Undoes the account override that switchFeedFilterToFollowedTopics sets, so the next test
        // signs in as the default user.
        System.clearProperty("sharesdk.QQ.userId");
        // setIndexShowTodaySegment reads the property into the config singleton, so false is
        // written first, pushed in, and only then cleared.
        System.setProperty("umeng.online.index_show_today_segment", "false");
        CommonOnlineConfig.getInstance().setIndexShowTodaySegment(RuntimeEnvironment.getApplication());
        System.clearProperty("umeng.online.index_show_today_segment");
    }

    /** The titles the shown list holds (rows of YSItemLiteEntity). */
    public static List<String> titles(ListView list) {
        // Rows that are not YSItemLiteEntity are skipped. A null adapter gives an empty list
        // instead of an exception, so idleUntil can poll this before the feed is bound.
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i) instanceof YSItemLiteEntity) {
                out.add(((YSItemLiteEntity) a.getItem(i)).title);
            }
        }
        return out;
    }

    public static ListView feed(MainActivity a) {
        // The inner list is looked up under the load-more layout because other screens, such as
        // Today, use the same inner id.
        return (ListView) a.findViewById(R.id.yes_itemlite_loadmore).findViewById(R.id.id_scrolllayout_innerscrollview);
    }

    /** The shown view of the id (several screens stack in one window). */
    public static View shown(MainActivity a, int id) {
        // Starts from the activity's decor view and returns null when no shown view has the id.
        return shown(a.getWindow().getDecorView(), id);
    }

    /**
     * Searches depth first, and a shown match found later in child order replaces an earlier one
     * or the parent itself. The last shown match therefore wins, which is the screen stacked on
     * top.
     */
    private static View shown(View v, int id) {
        // isShown is false when this view or any ancestor is not visible, so a hidden screen's
        // whole subtree is pruned here.
        if (!v.isShown()) {
            return null;
        }
        View found = v.getId() == id ? v : null;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View c = shown(((ViewGroup) v).getChildAt(i), id);
            found = c != null ? c : found;
        }
        return found;
    }

    @Test
    public void browseHomeFeed() {
        MainActivity a = YSAppTestSupport.signIn();
        // Polls for up to 10000 ms. Once the first title shows, the second is checked at once, as
        // both are expected in the same load.
        assertTrue(YSAppTestSupport.idleUntil(() -> titles(feed(a)).contains("断桥"), 10000));
        assertTrue(titles(feed(a)).contains("一碗拌川"));
    }

    @Test
    public void switchFeedFilterToFollowedTopics() {
        // 阿青 (a seed user) follows the topic 旅行 only
        System.setProperty("sharesdk.QQ.userId", "seed-2");
        // The property set above must be in place before signIn, which then uses the account that
        // follows one topic only.
        MainActivity a = YSAppTestSupport.signIn();
        assertTrue(YSAppTestSupport.idleUntil(() -> titles(feed(a)).contains("一碗拌川"), 10000));
        YSAppTestSupport.idle(1000);
        // Several stacked screens carry nav_layout_right, so shown picks the visible one.
        shown(a, R.id.nav_layout_right).performClick();
        YSAppTestSupport.idle(300);
        // getInstance(null) returns the dialog the click just opened; its first data entry selects
        // the followed-topics filter.
        MoreDialog.getInstance(null).findViewById(R.id.id_morelayout_user_data_01).performClick();
        // Passes once a title outside the followed topic disappears, then checks that a title
        // inside it remains.
        assertTrue(YSAppTestSupport.idleUntil(() -> !titles(feed(a)).contains("一碗拌川"), 10000));
        assertTrue(titles(feed(a)).contains("断桥"));
    }

    @Test
    public void readPinnedNotice() {
        MainActivity a = YSAppTestSupport.signIn();
        // the newest photo of the admin (Yes小助手) is the notice
        assertTrue(YSAppTestSupport.idleUntil(() -> shown(a, R.id.rl_notice_layout) != null, 10000));
        // The text is searched only within the notice view, not the whole screen.
        assertNotNull(YSAppTestSupport.findViewByText(shown(a, R.id.rl_notice_layout), "今日卡片：晚霞"));
        shown(a, R.id.rl_notice_layout).performClick();
        YSAppTestSupport.idle(500);
        YSItemDetailWrapFragment detail = top(a, YSItemDetailWrapFragment.class);
        assertNotNull(detail);
        assertTrue(YSAppTestSupport.idleUntil(() -> YSAppTestSupport.findViewByText(detail.getView(), "今日卡片：晚霞") != null, 10000));
        // findViewById returns the first match whether shown or not, so its visibility is checked
        // directly to confirm that opening the notice hides it.
        assertEquals(View.GONE, a.findViewById(R.id.rl_notice_layout).getVisibility());
    }

    static ListView today(MainActivity a) {
        // Same inner list id as the home feed, told apart by its Today frame.
        return (ListView) a.findViewById(R.id.today_itemlite_frame).findViewById(R.id.id_scrolllayout_innerscrollview);
    }

    static MainActivity openToday() {
        // Must be set before signIn so the Today tab exists when the main screen is built.
        System.setProperty("umeng.online.index_show_today_segment", "true");
        CommonOnlineConfig.getInstance().setIndexShowTodaySegment(RuntimeEnvironment.getApplication());
        MainActivity a = YSAppTestSupport.signIn();
        // The indicator's first child holds the tabs, and child 1 is clicked to reach Today.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) shown(a, R.id.nav_content_pagerindicator)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        // Waits for at least five rows, because clickToday fails if the event type it looks for is
        // missing.
        assertTrue(YSAppTestSupport.idleUntil(() -> a.findViewById(R.id.today_itemlite_frame) != null
                && today(a).getAdapter() != null && today(a).getAdapter().getCount() >= 5, 10000));
        return a;
    }

    /** Clicks the Today row of the type, through the row the list's adapter makes. */
    static void clickToday(MainActivity a, YSDayEventEntity.DAY_EVENT_TYPE_ENUM type) {
        ListView list = today(a);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every item is cast to YSDayEventEntity, so the Today adapter must hold only those.
            // The first row of the type is used.
            if (((YSDayEventEntity) list.getAdapter().getItem(i)).type == type) {
                // A fresh row is built by the adapter, so its listeners exist even when the row is
                // off screen. The first child of provider_today_item takes the click.
                View row = list.getAdapter().getView(i, null, list);
                ((ViewGroup) row.findViewById(R.id.provider_today_item)).getChildAt(0).performClick();
                YSAppTestSupport.idle(500);
                return;
            }
        }
        // Fails the test when no row has the type, rather than silently clicking nothing.
        throw new AssertionError("no Today row of type " + type);
    }

    public static <T> T top(MainActivity a, Class<T> type) {
        // Returns the fragment now in content_fragment, or null when it is of another type, so
        // navigation can be asserted by type.
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        return type.isInstance(f) ? type.cast(f) : null;
    }

    @Test
    public void browseTodayPage() {
        MainActivity a = openToday();
        assertTrue(YSAppTestSupport.idleUntil(() -> YSAppTestSupport.findViewByText(today(a), "今日话题") != null, 5000));
    }

    @Test
    public void seeTodaysItems() {
        MainActivity a = openToday();
        clickToday(a, YSDayEventEntity.DAY_EVENT_TYPE_ENUM.TODAY_ITEM);
        assertTrue(top(a, YSDayCurrentItemFragment.class) != null);
        View page = top(a, YSDayCurrentItemFragment.class).getView();
        // The page's view is captured once, and its list is polled until today's photo appears.
        assertTrue(YSAppTestSupport.idleUntil(() -> titles((ListView) page.findViewById(R.id.id_scrolllayout_innerscrollview)).contains("今日卡片：晚霞"), 10000));
        // only today's: the seed photos of the days before are not there
        assertFalse(titles((ListView) page.findViewById(R.id.id_scrolllayout_innerscrollview)).contains("断桥"));
    }

    @Test
    public void seeTodaysActiveUsers() {
        MainActivity a = openToday();
        clickToday(a, YSDayEventEntity.DAY_EVENT_TYPE_ENUM.ACTIVE_USER);
        assertTrue(top(a, YSDayActiveUserFragment.class) != null);
        assertTrue(YSAppTestSupport.idleUntil(() -> YSAppTestSupport.findViewByText(
                top(a, YSDayActiveUserFragment.class).getView(), "木木") != null, 10000));
    }

    @Test
    public void openItemFromToday() {
        MainActivity a = openToday();
        clickToday(a, YSDayEventEntity.DAY_EVENT_TYPE_ENUM.ITEM);
        YSItemDetailWrapFragment detail = top(a, YSItemDetailWrapFragment.class);
        assertTrue(detail != null);
        assertTrue(YSAppTestSupport.idleUntil(() -> YSAppTestSupport.findViewByText(detail.getView(), "今日卡片：晚霞") != null, 10000));
    }

    @Test
    public void openTopicFromToday() {
        MainActivity a = openToday();
        clickToday(a, YSDayEventEntity.DAY_EVENT_TYPE_ENUM.TOPIC);
        YSTopicFragment topic = top(a, YSTopicFragment.class);
        assertNotNull(topic);
        // The topic name is searched within the topic fragment's own view.
        assertTrue(YSAppTestSupport.idleUntil(() -> YSAppTestSupport.findViewByText(topic.getView(), "旅行") != null, 10000));
    }
}
