package one.sarlvalleycom.worketplace;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command of the README (not part of the test run): with the stand-in shop server up,
 * launches the manifest's launcher activity under Robolectric, the app's host here, lets the
 * replies arrive, and prints the texts that the screen then shows, top to bottom.
 */
public class StartApp extends ShopTestBase {

    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("start.signedIn")) {
            signIn();
        }
        Intent launch = launcher();
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        settle();
        settle();
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        System.out.println("=== " + launcher.getSimpleName() + " ===");
        System.out.println(texts(screen).replace(" | ", "\n"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("=== dialog ===");
            System.out.println(texts(dialog.getWindow().getDecorView()).replace(" | ", "\n"));
        }
    }
}
