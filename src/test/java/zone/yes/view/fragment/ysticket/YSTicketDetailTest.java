/*
 * Robolectric test of one ticket round trip. It sends feedback through the app, which creates a
 * ticket on the stub server. A second account replies to that ticket over HTTP, and a system
 * message is injected. The test then taps from the chat list to the letters list to the ticket
 * page and checks that both the team's reply and a typed reply appear. ticketOf reads the server's
 * ticket store by reflection, and the other helpers search the window's shown lists.
 */
package zone.yes.view.fragment.ysticket;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import com.loopj.android.http.JsonHttpResponseHandler;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import zone.yes.R;
import zone.yes.YSAppTestSupport;
import zone.yes.mclibs.Variable;
import zone.yes.modle.entity.ysnotification.YSNotificationEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.modle.entity.ysreply.YSReplyEntity;
import zone.yes.stub.server.YSStubServer;
import zone.yes.view.activity.MainActivity;
import zone.yes.view.fragment.ysuser.YSMeSteps;
import zone.yes.view.fragment.ysuser.YSMeTestSupport;

/** A ticket the team answered, opened from the system letters, its replies and a reply to it. */
@RunWith(RobolectricTestRunner.class)
public class YSTicketDetailTest {

    @Test
    public void viewAnAnsweredTicketAndReply() throws Exception {
        MainActivity a = YSMeTestSupport.signInAs("users-ticket", "users");
        // A one-element array lets the anonymous handler set a flag that the polling lambda below
        // can read, since a plain local boolean cannot be assigned from inside it.
        final boolean[] sent = new boolean[1];
        new YSMeEntity().loadMeSendFeedBack("照片上传失败", null, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                sent[0] = response.optBoolean("success");
            }
        });
        // The ticket must exist on the server before ticketOf looks it up on the next line, so
        // this waits up to 5000 ms for the success flag.
        assertTrue(YSAppTestSupport.idleUntil(() -> sent[0], 5000));
        // the team (the seed's admin account) answers it on the server, and the IM server
        // delivers a system notice
        YSMeTestSupport.call(YSMeTestSupport.signUp("seed-1"), "POST", "/ticket/" + ticketOf(Variable.ME_ID) + "/reply", "content=" + java.net.URLEncoder.encode("已修复，请再试一次", "UTF-8"));
        YSAppTestSupport.clickTab(a, R.id.radio_chat);
        YSAppTestSupport.idle(1000);
        // Inserting a SYSTEM conversation gives the chat list a row to open; the step below takes
        // row 0, so this conversation is expected first.
        RongIMClient.getInstance().insertMessage(Conversation.ConversationType.SYSTEM, "YSU152803", "YSU152803",
                TextMessage.obtain("你的反馈有了回复"), null);
        YSAppTestSupport.idle(500);

        ListView conversations = (ListView) YSMeSteps.shown(a, R.id.rc_list);
        ViewGroup row = (ViewGroup) conversations.getAdapter().getView(0, null, conversations);
        ((ViewGroup) row.findViewById(R.id.rc_content)).getChildAt(0).performClick();
        YSAppTestSupport.idle(500);
        final ListView[] letters = new ListView[1];
        // The lambda both tests and stores the found list in letters[0], polling up to 10000 ms
        // until a shown list holds a notification.
        assertTrue(YSAppTestSupport.idleUntil(() -> (letters[0] = listHolding(a, YSNotificationEntity.class)) != null, 10000));
        // When several letters carry a ticket with a nonzero id, the last matching row wins,
        // because pos is overwritten on each match.
        int pos = -1;
        for (int i = 0; i < letters[0].getAdapter().getCount(); i++) {
            Object o = letters[0].getAdapter().getItem(i);
            if (o instanceof YSNotificationEntity && ((YSNotificationEntity) o).ticket.id != 0) {
                pos = i;
            }
        }
        letters[0].getAdapter().getView(pos, null, letters[0]).findViewById(R.id.cell_chat_letter_layout_item).performClick();
        YSAppTestSupport.idle(500);
        // The detail page is found by a tag equal to its class name.
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(YSTicketDetailFragment.class.getName()));
        assertTrue(YSAppTestSupport.idleUntil(() -> replies(a).contains("已修复，请再试一次"), 10000));

        ((EditText) YSMeSteps.shown(a, R.id.ed_ticket_detail_content)).setText("好了，谢谢");
        YSMeSteps.click(a, R.id.tv_ticket_detail_send);
        assertTrue(YSAppTestSupport.idleUntil(() -> replies(a).contains("好了，谢谢"), 10000));
    }

    /** The id of the user's ticket, read from the server's store. */
    static int ticketOf(int uid) {
        // The static mApi field of the stub server holds mTickets, a map from ticket id to the
        // ticket's JSON.
        Map<Integer, JSONObject> tickets = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(YSStubServer.class, "mApi"), "mTickets");
        // Returns 0 when no ticket has this uid; with several tickets, the last in map iteration
        // order is kept.
        int id = 0;
        for (Map.Entry<Integer, JSONObject> e : tickets.entrySet()) {
            if (e.getValue().optInt("uid") == uid) {
                id = e.getKey();
            }
        }
        return id;
    }

    /** The replies the ticket page's list shows. */
    static List<String> replies(MainActivity a) {
        List<String> out = new ArrayList<>();
        ListView list = (ListView) YSMeSteps.shown(a, R.id.listview_ticket_detail);
        Adapter ad = list.getAdapter();
        // The null check covers a list whose adapter is not set yet; items that are not replies
        // are skipped.
        for (int i = 0; ad != null && i < ad.getCount(); i++) {
            if (ad.getItem(i) instanceof YSReplyEntity) {
                out.add(((YSReplyEntity) ad.getItem(i)).content);
            }
        }
        return out;
    }

    /**
     * Returns the first shown ListView, in depth-first window order, that has at least one item of
     * the type, or null.
     */
    static ListView listHolding(MainActivity a, Class<?> type) {
        for (View v : lists(a.getWindow().getDecorView())) {
            Adapter ad = ((ListView) v).getAdapter();
            for (int i = 0; ad != null && i < ad.getCount(); i++) {
                if (type.isInstance(ad.getItem(i))) {
                    return (ListView) v;
                }
            }
        }
        return null;
    }

    private static List<View> lists(View v) {
        List<View> out = new ArrayList<>();
        // isShown also checks ancestors, so lists under hidden screens are left out, while the
        // recursion still walks every child.
        if (v instanceof ListView && v.isShown()) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(lists(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
