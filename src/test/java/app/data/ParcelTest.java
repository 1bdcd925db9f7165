/*
 * Checks that Parcelable models come back equal through a Parcel, using roundTrip (write, rewind,
 * read with the model's creator) and bytesOf for raw bytes. It covers models and typed arrays,
 * reads PlaybackState from a parcel written by hand, and checks ResultCallback's posting to the
 * main looper.
 */
package app.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import app.image.cache.ArticleInfo;
import app.image.cache.IndexedItem;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Parcelable models come back equal through a Parcel; ResultCallback posts to the main looper. */
@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    private static <T extends Parcelable> T roundTrip(T in, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        in.writeToParcel(parcel, 0);
        // Writing leaves the position at the end; without rewinding, the creator would read past
        // the data.
        parcel.setDataPosition(0);
        T out = creator.createFromParcel(parcel);
        // The read object is built from the parcel's data, so the parcel can be recycled before it
        // is returned.
        parcel.recycle();
        return out;
    }

    private static byte[] bytesOf(Parcelable p) {
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        // marshall returns the whole written parcel as bytes, so two writes can be compared byte
        // for byte.
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    private static MediaMetadata metadata() {
        MediaMetadata m = new MediaMetadata();
        m.setTitle("title");
        m.setAuthor("author");
        m.setPublisher("publisher");
        m.setIsbn("isbn");
        m.setLanguage("language");
        m.setCategory("category");
        // A null field checks that nulls survive among the other strings.
        m.setCoverUrl(null);
        m.setSummary("summary");
        m.setTags("tags");
        m.setSource("source");
        m.setCopyright("copyright");
        return m;
    }

    private static void assertSameMetadata(MediaMetadata a, MediaMetadata b) {
        assertArrayEquals(
                new String[] {a.getTitle(), a.getAuthor(), a.getPublisher(), a.getIsbn(), a.getLanguage(),
                        a.getCategory(), a.getCoverUrl(), a.getSummary(), a.getTags(), a.getSource(), a.getCopyright()},
                new String[] {b.getTitle(), b.getAuthor(), b.getPublisher(), b.getIsbn(), b.getLanguage(),
                        b.getCategory(), b.getCoverUrl(), b.getSummary(), b.getTags(), b.getSource(), b.getCopyright()});
    }

    @Test
    public void modelsComeBackEqual() {
        Bookmark bookmark = new Bookmark();
        bookmark.setTitle("Home");
        bookmark.setUrl("https://example.com/");
        Bookmark b = roundTrip(bookmark, Bookmark.CREATOR);
        assertEquals("Home", b.getTitle());
        assertEquals("https://example.com/", b.getUrl());

        MediaMetadata metadata = metadata();
        assertSameMetadata(metadata, roundTrip(metadata, MediaMetadata.CREATOR));

        Preference preference = new Preference();
        preference.setKey("volume");
        // A negative value checks that the sign survives the write and read.
        preference.setValue(-3);
        Preference p = roundTrip(preference, Preference.CREATOR);
        assertEquals("volume", p.getKey());
        assertEquals(-3, p.getValue());

        // The null author sits between set fields, so a wrong null encoding would shift the note.
        ArticleInfo a = roundTrip(new ArticleInfo("u", "t", null, "n"), ArticleInfo.CREATOR);
        assertArrayEquals(new String[] {"u", "t", null, "n"},
                new String[] {a.getUrl(), a.getTitle(), a.getAuthor(), a.getNote()});

        IndexedItem item = roundTrip(new IndexedItem(5, "five"), IndexedItem.CREATOR);
        assertEquals(5, item.getIndex());
        assertEquals("five", item.getValue());

        // arrays go through the creators' newArray
        Parcel parcel = Parcel.obtain();
        // createTypedArray reads the element count, allocates through the creator's newArray and
        // reads each element with createFromParcel; the same bookmark written twice comes back as
        // two elements.
        parcel.writeTypedArray(new Bookmark[] {bookmark, bookmark}, 0);
        parcel.setDataPosition(0);
        Bookmark[] bookmarks = parcel.createTypedArray(Bookmark.CREATOR);
        parcel.recycle();
        assertEquals(2, bookmarks.length);
        assertEquals("Home", bookmarks[1].getTitle());
    }

    @Test
    public void playbackStateCarriesItsMetadata() {
        // The fields are written by hand in the order the creator must read them: two ints, the
        // title, a null subtitle, then the metadata. The asserts show the second int is the
        // duration.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(42); // position
        parcel.writeInt(300);
        parcel.writeString("song");
        parcel.writeString(null);
        parcel.writeParcelable(metadata(), 0);
        parcel.setDataPosition(0);
        PlaybackState state = PlaybackState.CREATOR.createFromParcel(parcel);
        // marshall returns all the written data whatever the read position, so these bytes are the
        // hand-made layout.
        byte[] written = parcel.marshall();
        parcel.recycle();

        assertEquals(300, state.getDuration());
        assertEquals("song", state.getTitle());
        assertNull(state.getSubtitle());
        assertSameMetadata(metadata(), state.getMetadata());
        PlaybackState again = roundTrip(state, PlaybackState.CREATOR);
        assertSameMetadata(metadata(), again.getMetadata());
        // writeToParcel has to reproduce that exact layout, including the null subtitle and the
        // nested metadata.
        assertArrayEquals(written, bytesOf(again));

        PlaybackState bare = new PlaybackState();
        bare.setTitle("bare");
        // Without metadata, the metadata comes back null, and the unset subtitle comes back as an
        // empty string. A null written by hand reads back as null.
        PlaybackState b = roundTrip(bare, PlaybackState.CREATOR);
        assertNull(b.getMetadata());
        assertEquals("", b.getSubtitle());
    }

    @Test
    public void postResultDeliversLaterOnTheMainLooper() throws Exception {
        List<String> got = new ArrayList<>();
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(int code, String message) {
                got.add(code + ":" + message + ":" + (Looper.myLooper() == Looper.getMainLooper()));
            }
        };
        // postResult does not call onResult at once, even when it is called on the main thread.
        callback.postResult(1, "main");
        assertEquals(0, got.size());
        // A post from another thread is queued on the main looper too, not run on the worker.
        Thread worker = new Thread(() -> callback.postResult(2, "worker"));
        worker.start();
        worker.join();
        assertEquals(0, got.size());
        // Running the main looper's queue delivers both results on the main thread, in the order
        // they were posted.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("1:main:true", "2:worker:true"), got);
    }
}
