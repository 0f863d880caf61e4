/*
 * Polls the server with Volley once a minute while the service runs, and turns what it finds into
 * local notifications. Each one-minute cycle first checks connectivity. It then either seeds a
 * saved product count or compares the list against it, announcing newly appended products with
 * their picture. When a session flag is stored, it also fetches the client's order and transaction
 * records, notifies on state changes and posts each shown change back. Shared state lives in the
 * "DataSaved" preferences (LAST_PRODUCT_ID, TYPE, SESSION, CLIENT_ID) and in static handlers and
 * runnables that onStartCommand and onDestroy cancel. onDestroy broadcasts to ServiceReceiver,
 * which starts the service again when it is not running.
 */
package one.sarlvalleycom.worketplace.Service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import one.sarlvalleycom.worketplace.Classes.CheckInternetConnection;
import one.sarlvalleycom.worketplace.DashboardActivity;
import one.sarlvalleycom.worketplace.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import one.sarlvalleycom.worketplace.Classes.Config;

public class NotificationService extends Service {

    CheckInternetConnection checkInternetConnection;
    /**
     * Static so a later start can cancel callbacks scheduled earlier. onStartCommand checks only
     * handlerOneMinute for null; that is enough because both handlers are assigned back to back in
     * that same method.
     */
    static Handler handlerOneMinute;
    static Handler handlerOneHour;
    static Runnable myRunnableOneMinute;
    static Runnable myRunnableOneHour;
    /**
     * Assigned at the start of each one-minute cycle, so every request method relies on
     * runNotificationServiceOneMinute having run first.
     */
    RequestQueue requestQueue;
    /**
     * Recreated each minute; setLastProduct and newProductAlert write LAST_PRODUCT_ID through it
     * from their Volley callbacks.
     */
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;
    Boolean connecting;
    /**
     * Product count seen at the last check; it is also the first list index treated as new in
     * newProductAlert.
     */
    int lastProductId;
    /**
     * Channel id given to both notification builders in this file.
     */
    String CHANNEL_ID = "Worketplace";

    /**
     * Android creates services through this no-argument constructor.
     */
    public NotificationService() {
    }

    public NotificationService(Context context) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // handlerOneMinute is null only before the first start in this process, because the field
        // is static and survives across instances.
        if (handlerOneMinute != null) {
            // A new start replaces the polling of an earlier one
            handlerOneMinute.removeCallbacks(myRunnableOneMinute);
            handlerOneHour.removeCallbacks(myRunnableOneHour);
        }
        runNotificationServiceOneMinute();
        runNotificationServiceOneHour();
        // START_STICKY asks the system to recreate the service after killing it, which calls
        // onStartCommand again and restarts both loops.
        return START_STICKY;
    }

    /**
     * Runs one polling cycle, then posts itself again 60000 ms later on a Handler tied to the
     * calling thread's looper. Each cycle replaces handlerOneMinute and myRunnableOneMinute, so
     * the statics always point at the one pending callback that removeCallbacks must cancel.
     */
    private void runNotificationServiceOneMinute() {
        requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();

        sharedPreferences = getApplicationContext().getSharedPreferences("DataSaved", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        checkInternetConnection = new CheckInternetConnection(this);
        // Connectivity gates only the requests; the next cycle is still scheduled when offline.
        connecting = checkInternetConnection.isConnectingToInternet();
        if (connecting) {
            // A stored count of 0 (never seeded, or the server answered no_data) seeds the count
            // instead of notifying, so the first online cycle announces nothing. Example: 0 is
            // stored, setLastProduct saves 12, and the next minute compares against 12.
            if (sharedPreferences.getInt("LAST_PRODUCT_ID", 0) == 0) {
                setLastProduct();
            } else {
                lastProductId = sharedPreferences.getInt("LAST_PRODUCT_ID", 0);
                // Notification new product
                newProductAlert();
            }
            // Order and transaction polling both send CLIENT_ID, so they run only while SESSION is
            // true.
            if (sharedPreferences.getBoolean("SESSION", false)){
                // Notification Commands
                changeStateCommand();
                changeStateRequest();
            }
        }
        handlerOneMinute = new Handler();
        myRunnableOneMinute = new Runnable() {
            @Override
            public void run() {
                runNotificationServiceOneMinute();
            }
        };
        handlerOneMinute.postDelayed(myRunnableOneMinute, 60000);
    }

    /**
     * Fetches the full product list and stores its length as LAST_PRODUCT_ID without notifying.
     * The response must be a JSON array whose first object holds an "all_data" array.
     */
    private void setLastProduct() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.selectAllProduct, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The plain text "no_data" means an empty list; 0 is stored, so the next cycle
                // seeds again.
                if (!response.trim().equalsIgnoreCase("no_data")){
                    try {
                        //convert result in JSON Array
                        JSONArray jsonArray = new JSONArray(response);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);

                        jsonArray = jsonObject.getJSONArray("all_data");
                        editor.putInt("LAST_PRODUCT_ID",jsonArray.length());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    editor.putInt("LAST_PRODUCT_ID",0);
                }
                editor.apply();
            }
        }, new Response.ErrorListener() {
            // Errors are ignored; the stored count stays 0, so the next cycle retries the seeding.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Refreshes the preferences and connectivity fields and reschedules itself every 3600000 ms
     * (one hour); it sends no request.
     */
    private void runNotificationServiceOneHour() {
        sharedPreferences = getApplicationContext().getSharedPreferences("DataSaved", Context.MODE_PRIVATE);

        checkInternetConnection = new CheckInternetConnection(this);
        connecting = checkInternetConnection.isConnectingToInternet();

        handlerOneHour = new Handler();
        myRunnableOneHour = new Runnable() {
            @Override
            public void run() {
                runNotificationServiceOneHour();
            }
        };
        handlerOneHour.postDelayed(myRunnableOneHour, 3600000);
    }

    /**
     * Treats the product list as append-only: entries from index lastProductId up to the new
     * length count as new. Example: saved 10, server returns 13, so entries 10, 11 and 12 are
     * checked and 13 is saved.
     */
    private void newProductAlert() {
        StringRequest stringRequest1 = new StringRequest(Request.Method.POST, Config.selectAllProduct, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!response.trim().equalsIgnoreCase("no_data")) {
                    try {
                        //convert result in JSON Array
                        JSONArray jsonArray = new JSONArray(response);
                        // Same response shape as in setLastProduct; a missing "all_data" key
                        // throws and falls into the catch.
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        //get json array of documents
                        jsonArray = jsonObject.getJSONArray("all_data");

                        // A shorter list (products deleted) notifies nothing and lowers the saved count
                        if (lastProductId != jsonArray.length()) {
                            for (int i = lastProductId; i < jsonArray.length(); i++) {
                                //get single object of jsonarray
                                jsonObject = jsonArray.getJSONObject(i);

                                String name = jsonObject.optString("name");
                                String image = jsonObject.optString("image");
                                // optInt yields 0 for a missing key, so a product without these
                                // flags is never announced.
                                int visible_1 = jsonObject.optInt("visible_1");
                                int visible_2 = jsonObject.optInt("visible_2");
                                int visible_3 = jsonObject.optInt("visible_3");

                                // TYPE picks the flags that apply. 0 requires all three visible
                                // flags to be 1; 1, 2 and 3 require visible_1, visible_2 and
                                // visible_3 respectively. Any other TYPE value announces nothing.
                                if (sharedPreferences.getInt("TYPE", 0) == 0) {
                                    // The image URL is IP_IMAGES + "/" + image + ".png", and the
                                    // list index i becomes the notification id. Each task
                                    // downloads on its own background thread, so notifications can
                                    // appear after the count is saved.
                                    if (visible_1 == 1 && visible_2 == 1 && visible_3 == 1){
                                        (new generatePictureStyleNotification(getApplicationContext(), "Worketplace a posté un nouveau produit", name, Config.IP_IMAGES + "/" + image + ".png",i)).execute();
                                    }
                                } else {
                                    if (sharedPreferences.getInt("TYPE", 0) == 1) {
                                        if (visible_1 == 1){
                                            (new generatePictureStyleNotification(getApplicationContext(), "Worketplace a posté un nouveau produit", name, Config.IP_IMAGES + "/" + image + ".png",i)).execute();
                                        }
                                    } else {
                                        if (sharedPreferences.getInt("TYPE", 0) == 2) {
                                            if (visible_2 == 1){
                                                (new generatePictureStyleNotification(getApplicationContext(), "Worketplace a posté un nouveau produit", name, Config.IP_IMAGES + "/" + image + ".png",i)).execute();
                                            }
                                        } else {
                                            if (sharedPreferences.getInt("TYPE", 0) == 3) {
                                                if (visible_3 == 1){
                                                    (new generatePictureStyleNotification(getApplicationContext(), "Worketplace a posté un nouveau produit", name, Config.IP_IMAGES + "/" + image + ".png",i)).execute();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Saved after the loop and only when the length changed. A shrunken
                            // list therefore lowers the count without notifying.
                            editor.putInt("LAST_PRODUCT_ID", jsonArray.length());
                            editor.apply();
                        }
                    } catch (JSONException e) {
                        // A parse error leaves the saved count unchanged, so the same range is
                        // examined again next minute.
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        requestQueue.add(stringRequest1);
    }

    /**
     * Fetches the notification records for the stored CLIENT_ID. For each record it shows a
     * notification for every order stage reached that st does not already hold, then posts that
     * stage back through updateStateNotification.
     */
    private void changeStateCommand() {
        //Notification command
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.selectAllNotification, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!response.trim().equalsIgnoreCase("no_data")){
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        jsonArray = jsonObject.getJSONArray("all_data");

                        for (int i = 0; i < jsonArray.length(); i++){
                            JSONObject object = jsonArray.getJSONObject(i);
                            // getInt and getString throw on a missing key; the catch then abandons
                            // every remaining record of this response.
                            int notification_id = object.getInt("notification_id");
                            int command_id = object.getInt("command_id");
                            int state_0 = object.getInt("state_0");
                            int state_2 = object.getInt("state_2");
                            int state_3 = object.getInt("state_3");
                            int state_4 = object.getInt("state_4");
                            String message = object.getString("message");
                            int st = object.getInt("st");
                            int state = object.getInt("state");

                            // A JSON null read through getString arrives as the text "null"; it is
                            // blanked so the notification shows no message line.
                            if (message.trim().equalsIgnoreCase("null")){
                                message = "";
                            }

                            // States -1 and -2 skip every check for that record.
                            if (state != -1 && state != -2) {
                                // The checks are not exclusive, and more than one can fire for one
                                // record. Example: state_0=0, state_2=1, state_3=1, state_4=0,
                                // st=2 fires only the shipping check, because the confirmed check
                                // needs state_3=0.
                                if (state_0 == 1 && st != 0) {
                                    // The shown number is command_id multiplied by 2513; for
                                    // example, id 7 shows 17591. The tag is the title and the id
                                    // is i, so later stages of the same record in one pass replace
                                    // the earlier ones, since they share that title.
                                    showNotification("Nouveauté sur commande N°" + (command_id * 2513), "Votre commande est déclinée\n" + message, i, 1);
                                    updateStateNotification(notification_id, 0);
                                }

                                if (state_2 == 1 && state_3 == 0 && st != 2) {
                                    showNotification("Nouveauté sur commande N°" + (command_id * 2513), "Votre commande est confirmée\n" + message, i, 1);
                                    updateStateNotification(notification_id, 2);
                                }

                                if (state_3 == 1 && state_4 == 0 && st != 3) {
                                    showNotification("Nouveauté sur commande N°" + (command_id * 2513), "Votre commande est en expedition\n" + message, i, 1);
                                    updateStateNotification(notification_id, 3);
                                }

                                // st of 4 or 5 both count as already reported for delivery.
                                if (state_4 == 1 && st != 4 && st != 5) {
                                    showNotification("Félicitations \uD83D\uDC4F", "Votre commande N°" + (command_id * 2513) + " a été livré avec succès\n" + message, i, 1);
                                    updateStateNotification(notification_id, 4);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("CLIENT_ID", sharedPreferences.getInt("CLIENT_ID", 0) + "");
                return parameters;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches the transaction records for the stored CLIENT_ID. A record with seen = 0 notifies
     * once: payed = -1 as declined, payed = 1 as confirmed, then updateStateRequest posts its id.
     * Other payed values notify nothing.
     */
    private void changeStateRequest() {
        //Notification request
        StringRequest stringRequest2 = new StringRequest(Request.Method.POST, Config.selectAllRequest, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!response.trim().equalsIgnoreCase("no_data")){
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        jsonArray = jsonObject.getJSONArray("all_data");

                        for (int i = 0; i < jsonArray.length(); i++){
                            JSONObject object = jsonArray.getJSONObject(i);
                            int request_id = object.getInt("request_id");
                            int payed = object.getInt("payed");
                            int seen = object.getInt("seen");
                            String note = object.getString("note");

                            if (note.trim().equalsIgnoreCase("null")){
                                note = "";
                            }

                            if (payed == -1 && seen == 0){
                                showNotification("Nouveauté sur transaction N°" + (request_id * 2513), "Votre transaction est déclinée\n" + note, i, 1);
                                updateStateRequest(request_id);
                            }

                            if (payed == 1 && seen == 0){
                                showNotification("Nouveauté sur transaction N°" + (request_id * 2513), "Votre transaction est confirmée\n" + note, i, 1);
                                updateStateRequest(request_id);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("CLIENT_ID", sharedPreferences.getInt("CLIENT_ID", 0) + "");
                return parameters;
            }
        };
        requestQueue.add(stringRequest2);
    }

    /**
     * Sends the stage just notified for one notification record; responses and errors are ignored.
     * If the post fails, st stays unchanged on the server and the same notification can show again
     * on the next cycle.
     */
    private void updateStateNotification(int notificationId, int state) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.updateStateNotification, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("NOTIFICATION_ID", notificationId + "");
                parameters.put("STATE", state + "");
                return parameters;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the request id after a transaction notification; responses and errors are ignored.
     */
    private void updateStateRequest(int requestId) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.updateStateRequest, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("REQUEST_ID", requestId + "");
                return parameters;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Posts a text notification with the expandable full message under tag title and id index. Two
     * calls with the same title and index replace each other, while different titles coexist.
     * Tapping it opens DashboardActivity through an immutable PendingIntent with request code 0.
     */
    private void showNotification(String title, String message, int index, int type) {
        Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message + "");
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setStyle(bigTextStyle)
                        .setSmallIcon(R.drawable.ic_logo_v2)
                        .setColor(getResources().getColor(R.color.color))
                        .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE))
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .setNumber(index)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setAutoCancel(true);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        notificationManager.notify(title, index, mBuilder.build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stop the polling; the restart below starts it again
        handlerOneMinute.removeCallbacks(myRunnableOneMinute);
        handlerOneHour.removeCallbacks(myRunnableOneHour);
        // REDEMARRAGE DU SERVICE
        Intent intentS= new Intent(this, ServiceReceiver.class);
        sendBroadcast(intentS);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Downloads one product image off the main thread, then posts a big-picture notification with
     * it; newProductAlert creates one task per new visible product.
     */
    public class generatePictureStyleNotification extends AsyncTask<String, Void, Bitmap> {
        private Context mContext;
        private String title;
        private String message;
        private String imageUrl;
        private int Index;

        public generatePictureStyleNotification(Context context, String title, String message, String imageUrl, int Index) {
            this.mContext = context;
            this.title = title;
            this.message = message;
            this.imageUrl = imageUrl;
            this.Index = Index;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            InputStream in;
            try {
                URL url = new URL(this.imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                in = connection.getInputStream();
                // decodeStream returns null when the bytes are not a decodable image.
                Bitmap myBitmap = BitmapFactory.decodeStream(in);
                in.close();
                connection.disconnect();
                return myBitmap;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_logo_v2)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setLargeIcon(result)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(result))
                    .setColor(getResources().getColor(R.color.color))
                    .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE))
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setNumber(Index)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true);
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
            // Notified by id only, without a tag, so a product at the same list index replaces an
            // earlier product notification with that id.
            notificationManager.notify(Index, mBuilder.build());
        }
    }
}
