// Stand-in for the analytics SDK's LogEvent: only the id types the SDK names.
package com.xiaomi.analytics;

public class LogEvent {
    public enum IdType {
        TYPE_DEFAULT, TYPE_IMEI, TYPE_MAC, TYPE_ANDROID_ID, TYPE_GUID
    }
}
