/*
 * Collects the first name, last name and mobile number for the email received in the "EMAIL" extra
 * and posts them with the stored token and the device name to Config.updateProfile2. A SUCCESS
 * reply opens the session: it saves the session flag and the email in the shared preferences,
 * marks the first launch as done and starts DashboardActivity with the configuration flag. An
 * EXIST reply means the number belongs to another account, and any other reply or a network error
 * asks the user to try again.
 */
package one.sarlvalleycom.worketplace.Authentication;

import android.content.Intent;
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
import one.sarlvalleycom.worketplace.Classes.PrefManager;
import one.sarlvalleycom.worketplace.DashboardActivity;
import one.sarlvalleycom.worketplace.R;

/**
 * Completes the account of an email the server does not know yet (or whose profile is incomplete),
 * then opens the session as VerificationActivity2 does on SUCCESS_VALID.
 */
public class AccountActivity2 extends AppCompatActivity {

    /**
     * The three fields are read and trimmed only when the button is pressed, so there is no live
     * validation.
     */
    EditText editFirstName, editLastName, editPhoneNumber;
    Button btnNext;
    /**
     * Null when the activity is started without the "EMAIL" extra; the request then sends the text
     * "null" as the email.
     */
    String email;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account2);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        sharedPreferences = getSharedPreferences(Config.SHARED_PREF_DATA_SAVE, MODE_PRIVATE);
        // The editor is kept for the whole activity, and the success handler writes the session
        // through it.
        editor = sharedPreferences.edit();
        email = getIntent().getStringExtra("EMAIL");

        editFirstName = findViewById(R.id.editFirstName);
        editLastName = findViewById(R.id.editLastName);
        editPhoneNumber = findViewById(R.id.editPhoneNumber);
        btnNext = findViewById(R.id.btnNext);

        // Checks run in the order first name, last name, phone, so only the first empty field gets
        // an error. Because of the trim, a field holding only spaces counts as empty.
        btnNext.setOnClickListener(v -> {
            String firstName = editFirstName.getText().toString().trim();
            String lastName = editLastName.getText().toString().trim();
            String phoneNumber = editPhoneNumber.getText().toString().trim();
            if (firstName.isEmpty()) {
                editFirstName.setError("Veuillez saisir votre prénom");
            } else if (lastName.isEmpty()) {
                editLastName.setError("Veuillez saisir votre nom");
            } else if (phoneNumber.isEmpty()) {
                editPhoneNumber.setError("Veuillez saisir votre numéro de mobile");
            } else {
                updateProfile(firstName, lastName, phoneNumber);
            }
        });
    }

    private void updateProfile(String firstName, String lastName, String phoneNumber) {
        // Only the trimmed reply text decides the outcome, compared without regard to case with
        // Config.SUCCESS and then with Config.EXIST.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.updateProfile2, response -> {
            if (response.trim().equalsIgnoreCase(Config.SUCCESS)) {
                // finish() only asks for the activity to close after this callback returns, so the
                // writes and the start of the dashboard below still run. This screen is then gone
                // from the back stack.
                finish();
                editor.putBoolean(Config.SESSION, true);
                editor.putString(Config.KEY_EMAIL, email);
                editor.apply();
                // Marks the first launch as done so PrefManager no longer reports a first launch
                // once the account is complete.
                new PrefManager(this).setFirstTimeLaunch(false);
                startActivity(new Intent(AccountActivity2.this, DashboardActivity.class)
                        .putExtra(Config.KEY_CONFIGURATION, true));
            } else if (response.trim().equalsIgnoreCase(Config.EXIST)) {
                Toast.makeText(AccountActivity2.this, "Ce numéro appartient à un autre compte", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(AccountActivity2.this, getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        }, error -> Toast.makeText(AccountActivity2.this, getString(R.string.try_again), Toast.LENGTH_LONG).show()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Prefixing "" turns a missing email into the non-null text "null" instead of a
                // null map value.
                params.put(Config.KEY_EMAIL, "" + email);
                params.put(Config.KEY_FIRST_NAME, firstName);
                params.put(Config.KEY_LAST_NAME, lastName);
                params.put(Config.KEY_PHONE_NUMBER, phoneNumber);
                // The token is read when the request is sent, and an empty string is sent when
                // none is stored.
                params.put(Config.KEY_TOKEN, sharedPreferences.getString(Config.KEY_TOKEN, ""));
                // Reuses VerificationActivity2's device-name helper so both sign-in requests send
                // the same phone-model text.
                params.put(Config.KEY_PHONE_MODEL, "" + VerificationActivity2.getDeviceName());
                return params;
            }
        };
        SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue().add(stringRequest);
    }
}
