/*
 * Caches decoded bitmaps in two tiers: an LruCache in memory whose sizes are counted in kilobytes,
 * and PNG files under the app's files directory, indexed by the accessTimes map. Public calls turn
 * each URL into a Base64 key that is safe as a file name; put stores to memory and optionally to
 * disk, while get and checkCache look in memory first and then consult accessTimes for the disk. A
 * plain-text journal of "key & millis" lines records each disk write and disk read, is compacted
 * on startup, and drives trimDisk. init must run first so that memoryCache and cacheDir exist;
 * most methods first offer their call to ChangeDispatcher and return its result when isSupported
 * is set.
 */
package app.device.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.LruCache;

import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;
import app.login.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Lazily created singleton; memory cache, disk directory and access index all live on the one
 * instance.
 */
public class ImageCache {

    /**
     * Passed to the ChangeDispatcher.dispatch calls in this class; when the returned
     * DispatchResult has isSupported set, the method returns that result and skips its own body.
     */
    public static ChangeHolder redirector;

    /**
     * Appended to the files directory path, so the leading slash is part of the child name.
     */
    private static final String CACHE_DIR_NAME = "/Image_Cache";
    /**
     * 硬盘缓存1MB
     */
    private static final long MAX_DISK_CACHE_SIZE = 1024 * 1024;

    /**
     * Return codes of checkCache.
     */
    public static final int CACHE_MISS = -1;
    public static final int CACHE_HIT = 1;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile ImageCache instance = null;

    /**
     * Created by initMemoryCache; stays null until init runs, and every reader checks for that.
     */
    private LruCache<String, Bitmap> memoryCache;
    /**
     * Encoded key to last access time in milliseconds, kept as a decimal string. This map, not the
     * directory listing, is what isOnDisk trusts.
     */
    private Map<String, String> accessTimes;
    /**
     * Gates only the memory tier; disk writes in put depend on their own argument.
     */
    private boolean cacheEnabled = true;
    /**
     * Null until initCacheDir succeeds, and reset to null when the directory can't be created.
     */
    private File cacheDir = null;
    private File journalFile = null;

    private ImageLoadTask loadTask = null;

    private ImageCache() {
    }

    /**
     * The first null check avoids locking once the instance exists; the second, under the class
     * lock, stops two threads from each creating one.
     */
    public static ImageCache getInstance() {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[0], null, redirector, true, 2013, new Class[0], ImageCache.class);
        if (dispatchResult.isSupported) return (ImageCache) dispatchResult.result;
        if (instance == null) {
            synchronized (ImageCache.class) {
                if (instance == null) {
                    instance = new ImageCache();
                }
            }
        }
        return instance;
    }

    /**
     * Resolves files/Image_Cache, creates it if needed, and for an existing directory rebuilds
     * accessTimes from the journal.
     */
    private void initCacheDir(Context context) {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{context}, this, redirector, false, 2021, new Class[]{Context.class}, void.class);
        if (dispatchResult.isSupported) return;
        String path = this.getCachePath(context);
        if (TextUtils.isEmpty(path)) {
            Logger.e("MiGameImgLoader", "Cache file path null!!!");
            return;
        }
        this.cacheDir = new File(path, CACHE_DIR_NAME);
        Logger.info("MiGameImgLoader", "Cache dir path:" + this.cacheDir.getPath());
        boolean dirReady = this.cacheDir.exists();
        // Created before loadJournal, which fills it.
        if (this.accessTimes == null) {
            this.accessTimes = new HashMap();
        }
        // A new directory skips loadJournal; its journal is created by the first recordAccess.
        if (!dirReady) {
            dirReady = this.cacheDir.mkdirs();
        } else {
            this.loadJournal();
        }
        // Covers only mkdirs failing; loadFromDisk and clearDisk then see a null cacheDir and do
        // nothing.
        if (!dirReady) {
            this.cacheDir = null;
            Logger.e("MiGameImgLoader", "Cache file creation failed !!!");
        }
    }

    /**
     * Returns null when the context has no files directory, which initCacheDir treats as a fatal
     * setup error.
     */
    private String getCachePath(Context context) {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{context}, this, redirector, false, 2029, new Class[]{Context.class}, String.class);
        if (dispatchResult.isSupported) return (String) dispatchResult.result;
        File filesDir = context.getFilesDir();
        return filesDir != null ? filesDir.getPath() : null;
    }

    private void initMemoryCache() {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[0], this, redirector, false, 2020, new Class[0], void.class);
        if (dispatchResult.isSupported) return;
        // maxMemory is in bytes; dividing by 1024 gives kilobytes, the unit sizeOf also returns.
        // With a 256 MB heap: 262144 KB / 10 = 26214 KB for the cache.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024L);
        int cacheSize = maxMemory / 10;
        Logger.trace("MiGameImgLoader");
        //init MemoryCache use size
        this.memoryCache = new LruCache(cacheSize) {
            public static ChangeHolder redirector;

            public int sizeOfBitmap(String key, Bitmap value) {
                DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{key, value}, this, redirector, false, 2033, new Class[]{String.class, Bitmap.class}, int.class);
                if (dispatchResult.isSupported)
                    return (Integer) dispatchResult.result;
                // Row stride times height gives the pixel buffer size in bytes, scaled to KB: a
                // 100x100 ARGB_8888 bitmap has 400-byte rows, so 400 * 100 / 1024 = 39.
                return value.getRowBytes() * value.getHeight() / 1024;
            }

            // The raw LruCache passes Object arguments, so this casts them and delegates to
            // sizeOfBitmap.
            @Override
            public int sizeOf(Object key, Object value) {
                DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{key, value}, this, redirector, false, 2034, new Class[]{Object.class, Object.class}, int.class);
                if (dispatchResult.isSupported)
                    return (Integer) dispatchResult.result;
                return this.sizeOfBitmap((String) key, (Bitmap) value);
            }
        };
    }

    private boolean isInMemory(String key) {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{key}, this, redirector, false, 2023, new Class[]{String.class}, boolean.class);
        if (dispatchResult.isSupported)
            return ((Boolean) dispatchResult.result).booleanValue();
        // LruCache.get also marks the entry as recently used, so a check counts as an access for
        // eviction.
        return cacheEnabled && this.memoryCache != null && this.memoryCache.get(key) != null;
    }

    /**
     * Callers check isInMemory first; the entry may still have been evicted in between, giving
     * null.
     */
    private Bitmap getFromMemory(String key) {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{key}, this, redirector, false, 2024, new Class[]{String.class}, Bitmap.class);
        if (dispatchResult.isSupported)
            return (Bitmap) dispatchResult.result;
        if (this.memoryCache == null)
            return null;
        Logger.info("MiGameImgLoader", "Load from memory");
        return this.memoryCache.get(key);
    }

    /**
     * Reads the journal, keeps only entries whose file still exists (later lines overwrite earlier
     * ones for the same key, so the newest time wins), rewrites the journal with one line per kept
     * key, then trims if the directory is over 1 MB.
     */
    private void loadJournal() {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[0], this, redirector, false, 2022, new Class[0], void.class);
        if (dispatchResult.isSupported) return;
        this.journalFile = new File(this.cacheDir, "journal");
        // With no journal, it is created empty and the method returns, so files already present
        // are not indexed and the size check is skipped.
        if (!this.journalFile.exists()) {
            try {
                this.journalFile.createNewFile();
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Names currently in the directory; journal lines for other names are dropped.
        java.util.List validFileNames = new ArrayList();
        String[] fileNames = this.cacheDir.list();
        int fileCount = fileNames.length;

        for (int index = 0; index < fileCount; ++index) {
            String name = fileNames[index];
            validFileNames.add(name);
        }
        if (this.journalFile.exists()) {

            BufferedReader reader = null;
            FileOutputStream stream = null;
            String line = null;

            try {
                reader = new BufferedReader(new FileReader(this.journalFile));
                while ((line = reader.readLine()) != null) {
                    String[] parts = line.split(" & ");
                    if (validFileNames.contains(parts[0])) {
                        this.accessTimes.put(parts[0], parts[1]);
                    }
                }
                validFileNames.clear();
                // Opened without append, so the journal is replaced by the compacted contents of
                // accessTimes.
                stream = new FileOutputStream(this.journalFile);
                StringBuffer buffer = new StringBuffer();
                Iterator iterator = this.accessTimes.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    buffer.append(entry.getKey() + " & " + entry.getValue() + "\n");
                }
                stream.write(buffer.toString().getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null)
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                if (stream != null)
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }

        // Sums every file, the journal included, and compares against the 1048576-byte limit.
        long cacheSize = 0L;
        File[] files = this.cacheDir.listFiles();
        int count = files.length;

        for (int index = 0; index < count; ++index) {
            File file = files[index];
            cacheSize += file.length();
        }

        Logger.info("MiGameImgLoader", "DiskCache size :" + cacheSize);
        if (cacheSize > MAX_DISK_CACHE_SIZE)
            this.trimDisk();

    }

    /**
     * First deletes files that have no accessTimes entry (keeping the journal), then sorts the
     * indexed files by access time and deletes the oldest half, removing them from accessTimes
     * too.
     */
    private void trimDisk() {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[0], this, redirector, false, 2032, new Class[0], void.class);
        if (dispatchResult.isSupported) return;
        TreeMap sortTimes = new TreeMap();
        String[] cached = this.cacheDir.list();
        int cachedCount = cached.length;

        for (int index = 0; index < cachedCount; ++index) {
            String item = cached[index];
            if (!"journal".equals(item)) {
                if (!this.accessTimes.containsKey(item)) {
                    new File(this.cacheDir, item).delete();
                }
            }
        }
        // Zero-padding to 19 digits makes string order equal numeric order: a time of 42 becomes
        // "0000000000000000042 name", which sorts before any larger time.
        Iterator entries = this.accessTimes.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            // A TreeMap keyed by zero-padded access time and name iterates from oldest to newest,
            // and keeps entries recorded in the same millisecond apart.
            sortTimes.put(String.format("%019d %s", Long.parseLong((String) entry.getValue()), entry.getKey()), entry.getKey());
        }
        LinkedList deleteList = new LinkedList();
        // Integer division: with 5 entries, 2 are deleted; with 1 entry, none.
        int deleteCount = sortTimes.size() / 2;
        Iterator iterator = sortTimes.keySet().iterator();

        // oldest half of the entries, by access time
        while (iterator.hasNext() && deleteCount > 0) {
            Object key = iterator.next();
            deleteList.add(sortTimes.get(key));
            --deleteCount;
        }
        sortTimes.clear();
        iterator = deleteList.iterator();

        while (iterator.hasNext()) {
            String name = (String) iterator.next();
            File file = new File(this.cacheDir, name);
            Logger.info("MiGameImgLoader", "Delete cache:" + name);
            file.delete();
            // Only the in-memory index is updated; the journal still lists the deleted names until
            // loadJournal next filters them out.
            this.accessTimes.remove(name);
        }

        deleteList.clear();
    }

    /**
     * Disk presence is decided from the index alone, so it is false before init and after
     * clearDisk.
     */
    private boolean isOnDisk(String key) {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{key}, this, redirector, false, 2025, new Class[]{String.class}, boolean.class);
        if (dispatchResult.isSupported) return ((Boolean) dispatchResult.result).booleanValue();
        return this.accessTimes != null ? this.accessTimes.containsKey(key) : false;
    }

    /**
     * Maps a URL to the cache key used for both memory and disk, so the same URL always yields the
     * same file name.
     */
    private String encodeKey(String key) {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{key}, this, redirector, false, 2030, new Class[]{String.class}, String.class);
        if (dispatchResult.isSupported) return (String) dispatchResult.result;
        // Base64.URL_SAFE leaves no '/' in the key, so it can be used as a file name.
        // The encoder also inserts line breaks, which are stripped here.
        String encoded = new String(Base64.encode(key.getBytes(), Base64.URL_SAFE));
        return encoded.replace("\n", "");
    }

    /**
     * Updates the index and appends one "key & millis" line, the format loadJournal splits on " &
     * ".
     */
    private void recordAccess(String key) {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{key}, this, redirector, false, 2031, new Class[]{String.class}, void.class);
        if (dispatchResult.isSupported) return;
        String timestamp = String.valueOf(System.currentTimeMillis());
        this.accessTimes.put(key, timestamp);

        FileOutputStream stream = null;
        try {
            if (this.journalFile == null) {
                this.journalFile = new File(this.cacheDir, "journal");
            }
            // A missing journal (new directory, or cleared by clearDisk) is created here.
            if (!this.journalFile.exists() && !this.journalFile.createNewFile()) {
                return;
            }
            // Append mode, so repeated accesses add lines that loadJournal later collapses to the
            // newest one.
            stream = new FileOutputStream(this.journalFile, true);
            stream.write((key + " & " + timestamp + "\n").getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null)
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * An empty or null URL is always a miss; otherwise a hit in either tier is reported the same
     * way.
     */
    public int checkCache(String url) {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{url}, this, redirector, false, 2015, new Class[]{String.class}, int.class);
        if (dispatchResult.isSupported) return (Integer) dispatchResult.result;

        if (TextUtils.isEmpty(url)) {
            return CACHE_MISS;
        }

        String key = this.encodeKey(url);
        // The memory test also requires cacheEnabled, while the disk test does not.
        return isInMemory(key) || isOnDisk(key) ? CACHE_HIT : CACHE_MISS;
    }

    /**
     * Sets up memory before disk, then reports the outcome through the handler with ImageLoader's
     * ready or failed message.
     */
    public void init(Context context, Handler handler) {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{context, handler}, this, redirector, false, 2014, new Class[]{Context.class, Handler.class}, void.class);
        if (dispatchResult.isSupported) return;
        Logger.info("MiGameImgLoader", "Cache start init");
        if (instance != null) {
            this.initMemoryCache();
            this.initCacheDir(context);
            handler.sendEmptyMessage(ImageLoader.MSG_CACHE_READY);
            Logger.info("MiGameImgLoader", "Cache init success");
        } else {
            Logger.e("MiGameImgLoader", "Cache init failed");
            handler.sendEmptyMessage(ImageLoader.MSG_CACHE_FAILED);
        }

    }

    public void put(String url, Bitmap bitmap, boolean diskEnabled) {
        // The boolean travels in the argument array as a Byte of 1 or 0, while the Class array
        // declares boolean.
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{url, bitmap, new Byte(diskEnabled ? (byte) 1 : (byte) 0)}, this, redirector, false, 2017, new Class[]{String.class, Bitmap.class, boolean.class}, void.class);
        if (dispatchResult.isSupported) return;
        if (!TextUtils.isEmpty(url) && bitmap != null) {
            String key = this.encodeKey(url);
            if (this.cacheEnabled) {
                putMemory(key, bitmap);
            }

            // Disk storage follows the caller's flag even when the memory tier is disabled.
            if (diskEnabled) {
                writeToDisk(key, bitmap);
            }

        }
    }

    private void putMemory(String key, Bitmap bitmap) {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{key, bitmap}, this, redirector, false, 2027, new Class[]{String.class, Bitmap.class}, void.class);
        if (dispatchResult.isSupported) return;
        if (this.memoryCache != null && bitmap != null)
            this.memoryCache.put(key, bitmap);
    }

    /**
     * Affects later put, get and checkCache calls; entries already in memory stay until evicted or
     * cleared.
     */
    public void setCacheEnabled(boolean enabled) {
        this.cacheEnabled = enabled;
    }

    /**
     * Memory wins when enabled; otherwise an indexed disk file is decoded. A disk hit is not
     * copied back into memory.
     */
    public Bitmap get(String url) {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{url}, this, redirector, false, 2016, new Class[]{String.class}, Bitmap.class);
        if (dispatchResult.isSupported)
            return (Bitmap) dispatchResult.result;
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String key = this.encodeKey(url);
        return isInMemory(key) && this.cacheEnabled ? getFromMemory(key) : isOnDisk(key) ? this.loadFromDisk(key) : null;
    }

    /**
     * Leaves the disk tier and its index untouched.
     */
    public void clearMemory() {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[0], this, redirector, false, 2018, new Class[0], void.class);
        if (dispatchResult.isSupported) return;
        if (this.memoryCache != null)
            this.memoryCache.evictAll();
    }

    /**
     * Writes a PNG named by the key; the access is recorded only after compress returns without an
     * IOException.
     */
    private void writeToDisk(String key, Bitmap bitmap) {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{key, bitmap}, this, redirector, false, 2028, new Class[]{String.class, Bitmap.class}, void.class);
        if (dispatchResult.isSupported) return;
        File file = new File(this.cacheDir, key);

        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            this.recordAccess(key);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null)
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

        }

    }


    /**
     * Returns null when no directory was set up; a missing or unreadable file gives null from
     * decodeFile, yet the access is still recorded.
     */
    public Bitmap loadFromDisk(String key) {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{key}, this, redirector, false, 2026, new Class[]{String.class}, Bitmap.class);
        if (dispatchResult.isSupported)
            return (Bitmap) dispatchResult.result;
        if (this.cacheDir == null)
            return null;
        Bitmap bitmap = BitmapFactory.decodeFile((new File(this.cacheDir, key)).getPath());
        Logger.info("MiGameImgLoader", "Load from disk");
        // Each disk read refreshes the entry's time, keeping it out of the oldest half that
        // trimDisk deletes.
        recordAccess(key);
        return bitmap;
    }

    /**
     * The memory tier is not cleared, so get can still return bitmaps that were in memory.
     */
    public void clearDisk() {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[0], this, redirector, false, 2019, new Class[0], void.class);
        if (dispatchResult.isSupported) return;
        // This removes every file in the directory, the journal included, and every recorded access.
        if (this.cacheDir != null && this.cacheDir.exists()) {
            // Clearing the index first makes isOnDisk false for every key even if some deletes
            // fail.
            this.accessTimes.clear();

            File[] files = this.cacheDir.listFiles();
            if (files != null) {
                int length = files.length;
                for (int index = 0; index < length; ++index) {
                    File file = files[index];
                    file.delete();
                }
            }
        }
    }

}
