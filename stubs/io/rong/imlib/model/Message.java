// Stand-in for the IM SDK (no registry serves it): one stored message, written from the app's call sites.
package io.rong.imlib.model;

public class Message {

    /**
     * The SDK's MessageDirection carries a numeric code per value (SEND 1, RECEIVE 2) with
     * getValue; this stub has the names only.
     */
    public enum MessageDirection {
        SEND, RECEIVE
    }

    /**
     * The SDK's SentStatus also carries a numeric code per state and has further states such as
     * RECEIVED and READ; this stub has only these three names and no codes.
     */
    public enum SentStatus {
        SENDING, FAILED, SENT
    }

    /** Read and listened flags of a received message, kept as bits in the store. */
    public static class ReceivedStatus {
        private static final int READ = 1;
        private static final int LISTENED = 2;
        private int mFlag;

        public ReceivedStatus(int flag) {
            mFlag = flag;
        }

        public int getFlag() {
            return mFlag;
        }

        public boolean isRead() {
            return (mFlag & READ) != 0;
        }

        public void setRead() {
            mFlag |= READ;
        }

        public boolean isListened() {
            return (mFlag & LISTENED) != 0;
        }

        public void setListened() {
            mFlag |= LISTENED;
        }
    }

    private Conversation.ConversationType mConversationType;
    private String mTargetId;
    private int mMessageId;
    private MessageDirection mMessageDirection;
    private String mSenderUserId;
    private ReceivedStatus mReceivedStatus = new ReceivedStatus(0);
    private SentStatus mSentStatus;
    private long mReceivedTime;
    private long mSentTime;
    private String mObjectName;
    private MessageContent mContent;

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message message = new Message();
        message.mTargetId = targetId;
        message.mConversationType = type;
        message.mContent = content;
        return message;
    }

    public Conversation.ConversationType getConversationType() {
        return mConversationType;
    }

    public void setConversationType(Conversation.ConversationType conversationType) {
        mConversationType = conversationType;
    }

    public String getTargetId() {
        return mTargetId;
    }

    public void setTargetId(String targetId) {
        mTargetId = targetId;
    }

    public int getMessageId() {
        return mMessageId;
    }

    public void setMessageId(int messageId) {
        mMessageId = messageId;
    }

    public MessageDirection getMessageDirection() {
        return mMessageDirection;
    }

    public void setMessageDirection(MessageDirection messageDirection) {
        mMessageDirection = messageDirection;
    }

    public String getSenderUserId() {
        return mSenderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        mSenderUserId = senderUserId;
    }

    public ReceivedStatus getReceivedStatus() {
        return mReceivedStatus;
    }

    public void setReceivedStatus(ReceivedStatus receivedStatus) {
        mReceivedStatus = receivedStatus;
    }

    public SentStatus getSentStatus() {
        return mSentStatus;
    }

    public void setSentStatus(SentStatus sentStatus) {
        mSentStatus = sentStatus;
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

    public String getObjectName() {
        return mObjectName;
    }

    public void setObjectName(String objectName) {
        mObjectName = objectName;
    }

    public MessageContent getContent() {
        return mContent;
    }

    public void setContent(MessageContent content) {
        mContent = content;
    }
}
