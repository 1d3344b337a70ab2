/*
 * On each connectivity broadcast, checks the network with the receiver's own context and passes
 * the result to the single static listener, if one is registered.
 */
package com.garsanor.dropp.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives android.net.conn.CONNECTIVITY_CHANGE and tells the uploading service whether the
 * network is there.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Holds one listener at a time; while it is null, broadcasts are ignored.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener_service;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (connectivityReceiverListener_service != null)
            connectivityReceiverListener_service.onNetworkConnectionChanged(Global.isConnectedForService(context));
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
