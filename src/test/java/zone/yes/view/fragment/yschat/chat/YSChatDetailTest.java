package zone.yes.view.fragment.yschat.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIMContext;
import io.rong.imkit.message.YSGroupNotifyMessage;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

import zone.yes.R;
import zone.yes.YSAppTestSupport;
import zone.yes.YSFailingRecorder;
import zone.yes.YSLocalPhotos;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.library.rongcloud.fragment.AMapLocationFragment;
import zone.yes.library.rongcloud.message.YSPackageMessage;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.modle.entity.yspackage.YSPackageEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.view.activity.MainActivity;
import zone.yes.view.fragment.yschat.YSTabChatFragmentTest;
import zone.yes.view.activity.yschat.ConversationActivity;
import zone.yes.view.fragment.yschat.chat.group.YSChatGroupChoseFragment;
import zone.yes.view.fragment.yschat.chat.set.YSChatDetailGroupSetMemberFragment;
import zone.yes.view.fragment.ysuser.YSUserFragment;

/** From a chat: send a card, a voice recorder that fails, create a group from a private chat's settings, rename it, kick a member and invite a following; view a location. */
@RunWith(RobolectricTestRunner.class)
public class YSChatDetailTest {

    /**
     * Supplies the running method's name, which signIn puts into the account name so each test
     * starts from an account of its own.
     */
    @Rule
    public TestName mName = new TestName();

    /** Signs in on the chat tab with an account of this test's own, following Yes小助手 (YSU1), 阿青 (YSU3) and 木木 (YSU5). */
    private MainActivity signIn() {
        // The account name is "chat2-" plus the method name, so every test gets a separate user.
        MainActivity main = YSTabChatFragmentTest.signInOnChatTab("chat2-" + mName.getMethodName());
        // A one-element array serves as the counter because the anonymous handlers may only
        // capture effectively final locals; each reply adds one.
        final int[] followed = {0};
        for (int uid : new int[]{1, 3, 5}) {
            // The three follow requests go out together and finish in any order; the handler
            // counts every onSuccessMessage call whatever its success flag says.
            new YSMeEntity().loadUserFollow(uid, new YSJsonHttpResponseHandler(YSJsonHttpResponseHandler.JSON_RESPONSE_TYPE.JSON_SUCCESS) {
                @Override
                public void onSuccessMessage(boolean success, String message) {
                    followed[0]++;
                }
            });
        }
        // Waits up to 10000 ms for all three replies. The following lists in later steps are
        // expected to hold exactly these three users.
        assertTrue(YSAppTestSupport.idleUntil(() -> followed[0] == 3, 10000));
        return main;
    }

    private static ConversationActivity openChat(String uri) {
        // setup() runs the activity through create, start and resume with a VIEW intent; the
        // conversation type comes from the URI path, and the partner or group comes from its
        // targetId and title query parameters.
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
        // Gives the conversation screen 400 ms to load its messages and views before the caller
        // touches them.
        YSAppTestSupport.idle(400);
        return chat;
    }

    /**
     * Matches the whole text of any TextView under the row with contentEquals, so a name that only
     * contains the text does not count.
     */
    private static boolean hasText(View row, String text) {
        return YSAppTestSupport.texts(row).stream().anyMatch(t -> text.contentEquals(t.getText()));
    }

    /** Starts a group with 阿青 and 木木 from the settings of the chat with 阿青; returns the group's chat. */
    private static Conversation createGroup() {
        // Static flag set before any screen of the group flow opens, so every step that follows
        // sees it as true.
        Variable.BINDED_PHONE = true;
        ConversationActivity chat = openChat("rong://zone.yes/conversation/private?targetId=YSU3&title=%E9%98%BF%E9%9D%92");
        // The private chat's nav right opens its settings; the group choice row there opens the
        // following chooser.
        chat.findViewById(R.id.nav_layout_right).performClick();
        YSAppTestSupport.idle(800);
        chat.findViewById(R.id.ll_group_chose).performClick();
        YSAppTestSupport.idle(800);

        ListView list = (ListView) chat.findViewById(R.id.chat_my_following_listview);
        // The chooser lists the three followings from signIn, so the count must reach 3 before
        // rows are read.
        assertTrue(YSAppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 3, 10000));
        for (int i = 0; i < 3; i++) {
            // getView with a null convertView builds a fresh row just to read its texts and click
            // it. Only YSU5 is picked; the created notice still names both members, so the chat
            // partner YSU3 joins without a click.
            View row = list.getAdapter().getView(i, null, list);
            if (hasText(row, "木木")) {
                row.performClick();
            }
        }
        // The chooser's nav right creates the group from the picked rows.
        chat.findViewById(R.id.nav_layout_right).performClick();
        // Array holder so the polling lambda can hand the list it read back to this method.
        List<Conversation>[] groups = new List[1];
        // Polls the local GROUP conversations until exactly one exists; the account is new, so
        // that one is the group just created.
        assertTrue(YSAppTestSupport.idleUntil(() -> {
            groups[0] = RongIMClient.getInstance().getConversationList(Conversation.ConversationType.GROUP);
            return groups[0] != null && groups[0].size() == 1;
        }, 10000));
        // back from the settings the chooser returned to, then from the chat
        for (int i = 0; i < 2; i++) {
            chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            YSAppTestSupport.idle(600);
        }
        // After the two back presses the activity must be finishing, which means the second press
        // left the chat itself.
        assertTrue(chat.isFinishing());
        return groups[0].get(0);
    }

    /** Opens the group's chat and its settings (the chat's nav right). */
    private static ConversationActivity openGroupSet(Conversation group) {
        // The title query parameter is the fixed text "group"; only targetId selects the
        // conversation.
        ConversationActivity chat = openChat("rong://zone.yes/conversation/group?targetId=" + group.getTargetId() + "&title=group");
        chat.findViewById(R.id.nav_layout_right).performClick();
        YSAppTestSupport.idle(800);
        return chat;
    }

    /** In the chat with 阿青, settings › start a group, pick 木木, create: the group's chat holds the created notice. */
    @Test
    public void groupCreatedFromPrivateChatSettings() {
        signIn();
        Conversation group = createGroup();
        // Reads up to 10 stored group messages and expects the creation notice at index 0.
        List<Message> messages = RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.GROUP, group.getTargetId(), 10);
        YSGroupNotifyMessage notice = (YSGroupNotifyMessage) messages.get(0).getContent();
        assertEquals(YSGroupNotifyMessage.IM_GROUP_NOTIFICATION_ENUM.CREATED, notice.getType());
        // The notice data joins the member names with "、": the picked following YSU5 and the chat
        // partner YSU3.
        assertEquals("木木、阿青", notice.getData());
        // Sender ids are "YSU" plus the numeric user id, the same form as targetId YSU3; the
        // creator is the signed-in user.
        assertEquals("YSU" + Variable.ME_ID, messages.get(0).getSenderUserId());
    }

    /** The owner renames the group in its settings; a name under 4 characters is refused. */
    @Test
    public void ownerRenamesTheGroup() {
        signIn();
        Conversation group = createGroup();
        ConversationActivity chat = openGroupSet(group);
        TextView name = (TextView) chat.findViewById(R.id.tv_group_set_name);
        // Before any rename the group's name must contain the partner's name.
        assertTrue(YSAppTestSupport.idleUntil(() -> name.getText().toString().contains("阿青"), 10000));
        // A two-character name is below the four-character minimum, so the shown name must stay as
        // it was after rename's 400 ms wait.
        rename(chat, "茶话");
        assertTrue(name.getText().toString().contains("阿青"));
        // Five characters pass the minimum; this time the shown name must become exactly the new
        // text.
        rename(chat, "周末茶话会");
        assertTrue(YSAppTestSupport.idleUntil(() -> "周末茶话会".contentEquals(name.getText()), 10000));
        // The newest stored group message must then be an UPDATE_NAME notice sent by the owner.
        Message notice = RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.GROUP, group.getTargetId(), 1).get(0);
        assertEquals(YSGroupNotifyMessage.IM_GROUP_NOTIFICATION_ENUM.UPDATE_NAME, ((YSGroupNotifyMessage) notice.getContent()).getType());
        assertEquals("YSU" + Variable.ME_ID, notice.getSenderUserId());
    }

    /** The owner's member list invites a following who is not in the group yet. */
    @Test
    public void ownerInvitesAFollowing() {
        signIn();
        ConversationActivity chat = openGroupSet(createGroup());
        chat.findViewById(R.id.ll_group_set_member).performClick();
        ListView members = (ListView) chat.findViewById(R.id.listview_chat_group_set_member);
        // Three members: the owner and the two people added when the group was made.
        assertTrue(YSAppTestSupport.idleUntil(() -> members.getAdapter().getCount() == 3, 10000));
        // The member list's nav right opens the chooser, found through the fragment manager by its
        // class-name tag.
        screen(chat, YSChatDetailGroupSetMemberFragment.class).findViewById(R.id.nav_layout_right).performClick();
        YSAppTestSupport.idle(800);
        View chooser = screen(chat, YSChatGroupChoseFragment.class);
        ListView list = (ListView) chooser.findViewById(R.id.chat_my_following_listview);
        // The chooser again lists all three followings, including the two already in the group;
        // only YSU1, who is not a member, is clicked.
        assertTrue(YSAppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 3, 10000));
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (hasText(row, "Yes小助手")) {
                row.performClick();
            }
        }
        chooser.findViewById(R.id.nav_layout_right).performClick();
        // ToastDialog is used through getInstance(null) as one shared instance; the test waits
        // until it shows the sent-invite text.
        assertTrue(YSAppTestSupport.idleUntil(() -> ToastDialog.getInstance(null).isShowing()
                && "邀请已发送".contentEquals(((TextView) ToastDialog.getInstance(null).findViewById(R.id.txt_toast)).getText()), 10000));
    }

    /**
     * Fragments are looked up by a tag equal to their class's full name; if no fragment has that
     * tag, getView is called on null and the test fails.
     */
    private static View screen(ConversationActivity chat, Class<?> type) {
        return chat.getSupportFragmentManager().findFragmentByTag(type.getName()).getView();
    }

    private static void rename(ConversationActivity chat, String text) {
        chat.findViewById(R.id.ll_group_set_name).performClick();
        // getLatestDialog returns the edit dialog that the click on the name row has just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_dialog_content)).setText(text);
        // The right button confirms the typed name; the 400 ms wait lets a rejection or the rename
        // request begin.
        dialog.findViewById(R.id.edit_dialog_btn_right).performClick();
        YSAppTestSupport.idle(400);
    }

    /** The owner's member list shows the three members; a long press kicks 木木. */
    @Test
    public void ownerKicksAMember() {
        signIn();
        ConversationActivity chat = openGroupSet(createGroup());
        chat.findViewById(R.id.ll_group_set_member).performClick();
        ListView members = (ListView) chat.findViewById(R.id.listview_chat_group_set_member);
        assertTrue(YSAppTestSupport.idleUntil(() -> members.getAdapter().getCount() == 3, 10000));
        for (int i = 0; i < 3; i++) {
            View row = members.getAdapter().getView(i, null, members);
            if (hasText(row, "木木")) {
                // A long press on the row holding YSU5's name opens the dialog used on the next
                // line.
                row.performLongClick();
            }
        }
        // Clicks the view with id 0 in the latest dialog; afterwards the member count must drop
        // from 3 to 2.
        ShadowDialog.getLatestDialog().findViewById(0).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> members.getAdapter().getCount() == 2, 10000));
        // Each remaining row is built again and must not carry the kicked name.
        for (int i = 0; i < 2; i++) {
            assertTrue(!hasText(members.getAdapter().getView(i, null, members), "木木"));
        }
    }

    /** The input bar's card plugin picks a following; the card of 阿青 is sent in the chat with 木木 and opens her page. */
    @Test
    public void userCardIsSent() {
        signIn();
        ConversationActivity chat = openChat("rong://zone.yes/conversation/private?targetId=YSU5&title=%E6%9C%A8%E6%9C%A8");
        // The plugin grid comes from the imkit layout. Each cell is built and scanned for its
        // label, and the matching one is clicked with its position as both position and id.
        GridView plugins = (GridView) chat.findViewById(io.rong.imkit.R.id.rc_plugins);
        for (int i = 0; i < plugins.getAdapter().getCount(); i++) {
            View plugin = plugins.getAdapter().getView(i, null, plugins);
            if (hasText(plugin, "名片")) {
                plugins.performItemClick(plugin, i, i);
            }
        }
        YSAppTestSupport.idle(800);
        ListView list = (ListView) chat.findViewById(R.id.chat_my_following_listview);
        // The card plugin opens the same following chooser, again with three rows; picking YSU3
        // sends that user's card.
        assertTrue(YSAppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 3, 10000));
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (hasText(row, "阿青")) {
                row.performClick();
            }
        }
        YSAppTestSupport.idle(800);
        List<Message> stored = RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, "YSU5", 10);
        // The chat with YSU5 was empty before, so exactly one stored message, the card, must
        // exist.
        assertEquals(1, stored.size());
        YSPackageEntity card = ((YSPackageMessage) stored.get(0).getContent()).getObject();
        assertEquals(YSPackageEntity.PACKAGE_TYPE_ENUM.USER, card.type);
        // The card's object id 3 matches uid 3, the following that was picked.
        assertEquals(3, card.object.id);

        // a tap on the card opens 阿青's page
        ListView messages = (ListView) chat.findViewById(io.rong.imkit.R.id.rc_list);
        // Row 0 of the message list is the card; the first child of its content container is the
        // card view that takes the tap.
        View row = messages.getAdapter().getView(0, null, messages);
        ((ViewGroup) row.findViewById(io.rong.imkit.R.id.rc_content)).getChildAt(0).performClick();
        YSAppTestSupport.idle(800);
        assertTrue(chat.getSupportFragmentManager().findFragmentByTag(YSUserFragment.class.getName()) instanceof YSUserFragment);
    }

    /** The chat's settings › background picks a photo of the device and saves it for the chat with 阿青. */
    @Test
    public void chatBackgroundIsSavedForTheChat() throws Exception {
        // External storage must report mounted, and one photo is added under DCIM/Camera, so the
        // picker has exactly one entry.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        YSLocalPhotos.install();
        YSLocalPhotos.add("DCIM/Camera", "bg.png", 0x3366CC);
        signIn();
        ConversationActivity chat = openChat("rong://zone.yes/conversation/private?targetId=YSU3&title=%E9%98%BF%E9%9D%92");
        // The background is kept with the partner's stored profile, which the chat loads on opening.
        assertTrue(YSAppTestSupport.idleUntil(() -> RongIMContext.getInstance().getUserEntity("YSU3") != null, 5000));
        chat.findViewById(R.id.nav_layout_right).performClick();
        YSAppTestSupport.idle(800);
        chat.findViewById(R.id.ll_set_bg).performClick();
        YSAppTestSupport.idle(800);
        chat.findViewById(R.id.iv_chose_bg).performClick();
        YSAppTestSupport.idle(800);
        GridView grid = (GridView) chat.findViewById(R.id.photo_local_single_gridview);
        // The grid's adapter wraps the photo adapter; unwrapping it makes the count cover photos
        // only.
        ListAdapter photos = ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
        assertTrue(YSAppTestSupport.idleUntil(() -> photos.getCount() == 1, 5000));
        photos.getView(0, null, grid).findViewById(R.id.item_photo_local_single_img).performClick();
        ImageView blur = (ImageView) chat.findViewById(R.id.iv_blur_bg);
        // A drawable on the blurred preview shows that the picked photo has been decoded and
        // shown.
        assertTrue(YSAppTestSupport.idleUntil(() -> blur.getDrawable() != null, 5000));
        chat.findViewById(R.id.tv_save_bg).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> RongIMContext.getInstance().getUserEntity("YSU3") != null
                && RongIMContext.getInstance().getUserEntity("YSU3").getChatbackground() != null, 5000));
        // The saved background is a file path stored on YSU3's profile, and the file must be
        // non-empty.
        assertTrue(new File(RongIMContext.getInstance().getUserEntity("YSU3").getChatbackground()).length() > 0);
    }

    /** Closing a chat that was read leaves the other chat's unread message on the chat tab's count. */
    @Test
    public void closingOneOfTwoUnreadChatsLeavesTheOtherCounted() {
        MainActivity main = signIn();
        for (String uid : new String[]{"YSU3", "YSU5"}) {
            // Each message is inserted as if sent by the partner, so each of the two chats gains
            // one unread message and the tab reads "2".
            RongIMClient.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, uid, uid, TextMessage.obtain("你好"), null);
        }
        TextView unread = (TextView) main.findViewById(R.id.tab_chat_unread_count);
        assertTrue(YSAppTestSupport.idleUntil(() -> "2".contentEquals(unread.getText()), 5000));
        ConversationActivity chat = openChat("rong://zone.yes/conversation/private?targetId=YSU3&title=%E9%98%BF%E9%9D%92");
        // The nav left closes the chat with YSU3. That chat has now been read, so only the chat
        // with YSU5 stays unread and the count must read "1".
        chat.findViewById(R.id.nav_layout_left).performClick();
        YSAppTestSupport.idle(600);
        assertEquals("1", unread.getText().toString());
        assertEquals(View.VISIBLE, unread.getVisibility());
    }

    /** Holds the voice button for holdMs, then lets go. */
    private static void holdVoice(View voice, long holdMs) {
        // Both events share the same downTime; the up event's eventTime is down + holdMs, for
        // example 1500 ms later, matching the idle wait between them.
        long down = SystemClock.uptimeMillis();
        // Touches at (10, 10) inside the voice button; the idle time lets the recorder's callbacks
        // and timers run while the button is held.
        voice.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        YSAppTestSupport.idle(holdMs);
        voice.dispatchTouchEvent(MotionEvent.obtain(down, down + holdMs, MotionEvent.ACTION_UP, 10, 10, 0));
        YSAppTestSupport.idle(400);
    }

    /** Voice input: a recorder that can't start is told and shows no recording; one whose stop fails is released. */
    @Test
    @Config(shadows = YSFailingRecorder.class)
    public void failingVoiceRecorderIsToldAndReleased() {
        // The shadow's static fields are set explicitly before signIn, so this test does not
        // depend on values left by earlier runs.
        YSFailingRecorder.PREPARED.clear();
        YSFailingRecorder.sFailStart = true;
        YSFailingRecorder.sFailStop = false;
        signIn();
        ConversationActivity chat = openChat("rong://zone.yes/conversation/private?targetId=YSU3&title=%E9%98%BF%E9%9D%92");
        View voice = chat.findViewById(io.rong.imkit.R.id.rbc_voice);
        // With start failing, a 1500 ms hold must show the failure toast and leave the recording
        // timer hidden.
        holdVoice(voice, 1500);
        assertEquals("录音失败", ((TextView) ToastDialog.getInstance(null).findViewById(R.id.txt_toast)).getText().toString());
        assertNotEquals(View.VISIBLE, chat.findViewById(io.rong.imkit.R.id.tv_voice_time).getVisibility());

        // The second hold lets start succeed and makes stop fail.
        YSFailingRecorder.sFailStart = false;
        YSFailingRecorder.sFailStop = true;
        holdVoice(voice, 2000);
        // One recorder is prepared per hold, so two exist. Both the one whose start failed and the
        // one whose stop failed must end in STATE_RELEASED.
        assertEquals(2, YSFailingRecorder.PREPARED.size());
        for (YSFailingRecorder recorder : YSFailingRecorder.PREPARED) {
            assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        }
    }

    /** A received location opens the map on its place (viewing only: a fix needs the AMap location service). */
    @Test
    public void receivedLocationOpensTheMap() {
        signIn();
        // The stored location carries latitude 30.259, longitude 120.1388, a place name and a
        // thumbnail Uri; it is inserted as sent by YSU3.
        RongIMClient.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, "YSU3", "YSU3",
                LocationMessage.obtain(30.259, 120.1388, "中国杭州西湖", Uri.parse("http://127.0.0.1/map.png")), null);
        ConversationActivity chat = openChat("rong://zone.yes/conversation/private?targetId=YSU3&title=%E9%98%BF%E9%9D%92");
        ListView messages = (ListView) chat.findViewById(io.rong.imkit.R.id.rc_list);
        View row = messages.getAdapter().getView(0, null, messages);
        ((ViewGroup) row.findViewById(io.rong.imkit.R.id.rc_content)).getChildAt(0).performClick();
        YSAppTestSupport.idle(800);
        AMapLocationFragment map = (AMapLocationFragment) chat.getSupportFragmentManager().findFragmentByTag(AMapLocationFragment.class.getName());
        // The map fragment receives the message as the "location" parcelable argument, and the
        // place name must come through unchanged.
        assertEquals("中国杭州西湖", ((LocationMessage) map.getArguments().getParcelable("location")).getPoi());
        assertTrue(map.isAdded());
    }
}
