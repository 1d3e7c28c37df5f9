/*
 * Drives the chat tab under Robolectric from a fresh sign-in in each test, each under a QQ user id
 * built from the test method name. Screens the main activity pushes are reached through screen(),
 * which looks fragments up by their class name as tag, and list rows are checked by building them
 * from the adapter and scanning their text views. Server data is seeded with YSMeTestSupport calls
 * and IM messages are inserted on the client, after which each test polls with idleUntil until the
 * UI reflects them. Covered are following from look-up, chatting after binding a phone through the
 * SMS pages, the IM privilege, a group join request, the system conversation, followers and the
 * friend circle.
 */
package zone.yes.view.fragment.yschat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zone.yes.R;
import zone.yes.YSAppTestSupport;
import zone.yes.library.rongcloud.RongCloudEvent;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.constant.PreferenceUtil;
import zone.yes.mclibs.widget.dialog.ButtonDialog;
import zone.yes.modle.entity.ysuser.YSUserEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.view.activity.MainActivity;
import zone.yes.view.activity.yschat.ConversationActivity;
import zone.yes.view.activity.yscamera.PhotoActivityTest;
import zone.yes.view.fragment.yscamera.notes.YSAddNoteFragment;
import zone.yes.view.fragment.yschat.chat.group.YSChatGroupIntroFragment;
import zone.yes.view.fragment.yschat.letter.YSLetterFragment;
import zone.yes.view.fragment.yschat.property.YSMyFollowedFragment;
import zone.yes.view.fragment.yschat.property.friendcircle.YSMyFriendCircleFragment;
import zone.yes.view.fragment.yschat.property.mylookup.YSMyLookupFragment;
import zone.yes.view.fragment.yschat.property.myrelation.YSMyRelationFragment;
import zone.yes.view.fragment.ysuser.YSMeSteps;
import zone.yes.view.fragment.ysuser.YSMeTestSupport;
import zone.yes.view.widget.dialog.MoreDialog;

/** The chat tab: conversations, contacts (with a chat started from a following), a group found there, letters, followers, friend circle, who may message me. */
@RunWith(RobolectricTestRunner.class)
public class YSTabChatFragmentTest {

    /**
     * Supplies the running test's method name, which signIn turns into a user id.
     */
    @Rule
    public TestName mName = new TestName();

    /** Signs in on the chat tab with an account of this test's own, so no other test's data is met. */
    private MainActivity signIn() {
        // A distinct id per test method, so servers see a different account in each test.
        return signInOnChatTab("chat-" + mName.getMethodName());
    }

    /** Signs in on the chat tab as the QQ account qqUid. */
    public static MainActivity signInOnChatTab(String qqUid) {
        // Storing the last tab makes the main activity open on the chat tab after sign-in.
        PreferenceUtil.saveValue(RuntimeEnvironment.getApplication(), "main_set", "main_last_tap", R.id.radio_chat);
        System.setProperty("sharesdk.QQ.userId", qqUid);
        try {
            // The property is set only around sign-in; finally clears it even if sign-in throws.
            return YSAppTestSupport.signIn();
        } finally {
            System.clearProperty("sharesdk.QQ.userId");
        }
    }

    private static boolean hasText(View row, String text) {
        // contentEquals compares the CharSequence directly; a match in any text view of the row is
        // enough.
        return YSAppTestSupport.texts(row).stream().anyMatch(t -> text.contentEquals(t.getText()));
    }

    @Test
    public void lookedUpUserFollowedThereIsAmongMyFollowings() {
        MainActivity main = signIn();
        main.findViewById(R.id.nav_layout_left).performClick();
        YSAppTestSupport.idle(800);
        ListView following = (ListView) main.findViewById(R.id.chat_my_following_listview);
        // A new account follows no one, so the list starts empty.
        assertEquals(0, following.getAdapter().getCount());

        // look-up (the relation screen's nav right), search 阿青 and follow from the result
        screen(main, YSMyRelationFragment.class).findViewById(R.id.nav_layout_right).performClick();
        YSAppTestSupport.idle(800);
        EditText search = (EditText) main.findViewById(R.id.chat_my_lookup_search_edit);
        search.setText("阿青");
        // Fires the search action as the keyboard's search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView result = (ListView) main.findViewById(R.id.chat_my_lookup_result_listview);
        assertTrue(YSAppTestSupport.idleUntil(() -> result.getAdapter().getCount() > 0, 10000));
        // Built from the adapter rather than taken from the list's children, so it works whether
        // or not the list has been laid out.
        View row = result.getAdapter().getView(0, null, result);
        assertTrue(hasText(row, "阿青"));
        row.findViewById(R.id.ll_my_following_user_chat).performClick();
        // A fresh row is built on every poll, since only a new getView reflects the updated data.
        assertTrue(YSAppTestSupport.idleUntil(() -> hasText(result.getAdapter().getView(0, null, result), "已加入"), 10000));

        // back to the chat tab; contacts again list the new following
        screen(main, YSMyLookupFragment.class).findViewById(R.id.nav_layout_left).performClick();
        YSAppTestSupport.idle(1000);
        screen(main, YSMyRelationFragment.class).findViewById(R.id.nav_layout_left).performClick();
        YSAppTestSupport.idle(1000);
        // Opening contacts again makes the relation screen reload its followings.
        main.findViewById(R.id.nav_layout_left).performClick();
        YSAppTestSupport.idle(800);
        ListView again = (ListView) screen(main, YSMyRelationFragment.class).findViewById(R.id.chat_my_following_listview);
        // Exactly one following is expected: the user just followed.
        assertTrue(YSAppTestSupport.idleUntil(() -> again.getAdapter().getCount() == 1, 10000));
        View row2 = again.getAdapter().getView(0, null, again);
        assertTrue(hasText(row2, "阿青"));

        // a chat from the following's chat button: with no phone bound the bind prompt shows;
        // once one is bound there (and 阿青 takes messages from all) the chat with 阿青 starts
        row2.findViewById(R.id.ll_my_following_user_chat).performClick();
        YSAppTestSupport.idle(400);
        // The first chat attempt shows the bind prompt because the account has no phone yet.
        assertTrue(ButtonDialog.getInstance(null).isShowing());
        assertEquals("绑定手机号", ((TextView) ButtonDialog.getInstance(null).findViewById(R.id.button_txt_title)).getText().toString());
        // The right button starts the SMS binding pages.
        ButtonDialog.getInstance(null).findViewById(R.id.dialog_btn_right).performClick();
        // the SMS pages' phone, next, code, submit, password twice and reset ids
        Activity number = YSMeSteps.nextPage(main);
        ((EditText) number.findViewById(1881145368)).setText("13800000060");
        number.findViewById(1881145369).performClick();
        Activity code = YSMeSteps.nextPage(number);
        ((EditText) code.findViewById(1881145370)).setText(SMSSDK.getIssuedCode("86", "13800000060"));
        code.findViewById(1881145371).performClick();
        // Code verification is asynchronous, so the test waits until the code page starts the next
        // page.
        assertTrue(YSAppTestSupport.idleUntil(() -> shadowOf(code).peekNextStartedActivity() != null, 10000));
        Activity password = YSMeSteps.nextPage(code);
        ((EditText) password.findViewById(1881145364)).setText("secret60");
        ((EditText) password.findViewById(1881145365)).setText("secret60");
        password.findViewById(1881145366).performClick();
        // The password page finishing marks the binding as done.
        assertTrue(YSAppTestSupport.idleUntil(password::isFinishing, 10000));
        // The same row's chat button, now with a phone bound, starts the conversation.
        row2.findViewById(R.id.ll_my_following_user_chat).performClick();
        // Read from the application's shadow rather than the main activity's.
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("rong://zone.yes/conversation/private?targetId=YSU3&title=%E9%98%BF%E9%9D%92", chat.getDataString());
        // Resolving through the package manager checks that the rong URI maps to
        // ConversationActivity.
        assertEquals(ConversationActivity.class.getName(), chat.resolveActivity(main.getPackageManager()).getClassName());
    }

    /** Chat settings set who may message me, on the server and in the stored login. */
    @Test
    public void chatSettingsSetWhoMayMessageMe() {
        MainActivity main = signIn();
        main.findViewById(R.id.nav_layout_right).performClick();
        // Entry 03 of the chat tab's more menu opens the chat settings.
        MoreDialog.getInstance(null).findViewById(R.id.id_morelayout_user_data_03).performClick();
        YSAppTestSupport.idle(800);
        main.findViewById(R.id.ll_chat_set_im_privilege).performClick();
        // Entry 02 of the privilege menu is chosen; the text poll and the stored-login check below
        // confirm both the UI and local state.
        MoreDialog.getInstance(null).findViewById(R.id.id_morelayout_user_data_02).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> YSAppTestSupport.findViewByText(main.getWindow().getDecorView(), "我关注的人") != null, 10000));
        assertEquals(YSUserEntity.USER_IM_PRIVILEGE.FOLLOWING, new YSMeEntity().getLocalMe(null).im);
    }

    /** A group found by the contacts' look-up shows its intro, where I ask to join. */
    @Test
    public void lookedUpGroupTakesAJoinRequest() {
        MainActivity main = signIn();
        main.findViewById(R.id.nav_layout_left).performClick();
        YSAppTestSupport.idle(800);
        screen(main, YSMyRelationFragment.class).findViewById(R.id.nav_layout_right).performClick();
        YSAppTestSupport.idle(800);
        View lookup = screen(main, YSMyLookupFragment.class);
        // Switches the look-up to groups before searching.
        lookup.findViewById(R.id.rb_chat_my_group).performClick();
        YSAppTestSupport.idle(800);
        List<View> edits = new ArrayList<>();
        collect(lookup, R.id.chat_my_lookup_search_edit, edits);
        // More than one view in the look-up carries this id, so all are collected in depth-first
        // order and the last one is used.
        EditText search = (EditText) edits.get(edits.size() - 1);
        search.setText("茶话会");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        List<View> lists = new ArrayList<>();
        collect(lookup, R.id.chat_my_lookup_result_listview, lists);
        // Same rule as the search field: the last result list found is taken.
        ListView groups = (ListView) lists.get(lists.size() - 1);
        assertTrue(YSAppTestSupport.idleUntil(() -> groups.getAdapter().getCount() > 0, 10000));
        View row = groups.getAdapter().getView(0, null, groups);
        assertTrue(hasText(row, "Yes茶话会"));
        row.performClick();
        YSAppTestSupport.idle(800);

        View intro = screen(main, YSChatGroupIntroFragment.class);
        TextView join = (TextView) intro.findViewById(R.id.tv_group_chat);
        TextView members = (TextView) intro.findViewById(R.id.tv_group_member);
        // The member count loads from the server, so it is polled before the button text is
        // checked.
        assertTrue(YSAppTestSupport.idleUntil(() -> "2".contentEquals(members.getText()), 10000));
        assertEquals("申请入群", join.getText().toString());
        join.performClick();
        // After the request, the button text changes to the submitted state.
        assertTrue(YSAppTestSupport.idleUntil(() -> "已提交".contentEquals(join.getText()), 10000));
    }

    private static void collect(View v, int id, List<View> out) {
        // Pre-order, depth-first: a view is added before its children, so later entries lie deeper
        // or further right in the tree.
        if (v.getId() == id) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    private static boolean hasRowText(ListView list, String text) {
        // Builds every adapter row, not just visible ones, and stops at the first match.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (hasText(list.getAdapter().getView(i, null, list), text)) {
                return true;
            }
        }
        return false;
    }

    private static View screen(MainActivity main, Class<?> type) {
        // Pushed screens are tagged with their class name; if no such fragment is attached,
        // getView is called on null and throws.
        return main.getSupportFragmentManager().findFragmentByTag(type.getName()).getView();
    }

    /** A notice in the system conversation opens the letters, which list my notifications. */
    @Test
    public void systemConversationOpensTheLetters() {
        MainActivity main = signIn();
        // nothing arrives from the IM server here: the notice is stored as if it had
        RongIMClient.getInstance().insertMessage(Conversation.ConversationType.SYSTEM, RongCloudEvent.YES_NOTICE, RongCloudEvent.YES_NOTICE,
                TextMessage.obtain("新通知"), null);
        // Lets the conversation list pick up the inserted message.
        YSAppTestSupport.idle(400);
        ListView conversations = (ListView) main.findViewById(io.rong.imkit.R.id.rc_list);
        // The inserted notice must be the only conversation.
        assertEquals(1, conversations.getAdapter().getCount());
        // Checks the first laid-out row is really visible with a height, not only present in the
        // adapter.
        assertTrue(conversations.getChildAt(0).isShown() && conversations.getChildAt(0).getHeight() > 0);
        View row = conversations.getAdapter().getView(0, null, conversations);
        ((ViewGroup) row.findViewById(io.rong.imkit.R.id.rc_content)).getChildAt(0).performClick();
        YSAppTestSupport.idle(800);

        ListView letters = (ListView) screen(main, YSLetterFragment.class).findViewById(R.id.chat_letter_listview);
        // The letters list loads from the server, so it is polled for the expected notification
        // text.
        assertTrue(YSAppTestSupport.idleUntil(() -> hasRowText(letters, "欢迎加入，拍下今天的第一张照片吧"), 10000));
    }

    /** The chat tab's own view (the main screen keeps each tab under its TAG). */
    private static View chatTab(MainActivity main) {
        // Main screen's child manager holds the chat tab under YSTabChatFragment.TAG.
        return YSAppTestSupport.mainFragment(main).getChildFragmentManager().findFragmentByTag(YSTabChatFragment.TAG).getView();
    }

    /** Opens an entry of the chat tab's more menu (its nav right). */
    private static void openFromMoreMenu(MainActivity main, int row) {
        chatTab(main).findViewById(R.id.nav_layout_right).performClick();
        MoreDialog.getInstance(null).findViewById(row).performClick();
        // The 800 ms idle lets the chosen screen be pushed before callers look it up.
        YSAppTestSupport.idle(800);
    }

    /** The more menu's 关注我的人 lists who follows me on the server. */
    @Test
    public void moreMenuListsMyFollowers() {
        MainActivity main = signIn();
        // A separate account follows me through the server before the list opens, so it has one
        // follower to show.
        YSMeTestSupport.call(YSMeTestSupport.signUp("seed-3"), "POST", "/user/" + Variable.ME_ID + "/follow", "");
        openFromMoreMenu(main, R.id.id_morelayout_user_data_02);
        View followers = screen(main, YSMyFollowedFragment.class);
        // Polled because the followers list loads from the server.
        assertTrue(YSAppTestSupport.idleUntil(() -> YSAppTestSupport.findViewByText(followers, "木木") != null, 10000));
    }

    /** The more menu's 朋友圈 shows my followings' photos each time it opens; its nav right adds a text note. */
    @Test
    public void friendCircleShowsFollowingsPhotosAndTakesANote() throws Exception {
        MainActivity main = signIn();
        // Following user 3 gives the friend circle photos to show.
        YSMeTestSupport.call("POST", "/user/3/follow", "");  // 阿青 (YSU3) of the seed
        openFromMoreMenu(main, R.id.id_morelayout_user_data_01);
        assertTrue(YSAppTestSupport.idleUntil(() -> YSAppTestSupport.findViewByText(screen(main, YSMyFriendCircleFragment.class), "断桥") != null, 10000));
        screen(main, YSMyFriendCircleFragment.class).findViewById(R.id.nav_layout_left).performClick();
        YSAppTestSupport.idle(1000);
        // Opened a second time after going back, to check that the photos load again on each
        // opening.
        openFromMoreMenu(main, R.id.id_morelayout_user_data_01);
        View circle = screen(main, YSMyFriendCircleFragment.class);
        assertTrue(YSAppTestSupport.idleUntil(() -> YSAppTestSupport.findViewByText(circle, "断桥") != null, 10000));

        circle.findViewById(R.id.nav_layout_right).performClick();
        // Entry 03 of the circle's more menu opens the note screen.
        MoreDialog.getInstance(null).findViewById(R.id.id_morelayout_user_data_03).performClick();
        YSAppTestSupport.idle(800);
        View note = screen(main, YSAddNoteFragment.class);
        ((EditText) note.findViewById(R.id.add_note_content)).setText("朋友圈的一句话");
        note.findViewById(R.id.nav_layout_right).performClick();
        // The circle returning to the top shows the note screen closed after sending.
        assertTrue(YSAppTestSupport.idleUntil(() -> YSMeTestSupport.top(main) instanceof YSMyFriendCircleFragment, 10000));
        // The note is expected as the newest of my items.
        assertEquals("朋友圈的一句话", PhotoActivityTest.myItems().getJSONObject(0).getString("content"));
    }
}
