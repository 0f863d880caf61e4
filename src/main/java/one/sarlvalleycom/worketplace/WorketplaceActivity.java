/*
 * Shows the about text, the contact e-mail and four web or social links that were saved earlier in
 * shared preferences; this screen makes no network call of its own. setLink then either shows and
 * wires each link row or hides it, depending on the saved value.
 */
package one.sarlvalleycom.worketplace;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import one.sarlvalleycom.worketplace.Classes.Config;

/**
 * "About us": the company text, e-mail and links that the dashboard saved from selectCompanyInfo.
 */
public class WorketplaceActivity extends AppCompatActivity {

    TextView txtAbout, txtEmail;
    LinearLayout layWeb, layFacebook, layYoutube, layInstagram;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worketplace);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        sharedPreferences = getSharedPreferences(Config.SHARED_PREF_DATA_SAVE, MODE_PRIVATE);

        txtAbout = findViewById(R.id.txtAbout);
        txtEmail = findViewById(R.id.txtEmail);
        layWeb = findViewById(R.id.layWeb);
        layFacebook = findViewById(R.id.layFacebook);
        layYoutube = findViewById(R.id.layYoutube);
        layInstagram = findViewById(R.id.layInstagram);

        // A key that was never saved gives an empty string, so the screen still opens, with blank
        // text, before the dashboard has stored the company info.
        txtAbout.setText(sharedPreferences.getString(Config.ADMIN_ABOUT, ""));
        txtEmail.setText(sharedPreferences.getString(Config.ADMIN_EMAIL, ""));

        setLink(layWeb, sharedPreferences.getString(Config.ADMIN_WEB, ""));
        setLink(layFacebook, sharedPreferences.getString(Config.ADMIN_FB, ""));
        setLink(layYoutube, sharedPreferences.getString(Config.ADMIN_YT, ""));
        setLink(layInstagram, sharedPreferences.getString(Config.ADMIN_IN, ""));
    }

    // A "null" or empty link hides its row; otherwise the row opens the link
    private void setLink(LinearLayout layout, String link) {
        // The checks use the trimmed value. For example, " NULL " trims to "NULL", matches "null"
        // ignoring case, and hides the row. A null link is tested first, so trim is never called
        // on null.
        if (link == null || link.trim().isEmpty() || link.trim().equalsIgnoreCase("null")) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
            // The link is trimmed and parsed only when the row is clicked. The ACTION_VIEW intent
            // lets the system pick whichever app handles that URI.
            layout.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.trim()))));
        }
    }
}
