package zone.yes.view.activity.yschat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import io.rong.imkit.message.YSTextMessage;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zone.yes.R;
import zone.yes.YSAppTestSupport;
import zone.yes.mclibs.widget.dialog.ButtonDialog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.view.activity.MainActivity;
import zone.yes.view.fragment.yschat.YSTabChatFragmentTest;
import zone.yes.view.widget.dialog.MoreDialog;

/** A chat opened by its rong:// address sends text, which is stored, shown and listed. */
@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {

    /**
     * Gives the current method name, from which signIn builds the account id.
     */
    @Rule
    public TestName mName = new TestName();

    /** Signs in on the chat tab with an account of this test's own, so no other test's data is met. */
    private MainActivity signIn() {
        return YSTabChatFragmentTest.signInOnChatTab("chat-" + mName.getMethodName());
    }

    /**
     * Set by openChat so that tests can return to the main screen after the chat finishes.
     */
    private MainActivity mMain;

    /** Signs in on the chat tab (the IM store connects) and opens the chat with 阿青 as a notification does. */
    private ConversationActivity openChat() {
        mMain = signIn();
        // targetId YSU3 is the peer that stored() and the settings checks query; the
        // percent-encoded title is what the chat's header shows.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://zone.yes/conversation/private?targetId=YSU3&title=%E9%98%BF%E9%9D%92"));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        // Gives the conversation screen time to load after setup.
        YSAppTestSupport.idle(400);
        return chat;
    }

    private static void send(ConversationActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.rc_edit_text)).setText(text);
        chat.findViewById(R.id.rc_send).performClick();
        YSAppTestSupport.idle(400);
    }

    private static List<Message> stored() {
        // Returns at most the 10 latest messages of the private conversation with YSU3, enough for
        // the counts checked here.
        return RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, "YSU3", 10);
    }

    @Test
    public void sentTextIsStoredShownAndListed() {
        ConversationActivity chat = openChat();
        MainActivity main = mMain;
        assertNotNull(YSAppTestSupport.findViewByText(chat.getWindow().getDecorView(), "阿青"));

        send(chat, "你好");
        List<Message> stored = stored();
        assertEquals(1, stored.size());
        assertEquals("你好", ((YSTextMessage) stored.get(0).getContent()).getContent());
        // The chat's message list shows exactly the one message sent.
        assertEquals(1, ((ListView) chat.findViewById(io.rong.imkit.R.id.rc_list)).getAdapter().getCount());
        assertNotNull(YSAppTestSupport.findViewByText(chat.getWindow().getDecorView(), "你好"));

        // The left nav button closes the chat, and the chat tab's list is then read from the saved
        // main activity.
        chat.findViewById(R.id.nav_layout_left).performClick();
        YSAppTestSupport.idle(800);
        assertTrue(chat.isFinishing());
        // the chat tab's list has the conversation, its row drawn by the app's provider
        ListView list = (ListView) main.findViewById(io.rong.imkit.R.id.rc_list);
        assertEquals(1, list.getAdapter().getCount());
        // The row is built through the adapter so its texts can be searched for the last message.
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(YSAppTestSupport.texts(row).stream().anyMatch(t -> "你好".contentEquals(t.getText())));
    }

    /** The chat's settings pin it, mute it and clear its messages in the IM store. */
    @Test
    public void chatSettingsPinMuteAndClear() {
        ConversationActivity chat = openChat();
        send(chat, "你好");
        chat.findViewById(R.id.nav_layout_right).performClick();
        YSAppTestSupport.idle(800);

        // Pins the conversation and turns on do-not-disturb; both are read back from the IM store.
        chat.findViewById(R.id.sbtn_chat_place).performClick();
        chat.findViewById(R.id.sbtn_chat_disturb).performClick();
        YSAppTestSupport.idle(400);
        Conversation conversation = RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, "YSU3");
        assertTrue(conversation.isTop());
        assertEquals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB, conversation.getNotificationStatus());

        chat.findViewById(R.id.ll_clear_record).performClick();
        // Clearing needs confirmation on the shared button dialog's right button before messages
        // are removed.
        ButtonDialog.getInstance(null).findViewById(R.id.dialog_btn_right).performClick();
        YSAppTestSupport.idle(400);
        assertEquals(0, stored().size());
    }

    /** Blocking in the chat's settings puts 阿青 on the blacklist of the chat tab's settings, where a tap unblocks. */
    @Test
    public void blockedUserIsListedInChatSettingsBlacklist() {
        ConversationActivity chat = openChat();
        send(chat, "你好");
        chat.findViewById(R.id.nav_layout_right).performClick();
        YSAppTestSupport.idle(800);
        chat.findViewById(R.id.sbtn_chat_black).performClick();
        YSAppTestSupport.idle(400);
        // Blocking shows the load dialog while it runs; its closing marks the end of the block
        // request.
        assertTrue(YSAppTestSupport.idleUntil(() -> !LoadDialog.getInstance(null).isShowing(), 10000));

        chat.finish();
        YSAppTestSupport.idle(400);
        mMain.findViewById(R.id.nav_layout_right).performClick();
        // The third entry of the main screen's menu opens the chat settings that hold the
        // blacklist.
        MoreDialog.getInstance(null).findViewById(R.id.id_morelayout_user_data_03).performClick();
        YSAppTestSupport.idle(800);
        mMain.findViewById(R.id.ll_chat_set_black_list).performClick();
        ListView list = (ListView) mMain.findViewById(R.id.chat_my_following_listview);
        // The blacklist loads asynchronously and must show exactly the one blocked user.
        assertTrue(YSAppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 1, 10000));
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(YSAppTestSupport.texts(row).stream().anyMatch(t -> "阿青".contentEquals(t.getText())));

        // the row's button unblocks, on the IM store and the server
        row.findViewById(R.id.ll_my_following_user_chat).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 0, 10000));
        // An array so the anonymous callback can write the result; it starts as true, so a
        // callback that never runs fails the test.
        final boolean[] blocked = {true};
        RongIMClient.getInstance().getBlacklistStatus("YSU3", new RongIMClient.ResultCallback<RongIMClient.BlacklistStatus>() {
            @Override
            public void onSuccess(RongIMClient.BlacklistStatus status) {
                blocked[0] = status == RongIMClient.BlacklistStatus.IN_BLACK_LIST;
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        // Gives the callback time to deliver the status before it is checked.
        YSAppTestSupport.idle(100);
        assertTrue(!blocked[0]);
    }
}
