// Stand-in for the IM SDK (no registry serves it): the base of every message type, written from the app's call sites.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message body. Each type carries a {@link io.rong.imlib.MessageTag}, encodes itself to bytes
 * and has a constructor taking those bytes back, which the store uses to read it.
 */
public abstract class MessageContent implements Parcelable {
    private UserInfo mUserInfo;

    public MessageContent() {
    }

    public abstract byte[] encode();

    @Override
    public int describeContents() {
        return 0;
    }

    /** A message travels as its encoded bytes; each type's CREATOR reads them back. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }
}
