// Stand-in for Play services (the Google Play services app, a host not to be had here).
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/** A result that is already there; its callback runs on the main thread. */
public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
