/*
 * Parcelable snapshot of playback: position and duration as ints, a title, a subtitle and an
 * optional nested MediaMetadata. writeToParcel writes the position, duration, title, subtitle and
 * then the metadata, and readPlaybackState reads them back in that order, so both sides must
 * change together. Within this class, position and subtitle are assigned only by their
 * initializers and by readPlaybackState, which can reach the private fields because the creator
 * sits inside the class.
 */
package app.data;

import android.os.Parcel;
import android.os.Parcelable;

import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;

public class PlaybackState implements Parcelable{
    // Passed to ChangeDispatcher, which may handle a call in place of the method body.
    public static ChangeHolder changeHolder;
    /**
     * This static changeHolder shadows PlaybackState.changeHolder for dispatches made inside the
     * creator.
     */
    public static final Creator<PlaybackState> CREATOR = new Creator() {
        public static ChangeHolder changeHolder;

        public PlaybackState readPlaybackState(Parcel in) {
            DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{in}, this, changeHolder, false, 655,
                    new Class[]{Parcel.class}, PlaybackState.class);
            if (dispatchResult.supported) {
                return (PlaybackState) dispatchResult.result;
            }
            PlaybackState playbackState = new PlaybackState();
            // position and subtitle are assigned directly because they have no setters. The parcel
            // values replace the defaults of 0 and "", so a subtitle written as null comes back as
            // null.
            playbackState.position = in.readInt();
            playbackState.setDuration(in.readInt());
            playbackState.setTitle(in.readString());
            playbackState.subtitle = in.readString();
            // readParcelable uses MediaMetadata's class loader to resolve the class name that
            // writeParcelable stored; metadata written as null is read back as null.
            playbackState.metadata = in.readParcelable(MediaMetadata.class.getClassLoader());
            return playbackState;
        }

        public PlaybackState[] newPlaybackStateArray(int size) {
            return new PlaybackState[size];
        }

        @Override
        public Object createFromParcel(Parcel in) {
            DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{in}, this, changeHolder, false, 657,
                    new Class[]{Parcel.class}, Object.class);
            if (dispatchResult.supported) {
                return dispatchResult.result;
            }
            return readPlaybackState(in);
        }

        @Override
        public Object[] newArray(int size) {
            DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{new Integer(size)}, this,
                    changeHolder, false, 656, new Class[]{int.class}, Object[].class);
            if (dispatchResult.supported) {
                return (Object[]) dispatchResult.result;
            }
            return newPlaybackStateArray(size);
        }
    };

    private String title;
    private String subtitle = "";
    private int position = 0;
    private int duration;
    private MediaMetadata metadata;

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

    public String getSubtitle() {
        return this.subtitle;
    }
    
    public int getDuration() {
        return this.duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public MediaMetadata getMetadata() {
        return this.metadata;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (ChangeDispatcher.dispatch(new Object[]{dest, new Integer(flags)}, this, changeHolder, false, 654,
                new Class[]{Parcel.class, int.class}, void.class).supported) {
            return;
        }
        dest.writeInt(this.position);
        dest.writeInt(this.duration);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        // writeParcelable records the class name before calling MediaMetadata.writeToParcel, and
        // it passes flags 0 rather than the caller's flags.
        dest.writeParcelable(this.metadata, 0);
    }
}
