/*
 * Lets a client type a description of a problem and posts it, with the client id saved in shared
 * preferences, through the app-wide Volley queue. The click handler checks the text before
 * anything is sent. sendReport builds the POST request, and its reply callback either closes the
 * screen on the success reply or shows a retry message.
 */
package one.sarlvalleycom.worketplace;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import one.sarlvalleycom.worketplace.Service.SingletonRequestQueue;

import java.util.HashMap;
import java.util.Map;

import one.sarlvalleycom.worketplace.Classes.Config;

/**
 * "Report a problem": sends the typed text with the client's id.
 */
public class ReportActivity extends AppCompatActivity {

    EditText editReport;
    Button btnSend;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        sharedPreferences = getSharedPreferences(Config.SHARED_PREF_DATA_SAVE, MODE_PRIVATE);

        editReport = findViewById(R.id.editReport);
        btnSend = findViewById(R.id.btnSend);

        // The text is trimmed first, so input made only of spaces counts as empty: the field shows
        // an error and no request is queued.
        btnSend.setOnClickListener(v -> {
            String report = editReport.getText().toString().trim();
            if (report.isEmpty()) {
                editReport.setError("Veuillez décrire le problème");
                return;
            }
            sendReport(report);
        });
    }

    private void sendReport(String report) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.insertReport, response -> {
            // A reply counts as sent only if it equals Config.SUCCESS, ignoring case and
            // surrounding whitespace. Any other body, or a network error, keeps the screen open
            // with the typed text so the client can try again.
            if (response.trim().equalsIgnoreCase(Config.SUCCESS)) {
                Toast.makeText(ReportActivity.this, getString(R.string.sent_successfully), Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(ReportActivity.this, getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        }, error -> Toast.makeText(ReportActivity.this, getString(R.string.try_again), Toast.LENGTH_LONG).show()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it builds the request body, so the id is read at
                // that moment. It is sent as 0 when no id has been saved.
                params.put(Config.KEY_CLIENT_ID, "" + sharedPreferences.getInt(Config.KEY_CLIENT_ID, 0));
                params.put(Config.KEY_REPORT, report);
                return params;
            }
        };
        // The request goes on the single shared queue, and Volley delivers the reply callbacks on
        // the main thread after this method has returned.
        SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue().add(stringRequest);
    }
}
