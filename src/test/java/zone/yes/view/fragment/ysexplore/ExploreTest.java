/*
 * Robolectric tests of the explore tab's three pages and the screens they open. openExplore signs
 * in as the seeded account named in the sharesdk.QQ.userId system property, switches to the
 * explore tab and clicks a pager indicator tab: 0 is focus, 1 is recommend and 2 is rank, as the
 * tests use them. The screen shown above the tab is read as the fragment in R.id.content_fragment
 * through top(). The helpers clickText, clickItem, dialogText and toastText wait for asynchronous
 * content before they click or read. tearDown clears the property after each test.
 */
package zone.yes.view.fragment.ysexplore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import zone.yes.R;
import zone.yes.YSAppTestSupport;
import zone.yes.mclibs.widget.dialog.ButtonDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;
import zone.yes.view.activity.MainActivity;
import zone.yes.view.fragment.ysexplore.property.about.YSAboutFragment;
import zone.yes.view.fragment.ysexplore.property.classes.YSClassAddFragment;
import zone.yes.view.fragment.ysexplore.property.topic.YSTopicAddFragment;
import zone.yes.view.fragment.ysexplore.property.topic.YSTopicFragment;
import zone.yes.view.fragment.ysexplore.property.topic.YSTopicSearchFragment;
import zone.yes.view.fragment.ysexplore.rank.classes.YSRankClassFragment;
import zone.yes.view.fragment.ysexplore.recommend.topic.YSTopicOverviewFragment;
import zone.yes.view.fragment.ysexplore.recommend.topic.classes.YSTopicOverViewClassFragment;

/** The explore tab's three pages and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class ExploreTest {

    /**
     * Set by openExplore and read by top(), so top() only works after openExplore has run.
     */
    private MainActivity mActivity;

    @After
    public void tearDown() {
        // Removes the seeded account id so a later test does not sign in with it.
        System.clearProperty("sharesdk.QQ.userId");
    }

    /** Signs in as a seeded user (阿青: follows 旅行, runs 周末骑行) and opens the explore tab on a page. */
    private View openExplore(int page) {
        System.setProperty("sharesdk.QQ.userId", "seed-2");
        mActivity = YSAppTestSupport.signIn();
        YSAppTestSupport.clickTab(mActivity, R.id.radio_explore);
        View tab = YSAppTestSupport.mainFragment(mActivity).getChildFragmentManager()
                .findFragmentByTag(YSTabExploreFragment.TAG).getView();
        // The indicator's first child holds one view per page, indexed the same way as the page
        // argument.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) tab.findViewById(R.id.nav_content_pagerindicator)).getChildAt(0);
        // The 300 ms wait lets the pager settle on the chosen page before the caller looks for
        // views in it.
        tabs.getChildAt(page).performClick();
        YSAppTestSupport.idle(300);
        return tab;
    }

    private Fragment top() {
        // The fragment in the activity's content container is the screen pushed over the main
        // tabs.
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    /** Waits for a text under root, then clicks it or the row or tile that holds it. */
    private void clickText(View root, String text) {
        // Waits up to 20000 ms; the text itself is the failure message, so a timeout names what
        // was missing.
        assertTrue(text, YSAppTestSupport.idleUntil(() -> YSAppTestSupport.findViewByText(root, text) != null, 20000));
        View v = YSAppTestSupport.findViewByText(root, text);
        // Climbs from the matched TextView to the first ancestor with a click listener, such as a
        // row or tile; one such ancestor must exist.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        YSAppTestSupport.idle(500);
    }

    /** The topic page is on top and shows the topic's name once its detail has loaded. */
    private void assertTopicShown(String name) {
        // Topic names are shown with a leading "#", and the name only appears once the topic's
        // detail has loaded.
        assertTrue(YSAppTestSupport.idleUntil(() -> top() instanceof YSTopicFragment, 5000));
        View page = top().getView();
        assertTrue(YSAppTestSupport.idleUntil(() -> YSAppTestSupport.findViewByText(page, "#" + name) != null, 20000));
    }

    private void clickItem(ListView list, int position) {
        // Builds the row afresh and reports a click at that position, using the position as the
        // item id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        YSAppTestSupport.idle(500);
    }

    /** Waits for the shared button dialog and returns its message. */
    private String dialogText() {
        // ButtonDialog is used through getInstance(null) as one shared instance; its message
        // TextView is read once it is showing.
        ButtonDialog dialog = ButtonDialog.getInstance(null);
        assertTrue(YSAppTestSupport.idleUntil(dialog::isShowing, 20000));
        return ((TextView) dialog.findViewById(R.id.button_txt_content)).getText().toString();
    }

    @Test
    public void focusListsFollowedTopicsAndOpensOne() {
        View tab = openExplore(0);
        // Waiting for a topic the account runs ensures the focus list has loaded before the click.
        assertTrue(YSAppTestSupport.idleUntil(() -> YSAppTestSupport.findViewByText(tab, "周末骑行") != null, 20000));
        // 旅行 is also a class tile on the recommend page the pager keeps beside this one
        clickText(tab.findViewById(R.id.explore_focus_frame), "旅行");
        assertTopicShown("旅行");
    }

    @Test
    public void recommendShowsExploreSectionsAndOpensATopic() {
        View tab = openExplore(1);
        ListView page = (ListView) tab.findViewById(R.id.explore_recommend_listview);
        // slider, 品牌 and its tiles, 热门话题 and its list, 热门小组 and its tiles
        assertTrue(YSAppTestSupport.idleUntil(() -> page.getAdapter().getCount() == 7, 20000));
        // 品牌's three topics, two to a row: the third has a row of its own
        ViewGroup brand = (ViewGroup) page.getAdapter().getView(2, null, page).findViewById(R.id.explore_recommend_layout_topic);
        // Three topics at two per row make ceil(3/2) = 2 rows, and the second row holds 3 - 2 = 1
        // tile.
        assertEquals(2, brand.getChildCount());
        assertEquals(1, ((ViewGroup) brand.getChildAt(1)).getChildCount());
        // Scrolls to the last position so the 热门小组 section rows are built before they are
        // searched.
        page.setSelection(6);
        YSAppTestSupport.idle(300);
        assertNotNull(YSAppTestSupport.findViewByText(page, "热门小组"));
        clickText(page, "周末骑行");
        assertTopicShown("周末骑行");
    }

    /** Opens the brand overview from the recommend page's 品牌 section. */
    private YSTopicOverviewFragment openOverview() {
        View tab = openExplore(1);
        // The click on the 品牌 header must put the overview on top; otherwise the cast fails.
        clickText(tab.findViewById(R.id.explore_recommend_listview), "品牌");
        return (YSTopicOverviewFragment) top();
    }

    @Test
    public void brandOverviewFiltersTopicsByTheChosenClass() {
        YSTopicOverviewFragment overview = openOverview();
        View grid = overview.getView().findViewById(R.id.explore_recommend_topic_overview_gridview);
        // Waits until the unfiltered grid shows the 美食 topic before filtering.
        assertTrue(YSAppTestSupport.idleUntil(() -> YSAppTestSupport.findViewByText(grid, "美食") != null, 20000));

        // The overview's nav right opens the class picker; position 6 turns out, by the assertions
        // below, to be the class 城市.
        overview.getView().findViewById(R.id.nav_layout_right).performClick();
        YSAppTestSupport.idle(500);
        YSTopicOverViewClassFragment picker = (YSTopicOverViewClassFragment) top();
        clickItem((ListView) picker.getView().findViewById(R.id.explore_class_listview), 6);

        // After the pick the overview is on top again, and the filtered grid no longer holds 美食.
        assertTrue(YSAppTestSupport.idleUntil(() -> top() == overview && YSAppTestSupport.findViewByText(grid, "美食") == null, 20000));
        assertNotNull(YSAppTestSupport.findViewByText(grid, "街拍"));
        assertNotNull(YSAppTestSupport.findViewByText(overview.getView(), "「城市」相关主题"));
    }

    @Test
    public void topicRequestIsSentAsATicket() {
        YSTopicOverviewFragment overview = openOverview();
        // The "+" tile opens the topic request form.
        clickText(overview.getView(), "+");
        YSTopicAddFragment add = (YSTopicAddFragment) top();
        ((EditText) add.getView().findViewById(R.id.explore_class_add_edit)).setText("胶片相机");
        add.getView().findViewById(R.id.nav_layout_right).performClick();
        // The request is only confirmed through the shared button dialog's message.
        assertEquals("已提交，我们会尽快处理", dialogText());
    }

    /** The names of the topics (and the section labels) the list holds. */
    private static List<String> names(ListView list) {
        // Only YSTopicLiteEntity items are collected; entries with no name fall back to tag_str,
        // which is how section labels such as "「摄影」相关" appear.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof YSTopicLiteEntity) {
                YSTopicLiteEntity topic = (YSTopicLiteEntity) list.getAdapter().getItem(i);
                out.add(topic.name != null ? topic.name : topic.tag_str);
            }
        }
        return out;
    }

    @Test
    public void rankListsGroupsOfTheChosenClass() {
        View tab = openExplore(2);
        ListView list = (ListView) tab.findViewById(R.id.explore_rank_listview);
        // Before any filter the rank list must include the account's own group.
        assertTrue(YSAppTestSupport.idleUntil(() -> names(list).contains("周末骑行"), 20000));
        // the class picker opens once the pull-to-refresh header has closed
        YSAppTestSupport.idle(2000);
        tab.findViewById(R.id.nav_layout_left).performClick();
        YSAppTestSupport.idle(500);
        YSRankClassFragment picker = (YSRankClassFragment) top();
        // Position 11 in the class list is the class whose label and group, "「摄影」相关" and 胶片小组, the
        // asserts then expect.
        clickItem((ListView) picker.getView().findViewById(R.id.explore_class_listview), 11);

        assertTrue(YSAppTestSupport.idleUntil(() -> names(list).contains("「摄影」相关"), 20000));
        assertTrue(names(list).contains("胶片小组"));
        assertFalse(names(list).contains("周末骑行"));
    }

    /** Opens the group class request from the "+" at the end of the rank list's class row. */
    private View openClassAdd() {
        View tab = openExplore(2);
        ListView list = (ListView) tab.findViewById(R.id.explore_rank_listview);
        assertTrue(YSAppTestSupport.idleUntil(() -> names(list).contains("周末骑行"), 20000));
        // the class row is the list's first
        list.setSelection(0);
        // The "+" is the last entry of the class row and opens the group class request form.
        clickText(list, "+");
        return top().getView();
    }

    @Test
    public void groupClassRequestIsSentAsATicket() {
        View add = openClassAdd();
        assertTrue(top() instanceof YSClassAddFragment);
        ((EditText) add.findViewById(R.id.explore_class_add_edit)).setText("宠物");
        ((EditText) add.findViewById(R.id.explore_class_add_reason_edit)).setText("猫狗的照片很多");
        add.findViewById(R.id.nav_layout_right).performClick();
        // Both the class name and the reason are filled, so the form is sent and confirmed through
        // the button dialog.
        assertEquals("已提交，我们会尽快处理", dialogText());
    }

    @Test
    public void groupClassRequestNeedsANameAndAReason() {
        View add = openClassAdd();
        // With both fields empty, the name is checked first; with only the name filled, the reason
        // is checked next.
        add.findViewById(R.id.nav_layout_right).performClick();
        assertEquals("请填写分类名称", toastText());
        ((EditText) add.findViewById(R.id.explore_class_add_edit)).setText("宠物");
        add.findViewById(R.id.nav_layout_right).performClick();
        assertEquals("请填写申请理由", toastText());
        YSAppTestSupport.idle(1000);
        // After both refusals no confirmation dialog may appear, so nothing was submitted.
        assertFalse(ButtonDialog.getInstance(null).isShowing());
    }

    /**
     * Returns the first non-empty text in the toast's window, or "" if it has none; the toast must
     * already be showing.
     */
    private String toastText() {
        ToastDialog toast = ToastDialog.getInstance(null);
        assertTrue(toast.isShowing());
        for (TextView t : YSAppTestSupport.texts(toast.getWindow().getDecorView())) {
            if (t.getText().length() > 0) {
                return t.getText().toString();
            }
        }
        return "";
    }

    /** A search finds a topic by part of its name, and again once its only history entry is deleted. */
    @Test
    public void searchFindsATopicByPartOfItsName() {
        View tab = openExplore(0);
        tab.findViewById(R.id.nav_layout_right).performClick();
        YSAppTestSupport.idle(500);
        YSTopicSearchFragment search = (YSTopicSearchFragment) top();
        EditText edit = (EditText) search.getView().findViewById(R.id.explore_search_edit);
        edit.setText("骑行");
        // Starts the search the way the keyboard's search key would, with the partial name typed
        // in.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        clickText(search.getView(), "周末骑行");
        assertTopicShown("周末骑行");
        // Goes back from the topic to the search screen, which now lists the topic in its history.
        top().getView().findViewById(R.id.nav_layout_left).performClick();
        YSAppTestSupport.idle(500);

        // the history, last in the list, holds only 周末骑行: delete it
        ListView list = (ListView) search.getView().findViewById(R.id.explore_search_listview);
        // The history is the list's last entry; a long press on it opens the dialog that clears
        // the search history.
        int last = list.getAdapter().getCount() - 1;
        list.getAdapter().getView(last, null, list).performLongClick();
        YSAppTestSupport.idle(300);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "清除搜索记录");

        // Even with the history cleared, the search results still offer the topic, which must open
        // again.
        clickText(search.getView(), "周末骑行");
        assertTopicShown("周末骑行");
    }

    @Test
    public void focusPromptOpensTheIntroPage() {
        View tab = openExplore(0);
        tab.findViewById(R.id.iv_fragment_elephant_prompt).performClick();
        YSAppTestSupport.idle(500);
        YSAboutFragment about = (YSAboutFragment) top();
        WebView web = (WebView) about.getView().findViewById(R.id.explore_recommend_webView);
        // The intro page's WebView must have loaded exactly the fixed intro address last.
        assertEquals("http://static-host.example/community/topic-intro-following.html", shadowOf(web).getLastLoadedUrl());
    }
}
