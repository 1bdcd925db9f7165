/*
 * Parcelable pair of a key and an integer value. writeToParcel writes the key string and then the
 * int, and readPreference reads them in that order; reading the int first would misread the
 * parcel. writeToParcel and each creator method first call ChangeDispatcher and fall back to their
 * own body when the result is not marked supported.
 */
package app.data;

import android.os.Parcel;
import android.os.Parcelable;

import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;

public class Preference implements Parcelable{
    // Passed to ChangeDispatcher, which may handle a call in place of the method body.
    public static ChangeHolder changeHolder;
    /**
     * This static changeHolder shadows Preference.changeHolder for every dispatch made inside the
     * creator.
     */
    public static final Creator<Preference> CREATOR = new Creator() {
        public static ChangeHolder changeHolder;

        public Preference readPreference(Parcel in) {
            DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{in}, this, changeHolder, false, 665,
                    new Class[]{Parcel.class}, Preference.class);
            if (dispatchResult.supported) {
                return (Preference) dispatchResult.result;
            }
            Preference preference = new Preference();
            preference.setKey(in.readString());
            // readInt pairs with writeInt. A key written as null comes back as null, while value
            // is a primitive and so is always a number.
            preference.setValue(in.readInt());
            return preference;
        }

        public Preference[] newPreferenceArray(int size) {
            return new Preference[size];
        }

        @Override
        public Object createFromParcel(Parcel in) {
            DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{in}, this, changeHolder, false, 667,
                    new Class[]{Parcel.class}, Object.class);
            if (dispatchResult.supported) {
                return dispatchResult.result;
            }
            // Only the unhandled path reaches readPreference, which makes its own dispatch check.
            return readPreference(in);
        }

        @Override
        public Object[] newArray(int size) {
            DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{new Integer(size)}, this,
                    changeHolder, false, 666, new Class[]{int.class}, Object[].class);
            // newArray boxes size into an Integer for the argument array but declares int.class as
            // the parameter type, so the dispatcher sees the primitive signature.
            if (dispatchResult.supported) {
                return (Object[]) dispatchResult.result;
            }
            return newPreferenceArray(size);
        }
    };

    private String key;
    private int value;

    @Override
    public int describeContents() {
        return 0;
    }

    public String getKey() {
        return this.key;
    }

    public int getValue() {
        return this.value;
    }

    public void setKey(String key) {
        this.key = key;
    }
    
    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (ChangeDispatcher.dispatch(new Object[]{dest, new Integer(flags)}, this, changeHolder, false, 664,
                new Class[]{Parcel.class, int.class}, void.class).supported) {
            return;
        }
        dest.writeString(key);
        dest.writeInt(value);
    }
}
