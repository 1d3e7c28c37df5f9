// Stand-in for the IM SDK (no registry serves it): one conversation of the store, written from the app's call sites.
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {

    /** The number is what the store keeps in its category_id column; the name is used in rong:// uris. */
    public enum ConversationType {
        PRIVATE(1), DISCUSSION(2), GROUP(3), CHATROOM(4), CUSTOMER_SERVICE(5), SYSTEM(6),
        APP_PUBLIC_SERVICE(7), PUBLIC_SERVICE(8), PUSH_SERVICE(9);

        private final int mValue;

        ConversationType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The lower-case constant name, e.g. "private". */
        public String getName() {
            return name().toLowerCase(Locale.US);
        }

        /**
         * An unknown number gives null in this stub, unlike the SDK's ConversationType.setValue,
         * which falls back to PRIVATE.
         */
        public static ConversationType setValue(int value) {
            for (ConversationType type : values()) {
                if (type.mValue == value)
                    return type;
            }
            return null;
        }
    }

    public enum ConversationNotificationStatus {
        DO_NOT_DISTURB(0), NOTIFY(1);

        private final int mValue;

        ConversationNotificationStatus(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        public static ConversationNotificationStatus setValue(int value) {
            return value == 0 ? DO_NOT_DISTURB : NOTIFY;
        }
    }

    private ConversationType mConversationType;
    private String mTargetId;
    private boolean mTop;
    private int mUnreadMessageCount;
    private ConversationNotificationStatus mNotificationStatus = ConversationNotificationStatus.NOTIFY;
    private MessageContent mLatestMessage;
    private int mLatestMessageId;
    private String mSenderUserId;
    private long mReceivedTime;
    private long mSentTime;

    public ConversationType getConversationType() {
        return mConversationType;
    }

    public void setConversationType(ConversationType conversationType) {
        mConversationType = conversationType;
    }

    public String getTargetId() {
        return mTargetId;
    }

    public void setTargetId(String targetId) {
        mTargetId = targetId;
    }

    public boolean isTop() {
        return mTop;
    }

    public void setTop(boolean top) {
        mTop = top;
    }

    public int getUnreadMessageCount() {
        return mUnreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        mUnreadMessageCount = unreadMessageCount;
    }

    public ConversationNotificationStatus getNotificationStatus() {
        return mNotificationStatus;
    }

    public void setNotificationStatus(ConversationNotificationStatus notificationStatus) {
        mNotificationStatus = notificationStatus;
    }

    public MessageContent getLatestMessage() {
        return mLatestMessage;
    }

    public void setLatestMessage(MessageContent latestMessage) {
        mLatestMessage = latestMessage;
    }

    public int getLatestMessageId() {
        return mLatestMessageId;
    }

    public void setLatestMessageId(int latestMessageId) {
        mLatestMessageId = latestMessageId;
    }

    public String getSenderUserId() {
        return mSenderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        mSenderUserId = senderUserId;
    }

    public long getReceivedTime() {
        return mReceivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        mReceivedTime = receivedTime;
    }

    public long getSentTime() {
        return mSentTime;
    }

    public void setSentTime(long sentTime) {
        mSentTime = sentTime;
    }
}
