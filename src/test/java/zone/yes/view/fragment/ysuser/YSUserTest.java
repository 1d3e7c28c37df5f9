/*
 * Drives another user's page end to end under Robolectric. openUser signs in, finds a named photo
 * in the home feed's adapter, opens its detail and taps the author's nickname; openData goes one
 * step further, to the data page. The tests read state through adapters rather than drawn views:
 * listed collects the titles held by every list under a view, row finds an entity's position by
 * type and title, and all walks the view tree. Waits go through idleUntil with a timeout, which
 * keeps idling the app until the asynchronous loads have landed.
 */
package zone.yes.view.fragment.ysuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zone.yes.view.fragment.ysuser.YSMeSteps.click;
import static zone.yes.view.fragment.ysuser.YSMeSteps.text;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.toastText;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongIMClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import zone.yes.R;
import zone.yes.YSAppTestSupport;
import zone.yes.control.adapter.ysheart.yes.YSItemLiteGalleryAdapter;
import zone.yes.mclibs.widget.dialog.ButtonDialog;
import zone.yes.modle.entity.ysalbum.YSAlbumEntity;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysitem.detail.YSItemEntity;
import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;
import zone.yes.view.activity.MainActivity;
import zone.yes.view.fragment.ysuser.user.YSUserDataFragment;
import zone.yes.view.widget.dialog.MoreDialog;

/** Another user's page, opened from the author of a feed photo, and its data page. */
@RunWith(RobolectricTestRunner.class)
public class YSUserTest {

    /**
     * Opening the author of 西湖的早晨 must list their photo, album and topic titles, while the seeded
     * title 一碗拌川 must not appear on this page.
     */
    @Test
    public void viewAnotherUsersAlbumsPhotosAndTopics() {
        // Without chatFirst the chat tab is never opened, which this test doesn't need.
        MainActivity a = openUser("西湖的早晨", false);
        View page = top(a).getView();
        // The nav bar title is the author's nickname with @ in front.
        assertEquals("@阿青", text(a, R.id.nav_content_txt));
        // containsAll matches across every list on the page at once, so photos, albums and topics
        // may sit in different lists and load in any order.
        assertTrue(YSAppTestSupport.idleUntil(() -> listed(page).containsAll(List.of("断桥", "周六的路线", "西湖一周", "旅行")), 10000));
        assertFalse(listed(page).contains("一碗拌川"));
    }

    /**
     * Fifty photos from one account are loaded page by page: the first load reaches p26, each
     * faked scroll to the end brings more, to 48 and then all 50, and the footer then reads the
     * no-more text.
     */
    @Test
    public void galleryPagesAUsersPhotosToTheEnd() {
        // A fresh poster owns all fifty photos, so the gallery counts below depend on this loop
        // alone.
        String poster = YSMeTestSupport.signUp("fifty-photos");
        for (int i = 0; i < 50; i++) {
            // Each photo is public (scope=256, as in the other seeds), and its thumb cycles
            // through six seed images: i % 6 + 1 gives 1 for i=0, 6 for i=5 and 1 again for i=6.
            YSMeTestSupport.call(poster, "PUT", "/item", "cat=1&title=p" + i + "&thumb=/seed/item/" + (i % 6 + 1) + ".png&w=640.0&h=480.0&scope=256&aid=0");
        }
        // p49 is the last one posted, and its author is opened from the feed.
        MainActivity a = openUser("p49", false);
        // Seeing p26 confirms that the gallery's first page is in before paging starts.
        assertTrue(YSAppTestSupport.idleUntil(() -> listed(top(a).getView()).contains("p26"), 10000));
        // The gallery is the ListView whose HeaderViewListAdapter wraps a
        // YSItemLiteGalleryAdapter; if several match, the last in tree order wins.
        ListView gallery = null;
        for (View v : all(top(a).getView(), ListView.class)) {
            if (((ListView) v).getAdapter() instanceof HeaderViewListAdapter
                    && ((HeaderViewListAdapter) ((ListView) v).getAdapter()).getWrappedAdapter() instanceof YSItemLiteGalleryAdapter) {
                gallery = (ListView) v;
            }
        }
        // Counts are read from the wrapped adapter, which leaves out header and footer rows; the
        // scroll below uses the wrapper's count, which includes them.
        Adapter items = ((HeaderViewListAdapter) gallery.getAdapter()).getWrappedAdapter();
        // Each pass fakes one scroll to the bottom and expects the next page: 48 items after the
        // first pass, all 50 after the second.
        for (int count : new int[]{48, 50}) {
            // The listener is taken from the Robolectric shadow, since ListView doesn't expose the
            // one set on it.
            AbsListView.OnScrollListener scroll = shadowOf(gallery).getOnScrollListener();
            // First visible 0 with a visible count equal to the total tells the listener that the
            // last row is on screen.
            scroll.onScroll(gallery, 0, gallery.getAdapter().getCount(), gallery.getAdapter().getCount());
            // The idle state follows the scroll, in the order a real scroll that comes to rest
            // reports them.
            scroll.onScrollStateChanged(gallery, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            assertTrue(YSAppTestSupport.idleUntil(() -> items.getCount() == count, 10000));
        }
        // The wrapper's last row is the load-more footer; once all 50 are in, its text must be the
        // no-more string.
        View footer = gallery.getAdapter().getView(gallery.getAdapter().getCount() - 1, null, gallery);
        assertEquals(a.getString(R.string.viewlist_load_more_loaded_no_more),
                ((TextView) footer.findViewById(R.id.footer_load_more_text_view)).getText().toString());
    }

    /**
     * Following turns the button to the focused label and toasts 关注成功; a second tap asks for
     * confirmation before the unfollow turns it back to the focus label.
     */
    @Test
    public void followAndUnfollowFromTheDataPage() {
        // The data page of the author of 一碗拌川, reached through their user page.
        MainActivity a = openData("一碗拌川", false);
        click(a, R.id.tv_user_follow);
        assertTrue(YSAppTestSupport.idleUntil(() -> a.getString(R.string.explore_label_focused).equals(text(a, R.id.tv_user_follow)), 5000));
        // The toast text ends with a newline.
        assertEquals("关注成功\n", toastText());
        click(a, R.id.tv_user_follow);
        // The second tap raises a confirm dialog; its right button confirms the unfollow.
        ButtonDialog.getInstance(null).findViewById(R.id.dialog_btn_right).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> a.getString(R.string.explore_label_focus).equals(text(a, R.id.tv_user_follow)), 5000));
    }

    /**
     * On the data page of the author of 街角, the site row opens a menu whose second entry loads the
     * site in a WebView; the nav menu then reports with a typed reason, blocks and unblocks, and
     * the block is checked against the IM client's blacklist.
     */
    @Test
    public void reportBlockAndUnblockAUserAndVisitTheirSite() throws Exception {
        // A personal site is seeded on the seed-3 account before the app starts, so the data page
        // can show it.
        YSMeTestSupport.call(YSMeTestSupport.signUp("seed-3"), "POST", "/i/site", "val=http://mumu.example");
        // chatFirst is true because the blacklist check below needs the IM client connected.
        MainActivity a = openData("街角", true);
        ((View) YSAppTestSupport.findViewByText(top(a).getView(), "个人站点").getParent()).performClick();
        MoreDialog.getInstance(null).findViewById(R.id.id_morelayout_user_data_02).performClick();
        // A fixed idle, not idleUntil, lets the web screen come up before its WebView is read.
        YSAppTestSupport.idle(1000);
        // The shadow records the last URL passed to the WebView, so this checks what was
        // requested, not a drawn page.
        assertEquals("http://mumu.example", org.robolectric.Shadows.shadowOf(
                (android.webkit.WebView) YSMeSteps.shown(a, R.id.explore_recommend_webView)).getLastLoadedUrl());
        // The left nav button goes back to the data page; the idle lets that finish before the
        // menu is opened.
        click(a, R.id.nav_layout_left);
        YSAppTestSupport.idle(600);

        click(a, R.id.nav_layout_right);
        MoreDialog.getInstance(null).findViewById(R.id.id_morelayout_report).performClick();
        YSAppTestSupport.idle(300);
        // The reason is typed into the newest dialog, which ShadowDialog returns.
        View edit = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) edit.findViewById(R.id.edit_dialog_content)).setText("冒用他人照片");
        edit.findViewById(R.id.edit_dialog_btn_right).performClick();
        // startsWith leaves room for whatever follows 已提交 in the toast.
        assertTrue(YSAppTestSupport.idleUntil(() -> toastText().startsWith("已提交"), 5000));

        click(a, R.id.nav_layout_right);
        MoreDialog.getInstance(null).findViewById(R.id.id_morelayout_black).performClick();
        ButtonDialog.getInstance(null).findViewById(R.id.dialog_btn_right).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> toastText().equals("已屏蔽"), 5000));
        // A one-element array lets the anonymous callback set a flag that the polling lambda can
        // read.
        final boolean[] blocked = new boolean[1];
        // The IM user id is YSU followed by the user entity's id, read from the Parcelable in the
        // data fragment's arguments.
        RongIMClient.getInstance().getBlacklistStatus("YSU" + ((YSUserDataFragment) top(a)).getArguments().<zone.yes.modle.entity.ysuser.YSUserEntity>getParcelable("userEntity").id,
                new RongIMClient.ResultCallback<RongIMClient.BlacklistStatus>() {
                    @Override
                    public void onSuccess(RongIMClient.BlacklistStatus status) {
                        // Only IN_BLACK_LIST counts; any other status leaves blocked false, and
                        // the wait below fails.
                        blocked[0] = status == RongIMClient.BlacklistStatus.IN_BLACK_LIST;
                    }

                    // Errors are ignored, so a failed query ends as a timed-out wait.
                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                    }
                });
        // The callback may come later, so the flag is polled rather than read once.
        assertTrue(YSAppTestSupport.idleUntil(() -> blocked[0], 3000));

        click(a, R.id.nav_layout_right);
        // Once the user is blocked, the menu must show 已拉黑.
        assertNotNull(YSAppTestSupport.findViewByText(MoreDialog.getInstance(null).getWindow().getDecorView(), "已拉黑"));
        MoreDialog.getInstance(null).findViewById(R.id.id_morelayout_black).performClick();
        ButtonDialog.getInstance(null).findViewById(R.id.dialog_btn_right).performClick();
        // The same entry and confirmation now undo the block.
        assertTrue(YSAppTestSupport.idleUntil(() -> toastText().equals("已取消屏蔽"), 5000));
    }

    /**
     * Signs in, taps the feed photo of the title and then its author's name. With chatFirst the
     * chat tab is opened before, which connects the IM client (its blacklist needs it).
     */
    static MainActivity openUser(String title, boolean chatFirst) {
        // Each title gets its own account, users- followed by the title, so different titles never
        // sign in as the same account.
        MainActivity a = YSMeTestSupport.signInAs("users-" + title, "users");
        // The chat tab is opened and then left for the heart tab, where the feed list is read.
        if (chatFirst) {
            YSAppTestSupport.clickTab(a, R.id.radio_chat);
            YSAppTestSupport.idle(1000);
            YSAppTestSupport.clickTab(a, R.id.radio_heart);
        }
        // The home feed; its adapter rows are entities, matched by type and title.
        ListView feed = (ListView) a.findViewById(R.id.id_scrolllayout_innerscrollview);
        assertTrue(YSAppTestSupport.idleUntil(() -> row(feed.getAdapter(), YSItemLiteEntity.class, title) >= 0, 10000));
        // The row's view is built from the adapter, not taken from the screen, so the photo need
        // not be scrolled into view; clicking its image opens the detail.
        feed.getAdapter().getView(row(feed.getAdapter(), YSItemLiteEntity.class, title), null, feed)
                .findViewById(R.id.itemlite_img_photo).performClick();
        YSAppTestSupport.idle(500);
        final ListView[] detail = new ListView[1];
        // The detail list is the one with a YSItemEntity row of this title; the assignment inside
        // the lambda keeps it for the next line.
        assertTrue(YSAppTestSupport.idleUntil(() -> (detail[0] = detailList(top(a).getView(), title)) != null, 10000));
        // The nickname on the detail row opens the author's page.
        detail[0].getAdapter().getView(row(detail[0].getAdapter(), YSItemEntity.class, title), null, detail[0]).findViewById(R.id.item_detail_txt_nickname).performClick();
        YSAppTestSupport.idle(500);
        assertTrue(top(a) instanceof YSUserFragment);
        return a;
    }

    /**
     * Once the user page has settled, its right nav button opens the data page.
     */
    static MainActivity openData(String title, boolean chatFirst) {
        MainActivity a = openUser(title, chatFirst);
        YSAppTestSupport.idle(600);
        click(a, R.id.nav_layout_right);
        assertTrue(top(a) instanceof YSUserDataFragment);
        return a;
    }

    /**
     * Whatever fragment holds content_fragment; the tests treat it as the screen on top.
     */
    static android.support.v4.app.Fragment top(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    /**
     * Returns the first ListView under root that has a YSItemEntity row of this title, or null,
     * which keeps openUser polling.
     */
    private static ListView detailList(View root, String title) {
        for (View v : all(root, ListView.class)) {
            Adapter ad = ((ListView) v).getAdapter();
            if (ad != null && row(ad, YSItemEntity.class, title) >= 0) {
                return (ListView) v;
            }
        }
        return null;
    }

    /**
     * Linear scan for the first item that has this type and title; -1 when there is none or the
     * adapter is null.
     */
    private static int row(Adapter ad, Class<?> type, String title) {
        for (int i = 0; ad != null && i < ad.getCount(); i++) {
            if (type.isInstance(ad.getItem(i)) && title.equals(titleOf(ad.getItem(i)))) {
                return i;
            }
        }
        return -1;
    }

    /** Titles of the photos, albums and topics that the lists under root hold. */
    private static List<String> listed(View root) {
        List<String> out = new ArrayList<>();
        // Every AbsListView counts, so grids as well as lists; rows that are no known entity go in
        // through String.valueOf, which gives "null" for a null item.
        for (View v : all(root, AbsListView.class)) {
            Adapter ad = ((AbsListView) v).getAdapter();
            for (int i = 0; ad != null && i < ad.getCount(); i++) {
                out.add(titleOf(ad.getItem(i)));
            }
        }
        return out;
    }

    /**
     * Photos and albums give their title, topics their name, and anything else its String.valueOf.
     */
    private static String titleOf(Object o) {
        return o instanceof YSItemLiteEntity ? ((YSItemLiteEntity) o).title : o instanceof YSAlbumEntity ? ((YSAlbumEntity) o).title
                : o instanceof YSTopicLiteEntity ? ((YSTopicLiteEntity) o).name : String.valueOf(o);
    }

    /**
     * Depth-first, parent before children, so matches come in tree order; a matching ViewGroup is
     * still searched inside.
     */
    private static List<View> all(View v, Class<?> type) {
        List<View> out = new ArrayList<>();
        if (type.isInstance(v)) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) v).getChildAt(i), type));
            }
        }
        return out;
    }
}
