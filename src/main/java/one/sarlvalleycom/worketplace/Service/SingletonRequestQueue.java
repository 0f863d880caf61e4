/*
 * Holds one lazily built Volley request queue for the whole process. getInstance creates it on the
 * first call and returns that same object on every later call.
 */
package one.sarlvalleycom.worketplace.Service;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley RequestQueue shared by the whole app.
 */
public class SingletonRequestQueue {

    private static SingletonRequestQueue instance;
    private final RequestQueue requestQueue;

    private SingletonRequestQueue(Context context) {
        // The queue is built from the application context, so it never keeps a passed-in activity
        // alive.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized SingletonRequestQueue getInstance(Context context) {
        if (instance == null) {
            instance = new SingletonRequestQueue(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
