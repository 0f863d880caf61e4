/*
 * Runs a single server check when the screen opens, then leaves for another screen. onCreate posts
 * the email from the launching intent, the stored TOKEN and a readable device name to the
 * verificationPhone2 endpoint through the shared Volley queue. A valid reply records SESSION and
 * the email in DataSaved, clears the first-launch flag and opens the dashboard with the
 * configuration extra. A no-valid reply clears that flag and opens AccountActivity2 with the
 * email. Any other reply, or a network error, opens the dashboard with a retry toast. Every branch
 * calls finish(), so this screen does not stay on the back stack.
 */
package one.sarlvalleycom.worketplace.Authentication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import one.sarlvalleycom.worketplace.Service.SingletonRequestQueue;

import java.util.HashMap;
import java.util.Map;

import one.sarlvalleycom.worketplace.Classes.Config;
import one.sarlvalleycom.worketplace.Classes.PrefManager;
import one.sarlvalleycom.worketplace.DashboardActivity;
import one.sarlvalleycom.worketplace.R;

public class VerificationActivity2 extends AppCompatActivity {

    /**
     * Email passed in under the extra "EMAIL"; it is sent to the server and, after a valid reply,
     * stored.
     */
    String email;
    PrefManager prefManager;
    /**
     * These are the DataSaved preferences that hold TOKEN and SESSION, and the editor is kept so
     * the response handler can write to them.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // PrefManager keeps the first-launch flag in its own preferences file, separate from
        // DataSaved.
        prefManager = new PrefManager(getApplicationContext());
        sharedPreferences = getSharedPreferences(Config.SHARED_PREF_DATA_SAVE, MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // getExtras() is null when the intent carries no extras, so this screen must be started
        // with an EMAIL extra or onCreate throws.
        email = getIntent().getExtras().getString("EMAIL");

        // Building and queueing the request returns at once, and Volley runs the listeners later
        // on the main thread when the reply or error arrives.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.verificationPhone2,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The reply is trimmed and compared ignoring case, so trailing newlines or
                        // lower-case codes from the server still match.
                        if (response.trim().equalsIgnoreCase(Config.SUCCESS_VALID)) {
                            // finish() only schedules the close, so the writes and startActivity
                            // below still run.
                            finish();
                            // apply() updates the in-memory values at once and writes to disk in
                            // the background.
                            editor.putBoolean(Config.SESSION, true);
                            editor.putString(Config.KEY_EMAIL, email);
                            editor.apply();
                            // The first-launch flag is cleared here and in the no-valid branch,
                            // but not on failure.
                            prefManager.setFirstTimeLaunch(false);
                            startActivity(new Intent(VerificationActivity2.this, DashboardActivity.class)
                                    .putExtra(Config.KEY_CONFIGURATION, true));
                        } else if (response.trim().equalsIgnoreCase(Config.SUCCESS_NO_VALID)) {
                            finish();
                            prefManager.setFirstTimeLaunch(false);
                            // The "" + concatenation turns a null email into the text "null"
                            // rather than passing null.
                            startActivity(new Intent(VerificationActivity2.this, AccountActivity2.class).putExtra("EMAIL", "" + email));
                        } else {
                            // Any other reply, an empty one included, counts as failure: SESSION
                            // is not set and the user lands on the dashboard.
                            finish();
                            startActivity(new Intent(VerificationActivity2.this, DashboardActivity.class));
                            Toast.makeText(VerificationActivity2.this, getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts and HTTP errors take the same path as an unknown reply.
                finish();
                startActivity(new Intent(VerificationActivity2.this, DashboardActivity.class));
                Toast.makeText(VerificationActivity2.this, getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put(Config.KEY_EMAIL, email);
                map.put(Config.KEY_TOKEN, sharedPreferences.getString(Config.KEY_TOKEN, ""));
                map.put(Config.KEY_PHONE_MODEL, "" + getDeviceName());
                return map;
            }
        };

        // The queue comes from SingletonRequestQueue and is obtained with the application context.
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Builds the PHONE_MODEL label. For example, manufacturer "abc" with model "X100" gives "Abc
     * X100", and manufacturer "abc" with model "abc x1" gives only "Abc X1", so the maker name is
     * not repeated. The startsWith test is case-sensitive.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    // Upper-cases the first letter of each whitespace-separated word
    private static String capitalize(String s) {
        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            // Only the first letter after whitespace is upper-cased, and other letters keep their
            // case. A digit before that letter leaves the flag set, so "x 2go" becomes "X 2Go".
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }
        return phrase.toString();
    }
}
