/*
 * Robolectric tests that drive the account screens and the dashboard menu from the outside. Clicks
 * and typed text go in; the checks read views, toasts, dialogs, started intents, shared
 * preferences, and the test server's rows and recorded calls. prefs, server, signIn, launcher,
 * waitFor, settle, rows and texts all come from ShopTestBase. Most tests call signIn first so the
 * dashboard opens signed in. The two sign-in tests instead walk the register dialog, the e-mail
 * screen and verification in order, opening each screen from the intent the previous one started.
 */
package one.sarlvalleycom.worketplace;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import one.sarlvalleycom.worketplace.Authentication.AccountActivity2;
import one.sarlvalleycom.worketplace.Authentication.AuthenticationPhone2Activity;
import one.sarlvalleycom.worketplace.Authentication.VerificationActivity2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountMenuTest extends ShopTestBase {

    /**
     * setup() runs the activity through create, start and resume, so its click listeners and first
     * requests are in place before the test touches it.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the activity starts another one, and returns that intent. */
    private static Intent started(Activity activity) {
        // The one-slot array lets the lambda keep the intent once it is found.
        // getNextStartedActivity removes the intent from the queue, so without the short-circuit a
        // later poll would overwrite it with null.
        Intent[] next = new Intent[1];
        waitFor(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Object view, int id) {
        // Works on both dialogs and activities. Any other object fails the first cast, and a view
        // that is not a TextView fails the second.
        View found = view instanceof Dialog ? ((Dialog) view).findViewById(id) : ((Activity) view).findViewById(id);
        return ((TextView) found).getText().toString();
    }

    private static void waitForToast(String text) {
        // Only the newest toast is compared, so a matching toast is missed if another toast
        // followed it.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** From the signed-out dashboard's register dialog, signs in with the e-mail; returns where verification leads. */
    private Intent signInWith(String email) {
        DashboardActivity dashboard = open(DashboardActivity.class, launcher());
        // A signed-out dashboard shows the register dialog straight away. Its button starts the
        // e-mail screen, and that screen is opened from the intent the dashboard started.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRegister).performClick();
        AuthenticationPhone2Activity auth = open(AuthenticationPhone2Activity.class, shadowOf(dashboard).getNextStartedActivity());
        type(auth, R.id.editEmail, email);
        auth.findViewById(R.id.btnNext).performClick();
        // The e-mail screen must finish once Next accepts the address. The verification screen
        // opened from its intent then decides where the client goes next, and that intent is
        // returned.
        assertTrue(auth.isFinishing());
        return started(open(VerificationActivity2.class, shadowOf(auth).getNextStartedActivity()));
    }

    /** The signed-in dashboard with the company info loaded, and its menu opened. */
    private Dialog openMenu(DashboardActivity dashboard) {
        // ADMIN_MOB appearing in prefs marks that the company info reply has been stored, so the
        // menu opened next has that info to show.
        waitFor(() -> prefs.contains("ADMIN_MOB"));
        dashboard.findViewById(R.id.layMenu).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof BottomSheetDialog && menu.isShowing());
        return menu;
    }

    @Test
    public void signInOpensTheSessionAndTheDashboardShowsTheClientsOrders() {
        Intent next = signInWith("client@example.com");
        // A complete account goes straight to the dashboard, and the intent carries the
        // CONFIGURATION extra.
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("CONFIGURATION", false));
        DashboardActivity dashboard = open(DashboardActivity.class, next);
        RecyclerView orders = dashboard.findViewById(R.id.recyclerViewOrder);
        // Seven order rows must appear for the signed-in client, and one of them must carry a
        // known customer name.
        waitFor(() -> rows(orders).size() == 7);
        assertTrue(texts(orders).contains("Samira Haddad"));

        assertTrue(prefs.getBoolean("SESSION", false));
        assertEquals(1, prefs.getInt("CLIENT_ID", 0));
        assertEquals("Karim Benali", prefs.getString("CLIENT_NAME", null));
        assertEquals("555123456", prefs.getString("PHONE_NUMBER", null));
        assertEquals(8, prefs.getInt("LAST_COMMAND_ID", 0));
        List<Notification> posted = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The first posted notification must be the welcome one.
        assertEquals("Bienvenue sur Worketplase", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void anIncompleteAccountIsCompletedWithAMobileOfItsOwn() {
        Intent next = signInWith("pending@example.com");
        // An account with missing details is sent to AccountActivity2 instead of the dashboard.
        assertEquals(AccountActivity2.class.getName(), next.getComponent().getClassName());
        AccountActivity2 account = open(AccountActivity2.class, next);
        type(account, R.id.editFirstName, "Sofiane");
        type(account, R.id.editLastName, "Mansouri");
        type(account, R.id.editPhoneNumber, "0555123456");
        account.findViewById(R.id.btnNext).performClick();
        // A number that already belongs to another account is refused with a toast and leaves the
        // session closed. The same screen stays open so a different number can be typed.
        waitForToast("Ce numéro appartient à un autre compte");
        assertFalse(prefs.getBoolean("SESSION", false));

        type(account, R.id.editPhoneNumber, "0661998877");
        account.findViewById(R.id.btnNext).performClick();
        Intent dashboardIntent = started(account);
        assertTrue(dashboardIntent.getBooleanExtra("CONFIGURATION", false));
        assertTrue(prefs.getBoolean("SESSION", false));
        assertEquals("pending@example.com", prefs.getString("EMAIL", null));
        Map<String, String> sent = server.params("updateProfile2");
        // The three fields are joined with "|" so one assertion checks all of them as sent; the
        // phone keeps its leading zero in the request.
        assertEquals("Sofiane|Mansouri|0661998877", sent.get("FIRST_NAME") + "|" + sent.get("LAST_NAME") + "|" + sent.get("PHONE_NUMBER"));

        open(DashboardActivity.class, dashboardIntent);
        // The new account gets client id 2 once the dashboard has loaded it. A LAST_COMMAND_ID
        // above 0 shows that its orders reply has also been handled.
        waitFor(() -> prefs.getInt("CLIENT_ID", 0) == 2 && prefs.getInt("LAST_COMMAND_ID", 0) > 0);
        assertEquals("Sofiane Mansouri", prefs.getString("CLIENT_NAME", null));
        // The saved phone drops the leading zero: 0661998877 was sent and 661998877 is stored, the
        // same nine-digit form kept for the first client.
        assertEquals("661998877", prefs.getString("PHONE_NUMBER", null));
    }

    @Test
    public void emptyFieldsAreRefusedAndNothingIsSent() {
        // Each screen is opened directly and its button is clicked with an empty or blank field.
        // Every one must flag the field instead of sending anything.
        signIn();
        AuthenticationPhone2Activity auth = open(AuthenticationPhone2Activity.class, new Intent());
        auth.findViewById(R.id.btnNext).performClick();
        assertNotNull(((EditText) auth.findViewById(R.id.editEmail)).getError());
        // With no e-mail typed, the screen must start no verification activity.
        assertNull(shadowOf(auth).getNextStartedActivity());

        AccountActivity2 account = open(AccountActivity2.class, new Intent().putExtra("EMAIL", "pending@example.com"));
        type(account, R.id.editFirstName, "Sofiane");
        type(account, R.id.editPhoneNumber, "0661998877");
        account.findViewById(R.id.btnNext).performClick();
        assertNotNull(((EditText) account.findViewById(R.id.editLastName)).getError());

        EditProfileActivity edit = open(EditProfileActivity.class, new Intent());
        // A single space counts as empty, so the name must be trimmed before it is checked.
        type(edit, R.id.editClientName, " ");
        edit.findViewById(R.id.btnSave).performClick();
        assertNotNull(((EditText) edit.findViewById(R.id.editClientName)).getError());

        ReportActivity report = open(ReportActivity.class, new Intent());
        report.findViewById(R.id.btnSend).performClick();
        assertNotNull(((EditText) report.findViewById(R.id.editReport)).getError());

        settle();
        assertFalse(edit.isFinishing() || report.isFinishing());
        // The endpoint name is passed as the assertion message, so a failure names the request
        // that was sent.
        for (String action : List.of("verificationPhone2", "updateProfile2", "updateProfile", "insertReport")) {
            assertFalse(action, server.calls().contains(action));
        }
    }

    @Test
    public void theDashboardShowsTheBalanceAndABlockedClientCanOnlyExit() {
        signIn();
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class, launcher()).setup();
        DashboardActivity dashboard = controller.get();
        // The previous-balance text appears first. The main balance is read only after the main
        // looper's clock has advanced one second.
        waitFor(() -> text(dashboard, R.id.txtBalance2).equals("Votre ancienne balance : 1200.0 DA"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("3250", text(dashboard, R.id.txtBalance));
        // No blocking dialog may show while the client row is not blocked.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // cl_block is set on the server row, then the activity is cycled through stop and restart;
        // the blocking dialog must appear as the dashboard comes back to the foreground.
        server.table("clients").get(0).put("cl_block", "1");
        controller.pause().stop().restart().start().resume();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog blocked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Votre compte a été desactivé par l'Administrateur.", shadowOf(blocked).getTitle().toString());
        // The block dialog hides its negative button and cannot be cancelled, so its positive
        // button, which finishes the dashboard, is the only way out.
        assertEquals(View.GONE, blocked.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(blocked).isCancelable());
        blocked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void theMenuShowsTheClientItsContactsLocationAndDeliveryInfo() {
        signIn();
        DashboardActivity dashboard = open(DashboardActivity.class, launcher());
        Dialog menu = openMenu(dashboard);
        assertEquals("Karim Benali", text(menu, R.id.txtClientName));
        assertEquals("Client", text(menu, R.id.txtClientType));
        // The type label uses the colour for client type 1.
        assertEquals(dashboard.getColor(R.color.color_type_1), ((TextView) menu.findViewById(R.id.txtClientType)).getCurrentTextColor());

        menu.findViewById(R.id.layDelivery).performClick();
        assertTrue(text(menu, R.id.txtDelivery).startsWith("Livraison dans les 58 wilayas"));
        menu.findViewById(R.id.layContactUs).performClick();
        assertEquals("0555 00 01 11", text(menu, R.id.txtMob));
        assertEquals("021 45 67 89", text(menu, R.id.txtTel));
        menu.findViewById(R.id.layMob).performClick();
        Intent dial = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Spaces in the shown number are dropped from the dial URI: "0555 00 01 11" becomes
        // "tel:0555000111".
        assertEquals("tel:0555000111", dial.getDataString());

        menu.findViewById(R.id.layLocation).performClick();
        Intent maps = shadowOf(dashboard).getNextStartedActivity();
        assertEquals("http://maps.google.com/maps?q=loc:36.7525,3.042", maps.getDataString());
        assertEquals("com.google.android.apps.maps", maps.getPackage());
        // checkActivities(true) makes Robolectric refuse intents that no installed activity can
        // handle. The second click therefore finds no maps app and must show the toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        menu.findViewById(R.id.layLocation).performClick();
        assertEquals("Google Maps n'est pas installé", ShadowToast.getTextOfLatestToast());

        menu.findViewById(R.id.layOpenDelivery).performClick();
        Dialog delivery = ShadowDialog.getLatestDialog();
        // The delivery dialog is recognised by its close view, and clicking that view must dismiss
        // it.
        assertTrue(delivery.isShowing() && delivery.findViewById(R.id.txtCloseDelivery) != null);
        delivery.findViewById(R.id.txtCloseDelivery).performClick();
        assertFalse(delivery.isShowing());
    }

    @Test
    public void theLocationDoesNothingWhileTheCompanyInfoIsUnknown() {
        signIn();
        // With the server stopped the company info never arrives, so a click on the location row
        // must start nothing.
        server.stop();
        DashboardActivity dashboard = open(DashboardActivity.class, launcher());
        settle();
        dashboard.findViewById(R.id.layMenu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layLocation).performClick();
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void theLanguageSwitchReopensTheDashboardInArabic() {
        signIn();
        DashboardActivity dashboard = open(DashboardActivity.class, launcher());
        Dialog menu = openMenu(dashboard);
        // The menu shows the current language code. One click switches fr to ar, saves the choice,
        // finishes the dashboard, and reports the choice to the server's client row.
        assertEquals("fr", text(menu, R.id.txtLanguage));
        menu.findViewById(R.id.layLanguage).performClick();
        assertTrue(dashboard.isFinishing());
        assertEquals("ar", prefs.getString("LANGUAGE", null));
        // The server update arrives asynchronously, so it is polled for rather than asserted at
        // once.
        waitFor(() -> "ar".equals(server.table("clients").get(0).get("language")));

        DashboardActivity arabic = open(DashboardActivity.class, started(dashboard));
        String screen = texts(arabic.getWindow().getDecorView());
        // Each string must appear somewhere in the text of the whole reopened screen. The screen
        // text is the failure message, so a miss shows what was actually rendered.
        for (String arabicText : new String[]{"دج", "رصيدي", "الرئيسية", "الطلبيات", "البحث", "القائمة"}) {
            assertTrue(screen, screen.contains(arabicText));
        }
        assertTrue(texts(openMenu(arabic).getWindow().getDecorView()).contains("تسجيل الخروج"));
    }

    @Test
    public void logOutClearsTheSessionAndShowsTheRegisterDialogAgain() {
        signIn();
        DashboardActivity dashboard = open(DashboardActivity.class, launcher());
        openMenu(dashboard).findViewById(R.id.layLogOut).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(prefs.getBoolean("SESSION", true));
        // The default of -1 makes this check that CLIENT_ID was written as 0, not just left
        // absent.
        assertEquals(0, prefs.getInt("CLIENT_ID", -1));

        // The dashboard that log-out starts is signed out, so it must show the register dialog
        // again.
        open(DashboardActivity.class, started(dashboard));
        Dialog register = ShadowDialog.getLatestDialog();
        assertTrue(register.isShowing() && register.findViewById(R.id.btnRegister) != null);
    }

    @Test
    public void editProfileShowsThePrefsAndSavesAChange() {
        signIn();
        // commit() writes synchronously, so the profile screen opened next already reads the new
        // address and CCP.
        prefs.edit().putString("ADDRESS", "12 Rue Didouche Mourad, Alger").putString("CCP", "0012345678-90").commit();
        EditProfileActivity edit = open(EditProfileActivity.class, new Intent());
        assertEquals("Karim Benali", text(edit, R.id.editClientName));
        assertEquals("555123456", text(edit, R.id.editPhoneNumber));
        assertEquals("12 Rue Didouche Mourad, Alger", text(edit, R.id.editAddress));
        assertEquals("0012345678-90", text(edit, R.id.editCCP));

        type(edit, R.id.editAddress, "5 Rue Larbi Ben M'hidi, Oran");
        edit.findViewById(R.id.btnSave).performClick();
        waitFor(edit::isFinishing);
        assertEquals("Profil modifié avec succès", ShadowToast.getTextOfLatestToast());
        assertEquals("5 Rue Larbi Ben M'hidi, Oran", prefs.getString("ADDRESS", null));
        // The change must reach both prefs and the cl_address of the first server client row.
        assertEquals("5 Rue Larbi Ben M'hidi, Oran", server.table("clients").get(0).get("cl_address"));
    }

    @Test
    public void aReportIsSentAndHeldByTheServer() {
        signIn();
        ReportActivity report = open(ReportActivity.class, new Intent());
        type(report, R.id.editReport, "L'image du produit ne s'affiche pas");
        report.findViewById(R.id.btnSend).performClick();
        waitFor(report::isFinishing);
        assertEquals("Envoyé avec succès", ShadowToast.getTextOfLatestToast());
        // The newest report is the last row of the reports table. Joining client id and text
        // checks both at once; 1 is the signed-in client.
        Map<String, String> held = server.table("reports").get(server.table("reports").size() - 1);
        assertEquals("1|L'image du produit ne s'affiche pas", held.get("client_id") + "|" + held.get("report"));
    }

    @Test
    public void aboutUsShowsWhatTheDashboardSavedAndOpensTheLinks() {
        // There is no signIn here: the dashboard stores the about data even when signed out, and
        // the about screen only reads that data from prefs.
        open(DashboardActivity.class, launcher());
        waitFor(() -> prefs.contains("ADMIN_ABOUT"));
        WorketplaceActivity about = open(WorketplaceActivity.class, new Intent());
        assertTrue(text(about, R.id.txtAbout).startsWith("Worketplace est la plateforme des revendeurs"));
        assertEquals("contact@worketplace.example", text(about, R.id.txtEmail));

        about.findViewById(R.id.layWeb).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://worketplace.example", web.getDataString());
        about.findViewById(R.id.layYoutube).performClick();
        assertEquals("https://www.youtube.com/@worketplace", shadowOf(about).getNextStartedActivity().getDataString());
        // setLink always runs for the Instagram row, so GONE here means the saved link was empty,
        // blank or "null".
        assertEquals(View.GONE, about.findViewById(R.id.layInstagram).getVisibility());
    }
}
