/*
 * Holds eleven text fields that describe a media item and moves them through Android Parcels.
 * writeToParcel writes the fields in a fixed order, and the creator's readMediaMetadata reads them
 * back in exactly that order. That order differs from the field declaration order, so adding or
 * moving a field means editing both lists in step. writeToParcel and each creator method first
 * call ChangeDispatcher and use its result when marked supported, falling back to their own body
 * otherwise. The getters and setters only store and return strings, with no checks, so any field
 * may be null.
 */
package app.data;

import android.os.Parcel;
import android.os.Parcelable;

import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;

public class MediaMetadata implements Parcelable{
    // Passed to ChangeDispatcher, which may handle a call in place of the method body.
    public static ChangeHolder changeHolder;
    /**
     * The creator's own static changeHolder shadows MediaMetadata.changeHolder, so dispatches made
     * from inside the creator pass this field instead.
     */
    public static final Creator<MediaMetadata> CREATOR = new Creator() {
        public static ChangeHolder changeHolder;

        public MediaMetadata readMediaMetadata(Parcel in) {
            DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{in}, this, changeHolder, false, 661,
                    new Class[]{Parcel.class}, MediaMetadata.class);
            if (dispatchResult.supported) {
                return (MediaMetadata) dispatchResult.result;
            }
            MediaMetadata metadata = new MediaMetadata();
            metadata.setTitle(in.readString());
            metadata.setAuthor(in.readString());
            metadata.setPublisher(in.readString());
            metadata.setIsbn(in.readString());
            metadata.setLanguage(in.readString());
            metadata.setCategory(in.readString());
            metadata.setCoverUrl(in.readString());
            metadata.setSummary(in.readString());
            metadata.setTags(in.readString());
            metadata.setSource(in.readString());
            metadata.setCopyright(in.readString());
            return metadata;
        }

        public MediaMetadata[] newMediaMetadataArray(int size) {
            // A negative size makes the array creation throw NegativeArraySizeException.
            return new MediaMetadata[size];
        }

        @Override
        public Object createFromParcel(Parcel in) {
            DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{in}, this, changeHolder, false, 663,
                    new Class[]{Parcel.class}, Object.class);
            if (dispatchResult.supported) {
                return dispatchResult.result;
            }
            // This is reached only when the dispatch above is not handled, and readMediaMetadata
            // may still be handled by its own dispatch.
            return readMediaMetadata(in);
        }

        @Override
        public Object[] newArray(int size) {
            DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{new Integer(size)}, this,
                    changeHolder, false, 662, new Class[]{int.class}, Object[].class);
            if (dispatchResult.supported) {
                return (Object[]) dispatchResult.result;
            }
            return newMediaMetadataArray(size);
        }
    };

    /**
     * The order of these declarations has no effect on the parcel layout; only writeToParcel and
     * readMediaMetadata define it.
     */
    private String title;
    private String publisher;
    private String author;
    private String source;
    private String coverUrl;
    private String isbn;
    private String language;
    private String category;
    private String summary;
    private String tags;
    private String copyright;

    @Override
    public int describeContents() {
        return 0;
    }
    
    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getPublisher() {
        return this.publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getAuthor() {
        return this.author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSource() {
        return this.source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCoverUrl() {
        return this.coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getIsbn() {
        return this.isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }
    
    public String getLanguage() {
        return this.language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getSummary() {
        return this.summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
    
    public String getTags() {
        return this.tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getCategory() {
        return this.category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
    
    public String getCopyright() {
        return this.copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (ChangeDispatcher.dispatch(new Object[]{dest, new Integer(flags)}, this, changeHolder, false, 660,
                new Class[]{Parcel.class, int.class}, void.class).supported) {
            return;
        }
        // Parcel.writeString accepts null, so a metadata object with only a title set writes the
        // title followed by ten nulls, and those read back as null.
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(publisher);
        dest.writeString(isbn);
        dest.writeString(language);
        dest.writeString(category);
        dest.writeString(coverUrl);
        dest.writeString(summary);
        dest.writeString(tags);
        dest.writeString(source);
        dest.writeString(copyright);
    }
}
