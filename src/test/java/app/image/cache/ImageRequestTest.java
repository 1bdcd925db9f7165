/*
 * Checks ImageRequest's static per-URL registry and its bitmap memory cache, the URL digest that
 * names its cache file, and the key strings built by ImageSpec. The registry keeps one object per
 * URL across calls, so before every test init runs and memory is cleared, keeping one test's
 * bitmaps out of the next.
 */
package app.image.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import app.image.cache.ImageRequest.ImageSpec;
import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Per-URL image registry and memory cache. */
@RunWith(RobolectricTestRunner.class)
public class ImageRequestTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void init() {
        ImageRequest.init(RuntimeEnvironment.getApplication());
        // The registry is static and outlives a test, so bitmaps left by an earlier test would
        // change the trim results.
        ImageRequest.clearMemory();
    }

    private static Bitmap bitmap(int width) {
        // Height and config are fixed, so bitmap sizes scale with width alone: widths 10, 30 and
        // 60 are in the ratio 1:3:6.
        return Bitmap.createBitmap(width, 100, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void getWithPathBuildsUrlAndReusesInstance() {
        ImageRequest r = ImageRequest.getWithPath("t", "http://img.example", "sub", "a.png");
        // The URL joins the base, "webp", the sub directory and the name with slashes.
        assertEquals("http://img.example/webp/sub/a.png", r.getUrl());
        assertEquals("t", r.getTag());
        // a later call fills no field that is already set, and returns the same object
        assertSame(r, ImageRequest.getWithPath("t2", "http://other.example", "x", "http://img.example/webp/sub/a.png"));
        assertEquals("t", r.getTag());
        assertEquals("sub", r.getSubDir());
        assertSame(r, ImageRequest.getOrCreate("http://img.example/webp/sub/a.png"));

        // An empty base drops the leading slash, and a null sub directory is left out.
        assertEquals("webp/b.png", ImageRequest.getWithPath("t", "", null, "b.png").getUrl());
        assertEquals("https://c.example/c.png",
                ImageRequest.getWithPath("t", "http://img.example", "sub", "https://c.example/c.png").getUrl());
        // An empty name gives no request, as do empty or null URLs.
        assertNull(ImageRequest.getWithPath("t", "http://img.example", "sub", ""));
        assertNull(ImageRequest.getOrCreate(""));
        assertNull(ImageRequest.getOrCreate(null));
    }

    @Test
    public void memoryCachePutGetAndClear() {
        ImageRequest r = ImageRequest.getOrCreate("http://img.example/mem.png");
        // A null bitmap is ignored, so the request stays out of memory.
        r.putInMemory(null, 0);
        assertFalse(r.isInMemory());
        Bitmap b = bitmap(10);
        r.putInMemory(b, 0);
        assertTrue(r.isInMemory());
        assertSame(b, ImageRequest.getOrCreate("http://img.example/mem.png").getBitmap());

        ImageRequest.clearMemory();
        assertFalse(r.isInMemory());
        assertNull(r.getBitmap());
        // the request objects outlive the bitmaps
        assertSame(r, ImageRequest.getOrCreate("http://img.example/mem.png"));
    }

    @Test
    public void trimMemoryDropsLargestUntilHalfIsFreed() {
        ImageRequest small = ImageRequest.getOrCreate("http://img.example/1.png");
        ImageRequest mid = ImageRequest.getOrCreate("http://img.example/3.png");
        ImageRequest big = ImageRequest.getOrCreate("http://img.example/6.png");
        small.putInMemory(bitmap(10), 0);
        mid.putInMemory(bitmap(30), 0);
        big.putInMemory(bitmap(60), 0);

        ImageRequest.trimMemory(); // 10 units, target 5: only the 6 goes
        assertFalse(big.isInMemory());
        assertTrue(mid.isInMemory());
        assertTrue(small.isInMemory());

        ImageRequest.trimMemory(); // 4 units, target 2: the 3 goes
        assertFalse(mid.isInMemory());
        assertTrue(small.isInMemory());
    }

    @Test
    public void hashFileIsUrlDigestInCacheDir() throws Exception {
        File dir = tmp.getRoot();
        String url = "http://img.example/file.png";
        ImageRequest r = ImageRequest.getOrCreate(url);
        // Signum 1 keeps the digest positive, and %032x pads leading zeros, so the name is always
        // 32 hex digits.
        String md5 = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))));
        assertEquals(new File(dir, md5), r.getHashFile(dir));
        assertFalse(r.isCachedIn(dir));
        assertTrue(new File(dir, md5).createNewFile());
        // Only the file's existence counts, so even an empty file makes the URL cached.
        assertTrue(r.isCachedIn(dir));
    }

    @Test
    public void specKeysValidityAndQuality() {
        // Keys read format, then dimensions with w, h or l prefixes, then q and the quality, which
        // is 80 unless set.
        assertEquals("jpeg/w200h100q80",
                ImageSpec.forWidthAndHeight(200, 100, ImageSpec.FORMAT_JPEG).toKey());
        assertEquals("png/l500q80", ImageSpec.forLimit(500, ImageSpec.FORMAT_PNG).toKey());
        assertEquals("png/h50q80", ImageSpec.forHeight(50, ImageSpec.FORMAT_PNG).toKey());

        assertFalse(ImageSpec.forWidth(0, ImageSpec.FORMAT_PNG).isValid());
        assertFalse(ImageSpec.forWidthAndHeight(200, 0, ImageSpec.FORMAT_PNG).isValid());
        // A format code outside the spec's constants makes the spec invalid, and it then has no
        // key.
        ImageSpec badFormat = ImageSpec.forWidth(10, 2);
        assertFalse(badFormat.isValid());
        assertNull(badFormat.toKey());

        ImageSpec spec = ImageSpec.forWidth(10, ImageSpec.FORMAT_PNG);
        spec.setQuality(100);
        assertEquals("png/w10q100", spec.toKey());
        spec.setQuality(120); // out of range falls back to 80, not clamped
        assertEquals("png/w10q80", spec.toKey());
        spec.setQuality(-1);
        assertEquals("png/w10q80", spec.toKey());
    }
}
