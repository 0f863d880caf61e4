/*
 * Loads every notification of the stored client id from Config.selectNotificationBox and shows
 * them in a list, or shows the empty layout on a "no_data" reply. After a load, it posts one
 * Config.updateSeenNotification request for each message with seen == 0 and sets the local flag to
 * 1. The activity and its inner adapter share one list instance, and the list is refilled in place
 * before the adapter is notified.
 */
package one.sarlvalleycom.worketplace;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import one.sarlvalleycom.worketplace.Service.SingletonRequestQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.sarlvalleycom.worketplace.Classes.Config;
import one.sarlvalleycom.worketplace.Listitem.ListItemNotification;

/**
 * The client's inbox (selectNotificationBox, TYPE 0 = all). Every unseen message shown is marked seen.
 */
public class NotificationBoxActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    LinearLayout layNoData;
    /**
     * The adapter holds this same list object, so it must be changed in place and never replaced,
     * or the adapter would keep showing the old list.
     */
    List<ListItemNotification> listItemNotification = new ArrayList<>();
    RecyclerViewAdapterNotification recyclerViewAdapterNotification;
    SharedPreferences sharedPreferences;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_box);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        sharedPreferences = getSharedPreferences(Config.SHARED_PREF_DATA_SAVE, MODE_PRIVATE);
        // Both the list request and the seen updates go through this one queue.
        requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();

        recyclerView = findViewById(R.id.recyclerView);
        layNoData = findViewById(R.id.layNoData);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewAdapterNotification = new RecyclerViewAdapterNotification(listItemNotification);
        recyclerView.setAdapter(recyclerViewAdapterNotification);

        getNotification();
    }

    private void getNotification() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.selectNotificationBox, response -> {
            // The exact text "no_data" (ignoring case and surrounding spaces) means an empty
            // inbox; any other reply is parsed as JSON.
            if (response.trim().equalsIgnoreCase("no_data")) {
                layNoData.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                // Cleared before parsing so that a reload does not duplicate rows.
                listItemNotification.clear();
                try {
                    // The reply is expected as an array whose first element holds the messages
                    // under "all_data", for example [{"all_data":[{...},{...}]}].
                    JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                    JSONArray jsonArray = jsonObject.getJSONArray("all_data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        int notification_box_id = object.getInt("notification_box_id");
                        int client_id = object.getInt("client_id");
                        String notification_title = object.getString("notification_title");
                        String notification = object.getString("notification");
                        int seen = object.getInt("seen");
                        int type = object.getInt("type");
                        String updated_at = object.getString("updated_at");
                        String created_at = object.getString("created_at");

                        listItemNotification.add(new ListItemNotification(notification_box_id, client_id, notification_title,
                                notification, seen, type, updated_at, created_at));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The list is shown even if parsing produced no items.
                layNoData.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                recyclerViewAdapterNotification.notifyDataSetChanged();

                // Sends one request for each unseen message; with 3 unseen messages, 3 updates are
                // queued.
                for (ListItemNotification item : listItemNotification) {
                    if (item.getSeen() == 0) {
                        updateSeenNotification(item.getNotification_box_id());
                        // Setting the local flag keeps a second pass over the same list from
                        // sending the update again; the adapter does not display this flag.
                        item.setSeen(1);
                    }
                }
            }
        }, error -> Toast.makeText(NotificationBoxActivity.this, getString(R.string.lowConnection), Toast.LENGTH_LONG).show()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(Config.KEY_CLIENT_ID, "" + sharedPreferences.getInt(Config.KEY_CLIENT_ID, 0));
                // TYPE 0 asks for every notification type.
                params.put(Config.KEY_TYPE, "" + 0);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    private void updateSeenNotification(int notification_id) {
        // The reply and any error are ignored. If the update fails, the server still has the
        // message as unseen and the next load sends it again.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.updateSeenNotification, response -> {
        }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(Config.KEY_NOTIFICATION_ID, "" + notification_id);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Binds each notification's title, text and creation date into a row_notification view.
     */
    class RecyclerViewAdapterNotification extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ListItemNotification> listItemNotification;

        public RecyclerViewAdapterNotification(List<ListItemNotification> listItemNotification) {
            this.listItemNotification = listItemNotification;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_notification, parent, false);
            return new MenuItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;
            menuItemHolder.txtTitle.setText(listItemNotification.get(position).getNotification_title());
            menuItemHolder.txtNotification.setText(listItemNotification.get(position).getNotification());
            menuItemHolder.txtDate.setText(listItemNotification.get(position).getCreated_at());
        }

        @Override
        public int getItemCount() {
            // A null list is shown as zero rows instead of throwing.
            return (null != listItemNotification ? listItemNotification.size() : 0);
        }

        /**
         * Finds the three text views once per row view so that binding does not look them up
         * again.
         */
        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
            TextView txtTitle, txtNotification, txtDate;

            public MenuItemViewHolder(View view) {
                super(view);
                txtTitle = view.findViewById(R.id.txtTitle);
                txtNotification = view.findViewById(R.id.txtNotification);
                txtDate = view.findViewById(R.id.txtDate);
            }
        }
    }
}
