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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zone.yes.R;
import zone.yes.YSAppTestSupport;
import zone.yes.mclibs.constant.PreferenceUtil;
import zone.yes.view.activity.MainActivity;

/** Jobs 60, 61, 77 and 59: a chat opened by its rong:// address sends text, which is stored, shown and listed. */
@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {

    @Test
    public void sentTextIsStoredShownAndListed() {
        PreferenceUtil.saveValue(RuntimeEnvironment.getApplication(), "main_set", "main_last_tap", R.id.radio_chat);
        MainActivity main = YSAppTestSupport.signIn();

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://zone.yes/conversation/private?targetId=YSU2&title=%E9%98%BF%E9%9D%92"));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        YSAppTestSupport.idle(400);
        assertNotNull(YSAppTestSupport.findViewByText(chat.getWindow().getDecorView(), "阿青"));

        EditText text = (EditText) chat.findViewById(R.id.rc_edit_text);
        text.setText("你好");
        chat.findViewById(R.id.rc_send).performClick();
        YSAppTestSupport.idle(400);

        List<Message> stored = RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, "YSU2", 10);
        assertEquals(1, stored.size());
        assertEquals("你好", ((YSTextMessage) stored.get(0).getContent()).getContent());
        assertEquals(1, ((ListView) chat.findViewById(io.rong.imkit.R.id.rc_list)).getAdapter().getCount());
        assertNotNull(YSAppTestSupport.findViewByText(chat.getWindow().getDecorView(), "你好"));

        chat.findViewById(R.id.nav_layout_left).performClick();
        YSAppTestSupport.idle(800);
        assertTrue(chat.isFinishing());
        // the chat tab's list has the conversation, its row drawn by the app's provider
        ListView list = (ListView) main.findViewById(io.rong.imkit.R.id.rc_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(YSAppTestSupport.texts(row).stream().anyMatch(t -> "你好".contentEquals(t.getText())));
    }
}
