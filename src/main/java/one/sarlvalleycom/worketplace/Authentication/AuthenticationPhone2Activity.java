/*
 * Asks for an email, refuses an empty or blank one, and hands it to VerificationActivity2 in the
 * "EMAIL" extra, which is the key AccountActivity2 later reads.
 */
package one.sarlvalleycom.worketplace.Authentication;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import one.sarlvalleycom.worketplace.R;

/**
 * Sign-in entry: the client types an email, which VerificationActivity2 then checks with the server.
 */
public class AuthenticationPhone2Activity extends AppCompatActivity {

    EditText editEmail;
    Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication_phone2);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        editEmail = findViewById(R.id.editEmail);
        btnNext = findViewById(R.id.btnNext);

        btnNext.setOnClickListener(v -> {
            String email = editEmail.getText().toString().trim();
            // The trimmed text is only checked for being empty; its format is not checked here.
            if (email.isEmpty()) {
                editEmail.setError("Veuillez saisir votre adresse e-mail");
                return;
            }
            startActivity(new Intent(AuthenticationPhone2Activity.this, VerificationActivity2.class).putExtra("EMAIL", email));
            // Finishing after the start removes this screen from the back stack, so Back from the
            // verification step does not return here.
            finish();
        });
    }
}
