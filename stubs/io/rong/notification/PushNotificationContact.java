// Stand-in for the IM SDK (no registry serves it): the texts pushed by one contact, written from the app's call sites.
package io.rong.notification;

import java.util.ArrayList;
import java.util.List;

public class PushNotificationContact {
    private String mUserId;
    private String mUserName;
    private List<String> mMessageList = new ArrayList<String>();

    public PushNotificationContact(String userId, String userName) {
        mUserId = userId;
        mUserName = userName;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }

    public void AddToMessageList(String message) {
        mMessageList.add(message);
    }

    public List<String> getMessageList() {
        return mMessageList;
    }
}
