/*
 * A single shared loader hands out numbered ImageRequest objects and runs their load tasks on an
 * executor. Tasks wait in a queue until the handler gets MSG_CACHE_READY or MSG_CACHE_FAILED, and
 * are then submitted. createRequest initializes state on first use, and that initialization posts
 * ImageCache.init with the handler. A request calls onStatus when bound to a view and onResult
 * when started. The handler's message for that request id later updates the request and drops it
 * from both maps. viewIds lets a newer request on the same view detach the older one.
 */
package app.device.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import app.data.ImageItem;
import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;
import app.login.log.Logger;
import app.util.AppUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loader that init ImageCache, handler and ThreadPool and runs ImageLoadTask tasks to load images<br>
 * it also hold reference of loading ImageView for callback use<br>
 * please use {@link ImageLoader#getInstance()} to get loader instance
 */
public class ImageLoader implements ImageLoadListener {

    public static ChangeHolder hookCache;
    public static final String          LOG_TAG     = "MiGameImgLoader";
    /**
     * Maps request id to request. An entry lives until the handler processes a message carrying
     * that id.
     */
    private ConcurrentHashMap<Integer, ImageRequest> requests;
    /**
     * Maps each view to the id of the newest request bound to it.
     */
    private ConcurrentHashMap<ImageView, Integer> viewIds;
    private volatile boolean            initialized = false;
    /**
     * The next request id. createRequest reads it and then increments it, so ids start at 0.
     */
    private AtomicInteger   requestSeq;

    private ExecutorService             executor;
    /**
     * Holds tasks that arrive before executorReady is set. It is set back to null once drained.
     */
    private LinkedList<ImageLoadTask>         pendingTasks;
    private volatile boolean            executorReady = false;
    private Handler                     handler;
    /**
     * While false, tasks are marked network-only before they are submitted.
     */
    private boolean                     cacheReady = false;

    private static volatile ImageLoader instance;

    private String              currentUrl;
    /**
     * -1 means no placeholder; ImageRequest.showPlaceholder skips -1.
     */
    private int                 defaultResId = -1;

    public ImageRequest load(Context context, ImageItem item) {
        DispatchResult _dr = ChangeDispatcher.dispatch(new Object[] { context, item }, this, hookCache, false, 2008,
                new Class[] { Context.class, ImageItem.class }, ImageRequest.class);
        if (_dr.handled)
            return (ImageRequest) _dr.value;
        // Only the item's URL is used.
        return createRequest(context, item.getUrl());
    }

    public ImageRequest createRequest(Context context, String url) {
        DispatchResult _dr = ChangeDispatcher.dispatch(new Object[] { context, url }, this, hookCache, false, 2007,
                new Class[] { Context.class, String.class }, ImageRequest.class);
        if (_dr.handled)
            return (ImageRequest) _dr.value;
        // initLoader sets initialized before anything else, so later requests skip setup.
        if (!initialized) {
            initLoader(context);
        }
        currentUrl = url;
        // The first request gets id 0 and leaves the counter at 1. The placeholder id is copied
        // into each new request.
        ImageRequest request = new ImageRequest(requestSeq.get(), currentUrl, this);
        request.setPlaceholder(defaultResId);
        requests.put(request.getRequestId(), request);
        requestSeq.getAndIncrement();
        return request;
    }

    public ImageLoader setDefaultResId(int resId) {
        this.defaultResId=resId;
        return this;
    }

    /**
     * Private, so getInstance is the only way to get a loader.
     */
    private ImageLoader() {

    }

    public static ImageLoader getInstance() {
        DispatchResult _dr = ChangeDispatcher.dispatch(new Object[0], null, hookCache, true, 2005,
                new Class[0], ImageLoader.class);
        if (_dr.handled)
            return (ImageLoader) _dr.value;
        // Double-checked locking. instance is volatile, so the second check inside the lock sees a
        // loader published by another thread.
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    private void initLoader(Context context){
        DispatchResult _dr = ChangeDispatcher.dispatch(new Object[] { context }, this, hookCache, false, 2006,
                new Class[] { Context.class }, Void.TYPE);
        if (_dr.handled)
            return;
        initialized = true;

        // The request map and counter are created only once, so a repeated initLoader keeps
        // existing ids. The executor, viewIds and handler are replaced each time.
        if (requests == null) {
            requestSeq = new AtomicInteger();
            requests = new ConcurrentHashMap<Integer, ImageRequest>();
            requestSeq.getAndSet(0);
        }
        executor = AppUtils.createExecutor();
        viewIds = new ConcurrentHashMap();
        handler = new Handler() {
            public static ChangeHolder hookCache;

            @Override
            public void handleMessage(Message msg) {
                DispatchResult _dr = ChangeDispatcher.dispatch(new Object[] { msg }, this, hookCache, false, 2011,
                        new Class[] { Message.class }, Void.TYPE);
                if (_dr.handled)
                    return;
                int requestId = msg.arg1;
                // Messages whose arg1 is not a live request id are ignored, including cache
                // messages.
                if (requests.containsKey(requestId)) {
                    switch (msg.what) {
                        // MSG_CACHE_READY sets cacheReady and then falls through. Once cacheReady
                        // is set, queued and later tasks are submitted without setNetworkOnly.
                        case ImageLoader.MSG_CACHE_READY:
                            cacheReady = true;
                            // falls through: cache ready also marks the executor ready
                        case ImageLoader.MSG_CACHE_FAILED:
                            executorReady = true;

                            // With no queued tasks this breaks to the cleanup below, which removes
                            // the request named by arg1.
                            if (pendingTasks != null) {
                                if (executor == null) {
                                    executor = AppUtils.createExecutor();
                                }
                                Iterator<ImageLoadTask> iterator = pendingTasks.iterator();
                                while (iterator.hasNext()) {
                                    ImageLoadTask task = iterator.next();
                                    // On the MSG_CACHE_FAILED path cacheReady stays false, so
                                    // every queued task becomes network-only.
                                    if (!cacheReady)
                                        task.setNetworkOnly();
                                    executor.submit(task);
                                }
                                // Drained once: a later cache message finds no queue.
                                pendingTasks = null;
                                // Returns before the cleanup, so the request named by arg1 stays
                                // in requests and viewIds.
                                return;
                            }
                            break;
                        default:
                            // MSG_LOAD_FAILED, or a loaded message without a Bitmap, shows the
                            // placeholder.
                            if (msg.what == ImageLoader.MSG_LOADED && msg.obj != null && msg.obj instanceof Bitmap) {
                                requests.get(requestId).onBitmapReady((Bitmap) msg.obj);
                            } else {
                                requests.get(requestId).showPlaceholder();
                            }
                    }

                    // The view entry is removed before the request itself, because the view is
                    // read through requests.
                    if (requests.get(requestId).getView() != null) {
                        viewIds.remove(requests.get(requestId).getView());
                    }
                    requests.remove(requestId);
                }
            }
        };
        // Runs cache init on the handler's Looper after initLoader returns. handler is assigned
        // first because the runnable passes it on.
        handler.post(new Runnable() {
            public static ChangeHolder hookCache;

            @Override
            public void run() {
                DispatchResult _dr = ChangeDispatcher.dispatch(new Object[0], this, hookCache, false, 2012,
                        new Class[0], Void.TYPE);
                if (_dr.handled)
                    return;
                ImageCache.getInstance().init(context.getApplicationContext(), handler);
            }
        });
    }

    @Override
    public void onStatus(int requestId) {
        DispatchResult _dr = ChangeDispatcher.dispatch(new Object[] { new Integer(requestId) }, this, hookCache, false,
                2009, new Class[] { Integer.TYPE }, Void.TYPE);
        if (_dr.handled)
            return;
        // viewIds is null only when initLoader has not run.
        if (viewIds == null) {
            Logger.error(LOG_TAG, "ImgList is null!");
            return;
        }
        // requestId must be in requests, or get returns null and this throws. If the view already
        // belongs to another request, that request's view is cleared so its later result does not
        // reach this view.
        if (viewIds.containsKey(requests.get(requestId).getView())) {
            requests.get(viewIds.get(requests.get(requestId).getView())).clearView();
        }
        // into only calls this after storing a non-null view, which matters because
        // ConcurrentHashMap rejects null keys.
        viewIds.put(requests.get(requestId).getView(), requestId);
    }

    @Override
    public void onResult(ImageLoadTask task) {
        DispatchResult _dr = ChangeDispatcher.dispatch(new Object[] { task }, this, hookCache, false, 2010,
                new Class[] { ImageLoadTask.class }, Void.TYPE);
        if (_dr.handled)
            return;
        if (task == null) {
            return;
        }
        // Every task gets the loader's handler before it is submitted or queued.
        task.setHandler(handler);
        // executorReady is set by a cache message. Until then tasks only queue up.
        if (executorReady) {
            if (executor == null) {
                executor = AppUtils.createExecutor();
            }
            if (!cacheReady)
                task.setNetworkOnly();
            executor.submit(task);
        } else {
            if (pendingTasks == null) {
                pendingTasks = new LinkedList();
            }
            pendingTasks.add(task);
        }
    }

    /**
     * Codes for msg.what; msg.arg1 carries the request id.
     */
    public final static int MSG_LOADED = 1;
    public final static int MSG_LOAD_FAILED = 2;
    public final static int MSG_CACHE_FAILED = -1;
    public final static int MSG_CACHE_READY  = 0;

}
