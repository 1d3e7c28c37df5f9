/*
 * Shows YSTextMessage items as a bubble TextView, with emoji keys converted by
 * YSAndroidEmoji.ensure; the same converted text is used as the summary. Two package-level helpers
 * here are reused by the other providers. setBubble styles by message direction and is used by the
 * voice provider. showDeleteDialog is the long-press menu that deletes one message through the
 * RongIM client, used by the image, location and voice providers. Taps on text items do nothing.
 */
package zone.yes.library.rongcloud.provider.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.message.YSTextMessage;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.util.YSAndroidEmoji;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

import zone.yes.R;
import zone.yes.mclibs.widget.dialog.ListDialog;

/**
 * 融云信息提供者-文字
 */
@ProviderTag(messageContent = YSTextMessage.class, showPortrait = true)
public class YSTextMessageItemProvider extends IContainerItemProvider.MessageProvider<YSTextMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_ys_text_message, null);
        // The TextView is stored as the row's tag, so bindView finds it without another lookup.
        view.setTag(view.findViewById(R.id.rc_text));
        return view;
    }

    @Override
    public void bindView(View v, int position, YSTextMessage data, UIMessage message) {
        TextView text = (TextView) v.getTag();
        text.setText(YSAndroidEmoji.ensure(data.getContent()));
        setBubble(text, message);
    }

    /** Sent messages use the right bubble with light text, received ones the left with dark text. */
    static void setBubble(TextView view, UIMessage message) {
        // Any direction other than SEND, such as RECEIVE, gets the left bubble.
        boolean sent = message.getMessageDirection() == Message.MessageDirection.SEND;
        view.setBackgroundResource(sent ? R.drawable.rc_ic_bubble_right : R.drawable.rc_ic_bubble_left);
        view.setTextColor(view.getResources().getColor(sent ? R.color.ys_white : R.color.ys_black));
    }

    @Override
    public Spannable getContentSummary(YSTextMessage data) {
        // The summary uses the same conversion, so it shows the same emoji as the bubble.
        return new SpannableString(YSAndroidEmoji.ensure(data.getContent()));
    }

    @Override
    public void onItemClick(View view, int position, YSTextMessage content, UIMessage message) {
    }

    @Override
    public void onItemLongClick(View view, int position, YSTextMessage content, UIMessage message) {
        showDeleteDialog(view, message);
    }

    /**
     * The menu of a long-pressed message: index 0 deletes it, index 1 cancels.
     */
    static void showDeleteDialog(View view, final UIMessage message) {
        String[] items = {view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete), view.getContext().getResources().getString(R.string.dialog_btn_cancel)};
        ListDialog dialogDelete = new ListDialog(view.getContext()) {
            @Override
            public void respondClick(View v) {
                dismiss();
                // The clicked item's view id is compared with 0, the id given to the delete entry
                // below. dismiss runs first for every item, so cancel (id 1) only closes the menu.
                if (v.getId() == 0) {
                    // Deletes only this message, by its id, with a null callback.
                    RongIM.getInstance().getRongIMClient().deleteMessages(new int[]{message.getMessageId()}, null);
                }
            }
        };
        // The ids 0 and 1 pair with the two items in order, so the items and ids must change
        // together.
        dialogDelete.setListDataStyle("更多操作", null, items, new int[]{0, 1});
        dialogDelete.show();
    }
}
