/*
 * Each test drives the app as a user would and then checks both the screen and the server. It
 * signs in under the QQ id held in a system property: a per-test id by default, or a seed user
 * through signInAs. It then reaches a topic or group page from the home feed or the explore
 * ranking, opens its profile and acts on rows, dialogs and child pages. Server state is read back
 * through api or call. Tests that change shared seed data, such as the intro or the picture, write
 * the old value back at the end, because later tests assert those seeded values.
 */
package zone.yes.view.fragment.ysexplore.property.topic.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static zone.yes.view.fragment.ysexplore.property.topic.YSTopicTestSupport.api;
import static zone.yes.view.fragment.ysexplore.property.topic.YSTopicTestSupport.auth;
import static zone.yes.view.fragment.ysexplore.property.topic.YSTopicTestSupport.call;
import static zone.yes.view.fragment.ysexplore.property.topic.YSTopicTestSupport.nicknames;
import static zone.yes.view.fragment.ysexplore.property.topic.YSTopicTestSupport.openGroupFromRank;
import static zone.yes.view.fragment.ysexplore.property.topic.YSTopicTestSupport.openProfile;
import static zone.yes.view.fragment.ysexplore.property.topic.YSTopicTestSupport.openTopicFromFeed;
import static zone.yes.view.fragment.ysexplore.property.topic.YSTopicTestSupport.row;
import static zone.yes.view.fragment.ysexplore.property.topic.YSTopicTestSupport.top;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import zone.yes.R;
import zone.yes.YSAppTestSupport;
import zone.yes.YSLocalPhotos;
import zone.yes.mclibs.widget.dialog.ButtonDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.view.activity.MainActivity;
import zone.yes.view.fragment.ysexplore.property.topic.YSTopicFragment;
import zone.yes.view.fragment.ysexplore.property.topic.profile.property.YSTopicProfileFollowerFragment;
import zone.yes.view.fragment.ysexplore.property.topic.profile.property.YSTopicProfileIntroFragment;
import zone.yes.view.fragment.ysexplore.property.topic.profile.property.YSTopicProfileMemberFragment;
import zone.yes.view.fragment.ysexplore.property.topic.profile.property.YSTopicProfileMemberInviteFragment;
import zone.yes.view.fragment.ysexplore.property.topic.profile.property.YSTopicProfileOpsFragment;
import zone.yes.view.fragment.ysexplore.property.topic.profile.property.YSTopicProfileSearchFragment;
import zone.yes.view.fragment.ysphoto.YSPhotoLocalSingleFragment;
import zone.yes.view.fragment.ysuser.YSUserFragment;
import zone.yes.view.widget.dialog.MoreDialog;

/** A topic's profile, leaving and reporting it, its followers and members, and the ops' tools. */
@RunWith(RobolectricTestRunner.class)
public class YSTopicProfileTest {

    /**
     * Supplies the running test method's name, which freshUser uses to build a QQ id unique to
     * each test.
     */
    @Rule
    public TestName mName = new TestName();

    @Before
    public void freshUser() {
        // Runs before each test, so a plain YSAppTestSupport.signIn uses this id; for example,
        // topicFollowers signs in as "topic-topicFollowers".
        System.setProperty("sharesdk.QQ.userId", "topic-" + mName.getMethodName());
    }

    @After
    public void clearUser() {
        // Removes the property after each test, whichever id was last set, so no id carries over
        // to later tests in the same JVM.
        System.clearProperty("sharesdk.QQ.userId");
    }

    /** Signs in as a seed user (seed-1 owns 旅行, 美食 and 街拍; seed-2 owns the group 周末骑行). */
    private static MainActivity signInAs(String qqUid) {
        // Overwrites the per-test id that freshUser set; clearUser still removes it after the
        // test.
        System.setProperty("sharesdk.QQ.userId", qqUid);
        return YSAppTestSupport.signIn();
    }

    /**
     * Opens 旅行 from the feed as the per-test user, checks the profile's name and intro, and
     * compares the follower row's number with the server's count. It then taps the first op shown
     * and expects a user page.
     */
    @Test
    public void viewProfileAndOpenAnOp() throws Exception {
        MainActivity a = YSAppTestSupport.signIn();
        YSTopicFragment topic = openTopicFromFeed(a, "旅行");
        YSTopicProfileFragment profile = openProfile(a, topic);
        assertNotNull(YSAppTestSupport.findViewByText(profile.getView(), "#旅行"));
        assertNotNull(YSAppTestSupport.findViewByText(profile.getView(), "走过的路，看过的风景"));
        // The expected count comes from the server rather than a fixed number, so the check holds
        // whatever the shared server's count is at that moment.
        int followers = api("GET", "/topic/" + topic.entity_id).getJSONObject("topic").getInt("follower");
        assertEquals(String.valueOf(followers), ((TextView) ((ViewGroup) row(a, profile, "关注")).getChildAt(1)).getText().toString());

        // The second child of the "管理员" row is a group holding one view per op; the test taps its
        // first child.
        ViewGroup ops = (ViewGroup) ((ViewGroup) row(a, profile, "管理员")).getChildAt(1);
        ops.getChildAt(0).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> top(a) instanceof YSUserFragment, 5000));
    }

    /**
     * The per-test user first follows 街拍, then leaves it from the profile's more menu and reports
     * it with a reason typed into a dialog.
     */
    @Test
    public void unfollowAndReportTopic() throws Exception {
        MainActivity a = YSAppTestSupport.signIn();
        YSTopicFragment topic = openTopicFromFeed(a, "街拍");
        TextView focus = (TextView) topic.getView().findViewById(R.id.txt_topic_focus);
        focus.performClick();
        // An empty focus label is how the test knows the follow has taken effect; the leave step
        // later in the test relies on the user following first.
        assertTrue(YSAppTestSupport.idleUntil(() -> focus.getText().length() == 0, 10000));
        YSTopicProfileFragment profile = openProfile(a, topic);

        profile.getView().findViewById(R.id.nav_layout_right).performClick();
        // Each idle(300) gives the next dialog time to show before its shared instance is fetched
        // with getInstance(null).
        YSAppTestSupport.idle(300);
        MoreDialog.getInstance(null).findViewById(R.id.id_morelayout_user_mote).performClick();
        YSAppTestSupport.idle(300);
        ButtonDialog.getInstance(null).findViewById(R.id.dialog_btn_right).performClick();
        // the topic page under the profile hears of it too
        assertTrue(YSAppTestSupport.idleUntil(() -> focus.getText().length() > 0, 10000));
        // Confirms the leave reached the server, not only the label.
        assertFalse(api("GET", "/topic/" + topic.entity_id).getJSONObject("topic").getBoolean("following"));

        profile.getView().findViewById(R.id.nav_layout_right).performClick();
        YSAppTestSupport.idle(300);
        MoreDialog.getInstance(null).findViewById(R.id.id_morelayout_report).performClick();
        YSAppTestSupport.idle(300);
        // The report dialog is not fetched through a getInstance call, so the test takes the most
        // recent dialog Robolectric recorded.
        android.app.Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.edit_dialog_content)).setText("广告");
        report.findViewById(R.id.edit_dialog_btn_right).performClick();
        TextView toast = (TextView) ToastDialog.getInstance(null).findViewById(R.id.txt_toast);
        // The toast text only needs to start with "已提交", so any wording after that prefix passes.
        assertTrue(YSAppTestSupport.idleUntil(() -> toast.getText().toString().startsWith("已提交"), 10000));
    }

    /**
     * Opens the follower page of 旅行 and waits until a seeded follower's nickname shows. nicknames
     * gathers users from every adapter view under the page.
     */
    @Test
    public void topicFollowers() {
        MainActivity a = YSAppTestSupport.signIn();
        YSTopicProfileFragment profile = openProfile(a, openTopicFromFeed(a, "旅行"));
        row(a, profile, "关注").performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> top(a) instanceof YSTopicProfileFollowerFragment, 5000));
        View followers = top(a).getView();
        assertTrue(YSAppTestSupport.idleUntil(() -> nicknames(followers).contains("阿青"), 10000));
    }

    /**
     * As seed-2, the owner of the group 周末骑行, the test opens the member list and then the invite
     * page. There it searches "Yes" and invites "Yes小助手". It then checks seed-1's notifications
     * for an entry tied to this group.
     */
    @Test
    public void groupMembersAndInvite() throws Exception {
        MainActivity a = signInAs("seed-2");
        YSTopicFragment group = openGroupFromRank(a, "周末骑行");
        YSTopicProfileFragment profile = openProfile(a, group);
        row(a, profile, "成员").performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> top(a) instanceof YSTopicProfileMemberFragment, 5000));
        View members = top(a).getView();
        assertTrue(YSAppTestSupport.idleUntil(() -> nicknames(members).contains("木木"), 10000));

        members.findViewById(R.id.nav_layout_right).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> top(a) instanceof YSTopicProfileMemberInviteFragment, 5000));
        View invite = top(a).getView();
        EditText search = (EditText) invite.findViewById(R.id.chat_my_lookup_search_edit);
        search.setText("Yes");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = (ListView) invite.findViewById(R.id.chat_my_lookup_result_listview);
        assertTrue(YSAppTestSupport.idleUntil(() -> YSAppTestSupport.findViewByText(found, "Yes小助手") != null, 10000));
        // rowOf climbs to the list row holding the name, so the invite button found is the one in
        // that same row and not in another row.
        rowOf(found, "Yes小助手").findViewById(R.id.ll_my_following_user_chat).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> YSAppTestSupport.findViewByText(found, "已邀请") != null, 10000));

        // The notifications are read with seed-1's Authorization, built by auth from a fresh QQ
        // sign-in, so they are read directly from the server rather than through the app's
        // signed-in user.
        JSONArray notes = call(auth("seed-1"), "GET", "/i/notification").getJSONArray("notifications");
        boolean invited = false;
        for (int i = 0; i < notes.length(); i++) {
            JSONObject n = notes.getJSONObject(i);
            // The |= keeps invited true once any notification has both type 73 and this group's
            // id; the order of notifications does not matter, and an empty list leaves it false.
            invited |= n.getInt("type") == 73 && n.getJSONObject("topic").getInt("_id") == group.entity_id;
        }
        assertTrue(invited);
    }

    /**
     * As seed-1, the op of 街拍, the test edits the intro and confirms it. It checks the topic page
     * beneath, the profile and the server, then restores the seeded intro.
     */
    @Test
    public void opEditsIntro() throws Exception {
        MainActivity a = signInAs("seed-1");
        YSTopicFragment topic = openTopicFromFeed(a, "街拍");
        YSTopicProfileFragment profile = openProfile(a, topic);
        profile.getView().findViewById(R.id.topic_profile_intro).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> top(a) instanceof YSTopicProfileIntroFragment, 5000));
        View intro = top(a).getView();
        ((EditText) intro.findViewById(R.id.topic_profile_intro_edit)).setText("街角的光");
        intro.findViewById(R.id.nav_layout_right).performClick();
        YSAppTestSupport.idle(300);
        ButtonDialog.getInstance(null).findViewById(R.id.dialog_btn_right).performClick();
        // topic is the page under the profile, so the check shows the edit reached a page that is
        // not on top.
        TextView shown = (TextView) topic.getView().findViewById(R.id.txt_topic_introduce);
        assertTrue(YSAppTestSupport.idleUntil(() -> "街角的光".contentEquals(shown.getText()), 10000));
        assertEquals("街角的光", ((TextView) profile.getView().findViewById(R.id.topic_profile_intro)).getText().toString());
        assertEquals("街角的光", api("GET", "/topic/" + topic.entity_id).getJSONObject("topic").getString("intro"));
        // Writes back "城市的街角", the value emptyIntroIsNotSentAndOthersCannotEdit expects the server
        // to hold.
        api("POST", "/topic/" + topic.entity_id + "/intro", "intro", "城市的街角");
    }

    @Test
    public void opChangesTopicPicture() throws Exception {
        // Sets up local photos holding one image in DCIM/Camera, so the picker grid has exactly
        // that image to tap.
        YSLocalPhotos.install();
        YSLocalPhotos.add("DCIM/Camera", "cover.png", 0x3366CC);
        MainActivity a = signInAs("seed-1");
        YSTopicFragment topic = openTopicFromFeed(a, "街拍");
        // The server's picture value before the change serves as the baseline for the wait below
        // and as the value restored at the end.
        String before = api("GET", "/topic/" + topic.entity_id).getJSONObject("topic").getString("pic");
        YSTopicProfileFragment profile = openProfile(a, topic);
        profile.getView().findViewById(R.id.topic_profile_avatar).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> top(a) instanceof YSPhotoLocalSingleFragment, 5000));
        GridView grid = (GridView) top(a).getView().findViewById(R.id.photo_local_single_gridview);
        assertTrue(YSAppTestSupport.idleUntil(() -> grid.findViewById(R.id.item_photo_local_single_img) != null, 5000));
        grid.findViewById(R.id.item_photo_local_single_img).performClick();
        // Choosing the image returns to this same profile instance with a confirm dialog; both
        // must be true before confirming.
        assertTrue(YSAppTestSupport.idleUntil(() -> top(a) == profile && ButtonDialog.getInstance(null).isShowing(), 5000));
        ButtonDialog.getInstance(null).findViewById(R.id.dialog_btn_right).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> {
            try {
                // The lambda cannot throw api's checked exception, so any failure is rethrown
                // unchecked and fails the test, rather than being treated as "not changed yet".
                return !before.equals(api("GET", "/topic/" + topic.entity_id).getJSONObject("topic").getString("pic"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 10000));
        // Puts the old picture back so other tests and reruns see the seeded value.
        api("POST", "/topic/" + topic.entity_id + "/pic", "pic", before);
    }

    /**
     * As seed-1, the test relates 美食 to 旅行 from the search page and checks the profile and the
     * server. It then removes the link with a long-press on the profile row.
     */
    @Test
    public void opRelatesAndUnrelatesTopics() throws Exception {
        MainActivity a = signInAs("seed-1");
        YSTopicFragment topic = openTopicFromFeed(a, "旅行");
        YSTopicProfileFragment profile = openProfile(a, topic);
        row(a, profile, "关联话题").performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> top(a) instanceof YSTopicProfileSearchFragment, 5000));
        View search = top(a).getView();
        EditText edit = (EditText) search.findViewById(R.id.explore_search_edit);
        edit.setText("美食");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = (ListView) search.findViewById(R.id.explore_search_listview);
        assertTrue(YSAppTestSupport.idleUntil(() -> YSAppTestSupport.findViewByText(found, "美食") != null, 10000));
        rowOf(found, "美食").findViewById(R.id.item_search_associate_layout).performClick();
        YSAppTestSupport.idle(300);
        ButtonDialog.getInstance(null).findViewById(R.id.dialog_btn_right).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> YSAppTestSupport.findViewByText(found, "已关联") != null, 10000));
        // The left nav button goes back; the wait checks that the same profile instance is on top
        // again, not a new one.
        search.findViewById(R.id.nav_layout_left).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> top(a) == profile, 5000));
        // the profile lists the related topic
        View rows = profile.getView().findViewById(R.id.topic_profile_layout);
        assertTrue(YSAppTestSupport.idleUntil(() -> YSAppTestSupport.findViewByText(rows, "美食") != null, 5000));
        // Index 0 is read, so this expects 美食 to be the first related topic on the server.
        assertEquals("美食", api("GET", "/topic/" + topic.entity_id).getJSONObject("topic").getJSONArray("relatedTopics").getJSONObject(0).getString("name"));

        ((View) YSAppTestSupport.findViewByText(rows, "美食").getParent().getParent()).performLongClick();
        YSAppTestSupport.idle(300);
        ButtonDialog.getInstance(null).findViewById(R.id.dialog_btn_right).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> YSAppTestSupport.findViewByText(rows, "美食") == null, 10000));
        // The server list is empty afterwards, so the test finishes with no related topics on 旅行.
        assertEquals(0, api("GET", "/topic/" + topic.entity_id).getJSONObject("topic").getJSONArray("relatedTopics").length());
    }

    /**
     * The update-reminder row starts off. The test turns it on and off again, checking the row's
     * second child and the server's notify value (1, then 0). It ends in the off state it expects
     * at the start.
     */
    @Test
    public void opTogglesNotifications() throws Exception {
        MainActivity a = signInAs("seed-1");
        YSTopicFragment topic = openTopicFromFeed(a, "旅行");
        YSTopicProfileFragment profile = openProfile(a, topic);
        View notify = row(a, profile, "更新提醒");
        TextView state = (TextView) ((ViewGroup) notify).getChildAt(1);
        assertEquals("已关闭", state.getText().toString());
        notify.performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> "已开启".contentEquals(state.getText()), 10000));
        assertEquals(1, api("GET", "/topic/" + topic.entity_id).getJSONObject("topic").getInt("notify"));
        notify.performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> "已关闭".contentEquals(state.getText()), 10000));
        assertEquals(0, api("GET", "/topic/" + topic.entity_id).getJSONObject("topic").getInt("notify"));
    }

    @Test
    public void applyToBeOp() {
        MainActivity a = YSAppTestSupport.signIn();
        YSTopicProfileFragment profile = openProfile(a, openTopicFromFeed(a, "旅行"));
        // Used only to wait until the profile rows, including the op row, have shown before "申请"
        // is looked up.
        row(a, profile, "管理员");
        YSAppTestSupport.findViewByText(profile.getView(), "申请").performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> top(a) instanceof YSTopicProfileOpsFragment, 5000));
        YSAppTestSupport.findViewByText(top(a).getView(), "申请成为管理员").performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> ButtonDialog.getInstance(null).isShowing(), 10000));
        assertEquals("已提交，我们会尽快处理", ((TextView) ButtonDialog.getInstance(null).findViewById(R.id.button_txt_content)).getText().toString());
        ButtonDialog.getInstance(null).findViewById(R.id.dialog_btn_right).performClick();
        // Closing the confirmation returns to the same profile instance.
        assertTrue(YSAppTestSupport.idleUntil(() -> top(a) == profile, 5000));
    }

    /**
     * seed-1 owns 旅行, so choosing leave shows the dialog_unfocus_error text instead of leaving.
     * After confirming and a pause, the server still reports following.
     */
    @Test
    public void ownerCannotLeaveTopic() throws Exception {
        MainActivity a = signInAs("seed-1");
        YSTopicFragment topic = openTopicFromFeed(a, "旅行");
        YSTopicProfileFragment profile = openProfile(a, topic);
        profile.getView().findViewById(R.id.nav_layout_right).performClick();
        YSAppTestSupport.idle(300);
        MoreDialog.getInstance(null).findViewById(R.id.id_morelayout_user_mote).performClick();
        YSAppTestSupport.idle(300);
        assertEquals(a.getString(R.string.dialog_unfocus_error), ((TextView) ButtonDialog.getInstance(null).findViewById(R.id.button_txt_content)).getText().toString());
        ButtonDialog.getInstance(null).findViewById(R.id.dialog_btn_right).performClick();
        YSAppTestSupport.idle(1000);
        assertTrue(api("GET", "/topic/" + topic.entity_id).getJSONObject("topic").getBoolean("following"));
    }

    /**
     * Clearing the intro and confirming shows the intro_null toast, and the server keeps the
     * seeded intro. A second user who is not an op then finds 美食's intro read-only.
     */
    @Test
    public void emptyIntroIsNotSentAndOthersCannotEdit() throws Exception {
        MainActivity a = signInAs("seed-1");
        YSTopicFragment topic = openTopicFromFeed(a, "街拍");
        openProfile(a, topic).getView().findViewById(R.id.topic_profile_intro).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> top(a) instanceof YSTopicProfileIntroFragment, 5000));
        View intro = top(a).getView();
        ((EditText) intro.findViewById(R.id.topic_profile_intro_edit)).setText("");
        intro.findViewById(R.id.nav_layout_right).performClick();
        YSAppTestSupport.idle(300);
        ButtonDialog.getInstance(null).findViewById(R.id.dialog_btn_right).performClick();
        YSAppTestSupport.idle(1000);
        assertEquals(a.getString(R.string.explore_topic_profile_intro_null), ((TextView) ToastDialog.getInstance(null).findViewById(R.id.txt_toast)).getText().toString());
        // "城市的街角" is the value opEditsIntro writes back, so this holds whichever of the two tests
        // runs first.
        assertEquals("城市的街角", api("GET", "/topic/" + topic.entity_id).getJSONObject("topic").getString("intro"));

        // someone who is not an op only reads the intro (a topic this device has no copy of)
        System.setProperty("sharesdk.QQ.userId", "topic-reader");
        // Signing in again under a new id gives a second activity b; top(b) reads b's own fragment
        // stack, not a's.
        MainActivity b = YSAppTestSupport.signIn();
        openProfile(b, openTopicFromFeed(b, "美食")).getView().findViewById(R.id.topic_profile_intro).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> top(b) instanceof YSTopicProfileIntroFragment, 5000));
        // A disabled field and a hidden right button are how the page shows read-only mode.
        assertFalse(top(b).getView().findViewById(R.id.topic_profile_intro_edit).isEnabled());
        assertFalse(top(b).getView().findViewById(R.id.nav_btn_right).isShown());
    }

    /** The row of the list that shows the text. */
    private static View rowOf(ListView list, String text) {
        // The text must be found inside list; the loop then climbs parents until v is a direct
        // child of the list, which is the row view.
        View v = YSAppTestSupport.findViewByText(list, text);
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }
}
