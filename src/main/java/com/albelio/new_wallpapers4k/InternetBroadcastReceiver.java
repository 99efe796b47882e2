/*
 * Turns connectivity broadcasts into boolean updates on the shared ObservableObject. It publishes
 * false on every disconnect and publishes true only when a connection returns after a disconnect
 * this receiver instance has seen.
 */
package com.albelio.new_wallpapers4k;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class InternetBroadcastReceiver extends BroadcastReceiver
{
    public static final String TAG = "InternetBroadcastRec";

    /**
     * Starts as true, so a CONNECTED broadcast before any disconnect is not published.
     */
    boolean hadInternet = true;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

        if (networkInfo != null)
        {
            Log.d(TAG, "Type : " + networkInfo.getType() + "State : " + networkInfo.getState());

            // Each DISCONNECTED broadcast is published, even repeated ones; states other than
            // DISCONNECTED and CONNECTED are ignored.
            if(networkInfo.getState() == NetworkInfo.State.DISCONNECTED)
            {
                hadInternet = false;
                ObservableObject.getInstance().updateValue(hadInternet);
            }
            else if( hadInternet == false && networkInfo.getState() == NetworkInfo.State.CONNECTED)
            {
                hadInternet = true;
                ObservableObject.getInstance().updateValue(hadInternet);
            }


        }
    }
}
