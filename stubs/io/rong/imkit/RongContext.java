// Stand-in for the IM SDK (no registry serves it): the kit's context with its event bus, providers and caches, written from the app's call sites.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

import de.greenrobot.event.EventBus;

import io.rong.imkit.model.ConversationKey;
import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One shared instance is built by init from the application context, or from the given context
 * when that is null; getInstance gives null until init runs, and a later init keeps the first
 * instance. A message or conversation provider is stored under the value of its annotation, and
 * one without the annotation is dropped. User, group and notification-status lookups check the
 * in-memory maps first, then ask the app's provider or the IM client, and cache only answers that
 * are not null. Nothing is ever evicted. putUserInfo and putGroupInfo report true when the entry
 * is new or its name or portrait changed.
 */
public class RongContext extends ContextWrapper {
    private static RongContext sInstance;

    private final EventBus mEventBus = new EventBus();
    private final Map<Class<?>, IContainerItemProvider.MessageProvider> mMessageTemplates = new HashMap<Class<?>, IContainerItemProvider.MessageProvider>();
    private final Map<String, IContainerItemProvider.ConversationProvider> mConversationTemplates = new HashMap<String, IContainerItemProvider.ConversationProvider>();
    private final Map<Conversation.ConversationType, List<InputProvider.ExtendProvider>> mExtendProviders = new HashMap<Conversation.ConversationType, List<InputProvider.ExtendProvider>>();
    private final Map<ConversationKey, Conversation.ConversationNotificationStatus> mNotifyStatusCache = new HashMap<ConversationKey, Conversation.ConversationNotificationStatus>();
    private final Map<String, UserInfo> mUserInfoCache = new HashMap<String, UserInfo>();
    private final Map<String, Group> mGroupCache = new HashMap<String, Group>();
    private InputProvider.MainInputProvider mPrimaryInputProvider;
    private RongIM.UserInfoProvider mUserInfoProvider;
    private RongIM.GroupInfoProvider mGroupInfoProvider;
    private RongIM.LocationProvider mLocationProvider;
    private RongIM.ConversationListBehaviorListener mConversationListBehaviorListener;
    private RongIM.ConversationBehaviorListener mConversationBehaviorListener;

    private RongContext(Context base) {
        super(base);
    }

    public static void init(Context context) {
        if (sInstance == null)
            sInstance = new RongContext(context.getApplicationContext() == null ? context : context.getApplicationContext());
    }

    public static RongContext getInstance() {
        return sInstance;
    }

    /** The bus the kit's screens listen on; handlers are public onEventMainThread methods. */
    public EventBus getEventBus() {
        return mEventBus;
    }

    // ---- templates and input providers ----

    void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag != null)
            mMessageTemplates.put(tag.messageContent(), provider);
    }

    public IContainerItemProvider.MessageProvider getMessageTemplate(Class<?> type) {
        return mMessageTemplates.get(type);
    }

    void registerConversationTemplate(IContainerItemProvider.ConversationProvider provider) {
        ConversationProviderTag tag = provider.getClass().getAnnotation(ConversationProviderTag.class);
        if (tag != null)
            mConversationTemplates.put(tag.conversationType(), provider);
    }

    /** The provider registered for a conversation type name, e.g. "group". */
    public IContainerItemProvider.ConversationProvider getConversationTemplate(String type) {
        return mConversationTemplates.get(type);
    }

    void setPrimaryInputProvider(InputProvider.MainInputProvider provider) {
        mPrimaryInputProvider = provider;
    }

    public InputProvider.MainInputProvider getPrimaryInputProvider() {
        return mPrimaryInputProvider;
    }

    void setExtendProviders(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
        mExtendProviders.put(type, new ArrayList<InputProvider.ExtendProvider>(Arrays.asList(providers)));
    }

    public List<InputProvider.ExtendProvider> getExtendProviders(Conversation.ConversationType type) {
        List<InputProvider.ExtendProvider> providers = mExtendProviders.get(type);
        return providers == null ? new ArrayList<InputProvider.ExtendProvider>() : providers;
    }

    // ---- the app's providers and listeners ----

    void setUserInfoProvider(RongIM.UserInfoProvider provider) {
        mUserInfoProvider = provider;
    }

    void setGroupInfoProvider(RongIM.GroupInfoProvider provider) {
        mGroupInfoProvider = provider;
    }

    void setLocationProvider(RongIM.LocationProvider provider) {
        mLocationProvider = provider;
    }

    public RongIM.LocationProvider getLocationProvider() {
        return mLocationProvider;
    }

    void setConversationListBehaviorListener(RongIM.ConversationListBehaviorListener listener) {
        mConversationListBehaviorListener = listener;
    }

    public RongIM.ConversationListBehaviorListener getConversationListBehaviorListener() {
        return mConversationListBehaviorListener;
    }

    void setConversationBehaviorListener(RongIM.ConversationBehaviorListener listener) {
        mConversationBehaviorListener = listener;
    }

    public RongIM.ConversationBehaviorListener getConversationBehaviorListener() {
        return mConversationBehaviorListener;
    }

    // ---- caches ----

    /** The cached status, else the stored one (then cached). */
    public Conversation.ConversationNotificationStatus getConversationNotifyStatusFromCache(ConversationKey key) {
        Conversation.ConversationNotificationStatus status = mNotifyStatusCache.get(key);
        if (status == null && RongIMClient.getInstance() != null) {
            Conversation conversation = RongIMClient.getInstance().getConversation(key.getType(), key.getTargetId());
            if (conversation != null) {
                status = conversation.getNotificationStatus();
                mNotifyStatusCache.put(key, status);
            }
        }
        return status;
    }

    public void setConversationNotifyStatusToCache(ConversationKey key, Conversation.ConversationNotificationStatus status) {
        mNotifyStatusCache.put(key, status);
    }

    /** The cached user, else what the app's UserInfoProvider answers (then cached). */
    public UserInfo getUserInfoFromCache(String userId) {
        if (userId == null)
            return null;
        UserInfo userInfo = mUserInfoCache.get(userId);
        if (userInfo == null && mUserInfoProvider != null) {
            userInfo = mUserInfoProvider.getUserInfo(userId);
            if (userInfo != null)
                mUserInfoCache.put(userId, userInfo);
        }
        return userInfo;
    }

    /** Caches the user; true when that changed what was cached. */
    boolean putUserInfo(UserInfo userInfo) {
        UserInfo old = mUserInfoCache.put(userInfo.getUserId(), userInfo);
        return old == null || !same(old.getName(), userInfo.getName()) || !same(old.getPortraitUri(), userInfo.getPortraitUri());
    }

    /** The cached group, else what the app's GroupInfoProvider answers (then cached). */
    public Group getGroupInfoFromCache(String groupId) {
        if (groupId == null)
            return null;
        Group group = mGroupCache.get(groupId);
        if (group == null && mGroupInfoProvider != null) {
            group = mGroupInfoProvider.getGroupInfo(groupId);
            if (group != null)
                mGroupCache.put(groupId, group);
        }
        return group;
    }

    boolean putGroupInfo(Group group) {
        Group old = mGroupCache.put(group.getId(), group);
        return old == null || !same(old.getName(), group.getName()) || !same(old.getPortraitUri(), group.getPortraitUri());
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public UserInfo getCurrentUserInfo() {
        RongIMClient client = RongIMClient.getInstance();
        return client == null ? null : getUserInfoFromCache(client.getCurrentUserId());
    }
}
