/*
 * Reports whether the device has a connected active network by asking the system
 * ConnectivityManager reached through the Context it was given. No active network at all counts as
 * not connected.
 */
package com.quavitec.fullscreen.hd.caller.screen.id;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the phone has a working network connection.
 */
public class ConnectionDetect {
    private Context _context;

    public ConnectionDetect(Context context) {
        this._context = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) _context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
