package app.image.cache;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A signed-in account as the login screen hands it to the game's login: its id, session key and
 * token. It travels in the action request's bundle.
 */
public class AccountInfo implements Parcelable {
    private final long id;
    private final String sessionKey;
    private final String token;

    public AccountInfo(long id, String sessionKey, String token) {
        this.id = id;
        this.sessionKey = sessionKey;
        this.token = token;
    }

    /** The account's uid (the game center's) or open id (the account page's). */
    public long getUid() {
        return id;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getToken() {
        return token;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(sessionKey);
        dest.writeString(token);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel in) {
            return new AccountInfo(in.readLong(), in.readString(), in.readString());
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };
}
