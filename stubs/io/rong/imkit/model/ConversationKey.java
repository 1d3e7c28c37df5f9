// Stand-in for the IM SDK (no registry serves it): the key of a conversation in the kit's caches, written from the app's call sites.
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;

public class ConversationKey {
    private final String mTargetId;
    private final Conversation.ConversationType mType;

    private ConversationKey(String targetId, Conversation.ConversationType type) {
        mTargetId = targetId;
        mType = type;
    }

    public static ConversationKey obtain(String targetId, Conversation.ConversationType type) {
        return new ConversationKey(targetId, type);
    }

    public String getTargetId() {
        return mTargetId;
    }

    public Conversation.ConversationType getType() {
        return mType;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ConversationKey))
            return false;
        ConversationKey key = (ConversationKey) o;
        return mType == key.mType && (mTargetId == null ? key.mTargetId == null : mTargetId.equals(key.mTargetId));
    }

    @Override
    public int hashCode() {
        return (mTargetId == null ? 0 : mTargetId.hashCode()) * 31 + (mType == null ? 0 : mType.hashCode());
    }
}
