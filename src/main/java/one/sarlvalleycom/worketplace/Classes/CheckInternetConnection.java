/*
 * Reports whether the active network is connected, using the context given to the constructor. It
 * asks the connectivity service again on every call, so the result is never cached.
 */
package one.sarlvalleycom.worketplace.Classes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network. Needs the ACCESS_NETWORK_STATE permission.
 */
public class CheckInternetConnection {

    /**
     * Only used to look up the connectivity service.
     */
    private Context context;

    public CheckInternetConnection(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When the service cannot be obtained, the device is treated as offline.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network (for example in airplane mode), getActiveNetworkInfo gives null
        // and the result is false.
        return networkInfo != null && networkInfo.isConnected();
    }
}
