// Stand-in for the IM SDK (no registry serves it): a push notification; nothing is pushed here, written from the app's call sites.
package io.rong.notification;

import io.rong.imlib.model.Conversation;

/**
 * Only two setters exist here, so the other getters give null, whereas the SDK fills them from the
 * received push.
 */
public class PushNotificationMessage {
    private String mPushId;
    private String mPushTitle;
    private String mPushContent;
    private Conversation.ConversationType mConversationType;
    private String mTargetId;
    private String mTargetUserName;
    private String mSenderId;
    private String mSenderName;

    public String getPushId() {
        return mPushId;
    }

    public String getPushTitle() {
        return mPushTitle;
    }

    public String getPushContent() {
        return mPushContent;
    }

    public Conversation.ConversationType getConversationType() {
        return mConversationType;
    }

    public String getTargetId() {
        return mTargetId;
    }

    public String getTargetUserName() {
        return mTargetUserName;
    }

    public void setTargetUserName(String targetUserName) {
        mTargetUserName = targetUserName;
    }

    public String getSenderId() {
        return mSenderId;
    }

    public String getSenderName() {
        return mSenderName;
    }

    public void setSenderName(String senderName) {
        mSenderName = senderName;
    }
}
