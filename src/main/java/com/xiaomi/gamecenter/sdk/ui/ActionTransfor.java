package com.xiaomi.gamecenter.sdk.ui;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An action handed to an SDK screen or to the game center app, and its answer.
 */
public class ActionTransfor {

    public enum ActionResult {
        ACTION_OK
    }

    /**
     * The request travels in the launching Intent, so the screen may hold a parcelled copy; id
     * names the caller's callback in ActionLoader across that copy.
     */
    public static class ActionRequest implements Parcelable {
        public int id;
        public Bundle bundle = new Bundle();
        public ActionResult result;
        public int resultCode;

        public ActionRequest() {
        }

        protected ActionRequest(Parcel in) {
            id = in.readInt();
            bundle = in.readBundle(ActionRequest.class.getClassLoader());
            int ordinal = in.readInt();
            result = ordinal < 0 ? null : ActionResult.values()[ordinal];
            resultCode = in.readInt();
        }

        /** Takes the answer (data, result and code) of another request. */
        public void copyFrom(ActionRequest other) {
            bundle = other.bundle;
            result = other.result;
            resultCode = other.resultCode;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeBundle(bundle);
            dest.writeInt(result == null ? -1 : result.ordinal());
            dest.writeInt(resultCode);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ActionRequest> CREATOR = new Creator<ActionRequest>() {
            @Override
            public ActionRequest createFromParcel(Parcel in) {
                return new ActionRequest(in);
            }

            @Override
            public ActionRequest[] newArray(int size) {
                return new ActionRequest[size];
            }
        };
    }

    public interface ResponseCallback {
        void onResponse(ActionRequest response);
    }
}
