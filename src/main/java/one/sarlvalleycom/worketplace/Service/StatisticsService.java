/*
 * Measures how long the service has been started. onStartCommand sets a Chronometer's base to the
 * elapsed-realtime clock, and onDestroy subtracts that base from the current time. setSession
 * posts a value and a state for the stored CLIENT_ID to the session endpoint through a new Volley
 * queue.
 */
package one.sarlvalleycom.worketplace.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.widget.Chronometer;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;
import one.sarlvalleycom.worketplace.Classes.Config;

public class StatisticsService extends Service {

    SharedPreferences sharedPreferences;
    Chronometer chronometer;

    public StatisticsService() {
    }

    public StatisticsService(Context context) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sharedPreferences = getSharedPreferences("DataSaved", Context.MODE_PRIVATE);
        chronometer = new Chronometer(getApplicationContext());
        // elapsedRealtime counts from boot, including deep sleep, so wall-clock changes do not
        // affect the measured duration.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A RuntimeException here, such as a null chronometer when onDestroy runs without a prior
        // start, is only logged.
        try {
            // Example: base 5000 ms and now 65000 ms give 60000 ms, one minute.
            long elapsedMillis = SystemClock.elapsedRealtime() - chronometer.getBase();
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    /**
     * Builds its own request queue on every call; the response and any error are ignored.
     */
    private void setSession(long value, String state){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.sessionClient, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map  = new HashMap<>();
                // CLIENT_ID is "0" when none is stored; value and state are sent as decimal
                // strings.
                map.put("CLIENT_ID",sharedPreferences.getInt("CLIENT_ID", 0)+"");
                map.put("VALUE",value+"");
                map.put("STATE",state+"");
                return map;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
