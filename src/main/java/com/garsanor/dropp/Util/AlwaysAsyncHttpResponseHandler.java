package com.garsanor.dropp.Util;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * A response handler whose callbacks always run on the main thread, whichever thread creates it.
 */
public abstract class AlwaysAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

    public AlwaysAsyncHttpResponseHandler() {
        super(Looper.getMainLooper());
    }
}
