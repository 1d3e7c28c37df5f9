// Stand-in for the IM SDK (no registry serves it): a conversation as the list hands it to a provider, written from the app's call sites.
package io.rong.imkit.model;

import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class UIConversation {
    private Conversation mConversation;
    private String mTitle;
    private Uri mIconUrl;
    private Spannable mContent;

    /**
     * Takes the title and portrait from the kit's user or group cache, and the content from the
     * latest message's provider; in a group the sender's name (the provider's title for that id)
     * goes before it.
     */
    public static UIConversation obtain(Conversation conversation) {
        UIConversation ui = new UIConversation();
        ui.mConversation = conversation;
        RongContext context = RongContext.getInstance();
        if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
            Group group = context.getGroupInfoFromCache(conversation.getTargetId());
            ui.mTitle = group == null ? null : group.getName();
            ui.mIconUrl = group == null ? null : group.getPortraitUri();
        } else {
            UserInfo user = context.getUserInfoFromCache(conversation.getTargetId());
            ui.mTitle = user == null ? null : user.getName();
            ui.mIconUrl = user == null ? null : user.getPortraitUri();
        }
        MessageContent latest = conversation.getLatestMessage();
        IContainerItemProvider.MessageProvider provider = latest == null ? null : context.getMessageTemplate(latest.getClass());
        Spannable summary = provider == null ? null : provider.getContentSummary(latest);
        SpannableStringBuilder content = new SpannableStringBuilder();
        IContainerItemProvider.ConversationProvider conversationProvider = context.getConversationTemplate(conversation.getConversationType().getName());
        if (summary != null && conversation.getConversationType() == Conversation.ConversationType.GROUP && conversationProvider != null)
            content.append(conversationProvider.getTitle(conversation.getSenderUserId())).append(" : ");
        if (summary != null)
            content.append(summary);
        ui.mContent = content;
        return ui;
    }

    public String getConversationTargetId() {
        return mConversation.getTargetId();
    }

    public Conversation.ConversationType getConversationType() {
        return mConversation.getConversationType();
    }

    public String getConversationSenderId() {
        return mConversation.getSenderUserId();
    }

    public boolean isTop() {
        return mConversation.isTop();
    }

    public int getUnReadMessageCount() {
        return mConversation.getUnreadMessageCount();
    }

    public Conversation.ConversationNotificationStatus getNotificationStatus() {
        return mConversation.getNotificationStatus();
    }

    public long getUIConversationTime() {
        return mConversation.getSentTime();
    }

    public String getUIConversationTitle() {
        return mTitle;
    }

    public Uri getIconUrl() {
        return mIconUrl;
    }

    public Spannable getConversationContent() {
        return mContent;
    }

    public MessageContent getMessageContent() {
        return mConversation.getLatestMessage();
    }

    /** No drafts are kept, so this is null. */
    public String getDraft() {
        return null;
    }
}
