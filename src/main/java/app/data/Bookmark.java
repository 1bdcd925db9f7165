/*
 * Carries a bookmark's title and URL across Android Parcels. writeToParcel and each creator method
 * first call ChangeDispatcher and run their own body only when the result is not marked supported.
 * writeToParcel writes the title and then the url, and readBookmark reads them back in that same
 * order, so the two must change together.
 */
package app.data;

import android.os.Parcel;
import android.os.Parcelable;

import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;

public class Bookmark implements Parcelable{
    // Passed to ChangeDispatcher, which may handle a call in place of the method body.
    public static ChangeHolder changeHolder;
    /**
     * The anonymous creator declares its own static changeHolder, which shadows
     * Bookmark.changeHolder, so every dispatch inside the creator passes this field rather than
     * the outer one.
     */
    public static final Creator<Bookmark> CREATOR = new Creator() {
        public static ChangeHolder changeHolder;

        public Bookmark readBookmark(Parcel in) {
            DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{in}, this, changeHolder, false, 651,
                    new Class[]{Parcel.class}, Bookmark.class);
            // When the call is handled, the dispatcher's result is cast to Bookmark; otherwise a
            // new Bookmark is filled from two strings, title first.
            if (dispatchResult.supported) {
                return (Bookmark) dispatchResult.result;
            }
            Bookmark bookmark = new Bookmark();
            bookmark.setTitle(in.readString());
            bookmark.setUrl(in.readString());
            return bookmark;
        }

        public Bookmark[] newBookmarkArray(int size) {
            return new Bookmark[size];
        }

        @Override
        public Object createFromParcel(Parcel in) {
            DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{in}, this, changeHolder, false, 653,
                    new Class[]{Parcel.class}, Object.class);
            if (dispatchResult.supported) {
                return dispatchResult.result;
            }
            // This is reached only when the dispatch above is not handled, and readBookmark then
            // makes its own dispatch check.
            return readBookmark(in);
        }

        @Override
        public Object[] newArray(int size) {
            DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{new Integer(size)}, this,
                    changeHolder, false, 652, new Class[]{int.class}, Object[].class);
            if (dispatchResult.supported) {
                return (Object[]) dispatchResult.result;
            }
            return newBookmarkArray(size);
        }
    };

    private String url;
    private String title;

    @Override
    public int describeContents() {
        return 0;
    }

    public String getUrl() {
        return this.url;
    }
    
    public String getTitle() {
        return this.title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // When the call is handled nothing is written here; otherwise the title goes before the
        // url, which is the order readBookmark expects.
        if (ChangeDispatcher.dispatch(new Object[]{dest, new Integer(flags)}, this, changeHolder, false, 650,
                new Class[]{Parcel.class, int.class}, void.class).supported) {
            return;
        }
        dest.writeString(title);
        dest.writeString(url);
    }
}
