/*
 * Reads the device's last known location (GPS first, then network) and reverse-geocodes it into at
 * most one Address, then shows its first line. On confirmation it returns RESULT_OK. When there is
 * no location, or no address line for it, the screen shows a toast, returns RESULT_CANCELED and
 * closes without waiting for the user. Nothing asks for a fresh fix, so a stale or missing cached
 * location decides the outcome.
 */
package one.sarlvalleycom.worketplace;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Location picker: turns the device's last known location into an Address. The callers ask for the
 * location permissions before starting it. Returns RESULT_OK with "result" (the Address, latitude and
 * longitude set) and "fullAddress" (its first address line).
 */
public class LocationActivity extends AppCompatActivity {

    TextView txtAddress;
    Button btnConfirm;
    /**
     * Stays null until geocoding succeeds; the check below depends on that.
     */
    Address address;
    String fullAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        txtAddress = findViewById(R.id.txtAddress);
        btnConfirm = findViewById(R.id.btnConfirm);

        Location location = getLastLocation();
        if (location == null) {
            Toast.makeText(this, "Position introuvable, activez la localisation", Toast.LENGTH_LONG).show();
            // The early return stops onCreate before any listener is set, since finish() does not
            // end the method.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        try {
            // Asks for at most one result, the first match for these coordinates.
            List<Address> addresses = new Geocoder(this, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                address = addresses.get(0);
            }
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        // An address without a first line is treated like no address, so fullAddress is never null
        // on the success path.
        if (address == null || address.getAddressLine(0) == null) {
            Toast.makeText(this, "Adresse introuvable pour cette position", Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // Overwrites the geocoder's coordinates with the device's own, so the caller gets the
        // measured point rather than the matched place.
        address.setLatitude(location.getLatitude());
        address.setLongitude(location.getLongitude());
        fullAddress = address.getAddressLine(0);
        txtAddress.setText(fullAddress);

        btnConfirm.setOnClickListener(v -> {
            Intent intent = new Intent();
            // Address is Parcelable, so the whole object travels in the result intent.
            intent.putExtra("result", address);
            intent.putExtra("fullAddress", fullAddress);
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    // GPS first, then the network provider
    private Location getLastLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location location = null;
        // Providers are tried in this order, and once one gives a location the other is skipped.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // The check skips providers the device lacks, because getLastKnownLocation rejects an
            // unknown provider name.
            if (location == null && locationManager.getAllProviders().contains(provider)) {
                try {
                    // May return null when the provider has no cached fix; the loop then moves on
                    // to the next provider.
                    location = locationManager.getLastKnownLocation(provider);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
        return location;
    }
}
