// Stand-in for the IM SDK (no registry serves it): the kit's entry point over the local store, written from the app's call sites.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;

public class RongIM {
    private static RongIM sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnSendMessageListener mSendMessageListener;
    private OnReceiveUnreadCountChangedListener mUnreadCountListener;
    private Conversation.ConversationType[] mUnreadCountTypes;

    private RongIM() {
    }

    public static void init(Context context) {
        if (sInstance != null)
            return;
        RongContext.init(context);
        RongIMClient.init(context);
        sInstance = new RongIM();
        RongContext.getInstance().getEventBus().register(sInstance);
    }

    /** The token is the IM user id itself; see {@link RongIMClient#connect}. */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public static RongIM getInstance() {
        return sInstance;
    }

    public RongIMClient getRongIMClient() {
        return RongIMClient.getInstance();
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }

    // ---- the app's providers and listeners ----

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        // isCacheUserInfo is ignored in this stub. A user the provider answers with is always kept
        // in RongContext's in-memory cache, unlike the SDK, where false leaves user info uncached.
        RongContext.getInstance().setUserInfoProvider(provider);
    }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        // isCacheGroupInfo is ignored in this stub. A group the provider answers with is always
        // kept in RongContext's in-memory cache, unlike the SDK, where false leaves group info
        // uncached.
        RongContext.getInstance().setGroupInfoProvider(provider);
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        RongContext.getInstance().setConversationListBehaviorListener(listener);
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        RongContext.getInstance().setConversationBehaviorListener(listener);
    }

    public void setLocationProvider(LocationProvider provider) {
        RongContext.getInstance().setLocationProvider(provider);
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        mSendMessageListener = listener;
    }

    /** The listener the client hands each sent message to. */
    public OnSendMessageListener getSendMessageListener() {
        return mSendMessageListener;
    }

    public void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.getInstance().setOnReceiveMessageListener(listener);
    }

    public void setOnReceivePushMessageListener(RongIMClient.OnReceivePushMessageListener listener) {
        RongIMClient.getInstance().setOnReceivePushMessageListener(listener);
    }

    // ---- templates and types ----

    /** A later provider for the same message type replaces the earlier one. */
    public void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        RongContext.getInstance().registerMessageTemplate(provider);
    }

    public void registerConversationTemplate(IContainerItemProvider.ConversationProvider provider) {
        RongContext.getInstance().registerConversationTemplate(provider);
    }

    public void setPrimaryInputProvider(InputProvider.MainInputProvider provider) {
        RongContext.getInstance().setPrimaryInputProvider(provider);
    }

    public void resetInputExtensionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
        RongContext.getInstance().setExtendProviders(type, providers);
    }

    public void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.getInstance().registerMessageType(type);
    }

    // ---- caches ----

    public void refreshUserInfoCache(UserInfo userInfo) {
        if (userInfo != null && RongContext.getInstance().putUserInfo(userInfo))
            RongContext.getInstance().getEventBus().post(userInfo);
    }

    public void refreshGroupInfoCache(Group group) {
        if (group != null && RongContext.getInstance().putGroupInfo(group))
            RongContext.getInstance().getEventBus().post(group);
    }

    // ---- unread count ----

    /** Reports the unread count of these types now and after each change of the store. */
    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener, Conversation.ConversationType... types) {
        mUnreadCountListener = listener;
        mUnreadCountTypes = types;
        reportUnreadCount();
    }

    private void reportUnreadCount() {
        final OnReceiveUnreadCountChangedListener listener = mUnreadCountListener;
        if (listener == null || RongIMClient.getInstance() == null)
            return;
        final int count = RongIMClient.getInstance().getTotalUnreadCount(mUnreadCountTypes);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onMessageIncreased(count);
            }
        });
    }

    public void onEventMainThread(Message message) {
        reportUnreadCount();
    }

    public void onEventMainThread(Event.ConversationUnreadEvent event) {
        reportUnreadCount();
    }

    public void onEventMainThread(Event.MessagesClearEvent event) {
        reportUnreadCount();
    }

    public void onEventMainThread(Event.ConversationRemoveEvent event) {
        reportUnreadCount();
    }

    // ---- conversation screen ----

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    /** Starts the activity that handles rong://&lt;package&gt;/conversation/&lt;type&gt;?targetId=…&amp;title=…. */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // ---- types the app implements ----

    public enum SentMessageErrorCode {
        NOT_CONNECTED, REJECTED_BY_BLACKLIST
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    public interface LocationProvider {
        void onStartLocation(Context context, LocationCallback callback);

        interface LocationCallback {
            void onSuccess(LocationMessage message);

            void onFailure(String message);
        }
    }

    public interface OnSendMessageListener {
        /** May change the message before it is stored; null stops the sending. */
        Message onSend(Message message);

        /** errorCode is null when the message was sent. */
        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    /** Each method answers true when the app handled the action itself. */
    public interface ConversationListBehaviorListener {
        boolean onConversationPortraitClick(Context context, Conversation.ConversationType type, String targetId);

        boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType type, String targetId);

        boolean onConversationLongClick(Context context, View view, UIConversation conversation);

        boolean onConversationClick(Context context, View view, UIConversation conversation);
    }

    /** Each method answers true when the app handled the action itself. */
    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }
}
