/*
 * Tests of an item's detail page, run against a test server whose base URL is the yes.host system
 * property. Each test signs in and opens an item by building its feed row through the adapter and
 * tapping the picture. It then finds the detail list by the item's title and drives likes,
 * comments, menus and dialogs. Results are checked both in the page's entities and through call,
 * which hits the server's REST paths with the signed-in token. Dialog singletons are fetched with
 * getInstance(null) right after the click that shows them. mActivity is set by open, openOwn or
 * signInAsTopicOp and is read by menu and the openers.
 */
package zone.yes.view.fragment.ysheart.yes.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static zone.yes.view.fragment.ysheart.YSTabHeartFragmentTest.feed;
import static zone.yes.view.fragment.ysheart.YSTabHeartFragmentTest.shown;
import static zone.yes.view.fragment.ysheart.YSTabHeartFragmentTest.titles;
import static zone.yes.view.fragment.ysheart.YSTabHeartFragmentTest.top;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zone.yes.R;
import zone.yes.YSAppTestSupport;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.widget.dialog.ButtonDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.modle.entity.yscomment.YSCommentEntity;
import zone.yes.modle.entity.ysitem.detail.YSItemEntity;
import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.view.activity.MainActivity;
import zone.yes.view.fragment.ysheart.YSTabHeartFragmentTest;
import zone.yes.view.fragment.ysheart.yes.detail.liker.YSItemDetailLikerFragment;
import zone.yes.view.fragment.ysheart.yes.detail.update.YSItemDetailTitleUpdateFragment;
import zone.yes.view.fragment.ysuser.YSUserFragment;
import zone.yes.view.widget.dialog.MoreDialog;

/** An item's detail page, opened from the home feed. */
@RunWith(RobolectricTestRunner.class)
public class YSItemDetailWrapFragmentTest {

    /**
     * The activity of the current test, which the helpers that click through the app read.
     */
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // Drops event bus handlers of earlier tests' activities before this test signs in.
        YSTabHeartFragmentTest.freshProcess();
    }

    @After
    public void tearDown() {
        // Restores the default account after signInAsTopicOp switches to another one.
        System.clearProperty("sharesdk.QQ.userId");
    }

    /** Calls the server as the signed-in user. */
    static JSONObject call(String method, String path, String form) throws Exception {
        // The path is appended to yes.host as given, so it must start with a slash.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("yes.host") + path).openConnection();
        c.setRequestMethod(method);
        // Sends the token held in Variable.BASE_UID_TOKEN, so call only acts as a user after
        // signIn has filled it.
        c.setRequestProperty("Authorization", Variable.BASE_UID_TOKEN);
        // A null form sends no body, which is how the GET calls are made.
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream o = c.getOutputStream()) {
                o.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request. For codes of 400 and above the body is read from
        // getErrorStream, because getInputStream throws for them.
        int code = c.getResponseCode();
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            // The HTTP code is added as status so callers can check it, for example 404 after a
            // delete. A body that is not a JSON object throws JSONException.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).put("status", code);
        }
    }

    /** Signs in and opens the feed cell of the title, as a tap on its picture. */
    private YSItemDetailWrapFragment open(String title) {
        mActivity = YSAppTestSupport.signIn();
        return openFromFeed(title);
    }

    private YSItemDetailWrapFragment openFromFeed(String title) {
        // The title must be in the feed before its row can be found. The extra idle lets queued
        // feed work finish before the row is built.
        assertTrue(YSAppTestSupport.idleUntil(() -> titles(feed(mActivity)).contains(title), 10000));
        YSAppTestSupport.idle(1000);
        ListView list = feed(mActivity);
        // rowOf indexes the same adapter that builds the row, so the position matches the item.
        int pos = rowOf(list.getAdapter(), title);
        // Tapping the picture of a freshly built row runs the row's own listener without the row
        // needing to be on screen.
        list.getAdapter().getView(pos, null, list).findViewById(R.id.itemlite_img_photo).performClick();
        YSAppTestSupport.idle(500);
        YSItemDetailWrapFragment detail = top(mActivity, YSItemDetailWrapFragment.class);
        assertNotNull(detail);
        // page returns null until the detail list holds the item with this title, which makes it a
        // usable wait condition.
        assertTrue(YSAppTestSupport.idleUntil(() -> page(detail, title) != null, 10000));
        return detail;
    }

    private static int rowOf(ListAdapter a, String title) {
        // Returns the first row whose title matches exactly, and fails the test when none does.
        for (int i = 0; i < a.getCount(); i++) {
            Object o = a.getItem(i);
            if (o instanceof zone.yes.modle.entity.ysitem.YSItemLiteEntity
                    && title.equals(((zone.yes.modle.entity.ysitem.YSItemLiteEntity) o).title)) {
                return i;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The detail page's list (detail, then comments) of the item with the title. */
    static ListView page(YSItemDetailWrapFragment detail, String title) {
        // Every view with item_detail_list is collected, and the one whose adapter holds the
        // titled item is returned. The result is null while the page is still loading.
        List<View> lists = new ArrayList<>();
        collect(detail.getView(), R.id.item_detail_list, lists);
        for (View v : lists) {
            ListAdapter a = ((ListView) v).getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                if (a.getItem(i) instanceof YSItemEntity && title.equals(((YSItemEntity) a.getItem(i)).title)) {
                    return (ListView) v;
                }
            }
        }
        return null;
    }

    /**
     * Unlike shown, this adds hidden views too, and it keeps descending after a match.
     */
    private static void collect(View v, int id, List<View> out) {
        if (v.getId() == id) {
            out.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    static List<String> comments(ListView page) {
        List<String> out = new ArrayList<>();
        // Comment contents are returned in adapter order. A reply shows as "@name", two spaces,
        // then the text.
        for (int i = 0; i < page.getAdapter().getCount(); i++) {
            if (page.getAdapter().getItem(i) instanceof YSCommentEntity) {
                out.add(((YSCommentEntity) page.getAdapter().getItem(i)).content);
            }
        }
        return out;
    }

    /** A row of the page as its adapter makes it (click listeners read the row's position). */
    static View row(ListView page, Class<?> type, int nth) {
        for (int i = 0; i < page.getAdapter().getCount(); i++) {
            // nth counts only rows of the type, because the decrement runs only after isInstance
            // passes. With nth 1, the first match tests 1 == 0 and leaves nth at 0, and the second
            // match returns.
            if (type.isInstance(page.getAdapter().getItem(i)) && nth-- == 0) {
                return page.getAdapter().getView(i, null, page);
            }
        }
        throw new AssertionError("no row");
    }

    static YSItemEntity item(ListView page) {
        // Returns the entity object the page holds, so the like test can poll its fields as the
        // page changes them.
        for (int i = 0; i < page.getAdapter().getCount(); i++) {
            if (page.getAdapter().getItem(i) instanceof YSItemEntity) {
                return (YSItemEntity) page.getAdapter().getItem(i);
            }
        }
        return null;
    }

    static String toast() {
        // Reads the text of the ToastDialog singleton, so it reflects the latest toast shown.
        return ((android.widget.TextView) ToastDialog.getInstance(null).findViewById(R.id.txt_toast)).getText().toString();
    }

    @Test
    public void viewItemWithComments() {
        YSItemDetailWrapFragment detail = open("西湖的早晨");
        ListView page = page(detail, "西湖的早晨");
        assertTrue(YSAppTestSupport.idleUntil(() -> comments(page).contains("好美的早晨"), 10000));
        assertTrue(comments(page).contains("@木木  谢谢，六点起的"));
    }

    @Test
    public void likeAndUnlikeItem() throws Exception {
        YSItemDetailWrapFragment detail = open("断桥");
        YSItemEntity it = item(page(detail, "断桥"));
        // A fresh row is built for each click so the heart listener reads the item's current
        // state.
        row(page(detail, "断桥"), YSItemEntity.class, 0).findViewById(R.id.item_detail_img_heart).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> it.liked, 10000));
        // Confirms on the server that the like was stored, not only shown.
        assertTrue(call("GET", "/item/" + it.id, null).getJSONObject("item").getBoolean("liked"));
        // unliking asks first
        row(page(detail, "断桥"), YSItemEntity.class, 0).findViewById(R.id.item_detail_img_heart).performClick();
        // Unliking shows a confirm dialog, and its right button accepts.
        ButtonDialog.getInstance(null).findViewById(R.id.dialog_btn_right).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> !it.liked, 10000));
        assertFalse(call("GET", "/item/" + it.id, null).getJSONObject("item").getBoolean("liked"));
    }

    @Test
    public void seeWhoLiked() {
        YSItemDetailWrapFragment detail = open("西湖的早晨");
        // The likers text on the item row opens the likers page.
        row(page(detail, "西湖的早晨"), YSItemEntity.class, 0).findViewById(R.id.item_detail_txt_likers).performClick();
        YSAppTestSupport.idle(500);
        YSItemDetailLikerFragment likers = top(mActivity, YSItemDetailLikerFragment.class);
        assertNotNull(likers);
        assertTrue(YSAppTestSupport.idleUntil(() -> YSAppTestSupport.findViewByText(likers.getView(), "木木") != null, 10000));
    }

    @Test
    public void postComment() throws Exception {
        YSItemDetailWrapFragment detail = open("一碗拌川");
        ListView page = comment(detail, "一碗拌川", "看起来很好吃");
        // The comment list read back from the server must contain the new text.
        assertTrue(call("GET", "/item/" + item(page).id + "/comments", null).toString().contains("看起来很好吃"));
    }

    /** Writes a comment through the page's send box; returns the page once it shows it. */
    private ListView comment(YSItemDetailWrapFragment detail, String title, String text) {
        // The send box is two levels above the list, so this depends on that nesting in the detail
        // layout.
        View box = (View) page(detail, title).getParent().getParent();
        ((android.widget.EditText) box.findViewById(R.id.item_detail_edit)).setText(text);
        box.findViewById(R.id.item_detail_comment_send).performClick();
        // page is looked up again on each poll, in case the list view is replaced as comments
        // reload.
        assertTrue(YSAppTestSupport.idleUntil(() -> comments(page(detail, title)).contains(text), 10000));
        return page(detail, title);
    }

    @Test
    public void commentAfterAReplyIsNoReply() throws Exception {
        YSItemDetailWrapFragment detail = open("西湖的早晨");
        assertTrue(YSAppTestSupport.idleUntil(() -> comments(page(detail, "西湖的早晨")).contains("好美的早晨"), 10000));
        ListView page = page(detail, "西湖的早晨");
        // a reply to 木木's comment, then a plain comment
        row(page, YSCommentEntity.class, comments(page).indexOf("好美的早晨")).findViewById(R.id.item_detail_comment_layout).performClick();
        View box = (View) page.getParent().getParent();
        ((android.widget.EditText) box.findViewById(R.id.item_detail_edit)).setText("回个话");
        box.findViewById(R.id.item_detail_comment_send).performClick();
        // Replies show in the list with the "@name" prefix.
        assertTrue(YSAppTestSupport.idleUntil(() -> comments(page(detail, "西湖的早晨")).contains("@木木  回个话"), 10000));
        comment(detail, "西湖的早晨", "再说一句");
        // Reads all comments from the server to check the plain comment sent after the reply.
        org.json.JSONArray sent = call("GET", "/item/" + item(page).id + "/comments", null).getJSONArray("comments");
        int plain = 0;
        for (int i = 0; i < sent.length(); i++) {
            if ("再说一句".equals(sent.getJSONObject(i).getString("content"))) {
                // optInt returns -1 when cid is absent, so this requires the plain comment to
                // carry no reply target.
                assertEquals(-1, sent.getJSONObject(i).optInt("cid", -1));
                plain++;
            }
        }
        // Exactly one plain comment must exist, so a duplicate send also fails.
        assertEquals(1, plain);
    }

    @Test
    public void deleteOwnComment() throws Exception {
        YSItemDetailWrapFragment detail = open("街角");
        ListView page = comment(detail, "街角", "删掉我");
        // A long click on one's own comment opens MoreDialog, whose first data entry deletes the
        // comment.
        row(page, YSCommentEntity.class, comments(page).indexOf("删掉我")).findViewById(R.id.item_detail_comment_layout).performLongClick();
        MoreDialog.getInstance(null).findViewById(R.id.id_morelayout_user_data_01).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> !comments(page).contains("删掉我"), 10000));
        // The server must no longer return the deleted comment.
        assertFalse(call("GET", "/item/" + item(page).id + "/comments", null).toString().contains("删掉我"));
    }

    @Test
    public void reportOthersComment() {
        YSItemDetailWrapFragment detail = open("西湖的早晨");
        assertTrue(YSAppTestSupport.idleUntil(() -> comments(page(detail, "西湖的早晨")).contains("好美的早晨"), 10000));
        ListView page = page(detail, "西湖的早晨");
        row(page, YSCommentEntity.class, comments(page).indexOf("好美的早晨")).findViewById(R.id.item_detail_comment_layout).performLongClick();
        // another's comment offers report only
        assertNull(MoreDialog.getInstance(null).findViewById(R.id.id_morelayout_user_data_01));
        MoreDialog.getInstance(null).findViewById(R.id.id_morelayout_user_data_02).performClick();
        // The second entry reports, and the right button of the following ButtonDialog confirms
        // it.
        ButtonDialog.getInstance(null).findViewById(R.id.dialog_btn_right).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> ToastDialog.getInstance(null).isShowing(), 10000));
        // Any non-blank toast text is accepted as the report's feedback.
        assertFalse(toast().trim().isEmpty());
    }

    @Test
    public void openAuthor() {
        YSItemDetailWrapFragment detail = open("一碗拌川");
        // The nickname on the item row opens the author's profile.
        row(page(detail, "一碗拌川"), YSItemEntity.class, 0).findViewById(R.id.item_detail_txt_nickname).performClick();
        YSAppTestSupport.idle(500);
        YSUserFragment user = top(mActivity, YSUserFragment.class);
        assertNotNull(user);
        assertTrue(YSAppTestSupport.idleUntil(() -> YSAppTestSupport.findViewByText(user.getView(), "@木木") != null, 10000));
    }

    private void menu(int id) {
        // The visible right nav button opens the detail menu, and the entry with the id is clicked
        // in the same MoreDialog.
        shown(mActivity, R.id.nav_layout_right).performClick();
        YSAppTestSupport.idle(300);
        MoreDialog.getInstance(null).findViewById(id).performClick();
        YSAppTestSupport.idle(500);
    }

    @Test
    public void shareItem() {
        open("断桥");
        menu(R.id.id_morelayout_share);
        // After the share entry, the same MoreDialog shows the share targets, and the first one is
        // chosen.
        MoreDialog.getInstance(null).findViewById(R.id.id_morelayout_user_data_01).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> toast().equals(mActivity.getString(R.string.share_success)), 10000));
    }

    @Test
    public void reportItem() {
        open("街角");
        menu(R.id.id_morelayout_report);
        // The reasons dialog is not one of the singletons, so it is taken as the last dialog
        // Robolectric saw shown.
        android.app.Dialog reasons = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        reasons.findViewById(R.id.list_layout_other).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> ToastDialog.getInstance(null).isShowing(), 10000));
        assertFalse(toast().isEmpty());
    }

    /** Signs in, publishes a photo of the title as this user, starts the app again and opens it. */
    private int openOwn(String title) throws Exception {
        // signIn fills the token that call sends, so the item is published as this user.
        YSAppTestSupport.signIn();
        // The new item's id is read from item._id in the response.
        int id = call("PUT", "/item", "cat=1&title=" + java.net.URLEncoder.encode(title, "UTF-8")
                + "&thumb=/user/1/item/a.png&w=640.0&h=480.0&b=10&scope=256&aid=0&origin=1&tags=[]")
                .getJSONObject("item").getInt("_id");
        // freshProcess then start gives a new activity that loads the feed anew and includes the
        // item just published.
        YSTabHeartFragmentTest.freshProcess();
        mActivity = YSAppTestSupport.start();
        openFromFeed(title);
        return id;
    }

    @Test
    public void editOwnItemTitle() throws Exception {
        int id = openOwn("旧标题");
        // The edit entry opens a second menu, whose first data entry opens the title editor.
        menu(R.id.id_morelayout_op_edit);
        MoreDialog.getInstance(null).findViewById(R.id.id_morelayout_user_data_01).performClick();
        YSAppTestSupport.idle(500);
        YSItemDetailTitleUpdateFragment edit = top(mActivity, YSItemDetailTitleUpdateFragment.class);
        assertNotNull(edit);
        ((android.widget.EditText) edit.getView().findViewById(R.id.ed_item_update)).setText("新标题");
        // The right nav button of the editor saves, and the test waits until the detail page is on
        // top again.
        shown(mActivity, R.id.nav_layout_right).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> top(mActivity, YSItemDetailWrapFragment.class) != null, 10000));
        // The server must hold the new title before the page is checked for it.
        assertEquals("新标题", call("GET", "/item/" + id, null).getJSONObject("item").getString("title"));
        YSItemDetailWrapFragment detail = top(mActivity, YSItemDetailWrapFragment.class);
        assertTrue(YSAppTestSupport.idleUntil(() -> page(detail, "新标题") != null, 10000));
    }

    /**
     * Signs in as Yes小助手, who runs the topics 旅行, 美食 and 街拍; the explore tab caches the
     * followed topics the detail menu reads. Returns the id of 旅行.
     */
    private int signInAsTopicOp() {
        // This account is switched to for the topic-operator tests; tearDown clears it.
        System.setProperty("sharesdk.QQ.userId", "seed-1");
        mActivity = YSAppTestSupport.signIn();
        // Opening the explore tab fills the local cache of followed topics that the detail menu
        // reads.
        YSAppTestSupport.clickTab(mActivity, R.id.radio_explore);
        // getLocalMeFollow(null) stays null until that cache is written.
        assertTrue(YSAppTestSupport.idleUntil(() -> new YSMeEntity().getLocalMeFollow(null) != null, 10000));
        YSAppTestSupport.clickTab(mActivity, R.id.radio_heart);
        // Returns the id of the cached topic named 旅行, and fails if it is not followed.
        for (Object t : new YSMeEntity().getLocalMeFollow(null)) {
            if (t instanceof YSTopicLiteEntity && "旅行".equals(((YSTopicLiteEntity) t).name)) {
                return ((YSTopicLiteEntity) t).id;
            }
        }
        throw new AssertionError("旅行 not followed");
    }

    @Test
    public void moveItemIntoFollowedTopic() throws Exception {
        int travel = signInAsTopicOp();
        openFromFeed("周六的路线");
        menu(R.id.id_morelayout_shift);
        // the topics I run are offered; 旅行 is chosen, moved without a notice
        ((View) YSAppTestSupport.findViewByText(MoreDialog.getInstance(null).getWindow().getDecorView(), "旅行").getParent()).performClick();
        YSAppTestSupport.idle(500);
        // The last dialog shown asks about notifying, and list_layout_move_not moves the item
        // without a notice.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.list_layout_move_not).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> toast().contains("旅行"), 10000));
        // The topic's item list on the server must now contain the moved item.
        assertTrue(call("GET", "/topic/" + travel + "/item", null).toString().contains("周六的路线"));
    }

    @Test
    public void undockItemFromMyTopic() throws Exception {
        int travel = signInAsTopicOp();
        // Tags are a JSON array of name and topic id, URL-encoded into the form.
        String tags = java.net.URLEncoder.encode("[{\"n\":\"旅行\",\"t\":" + travel + "}]", "UTF-8");
        // Publishes an item already placed in the topic, so it can be taken out again.
        call("PUT", "/item", "cat=1&title=" + java.net.URLEncoder.encode("移出我", "UTF-8")
                + "&thumb=/user/1/item/b.png&w=640.0&h=480.0&b=10&scope=256&aid=0&origin=1&tags=" + tags);
        YSAppTestSupport.idle(1000);
        shown(mActivity, R.id.radio_heart).performClick();
        openFromFeed("移出我");
        // The item must be in the topic before the remove is tried.
        assertTrue(call("GET", "/topic/" + travel + "/item", null).toString().contains("移出我"));
        menu(R.id.id_morelayout_op_pop);
        ButtonDialog.getInstance(null).findViewById(R.id.dialog_btn_right).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> ToastDialog.getInstance(null).isShowing(), 10000));
        // After confirming and the toast, the topic's list on the server no longer has the item.
        assertFalse(call("GET", "/topic/" + travel + "/item", null).toString().contains("移出我"));
    }

    @Test
    public void deleteOwnItem() throws Exception {
        int id = openOwn("我的第一张");
        menu(R.id.id_morelayout_delete);
        ButtonDialog.getInstance(null).findViewById(R.id.dialog_btn_right).performClick();
        // Deleting closes the detail page, so the wait ends when it is no longer on top.
        assertTrue(YSAppTestSupport.idleUntil(() -> top(mActivity, YSItemDetailWrapFragment.class) == null, 10000));
        assertFalse(titles(feed(mActivity)).contains("我的第一张"));
        // The server answers 404 for a deleted item, and call reports that as status.
        assertEquals(404, call("GET", "/item/" + id, null).getInt("status"));
    }
}
