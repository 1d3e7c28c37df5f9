// Stand-in for the IM SDK (no registry serves it): the events posted on the kit's bus, written from the app's call sites.
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;

/** Events posted on RongContext's bus when the store changes; the kit's lists reload on them. */
public class Event {

    /**
     * These event classes store their values but expose no getters, so a subscriber can tell only
     * which kind of change happened. The kit's events let a subscriber read the conversation type
     * and target id.
     */
    public static class ConversationRemoveEvent {
        private final Conversation.ConversationType mType;
        private final String mTargetId;

        public ConversationRemoveEvent(Conversation.ConversationType type, String targetId) {
            mType = type;
            mTargetId = targetId;
        }
    }

    public static class ConversationTopEvent {
        private final Conversation.ConversationType mType;
        private final String mTargetId;
        private final boolean mTop;

        public ConversationTopEvent(Conversation.ConversationType type, String targetId, boolean isTop) {
            mType = type;
            mTargetId = targetId;
            mTop = isTop;
        }
    }

    public static class ConversationNotificationEvent {
        private final String mTargetId;
        private final Conversation.ConversationType mType;
        private final Conversation.ConversationNotificationStatus mStatus;

        public ConversationNotificationEvent(String targetId, Conversation.ConversationType type,
                                             Conversation.ConversationNotificationStatus status) {
            mTargetId = targetId;
            mType = type;
            mStatus = status;
        }
    }

    /** A conversation's unread messages were marked read. */
    public static class ConversationUnreadEvent {
        private final Conversation.ConversationType mType;
        private final String mTargetId;

        public ConversationUnreadEvent(Conversation.ConversationType type, String targetId) {
            mType = type;
            mTargetId = targetId;
        }
    }

    public static class MessagesClearEvent {
        private final Conversation.ConversationType mType;
        private final String mTargetId;

        public MessagesClearEvent(Conversation.ConversationType type, String targetId) {
            mType = type;
            mTargetId = targetId;
        }
    }

    public static class MessageDeleteEvent {
        private final int[] mMessageIds;

        public MessageDeleteEvent(int[] messageIds) {
            mMessageIds = messageIds;
        }
    }

    /** Voice recording started or ended. */
    public static class VoiceInputOperationEvent {
        public static final int STATUS_INPUTING = 1;
        public static final int STATUS_INPUT_COMPLETE = 2;
        private final int mStatus;

        private VoiceInputOperationEvent(int status) {
            mStatus = status;
        }

        public static VoiceInputOperationEvent obtain(int status) {
            return new VoiceInputOperationEvent(status);
        }
    }
}
