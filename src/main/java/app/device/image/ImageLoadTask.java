/*
 * Loads one image on a worker thread and reports the outcome to a Handler. run() hashes the URL
 * with MD5 into a cache key, reads ImageCache on a hit unless networkOnly is set, and otherwise
 * downloads and stores the bitmap. It then applies the optional BitmapTransform and posts
 * MSG_LOADED (bitmap in obj) or MSG_LOAD_FAILED, each with the list position in arg1. setHandler
 * must be called before run(), or run() does nothing. The width and height fields are shared
 * state: zero means no target size, and the load fills them with the real size so the transform
 * sees it.
 */
package app.device.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.util.StreamUtils;
import app.patch.ChangeDispatcher;
import app.patch.DispatchResult;
import app.patch.ChangeHolder;
import app.login.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageLoadTask implements Runnable {
    /**
     * Every method below first offers its call to ChangeDispatcher with this holder; if the result
     * is marked handled, its value is returned and the method body is skipped.
     */
    public static ChangeHolder redirector;
    private String url;
    private int width;
    private int height;
    private boolean networkOnly;
    private boolean persistent;
    private int requestId;
    /**
     * Echoed back in Message.arg1 so the receiver can tell which row the result belongs to.
     */
    private final int position;
    private Handler handler;
    private BitmapTransform bitmapTransform;

    public ImageLoadTask(String url, int width, int height, int position) {
        this(url, width, height, position, null);
    }

    public ImageLoadTask(String url, int width, int height, int position, BitmapTransform bitmapTransform) {
        this(url, width, height, position, bitmapTransform, true);
    }

    /**
     * The field defaults are written first and then overwritten by the arguments, so the shorter
     * constructors end up with no transform and persistent set to true.
     */
    public ImageLoadTask(String url, int width, int height, int position, BitmapTransform bitmapTransform, boolean persistent) {
        this.requestId = -1;
        this.url = "";
        this.networkOnly = false;
        this.persistent = true;
        this.url = url;
        this.width = width;
        this.height = height;
        this.position = position;
        this.bitmapTransform = bitmapTransform;
        this.persistent = persistent;
    }

    /**
     * Returns the largest power of two that still keeps both halved dimensions at or above the
     * request. For a 4000x3000 image and a 500x500 request, the halves are 2000x1500: at 1 both
     * are at least 500, giving 2; at 2 both stay above 500 (1000x750), giving 4; at 4 the height
     * is 375, so 4 is returned. The result is always at least 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int realHeight = options.outHeight;
        int realWidth = options.outWidth;
        int inSampleSize = 1;
        if (realHeight > reqHeight || realWidth > reqWidth) {
            int halfHeight = realHeight / 2;
            for(int halfWidth = realWidth / 2; halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth; inSampleSize *= 2) {
            }
        }

        return inSampleSize;
    }

    private Bitmap downloadBitmap(String url) {
        DispatchResult dispatchResult;
        // An empty or null URL is logged and gives null without opening a connection.
        if ((dispatchResult = ChangeDispatcher.dispatch(new Object[]{url}, this, redirector, false, 2041, new Class[]{String.class}, Bitmap.class)).handled) {
            return (Bitmap)dispatchResult.value;
        } else if (TextUtils.isEmpty(url)) {
            Logger.error("ExampleImgLoader", "Request url is null!!!");
            return null;
        } else {
            InputStream in = null;

            try {
                Logger.info("ExampleImgLoader", "ImgUrl:" + url);
                HttpURLConnection httpURLConnection = (HttpURLConnection)new URL(url).openConnection();
                httpURLConnection.setRequestMethod("GET");
                // Caching is turned off on the connection, so the image is fetched from the server
                // each time.
                httpURLConnection.setUseCaches(false);
                in = httpURLConnection.getInputStream();
                if (in == null) {
                    return null;
                }
                if (this.networkOnly) {
                    Logger.info("ExampleImgLoader", "Load from network only");
                } else {
                    Logger.info("ExampleImgLoader", "Load from network");
                }

                // With both target sizes set, the whole stream is buffered into bytes because the
                // bounds pass and the real decode each need to read the data.
                if (this.width != 0 && this.height != 0) {
                    return this.decodeSampledBitmap(StreamUtils.readBytes(in), this.width, this.height);
                }
                // Without a target size, the full image is decoded and its real size is written
                // back into width and height for the transform in run().
                Bitmap fullBitmap = BitmapFactory.decodeStream(in);
                this.height = fullBitmap.getHeight();
                this.width = fullBitmap.getWidth();
                return fullBitmap;
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            } finally {
                // The finally block closes the stream on every path, including the early null
                // return.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }
            }
        }
    }

    private Bitmap decodeSampledBitmap(byte[] data, int reqWidth, int reqHeight) {
        DispatchResult dispatchResult;
        if ((dispatchResult = ChangeDispatcher.dispatch(new Object[]{data, new Integer(reqWidth), new Integer(reqHeight)}, this, redirector, false, 2043, new Class[]{byte[].class, Integer.TYPE, Integer.TYPE}, Bitmap.class)).handled) {
            return (Bitmap)dispatchResult.value;
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Read only the image dimensions so the sample size can be computed
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // A zero request falls back to the real size, which makes calculateInSampleSize return
            // 1 so the image is decoded at full size.
            if (reqWidth == 0 || reqHeight == 0) {
                reqWidth = options.outWidth;
                reqHeight = options.outHeight;
            }

            options.inSampleSize = this.calculateInSampleSize(options, reqWidth, reqHeight);
            // The flag must be cleared, or the second decode would again return only the bounds
            // and no bitmap.
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
    }

    private void sendResult(Bitmap result) {
        DispatchResult dispatchResult;
        if (!(dispatchResult = ChangeDispatcher.dispatch(new Object[]{result}, this, redirector, false, 2044, new Class[]{Bitmap.class}, Void.TYPE)).handled) {
            Message msg = new Message();
            msg.what = ImageLoader.MSG_LOADED;
            msg.arg1 = this.position;
            msg.obj = result;
            // handler is not null here because run() returns before any loading when it is unset.
            this.handler.sendMessage(msg);
        }
    }

    /**
     * Builds a cache key from the URL as lowercase hex. Null or empty input gives null.
     */
    private String md5(String src) {
        DispatchResult dispatchResult;
        if ((dispatchResult = ChangeDispatcher.dispatch(new Object[]{src}, this, redirector, false, 2042, new Class[]{String.class}, String.class)).handled) {
            return (String)dispatchResult.value;
        } else if (TextUtils.isEmpty(src)) {
            return null;
        } else {
            String cacheKey;
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.update(src.getBytes());
                StringBuffer stringBuffer = new StringBuffer();
                byte[] digest = messageDigest.digest();
                int length = digest.length;

                int index;
                for(index = 0; index < length; ++index) {
                    byte value = digest[index];
                    String hex = Integer.toHexString(255 & value);
                    // toHexString drops leading zeros, so a byte like 0x0A becomes "a" and is
                    // padded to "0a"; this keeps a 16-byte digest at exactly 32 characters.
                    if (hex.length() == 1) {
                        stringBuffer.append('0');
                    }

                    stringBuffer.append(hex);
                }

                cacheKey = stringBuffer.toString();
            } catch (NoSuchAlgorithmException e) {
                // If MD5 is unavailable, the key falls back to the decimal hashCode of the string.
                cacheKey = String.valueOf(src.hashCode());
            }

            return cacheKey;
        }
    }

    private void sendFailed() {
        DispatchResult dispatchResult;
        if (!(dispatchResult = ChangeDispatcher.dispatch(new Object[0], this, redirector, false, 2045, new Class[0], Void.TYPE)).handled) {
            Message msg = new Message();
            msg.what = ImageLoader.MSG_LOAD_FAILED;
            msg.arg1 = this.position;
            this.handler.sendMessage(msg);
        }
    }

    public void setNetworkOnly() {
        this.networkOnly = true;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void run() {
        DispatchResult dispatchResult;
        if ((dispatchResult = ChangeDispatcher.dispatch(new Object[0], this, redirector, false, 2040, new Class[0], Void.TYPE)).handled) {
            return;
        }
        if (this.handler == null) {
            return;
        }
        // The start time is taken before the cache lookup, so the logged load time covers both the
        // cache and the network paths.
        long startTime = System.currentTimeMillis();
        String cacheKey = this.md5(this.url);
        Bitmap bmp = null;
        // In network-only mode, the cache is neither read nor written.
        if (this.networkOnly) {
            bmp = this.downloadBitmap(this.url);
        } else {
            // The cache is read only when checkCache reports CACHE_HIT. Any other result falls
            // through to a download.
            if (ImageCache.getInstance().checkCache(cacheKey) == ImageCache.CACHE_HIT) {
                bmp = ImageCache.getInstance().get(cacheKey);
                // As with a download, a cached bitmap gives the transform its own size when no
                // target size was set.
                if (bmp != null && (this.width == 0 || this.height == 0)) {
                    this.width = bmp.getWidth();
                    this.height = bmp.getHeight();
                }
            }

            if (bmp == null) {
                bmp = this.downloadBitmap(this.url);
                // The downloaded bitmap is stored under the MD5 key, and the persistent flag is
                // passed through to the cache.
                ImageCache.getInstance().put(cacheKey, bmp, this.persistent);
            }
        }

        if (this.bitmapTransform != null) {
            // width and height here are either the caller's target or the real size filled in by
            // the cache or download path.
            bmp = this.bitmapTransform.resizeAndCrop(bmp, this.width, this.height);
        }

        if (bmp != null) {
            this.sendResult(bmp);
            long endTime = System.currentTimeMillis();
            Logger.info("ExampleImgLoader", "Load time:" + (endTime - startTime));
        } else {
            this.sendFailed();
            Logger.error("ExampleImgLoader", "Load Failed");
        }
    }
}
