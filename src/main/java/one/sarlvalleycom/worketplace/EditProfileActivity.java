/*
 * Fills the form from the profile stored in the shared preferences, with "null" texts shown as
 * empty fields. On save it posts the client id and the four values to Config.updateProfile. Only
 * an UPDATED reply writes the new values back to the preferences and closes the screen, so the
 * stored copy changes only after the server has accepted the update.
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
 * Edits the signed-in client's name, mobile, address and CCP (prefs filled by the dashboard).
 */
public class EditProfileActivity extends AppCompatActivity {

    EditText editClientName, editPhoneNumber, editAddress, editCCP;
    Button btnSave;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The same preferences file as the sign-in screens, which hold the client id and the
        // profile keys read below.
        sharedPreferences = getSharedPreferences(Config.SHARED_PREF_DATA_SAVE, MODE_PRIVATE);
        editor = sharedPreferences.edit();

        editClientName = findViewById(R.id.editClientName);
        editPhoneNumber = findViewById(R.id.editPhoneNumber);
        editAddress = findViewById(R.id.editAddress);
        editCCP = findViewById(R.id.editCCP);
        btnSave = findViewById(R.id.btnSave);

        // Prefills every field so that an untouched field is sent back with its current value
        // rather than as an empty one.
        editClientName.setText(pref(Config.KEY_CLIENT_NAME));
        editPhoneNumber.setText(pref(Config.KEY_PHONE_NUMBER));
        editAddress.setText(pref(Config.KEY_ADDRESS));
        editCCP.setText(pref(Config.KEY_CCP));

        btnSave.setOnClickListener(v -> {
            String name = editClientName.getText().toString().trim();
            // Only the name is required. Phone, address and CCP may be sent empty, and an empty
            // value would be saved as the new value.
            if (name.isEmpty()) {
                editClientName.setError("Veuillez saisir votre nom");
                return;
            }
            updateProfile(name, editPhoneNumber.getText().toString().trim(),
                    editAddress.getText().toString().trim(), editCCP.getText().toString().trim());
        });
    }

    // The server sends absent values as the text "NULL"/"null": show them as an empty field
    private String pref(String key) {
        String value = sharedPreferences.getString(key, "");
        if (value == null || value.equalsIgnoreCase("null")) {
            return "";
        }
        return value;
    }

    private void updateProfile(String name, String phoneNumber, String address, String ccp) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.updateProfile, response -> {
            // Any reply other than UPDATED, including an error text from the server, shows "no
            // change" and keeps the screen open with the edits still in place.
            if (response.trim().equalsIgnoreCase(Config.UPDATED)) {
                editor.putString(Config.KEY_CLIENT_NAME, name);
                editor.putString(Config.KEY_PHONE_NUMBER, phoneNumber);
                editor.putString(Config.KEY_ADDRESS, address);
                editor.putString(Config.KEY_CCP, ccp);
                // apply() writes in the background; the in-memory preferences already hold the new
                // values when the next screen reads them.
                editor.apply();
                Toast.makeText(EditProfileActivity.this, "Profil modifié avec succès", Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(EditProfileActivity.this, getString(R.string.no_change_has_been_made), Toast.LENGTH_LONG).show();
            }
        }, error -> Toast.makeText(EditProfileActivity.this, getString(R.string.lowConnection), Toast.LENGTH_LONG).show()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Sends 0 when no client id is stored, for example when there is no session.
                params.put(Config.KEY_CLIENT_ID, "" + sharedPreferences.getInt(Config.KEY_CLIENT_ID, 0));
                params.put(Config.KEY_CLIENT_NAME, name);
                params.put(Config.KEY_PHONE_NUMBER, phoneNumber);
                params.put(Config.KEY_ADDRESS, address);
                params.put(Config.KEY_CCP, ccp);
                return params;
            }
        };
        SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue().add(stringRequest);
    }
}
