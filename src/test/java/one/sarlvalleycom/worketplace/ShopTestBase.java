package one.sarlvalleycom.worketplace;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

/** Starts the stand-in shop server at the server setting's port for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
    protected ShopServer server;
    protected SharedPreferences prefs;

    @Before
    public void startShop() {
        server = ShopServer.start(URI.create(System.getProperty("worketplace.server")).getPort());
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("DataSaved", Context.MODE_PRIVATE);
    }

    @After
    public void stopShop() {
        server.stop();
    }

    /** The manifest's launcher intent, as the device starts the app. */
    protected static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** The seeded complete client, as the dashboard leaves the prefs once it is configured. */
    protected void signIn() {
        prefs.edit().putBoolean("SESSION", true).putBoolean("CONFIGURATION", true).putInt("CLIENT_ID", 1)
                .putString("EMAIL", "client@example.com").putString("CLIENT_NAME", "Karim Benali")
                .putString("PHONE_NUMBER", "555123456").putInt("TYPE", 1).putInt("MODE_PAYMENT", 1)
                .putInt("LAST_COMMAND_ID", 8).commit();
    }

    /** Runs the main looper until the condition holds (replies arrive on background threads). */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Lets pending replies arrive for a while, for checks that something did not happen. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lays the list out tall enough to bind every row, and returns its rows. */
    protected static List<View> rows(RecyclerView recyclerView) {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 40000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            rows.add(recyclerView.getChildAt(i));
        }
        return rows;
    }

    /** The visible texts under a view, top to bottom, joined by " | ". */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
