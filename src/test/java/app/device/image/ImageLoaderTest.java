/*
 * Drives ImageLoader and ImageCache end to end under Robolectric with native graphics. A local
 * HTTP server serves generated PNGs, counts hits per path and can hold one response back, so each
 * test can tell a download from a memory or disk cache hit. Before each test both singletons are
 * dropped by reflection, so every test begins as a fresh app start. After each test the held
 * response is released and the server is stopped. Results are checked by polling the main looper
 * until the asynchronous load has delivered, then drawing the view into a bitmap and reading its
 * pixels.
 */
package app.device.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.ImageView;

import app.ui.view.image.ImageHost;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Images downloaded from a local server into ImageViews, with memory and disk cache. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Request count per URL path; a count that stays at 1 after a second load is how the tests
     * prove a cache hit.
     */
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    /**
     * Holds the /slow.png response until counted down, which lets a later request for the same
     * view finish first.
     */
    private final CountDownLatch slowGate = new CountDownLatch(1);
    private HttpServer server;

    @Before
    public void start() throws Exception {
        // each test is a fresh app start: no loader, no cache
        reset(ImageLoader.class);
        reset(ImageCache.class);
        // /red.png and /slow.png carry the same 40x40 red image, so only timing tells them apart;
        // /big.png is ten times the view's side for the sampling test.
        Map<String, byte[]> pngs = Map.of("/red.png", png(40, Color.RED), "/blue.png", png(40, Color.BLUE),
                "/slow.png", png(40, Color.RED), "/big.png", png(400, Color.GREEN));
        // Port 0 lets the system pick a free port; url() reads the bound port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
            if (path.equals("/slow.png")) {
                try {
                    slowGate.await();
                } catch (InterruptedException ignored) {
                }
            }
            byte[] body = pngs.get(path);
            // A missing path answers 404 with length -1, meaning no body, which the failure test
            // relies on to get a failed load.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                if (body != null) out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        // Releases any handler still blocked on the gate, so its pool thread does not wait forever
        // after the test.
        slowGate.countDown();
        server.stop(0);
    }

    /**
     * Clears the static field named instance, so the next getInstance builds a new object; a class
     * without that field makes setup throw NoSuchFieldException.
     */
    private static void reset(Class<?> c) throws Exception {
        Field f = c.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static byte[] png(int side, int color) {
        Bitmap b = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        // A single solid colour makes every sampled or cropped pixel predictable, and PNG is
        // lossless, so the colour survives the round trip exactly.
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private ImageView view(int side) {
        ImageView v = new ImageView(ctx);
        // Laying out gives the view a size, which the loader can use as its decode target; a bare
        // ImageView stays 0x0 and takes the unsized path.
        v.layout(0, 0, side, side);
        return v;
    }

    /**
     * Up to 1000 rounds of 10 ms, about ten seconds; each round first runs the main looper's
     * pending tasks, where load results are delivered, then checks again.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private ImageView load(String path, BitmapTransform t) throws InterruptedException {
        ImageView v = view(40);
        ImageLoader.getInstance().createRequest(ctx, url(path)).into(v).setTransform(t).startLoad();
        await(() -> v.getDrawable() != null);
        return v;
    }

    /** The pixel the view draws at (x, y). */
    private static int shown(ImageView v, int x, int y) {
        // Draws the whole view, so background, scaling and transform all count; a fully
        // transparent pixel reads as 0.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(x, y);
    }

    private static Bitmap bitmap(ImageView v) {
        // Throws ClassCastException if the view holds anything other than a BitmapDrawable.
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    @Test
    public void jobLoadsImageIntoViewAndCachesIt() throws Exception {
        ImageView v = view(40);
        ImageLoader.getInstance().createRequest(ctx, url("/red.png")).into(v).startLoad();
        await(() -> v.getDrawable() != null);

        assertEquals(Color.RED, shown(v, 20, 20));
        // Directory under the app's files dir where the disk cache keeps images and its journal.
        File dir = new File(ctx.getFilesDir(), "Image_Cache");
        // the image and the journal of its accesses
        assertEquals(2, dir.list().length);
        assertTrue(new File(dir, "journal").exists());

        // the next app start finds it on disk through the journal: no second download
        reset(ImageLoader.class);
        reset(ImageCache.class);
        assertEquals(Color.RED, shown(load("/red.png", null), 20, 20));
        assertEquals(1, hits.get("/red.png").get());
    }

    @Test
    public void sameUrlIsServedFromMemoryThenDiskAndTransformsCropToShape() throws Exception {
        assertEquals(Color.RED, shown(load("/red.png", null), 5, 5));
        assertEquals(1, hits.get("/red.png").get());

        // cache hit: no second download, the transform still shapes the cached bitmap
        ImageView circle = load("/red.png", new CircleTransform());
        // With a circle of radius 20 centred at (20, 20), (1, 1) lies about 26.9 away and (38, 38)
        // about 25.5 away, both outside and transparent; (20, 2) lies 18 away, inside.
        assertEquals(0, shown(circle, 1, 1));
        assertEquals(0, shown(circle, 38, 38));
        assertEquals(Color.RED, shown(circle, 20, 20));
        assertEquals(Color.RED, shown(circle, 20, 2));

        // a cache hit into a view with no size yet: the transform gets the bitmap's own size
        List<String> told = new ArrayList<>();
        ImageView unsized = new ImageView(ctx);
        ImageLoader.getInstance().createRequest(ctx, url("/red.png")).into(unsized)
                .setCallback((ok, u) -> told.add(ok + " " + u)).setTransform(new CircleTransform()).startLoad();
        await(() -> !told.isEmpty());
        assertEquals(List.of("true " + url("/red.png")), told);
        // The unsized view gets the full 40 px bitmap with the circle cut to that size, so (1, 1)
        // is still outside it.
        assertEquals(40, bitmap(unsized).getWidth());
        assertEquals(0, bitmap(unsized).getPixel(1, 1));
        assertEquals(Color.RED, bitmap(unsized).getPixel(20, 20));

        // Dropping the memory copy makes the next load read the disk file; the hit count staying
        // at 1 below shows that no download happened.
        ImageCache.getInstance().clearMemory();
        ImageView rounded = load("/red.png", new RoundedTransform(10));
        // With corner radius 10 the top-left arc is centred at (10, 10): (0, 0) is about 14.1 away
        // and cut, (5, 5) about 7.1 away and kept, while (20, 0) and (0, 20) lie on straight
        // edges.
        assertEquals(0, shown(rounded, 0, 0));
        assertEquals(Color.RED, shown(rounded, 20, 0));
        assertEquals(Color.RED, shown(rounded, 0, 20));
        assertEquals(Color.RED, shown(rounded, 5, 5));
        assertEquals(1, hits.get("/red.png").get());

        // another URL is a miss
        assertEquals(Color.BLUE, shown(load("/blue.png", null), 5, 5));
        assertEquals(1, hits.get("/blue.png").get());
    }

    @Test
    public void failedDownloadShowsPlaceholderAndTellsListener() throws Exception {
        List<String> told = new ArrayList<>();
        ImageHost.OnImageLoadListener listener = (ok, u) -> told.add(ok + " " + u);
        ImageView v = view(40);
        // setDefaultResId returns the loader, so the placeholder applies to the request chained
        // after it; here the URL is given as a supplier instead of a string.
        ImageLoader.getInstance().setDefaultResId(android.R.color.holo_green_dark)
                .load(ctx, () -> url("/missing.png")).into(v).setCallback(listener).startLoad();
        await(() -> !told.isEmpty());

        assertEquals(List.of("false " + url("/missing.png")), told);
        // The placeholder goes to the background, not the drawable, yet it is what the view draws.
        assertNull(v.getDrawable());
        assertEquals(ctx.getColor(android.R.color.holo_green_dark), ((ColorDrawable) v.getBackground()).getColor());
        assertEquals(ctx.getColor(android.R.color.holo_green_dark), shown(v, 20, 20));
    }

    @Test
    public void laterRequestForSameViewTakesItOver() throws Exception {
        List<String> told = new ArrayList<>();
        ImageHost.OnImageLoadListener listener = (ok, u) -> told.add(ok + " " + u);
        ImageView v = view(40);
        ImageLoader loader = ImageLoader.getInstance();
        loader.createRequest(ctx, url("/slow.png")).into(v).setCallback(listener).startLoad();
        // The second request targets the same view while the slow one is still held at the gate,
        // so only the blue response can finish first.
        loader.createRequest(ctx, url("/blue.png")).into(v).setCallback(listener).startLoad();
        await(() -> told.size() == 1);
        assertEquals(Color.BLUE, shown(v, 20, 20));

        // the earlier request ends afterwards: its listener hears of it, the view stays blue
        slowGate.countDown();
        await(() -> told.size() == 2);
        assertEquals(List.of("true " + url("/blue.png"), "true " + url("/slow.png")), told);
        assertEquals(Color.BLUE, shown(v, 20, 20));
    }

    @Test
    public void largeImageIsSampledDownToTheViewSize() throws Exception {
        // 400x400 for a 40x40 view: the largest power of two keeping both sides >= 40 is 8
        Bitmap sampled = bitmap(load("/big.png", null));
        // 400 / 8 = 50 stays at least 40, while 400 / 16 = 25 would fall below the view's side, so
        // sampling by 8 gives 50x50.
        assertEquals(50, sampled.getWidth());
        assertEquals(50, sampled.getHeight());
        assertEquals(Color.GREEN, sampled.getPixel(25, 25));

        // a view with no size yet gets the whole image
        ImageView unsized = new ImageView(ctx);
        // The server reads only the path, so ?full still gets /big.png, but as a different URL it
        // cannot reuse the 50x50 bitmap cached above.
        ImageLoader.getInstance().createRequest(ctx, url("/big.png?full")).into(unsized).startLoad();
        await(() -> unsized.getDrawable() != null);
        assertEquals(400, bitmap(unsized).getWidth());
    }

    private static String key(String s) {
        // URL_SAFE alone keeps Base64's line breaking, which appends a newline; removing it yields
        // the file names the test writes and expects ImageCache to find.
        return Base64.encodeToString(s.getBytes(), Base64.URL_SAFE).replace("\n", "");
    }

    private void initCache() throws Exception {
        reset(ImageCache.class);
        List<Integer> msgs = new ArrayList<>();
        // The handler records each message's what on the main looper; idling delivers them, and
        // each init must send exactly one MSG_CACHE_READY.
        ImageCache.getInstance().init(ctx, new Handler(Looper.getMainLooper(), m -> msgs.add(m.what)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(ImageLoader.MSG_CACHE_READY), msgs);
    }

    @Test
    public void diskJournalIsLoadedCompactedAndTrimmedPastOneMegabyte() throws Exception {
        File dir = new File(ctx.getFilesDir(), "Image_Cache");
        File journal = new File(dir, "journal");
        dir.mkdirs();
        Files.write(new File(dir, key("k1")).toPath(), png(40, Color.RED));
        Files.write(new File(dir, key("k2")).toPath(), png(40, Color.BLUE));
        // Each journal line is a file name, " & " and an access time; k1 appears twice, and gone
        // has no file.
        Files.writeString(journal.toPath(), key("k1") + " & 100\n" + key("k2") + " & 200\n"
                + key("gone") + " & 50\n" + key("k1") + " & 500\n");
        initCache();

        // one line per key whose file exists, latest access kept
        assertEquals(new HashSet<>(Arrays.asList(key("k1") + " & 500", key("k2") + " & 200")),
                new HashSet<>(Files.readAllLines(journal.toPath())));
        assertEquals(ImageCache.CACHE_HIT, ImageCache.getInstance().checkCache("k1"));
        assertEquals(ImageCache.CACHE_MISS, ImageCache.getInstance().checkCache("gone"));
        assertEquals(Color.BLUE, ImageCache.getInstance().get("k2").getPixel(1, 1));

        // past 1 MB: files without a journal line go, then the older half by access time
        StringBuilder lines = new StringBuilder();
        // Four files of 300 KB make 1200 KB, over the 1 MB (1024 KB) limit, with access times 1001
        // to 1004.
        for (int i = 1; i <= 4; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, key("big" + i)))) {
                out.write(new byte[300 * 1024]);
            }
            lines.append(key("big" + i)).append(" & ").append(1000 + i).append('\n');
        }
        Files.writeString(journal.toPath(), lines);
        // A file with no journal line, which goes before any trim by access time.
        Files.write(new File(dir, "orphan").toPath(), new byte[10]);
        initCache();

        String[] left = dir.list();
        Arrays.sort(left);
        // After the orphan goes, the older half by time, big1 and big2, is removed, leaving 600
        // KB.
        String[] want = {key("big3"), key("big4"), "journal"};
        Arrays.sort(want);
        assertArrayEquals(want, left);
        assertEquals(ImageCache.CACHE_MISS, ImageCache.getInstance().checkCache("big1"));
        assertEquals(ImageCache.CACHE_HIT, ImageCache.getInstance().checkCache("big4"));

        // clearing the disk forgets its entries too
        ImageCache.getInstance().clearDisk();
        assertEquals(ImageCache.CACHE_MISS, ImageCache.getInstance().checkCache("big4"));
    }
}
