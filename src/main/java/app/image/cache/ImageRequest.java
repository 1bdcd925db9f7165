/*
 * Describes one image by its URL and keeps a single shared instance per URL in a static map, next
 * to one process-wide in-memory LRU bitmap cache keyed by the same URL. init must run first,
 * because it creates both the cache and the map that every other static and bitmap method reads.
 * getOrCreate and getWithPath look up or register instances, and getWithPath first assembles the
 * full URL. Instances give disk file names from a hash of the URL and put or get their bitmap in
 * the cache, while trimMemory and clearMemory shrink that cache. ImageSpec turns a requested size,
 * format and quality into a key string.
 */
package app.image.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;
import app.util.HashUtils;
import app.util.ThumbnailConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ImageRequest {
	/*********** 图片内存缓存start ************/
	public static class BitmapCache {
		/**
		 * The budget is 30% of the VM's maximum heap, in bytes; with a 256 MB maximum that gives
		 * about 76.8 MB. Because sizeOf is overridden below, the LruCache counts each entry's
		 * bytes against this limit, not its number of entries.
		 */
		private BitmapCache(Context context) {
			final int maxBytes = Math.round(0.3F * Runtime.getRuntime()
					.maxMemory());
			lruCache = new LruCache(maxBytes) {
				public static ChangeHolder changeHolder;

				public int sizeOfEntry(String key, Bitmap bitmap) {
					DispatchResult localDispatchResult = ChangeDispatcher
							.dispatch(new Object[] { key, bitmap }, this,
									changeHolder, false, 559, new Class[] {
											String.class, Bitmap.class },
									Integer.TYPE);
					if (localDispatchResult.handled)
						return ((Integer) localDispatchResult.value)
								.intValue();
					// The size is the pixel buffer, rows times bytes per row; a bitmap 100 rows
					// high with 400 bytes per row counts as 40000.
					return bitmap.getHeight() * bitmap.getRowBytes();
				}

				public void onEntryRemoved(boolean evicted, String key,
						Bitmap oldValue, Bitmap newValue) {
					// Without a handler, this falls back to LruCache's default removal callback.
					DispatchResult localDispatchResult = ChangeDispatcher
							.dispatch(new Object[] {
									new Byte((byte) (evicted ? 1 : 0)), key,
									oldValue, newValue }, this, changeHolder,
									false, 560, new Class[] { Boolean.TYPE,
											String.class, Bitmap.class,
											Bitmap.class }, Void.TYPE);
					if (!localDispatchResult.handled)
						super.entryRemoved(evicted, key, oldValue, newValue);
				}

				@Override
				public void entryRemoved(boolean evicted, Object key,
						Object oldValue, Object newValue) {
					// LruCache calls this whenever an entry leaves the cache, whether through
					// eviction, remove or replacement by put. It casts the entry to String and
					// Bitmap and forwards it to onEntryRemoved.
					DispatchResult localDispatchResult = ChangeDispatcher
							.dispatch(new Object[] {
									new Byte((byte) (evicted ? 1 : 0)), key,
									oldValue, newValue }, this, changeHolder,
									false, 562, new Class[] { Boolean.TYPE,
											Object.class, Object.class,
											Object.class }, Void.TYPE);
					if (!localDispatchResult.handled)
						onEntryRemoved(evicted, (String) key,
								(Bitmap) oldValue, (Bitmap) newValue);
				}

				@Override
				public int sizeOf(Object key, Object value) {
					// This is the hook LruCache uses for sizing. It forwards to sizeOfEntry, so
					// every stored bitmap is charged its byte count.
					DispatchResult localDispatchResult = ChangeDispatcher
							.dispatch(new Object[] { key, value }, this,
									changeHolder, false, 561, new Class[] {
											Object.class, Object.class },
									Integer.TYPE);
					if (localDispatchResult.handled)
						return ((Integer) localDispatchResult.value)
								.intValue();
					return sizeOfEntry((String) key, (Bitmap) value);
				}
			};
		}

		private LruCache<String, Bitmap> lruCache;

		/**
		 * The argument must not be null, and the static cache is only set by init, so callers
		 * depend on init having run.
		 */
		public static LruCache<String, Bitmap> getLruCache(
				BitmapCache bitmapCache) {
			return bitmapCache.lruCache;
		}

		public static ChangeHolder changeHolder;
	}

	/*********** 图片内存缓存end ************/
	private static BitmapCache cache;
	private String url;
	private String baseName;
	private String baseUrl;
	private String subDir;
	private String tag;
	/**
	 * Set from the URL bytes in the constructor and left null when the URL is empty; the disk file
	 * names come from it.
	 */
	private String hash;
	private boolean pinned = false;
	/**
	 * Created by init and keyed by the full URL, so every lookup for the same URL returns the same
	 * instance.
	 */
	private static ConcurrentHashMap<String, ImageRequest> instances;
	private Transformation transformation;
	private ImageSpec spec;

	/**
	 * For a null or empty URL, both url and hash stay null.
	 */
	private ImageRequest(String url) {
		if (!TextUtils.isEmpty(url)) {
			this.url = url;
			this.hash = HashUtils.md5HexOfBytes(url.getBytes());
		}
	}

	/**
	 * Frees about half of the cached bytes, taking the largest bitmaps first. Example: entries of
	 * 6 MB, 3 MB and 1 MB total 10 MB, so the target is 5 MB. Removing the 6 MB entry reaches that
	 * target, and the loop stops.
	 */
	public static void trimMemory() {
		DispatchResult localDispatchResult = ChangeDispatcher.dispatch(
				new Object[0], null, changeHolder, true, 556, new Class[0],
				Void.TYPE);
		if (!localDispatchResult.handled) {
			// Working on a snapshot lets entries be removed from the live cache while this list is
			// walked.
			Set<Map.Entry<String, Bitmap>> entries = BitmapCache.getLruCache(
					cache).snapshot().entrySet();
			ArrayList sortedEntries = new ArrayList(entries.size());
			Iterator entryIterator = entries.iterator();
			int bytes = 0;
			while (entryIterator.hasNext()) {
				Map.Entry entry = (Map.Entry) entryIterator.next();
				bytes += ((Bitmap) entry.getValue()).getHeight()
						* ((Bitmap) entry.getValue()).getRowBytes();
				sortedEntries.add(entry);
			}
			// The target is half of the total, rounded down by the shift.
			int targetBytes = bytes >> 1;
			Collections.sort(sortedEntries, new Comparator() {
				public static ChangeHolder changeHolder;

				public int compareEntries(Map.Entry<String, Bitmap> first,
						Map.Entry<String, Bitmap> second) {
					DispatchResult localDispatchResult = ChangeDispatcher
							.dispatch(new Object[] { first, second },
									this, changeHolder, false, 557, new Class[] {
											Map.Entry.class, Map.Entry.class },
									Integer.TYPE);
					if (localDispatchResult.handled)
						return ((Integer) localDispatchResult.value).intValue();
					// Subtracting first from second sorts by byte size in descending order, so the
					// largest bitmaps are removed first.
					return second.getValue().getHeight()
							* second.getValue().getRowBytes()
							- first.getValue().getHeight()
							* first.getValue().getRowBytes();
				}

				public int compare(Object first, Object second) {
					DispatchResult localDispatchResult = ChangeDispatcher
							.dispatch(new Object[] { first, second },
									this, changeHolder, false, 558, new Class[] {
											Object.class, Object.class },
									Integer.TYPE);
					if (localDispatchResult.handled)
						return ((Integer) localDispatchResult.value).intValue();
					return compareEntries((Map.Entry) first,
							(Map.Entry) second);
				}
			});
			Iterator iterator = sortedEntries.iterator();
			bytes = 0;
			while (true) {
				// The check runs before each removal, so an empty cache (a target of 0) returns at
				// once and the loop never removes past the target.
				if ((!iterator.hasNext()) || (bytes >= targetBytes))
					return;
				Map.Entry entry = (Map.Entry) iterator.next();
				bytes += ((Bitmap) entry.getValue()).getHeight()
						* ((Bitmap) entry.getValue()).getRowBytes();
				BitmapCache.getLruCache(cache).remove(
						(String) entry.getKey());
			}
		}
	}

	public static void clearMemory() {
		DispatchResult localDispatchResult = ChangeDispatcher.dispatch(
				new Object[0], null, changeHolder, true, 555, new Class[0],
				Void.TYPE);
		// evictAll passes each entry through entryRemoved, just as single removals do.
		if (!localDispatchResult.handled)
			BitmapCache.getLruCache(cache).evictAll();
	}

	/**
	 * This is synchronized on the class, like getWithPath, so the get-then-put on instances cannot
	 * interleave and create two instances for one URL. A null or empty URL yields null.
	 */
	public static synchronized ImageRequest getOrCreate(String url) {
		DispatchResult localDispatchResult = ChangeDispatcher.dispatch(
				new Object[] { url }, null, changeHolder, true, 544,
				new Class[] { String.class }, ImageRequest.class);
		if (localDispatchResult.handled)
			return (ImageRequest) localDispatchResult.value;
		if (TextUtils.isEmpty(url))
			return null;
		ImageRequest request = instances.get(url);
		if (request == null) {
			request = new ImageRequest(url);
			instances.put(url, request);
		}
		return request;
	}

	public static ImageRequest getWithTransformation(String url,
			Transformation transformation) {
		DispatchResult localDispatchResult = ChangeDispatcher.dispatch(
				new Object[] { url, transformation }, null, changeHolder, true,
				546, new Class[] { String.class, Transformation.class },
				ImageRequest.class);
		if (localDispatchResult.handled)
			return (ImageRequest) localDispatchResult.value;
		if (TextUtils.isEmpty(url))
			return null;
		// The transformation is set on the shared instance, so the most recent caller's
		// transformation applies to every holder of that URL.
		ImageRequest request = getOrCreate(url);
		request.setTransformation(transformation);
		return request;
	}

	/**
	 * Builds the full URL, registers or finds the instance for it, and records tag, base URL and
	 * subdirectory. Example: baseUrl "B", subDir "s" and path "p.jpg" give "B/" + IMAGE_FORMAT +
	 * "/s/p.jpg". A path starting with "http" is used unchanged. An empty baseUrl or subDir is
	 * skipped along with its slash.
	 */
	public static synchronized ImageRequest getWithPath(String tag, String baseUrl,
			String subDir, String path) {
		DispatchResult localDispatchResult = ChangeDispatcher.dispatch(
				new Object[] { tag, baseUrl, subDir, path }, null,
				changeHolder, true, 545, new Class[] { String.class,
						String.class, String.class, String.class },
				ImageRequest.class);
		if (localDispatchResult.handled)
			return (ImageRequest) localDispatchResult.value;
		if (TextUtils.isEmpty(path))
			return null;
		StringBuffer urlBuilder = new StringBuffer();
		// The prefix test matches both http and https paths, and those get no base URL, format or
		// subdirectory.
		if (!path.startsWith("http")) {
			if (!TextUtils.isEmpty(baseUrl)) {
				urlBuilder.append(baseUrl);
				urlBuilder.append("/");
			}
			urlBuilder.append(ThumbnailConfig.IMAGE_FORMAT);
			urlBuilder.append("/");
			if (!TextUtils.isEmpty(subDir)) {
				urlBuilder.append(subDir);
				urlBuilder.append("/");
			}
		}
		urlBuilder.append(path);
		String fullUrl = urlBuilder.toString();
		// This looks in the same map as getOrCreate, so both entry points share instances for
		// equal full URLs.
		ImageRequest request = instances.get(fullUrl);
		if (request == null) {
			request = new ImageRequest(fullUrl);
			request.tag = tag;
			request.baseUrl = baseUrl;
			request.subDir = subDir;
			instances.put(fullUrl, request);
		} else {
			// For an existing instance, only empty fields are filled, so the first non-empty tag,
			// base URL and subdirectory stick.
			if (TextUtils.isEmpty(request.tag))
				request.tag = tag;
			if (TextUtils.isEmpty(request.baseUrl))
				request.baseUrl = baseUrl;
			if (TextUtils.isEmpty(request.subDir))
				request.subDir = subDir;
		}
		return request;
	}

	public static void init(Context context) {
		DispatchResult localDispatchResult = ChangeDispatcher.dispatch(
				new Object[] { context }, null, changeHolder, true, 543,
				new Class[] { Context.class }, Void.TYPE);
		if (!localDispatchResult.handled) {
			// Each field is created only when it is still null, so repeated init calls keep the
			// existing cache contents and instances.
			if (cache == null)
				cache = new BitmapCache(context);
			if (instances == null)
				instances = new ConcurrentHashMap();
		}
	}

	public static void setCacheName(String name) {
	}

	public static void setDebugTag(String tag) {
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * Two requests are equal by URL alone. The result is false when this instance has no URL or
	 * when obj is not an ImageRequest.
	 */
	public boolean equals(Object obj) {
		DispatchResult localDispatchResult = ChangeDispatcher.dispatch(
				new Object[] { obj }, this, changeHolder, false, 553,
				new Class[] { Object.class }, Boolean.TYPE);
		if (localDispatchResult.handled)
			return ((Boolean) localDispatchResult.value).booleanValue();
		if (obj == null)
			return false;
		if ((obj instanceof ImageRequest)) {
			if (this.url == null)
				return false;
			return this.url.equals(((ImageRequest) obj).url);
		}
		return false;
	}

	public final String getUrl() {
		return this.url;
	}

	/**
	 * The cache file is named by the URL hash inside cacheDir. It is null when the request was
	 * built from an empty URL.
	 */
	public final File getHashFile(File cacheDir) {
		DispatchResult localDispatchResult = ChangeDispatcher.dispatch(
				new Object[] { cacheDir }, this, changeHolder, false, 551,
				new Class[] { File.class }, File.class);
		if (localDispatchResult.handled)
			return (File) localDispatchResult.value;
		if (!TextUtils.isEmpty(this.hash))
			return new File(cacheDir, this.hash);
		return null;
	}

	/**
	 * The result is null until setBaseName has been given a non-empty name; otherwise it names
	 * baseName plus ".png" in the folder.
	 */
	public final File getPngFile(File folder) {
		DispatchResult localDispatchResult = ChangeDispatcher.dispatch(
				new Object[] { folder }, this, changeHolder, false, 552,
				new Class[] { File.class }, File.class);
		if (localDispatchResult.handled)
			return (File) localDispatchResult.value;
		if (!TextUtils.isEmpty(this.baseName))
			return new File(folder, this.baseName + ".png");
		return null;
	}

	/**
	 * Matches equals by hashing the URL alone, and gives 0 when there is no URL.
	 */
	public int hashCode() {
		DispatchResult localDispatchResult = ChangeDispatcher.dispatch(
				new Object[0], this, changeHolder, false, 554, new Class[0],
				Integer.TYPE);
		if (localDispatchResult.handled)
			return ((Integer) localDispatchResult.value).intValue();
		if (this.url == null)
			return 0;
		return this.url.hashCode();
	}

	public String getHash() {
		return this.hash;
	}

	public final Bitmap getBitmap() {
		DispatchResult localDispatchResult = ChangeDispatcher.dispatch(
				new Object[0], this, changeHolder, false, 547, new Class[0],
				Bitmap.class);
		if (localDispatchResult.handled)
			return (Bitmap) localDispatchResult.value;
		// LruCache.get also marks the entry as most recently used, which delays its eviction.
		return BitmapCache.getLruCache(cache).get(this.url);
	}

	public String getBaseName() {
		return this.baseName;
	}

	public String getSubDir() {
		return this.subDir;
	}

	public Transformation getTransformation() {
		return this.transformation;
	}

	public String getBaseUrl() {
		return this.baseUrl;
	}

	public String getTag() {
		return this.tag;
	}

	public final boolean isCachedIn(File cacheDirectory) {
		DispatchResult localDispatchResult = ChangeDispatcher.dispatch(
				new Object[] { cacheDirectory }, this, changeHolder, false,
				550, new Class[] { File.class }, Boolean.TYPE);
		if (localDispatchResult.handled)
			return ((Boolean) localDispatchResult.value).booleanValue();
		// This checks only for a file named by the hash on disk; the memory cache is not
		// consulted.
		return (!TextUtils.isEmpty(this.hash))
				&& (new File(cacheDirectory, this.hash).exists());
	}

	public final boolean isInMemory() {
		DispatchResult localDispatchResult = ChangeDispatcher.dispatch(
				new Object[0], this, changeHolder, false, 549, new Class[0],
				Boolean.TYPE);
		if (localDispatchResult.handled)
			return ((Boolean) localDispatchResult.value).booleanValue();
		// Because this uses get, checking presence also refreshes the entry's place in the LRU
		// order.
		return BitmapCache.getLruCache(cache).get(this.url) != null;
	}

	public boolean isPinned() {
		return this.pinned;
	}

	public void setBaseName(String baseName) {
		this.baseName = baseName;
	}

	public void setTransformation(Transformation transformation) {
		this.transformation = transformation;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public final void putInMemory(Bitmap bitmap, long ttl) {
		DispatchResult localDispatchResult = ChangeDispatcher.dispatch(
				new Object[] { bitmap, new Long(ttl) }, this, changeHolder,
				false, 548, new Class[] { Bitmap.class, Long.TYPE }, Void.TYPE);
		if (!localDispatchResult.handled) {
			// A null bitmap is ignored. Putting under an existing URL replaces the old bitmap,
			// which then passes through entryRemoved, and the put may evict least recently used
			// entries to stay within the byte budget.
			if (bitmap != null)
				BitmapCache.getLruCache(cache).put(this.url, bitmap);
		}
	}

	public void setSpec(ImageSpec spec) {
		this.spec = spec;
	}

	// Hook passed to ChangeDispatcher; when it handles a call, the method body is skipped.
	public static ChangeHolder changeHolder;

	/**
	 * A requested rendition, built only through the static factories. Each factory sets the mode
	 * and the dimension fields that mode uses, and toKey turns the result into a string key.
	 */
	public static class ImageSpec {
		/**
		 * The MODE constants select which of width, height or limit apply, and the FORMAT
		 * constants are the only formats isValid accepts.
		 */
		public static final int MODE_WIDTH = 1;

		public static final int MODE_HEIGHT = 2;

		public static final int MODE_WIDTH_HEIGHT = 3;

		public static final int MODE_LIMIT = 0;

		public static final int FORMAT_JPEG = 0;

		public static final int FORMAT_PNG = 1;

		public static final int DEFAULT_QUALITY = 80;

		private int width = 0;

		private int height = 0;

		private int limit = 0;

		private int mode;

		private int format;

		/**
		 * The value starts at DEFAULT_QUALITY, and setQuality falls back to the same value for
		 * out-of-range input.
		 */
		private int quality = DEFAULT_QUALITY;

		public static ImageSpec forHeight(int height, int format) {
			DispatchResult localDispatchResult = ChangeDispatcher.dispatch(
					new Object[] { new Integer(height), new Integer(format) },
					null, changeHolder, true, 566, new Class[] { Integer.TYPE,
							Integer.TYPE }, ImageSpec.class);
			if (localDispatchResult.handled)
				return (ImageSpec) localDispatchResult.value;
			ImageSpec spec = new ImageSpec();
			spec.height = height;
			spec.mode = MODE_HEIGHT;
			spec.format = format;
			return spec;
		}

		public static ImageSpec forLimit(int limit, int format) {
			DispatchResult localDispatchResult = ChangeDispatcher.dispatch(
					new Object[] { new Integer(limit), new Integer(format) },
					null, changeHolder, true, 564, new Class[] { Integer.TYPE,
							Integer.TYPE }, ImageSpec.class);
			if (localDispatchResult.handled)
				return (ImageSpec) localDispatchResult.value;
			ImageSpec spec = new ImageSpec();
			spec.limit = limit;
			spec.mode = MODE_LIMIT;
			spec.format = format;
			return spec;
		}

		public static ImageSpec forWidthAndHeight(int width, int height,
				int format) {
			DispatchResult localDispatchResult = ChangeDispatcher.dispatch(
					new Object[] { new Integer(width), new Integer(height),
							new Integer(format) }, null, changeHolder, true,
					563, new Class[] { Integer.TYPE, Integer.TYPE,
							Integer.TYPE }, ImageSpec.class);
			if (localDispatchResult.handled)
				return (ImageSpec) localDispatchResult.value;
			ImageSpec spec = new ImageSpec();
			spec.width = width;
			spec.height = height;
			spec.mode = MODE_WIDTH_HEIGHT;
			spec.format = format;
			return spec;
		}

		public static ImageSpec forWidth(int width, int format) {
			DispatchResult localDispatchResult = ChangeDispatcher.dispatch(
					new Object[] { new Integer(width), new Integer(format) },
					null, changeHolder, true, 565, new Class[] { Integer.TYPE,
							Integer.TYPE }, ImageSpec.class);
			if (localDispatchResult.handled)
				return (ImageSpec) localDispatchResult.value;
			ImageSpec spec = new ImageSpec();
			spec.width = width;
			spec.mode = MODE_WIDTH;
			spec.format = format;
			return spec;
		}

		/**
		 * The spec is valid only for a JPEG or PNG format with a positive value in each dimension
		 * its mode uses. For example, forWidth(0, FORMAT_JPEG) is invalid.
		 */
		public boolean isValid() {
			if ((this.format != FORMAT_JPEG) && (this.format != FORMAT_PNG))
				return false;
			if ((this.mode == MODE_LIMIT) && (this.limit > 0))
				return true;
			if ((this.mode == MODE_WIDTH) && (this.width > 0))
				return true;
			if ((this.mode == MODE_HEIGHT) && (this.height > 0))
				return true;
			return (this.mode == MODE_WIDTH_HEIGHT) && (this.width > 0) && (this.height > 0);
		}

		/**
		 * The key is format, slash, the mode letters with their values, then q and the quality.
		 * For example, forWidthAndHeight(200, 100, FORMAT_PNG) gives "png/w200h100q80". An invalid
		 * spec gives null.
		 */
		public String toKey() {
			DispatchResult localDispatchResult = ChangeDispatcher.dispatch(
					new Object[0], this, changeHolder, false, 567,
					new Class[0], String.class);
			if (localDispatchResult.handled)
				return (String) localDispatchResult.value;
			if (!isValid())
				return null;
			StringBuilder stringBuilder = new StringBuilder();
			if (this.format == FORMAT_JPEG)
				stringBuilder.append("jpeg");
			else if (this.format == FORMAT_PNG)
				stringBuilder.append("png");
			stringBuilder.append("/");
			if (this.mode == MODE_LIMIT)
				stringBuilder.append("l" + this.limit);
			else if (this.mode == MODE_WIDTH)
				stringBuilder.append("w" + this.width);
			else if (this.mode == MODE_HEIGHT)
				stringBuilder.append("h" + this.height);
			else if (this.mode == MODE_WIDTH_HEIGHT) {
				stringBuilder.append("w" + this.width);
				stringBuilder.append("h" + this.height);
			}
			stringBuilder.append("q" + this.quality);
			return stringBuilder.toString();
		}

		public void setQuality(int quality) {
			// Values from 0 to 100 are kept as given, and anything outside that range, such as 150
			// or -1, becomes 80.
			if ((quality > 100) || (quality < 0))
				quality = DEFAULT_QUALITY;
			this.quality = quality;
		}

		public static ChangeHolder changeHolder;
	}

	/**
	 * A function from one bitmap to another, stored per request through setTransformation.
	 */
	public interface Transformation {
		public abstract Bitmap transform(Bitmap src);
	}
}
