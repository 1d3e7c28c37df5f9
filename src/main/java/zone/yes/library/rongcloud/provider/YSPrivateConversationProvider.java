/*
 * Draws one private conversation row in the IM kit's list. newView inflates the row and keeps its
 * text views in a ViewHolder tag, and bindView fills them from a UIConversation each time the row
 * is shown. getTitle and getPortraitUri answer the kit's lookups by user id: the title comes
 * through RongCloudEvent, the portrait from the kit's user cache.
 */
package zone.yes.library.rongcloud.provider;

import android.content.Context;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import zone.yes.R;
import zone.yes.library.rongcloud.RongCloudEvent;
import zone.yes.mclibs.constant.DateUtil;

/**
 * 融云会话提供者-单聊: title, time of the last message, its summary and the unread count.
 */
@ConversationProviderTag(conversationType = "private", portraitPosition = 1)
public class YSPrivateConversationProvider implements IContainerItemProvider.ConversationProvider<UIConversation> {

    /**
     * Kept as the row's tag by newView; subclasses read it back after super.bindView.
     */
    class ViewHolder {
        TextView title;
        TextView time;
        TextView content;
        TextView unread;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_ys_conversation, null);
        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) view.findViewById(R.id.rc_conversation_title);
        holder.time = (TextView) view.findViewById(R.id.rc_conversation_time);
        holder.content = (TextView) view.findViewById(R.id.rc_conversation_content);
        holder.unread = (TextView) view.findViewById(R.id.rc_conversation_unread);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int position, UIConversation data) {
        // The holder is read before the null check, so a null data leaves a recycled row showing
        // its previous values.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (data == null) {
            return;
        }
        holder.title.setText(data.getUIConversationTitle());
        long time = data.getUIConversationTime();
        // Today's messages show the hour, older ones the day.
        holder.time.setText(time <= 0 ? "" : DateFormat.format(DateUtil.isDateToday(time) ? "HH:mm" : "MM-dd", time));
        holder.content.setText(data.getConversationContent());

        int count = data.getUnReadMessageCount();
        // A muted conversation shows no count.
        if (count > 0 && data.getNotificationStatus() != Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
            holder.unread.setVisibility(View.VISIBLE);
            // Counts above 99 are capped: 150 shows "99+", 5 shows "5".
            holder.unread.setText(count > 99 ? "99+" : Integer.toString(count));
        } else {
            holder.unread.setVisibility(View.GONE);
        }
        // Pinned conversations stand out by their background.
        view.setBackgroundColor(data.isTop() ? view.getResources().getColor(R.color.ys_smoke_light) : 0);
    }

    @Override
    public String getTitle(String userId) {
        UserInfo userInfo = RongCloudEvent.getInstance().getUserInfo(userId);
        // Falls back to the raw user id as the title when no user info is found.
        return userInfo == null ? userId : userInfo.getName();
    }

    @Override
    public Uri getPortraitUri(String userId) {
        UserInfo userInfo = RongContext.getInstance().getUserInfoFromCache(userId);
        // Reads only the cache, so a user who is not yet cached gets no portrait.
        return userInfo == null ? null : userInfo.getPortraitUri();
    }
}
