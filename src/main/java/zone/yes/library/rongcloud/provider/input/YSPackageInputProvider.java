/*
 * Adds a plugin button to the chat input panel for one kind of package: item, topic or user. The
 * kind is chosen at construction and picks the icon, the title and the picker fragment. Clicking
 * opens that fragment inside the activity held by ToastDialog. When that activity is a
 * ConversationActivity, the click also installs an event handler that turns the chosen entity into
 * a YSPackageMessage and publishes it. publish routes package messages through its own sender,
 * which checks the current conversation and attaches a push text built from the sender's name and
 * the message template's summary.
 */
package zone.yes.library.rongcloud.provider.input;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;

import io.rong.imkit.RLog;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import zone.yes.R;
import zone.yes.library.rongcloud.message.YSPackageMessage;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.modle.entity.yspackage.YSPackageEntity;
import zone.yes.modle.entity.yspackage.YSPackageEntity.PACKAGE_TYPE_ENUM;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.yschat.ChatEventMessage;
import zone.yes.view.activity.MainActivity;
import zone.yes.view.activity.yschat.ConversationActivity;
import zone.yes.view.fragment.yschat.chat.packages.YSPackageItemFragment;
import zone.yes.view.fragment.yschat.chat.packages.YSPackageTopicFragment;
import zone.yes.view.fragment.yschat.chat.packages.YSPackageUserFragment;

public class YSPackageInputProvider extends InputProvider.ExtendProvider {
    private static final String TAG = YSPackageInputProvider.class.getName();

    /**
     * Defaults to ITEM. Any value other than TOPIC or USER also falls to the item icon, title and
     * fragment.
     */
    private PACKAGE_TYPE_ENUM package_type_enum = PACKAGE_TYPE_ENUM.ITEM;
    public YSPackageInputProvider(RongContext context, PACKAGE_TYPE_ENUM package_type_enum) {
        super(context);
        this.package_type_enum = package_type_enum;
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        if (package_type_enum == PACKAGE_TYPE_ENUM.TOPIC) {
            return context.getResources().getDrawable(R.drawable.rc_ic_topic);
        } else if (package_type_enum == PACKAGE_TYPE_ENUM.USER) {
            return context.getResources().getDrawable(R.drawable.rc_ic_user);
        } else {
            return context.getResources().getDrawable(R.drawable.rc_ic_item);
        }
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        if (package_type_enum == PACKAGE_TYPE_ENUM.TOPIC) {
            return context.getResources().getString(R.string.rc_plugins_topic);
        } else if (package_type_enum == PACKAGE_TYPE_ENUM.USER) {
            return context.getResources().getString(R.string.rc_plugins_user);
        } else {
            return context.getResources().getString(R.string.rc_plugins_item);
        }
    }

    @Override
    public void onPluginClick(View view) {
        YSPackageItemFragment itemFragment;

        // Every branch casts ToastDialog's owner context to MainActivity and slides the picker in
        // from the bottom.
        if (package_type_enum == PACKAGE_TYPE_ENUM.TOPIC) {
            YSPackageTopicFragment topicFragment = new YSPackageTopicFragment();
            ((MainActivity) ToastDialog.getInstance(null).getOwnContext()).addContent(topicFragment, R.anim.next_bottom_in);
        } else if (package_type_enum == PACKAGE_TYPE_ENUM.USER) {
            YSPackageUserFragment userFragment = new YSPackageUserFragment();
            ((MainActivity) ToastDialog.getInstance(null).getOwnContext()).addContent(userFragment, R.anim.next_bottom_in);
        } else {
            itemFragment = new YSPackageItemFragment();
            ((MainActivity) ToastDialog.getInstance(null).getOwnContext()).addContent(itemFragment, R.anim.next_bottom_in);
        }

        // Only a ConversationActivity gets a handler, and it is set again on each click. It reacts
        // to ChatPublishPackageMessage events whose objectEntity is a YSPackageEntity and ignores
        // the rest.
        if (ToastDialog.getInstance(null).getOwnContext() instanceof ConversationActivity) {
            EventHandler eventHandler = new EventHandler() {
                public void onEvent(ChatEventMessage.ChatPublishPackageMessage message) {
                    if (message != null && message.objectEntity instanceof YSPackageEntity) {
                        YSPackageMessage ysPackageMessage = YSPackageMessage.obtain((YSPackageEntity) message.objectEntity);
                        // The qualified this targets the provider, whose overridden publish sends
                        // package messages with a push text.
                        YSPackageInputProvider.this.publish(ysPackageMessage);
                    }
                }
            };
            ((ConversationActivity) ToastDialog.getInstance(null).getOwnContext()).setEventHandler(eventHandler);
        }
    }

    @Override
    public void publish(MessageContent content) {
        // Package messages go through the two-argument override below with no callback. Other
        // content, including null, goes to the parent's publish.
        if (content instanceof YSPackageMessage) {
            publish(content, null);
        } else {
            super.publish(content);
        }
    }


    @Override
    public void publish(MessageContent content, RongIMClient.ResultCallback<Message> resultCallback) {
        if (content == null) {
            RLog.w(this, "publish", "content is null");
            return;
        }
        // Sending needs a target id and a conversation type, so nothing is sent until the current
        // conversation has both.
        if (null == getCurrentConversation() || TextUtils.isEmpty(getCurrentConversation().getTargetId())
                || getCurrentConversation().getConversationType() == null) {
            YSLog.e("InputProvider", "the conversation hasn't been created yet!!!");
            return;
        }
        Message message = Message.obtain(getCurrentConversation().getTargetId(), getCurrentConversation().getConversationType(), content);
        // If RongIM or its client is not available, the message is dropped and resultCallback is
        // never called.
        if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
            String pushContent = generatePushContent(content);
            // The same text serves as both push content and push data. It is null when no summary
            // could be built.
            RongIM.getInstance().getRongIMClient().sendMessage(message, pushContent, pushContent, (RongIMClient.SendMessageCallback) null, resultCallback);
        }
    }

    private String generatePushContent(MessageContent content) {
        // Push text is the sender's name followed by the message template's summary.
        String pushContent = null;
        String id = RongIM.getInstance().getRongIMClient().getCurrentUserId();
        UserInfo userInfo = RongContext.getInstance().getUserInfoFromCache(id);
        // Falls back to the current user's info when this id is not in the cache.
        if (userInfo == null) {
            userInfo = RongContext.getInstance().getCurrentUserInfo();
        }
        // If any piece is missing (user, name, content, or a template for this message class), the
        // result stays null.
        if (userInfo != null && userInfo.getName() != null && content != null && RongContext.getInstance().getMessageTemplate(content.getClass()) != null) {
            Spannable spannable = RongContext.getInstance().getMessageTemplate(content.getClass()).getContentSummary(content);
            if (spannable != null) {
                // For example, "<name> : <summary>".
                pushContent = userInfo.getName() + " : " + spannable.toString();
            }
        }
        return pushContent;
    }
}
