/*
 * Shows YSGroupNotifyMessage messages as one line of text. newView inflates the layout and stores
 * its TextView in a holder set as the view's tag. bindView reads that tag, so it only works on
 * views made by newView, and writes getContent() into the text. Taps and long presses do nothing.
 */
package zone.yes.library.rongcloud.provider.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.message.YSGroupNotifyMessage;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import zone.yes.R;

/**
 * 融云信息提供者-群通知
 */
@ProviderTag(messageContent = YSGroupNotifyMessage.class, showPortrait = true)
public class YSGroupNotifyItemProvider extends IContainerItemProvider.MessageProvider<YSGroupNotifyMessage> {
    /**
     * Holds the single TextView so each bind skips a findViewById lookup.
     */
    class ViewHolder {
        TextView message;
    }

    @Override
    public View newView(Context mContext, ViewGroup group) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.rc_item_group_notify_message, null);
        ViewHolder holder = new ViewHolder();
        holder.message = (TextView) view.findViewById(R.id.rc_group_notify);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View v, int position, YSGroupNotifyMessage data, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // A null from getContent() is passed straight to setText and shows as empty text.
        holder.message.setText(data.getContent());
    }

    @Override
    public Spannable getContentSummary(YSGroupNotifyMessage data) {
        // The conversation summary comes from the type's imContent, not from getContent(), so it
        // can differ from the text shown in the bubble. A message without a type has none.
        return new SpannableString(data.getType() == null ? "" : data.getType().imContent);
    }

    /**
     * Taps and long presses on this message type are ignored.
     */
    @Override
    public void onItemClick(View view, int position, YSGroupNotifyMessage content, UIMessage message) {

    }

    @Override
    public void onItemLongClick(View view, int position, YSGroupNotifyMessage content, final UIMessage message) {
    }
}
