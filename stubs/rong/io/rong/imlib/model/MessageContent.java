// Stand-in for the RongCloud IM SDK, written for this project: an in-process message store.
// The body of a message; each kind writes its own fields and the sender's UserInfo to a Parcel.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {

    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected void writeUserInfo(Parcel dest, int flags) {
        dest.writeParcelable(userInfo, flags);
    }

    protected void readUserInfo(Parcel in) {
        userInfo = in.readParcelable(UserInfo.class.getClassLoader());
    }
}
