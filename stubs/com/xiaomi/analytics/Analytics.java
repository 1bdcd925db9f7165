// Stand-in for the analytics SDK (Analytics and its per-package Tracker): plain, it records
// every tracked event so that a run can read them back.
package com.xiaomi.analytics;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Analytics {
    private static Analytics instance;
    public static volatile boolean updateEnabled = true;
    private final Map<String, Tracker> trackers = new ConcurrentHashMap<>();

    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public static void setUpdateEnable(boolean enable) {
        updateEnabled = enable;
    }

    public Tracker getTracker(String packageName) {
        return trackers.computeIfAbsent(packageName, Tracker::new);
    }

    public static class Tracker {
        public final String packageName;
        public final List<Object[]> events = new CopyOnWriteArrayList<>();

        Tracker(String packageName) {
            this.packageName = packageName;
        }

        /** Records {classification, action, idType}. */
        public void track(String classification, Action action, LogEvent.IdType idType) {
            events.add(new Object[]{classification, action, idType});
        }
    }
}
