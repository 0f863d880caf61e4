/*
 * Robolectric tests for the balance screen and its payment request sheet, the notification box and
 * its bell counter, and the one-time delivered-order credits dialog. They also cover the
 * background NotificationService that polls the server, and push messages with their messaging
 * token. Each test builds activities or services with Robolectric against the test server's
 * tables. It then checks views, dialogs, toasts, posted notifications, shared preferences, and the
 * parameters and calls the server recorded. The private helpers turn notifications, server rows
 * and shown dialogs into plain strings and lists so assertions can compare them directly.
 */
package one.sarlvalleycom.worketplace;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import one.sarlvalleycom.worketplace.Authentication.VerificationActivity2;
import one.sarlvalleycom.worketplace.Service.FcmMessagingService;
import one.sarlvalleycom.worketplace.Service.MyFirebaseInstanceService;
import one.sarlvalleycom.worketplace.Service.NotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BalanceNotificationTest extends ShopTestBase {

    /**
     * Both fields come from the Robolectric application, so this manager is the one the app's code
     * posts notifications to.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private ActivityController<DashboardActivity> dashboard() {
        return Robolectric.buildActivity(DashboardActivity.class, launcher()).setup();
    }

    /** Waits for the condition while time passes (animations run on the clock). */
    private static void waitInTime(BooleanSupplier done) {
        waitFor(() -> {
            // Each poll advances the main looper's clock by 100 ms before checking again, so
            // delayed or timed main-thread work can run.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private List<String> shown() {
        // Each notification becomes "title / text", and sorting makes the comparison independent
        // of posting order. A notification with no text shows as "title / null".
        return shadowOf(manager).getAllNotifications().stream()
                .map(n -> n.extras.getString(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT))
                .sorted().collect(Collectors.toList());
    }

    private String row(String table, String idCol, String id, String col) {
        // Returns the given column of the first row whose id column equals id. findFirst().get()
        // throws NoSuchElementException when no row matches.
        return server.table(table).stream().filter(r -> r.get(idCol).equals(id)).findFirst().get().get(col);
    }

    private List<Dialog> creditDialogs() {
        // A dialog counts as a credits dialog only when it holds a visible txtCredit view; all
        // other shown dialogs are skipped.
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.txtCredit) != null && d.findViewById(R.id.txtCredit).getVisibility() == View.VISIBLE)
                .collect(Collectors.toList());
    }

    // The balance screen.
    @Test
    public void balanceShowsTheBalanceCommissionAndTransactionsWithStatusAndNote() {
        signIn();
        BalanceActivity balance = Robolectric.buildActivity(BalanceActivity.class).setup().get();
        RecyclerView list = balance.findViewById(R.id.recyclerView);
        // Waits until both the three rows and the balance are shown before reading either of them.
        waitFor(() -> rows(list).size() == 3 && text(balance.findViewById(R.id.txtBalance)).startsWith("3250"));
        assertEquals("3250.0DA", text(balance.findViewById(R.id.txtBalance)));
        // The balance shows one decimal followed by DA. The commission is grouped with a comma and
        // has two decimals, so 4800 shows as "4,800.00".
        assertEquals("4,800.00", text(balance.findViewById(R.id.txtCommissionPaid)));

        // Rows run newest first by date. In the expected strings a row's texts are joined by " |
        // ", and a row without a note, like the first, has one part fewer.
        List<View> rows = rows(list);
        assertEquals("transaction N°7539 | 2024-06-11 10:00:00 | +2,100.00", texts(rows.get(0)));
        assertEquals("transaction N°5026 | Adresse introuvable, merci de la préciser | 2024-05-27 10:00:00 | +3,000.00",
                texts(rows.get(1)));
        assertEquals("transaction N°2513 | Virement CCP effectué le 12/05 | 2024-05-10 10:00:00 | +2,500.00", texts(rows.get(2)));
        // Each status has its own colour, checked on the amount view of each row in turn.
        int[] colours = {R.color.color, R.color.color_9, R.color.color_13}; // waiting, declined, paid
        for (int i = 0; i < 3; i++) {
            assertEquals(balance.getColor(colours[i]), ((TextView) rows.get(i).findViewById(R.id.txtBalance)).getCurrentTextColor());
        }
        // Binding position 1 into row 0's holder checks that the note is set again when a view is
        // reused for a row that has a note.
        list.getAdapter().onBindViewHolder(list.getChildViewHolder(rows.get(0)), 1); // a waiting row's view reused
        assertTrue(texts(rows.get(0)).contains("Adresse introuvable"));
    }

    // The payment request.
    @Test
    public void aPaymentRequestFollowsTheFormIsPostedAndListedThenCreditsAreInsufficient() {
        signIn();
        BalanceActivity balance = Robolectric.buildActivity(BalanceActivity.class).setup().get();
        RecyclerView list = balance.findViewById(R.id.recyclerView);
        waitFor(() -> rows(list).size() == 3 && text(balance.findViewById(R.id.txtBalance)).startsWith("3250"));

        balance.findViewById(R.id.layRequest).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        Button confirm = sheet.findViewById(R.id.btnConfirm);
        EditText ccp = sheet.findViewById(R.id.editClientCCP);
        // Confirm starts disabled and turns on only once a payment mode, a CCP number and an
        // account holder name are all filled. Clearing the CCP turns it off again.
        assertFalse(confirm.isEnabled());
        ((RadioButton) sheet.findViewById(R.id.radio1)).setChecked(true);
        ccp.setText("0099887766-55");
        assertFalse("no account holder yet", confirm.isEnabled());
        ((EditText) sheet.findViewById(R.id.editClientNameCCP)).setText("Karim Benali");
        assertTrue(confirm.isEnabled());
        ccp.setText("");
        assertFalse(confirm.isEnabled());
        ccp.setText("0099887766-55");
        confirm.performClick();

        // A granted request drops the balance to 0 and adds a fourth row.
        waitFor(() -> rows(list).size() == 4 && text(balance.findViewById(R.id.txtBalance)).startsWith("0"));
        Map<String, String> posted = server.params("insertRequestPayment");
        // The whole current balance, 3250.0, is posted as CLIENT_BALANCE. Mode 1 comes from the
        // first radio button, and the typed account fields are posted as they are.
        assertEquals("3250.0", posted.get("CLIENT_BALANCE"));
        assertEquals("1", posted.get("MODE_PAYMENT"));
        assertEquals("0099887766-55", posted.get("CCP"));
        assertEquals("Karim Benali", posted.get("NAME_CCP"));
        assertFalse(sheet.isShowing());
        // The sheet closes and a thank-you dialog with the success title takes its place.
        assertTrue(text(ShadowDialog.getLatestDialog().findViewById(R.id.txtContant)).startsWith("Nous vous remercions"));
        assertEquals("Envoyé avec succès", text(ShadowDialog.getLatestDialog().findViewById(R.id.txt)));
        // The new request is listed first, with the full 3250 shown as "+3,250.00". The row with a
        // note that was second is now third.
        assertTrue(texts(rows(list).get(0)).startsWith("transaction N°10052 | "));
        assertTrue(texts(rows(list).get(0)).endsWith(" | +3,250.00"));
        assertTrue(texts(rows(list).get(2)).contains("Adresse introuvable"));

        balance.findViewById(R.id.layRequest).performClick();
        // With the balance now 0, a second request is refused with an insufficient-credits dialog.
        assertEquals("Crédits insuffisants", text(ShadowDialog.getLatestDialog().findViewById(R.id.txt)));
    }

    // The notification box and the bell.
    @Test
    public void theBoxListsTheMessagesMarksTheUnseenSeenAndTheBellDrops() {
        signIn();
        ActivityController<DashboardActivity> controller = dashboard();
        TextView bell = controller.get().findViewById(R.id.txtConNotification);
        waitInTime(() -> bell.getText().toString().equals("2"));

        ((View) bell.getParent()).performClick();
        // The bell's parent view carries the click listener. The intent it started opens the box
        // while the dashboard is paused and stopped, as happens when switching screens.
        Intent open = shadowOf(controller.get()).getNextStartedActivity();
        controller.pause().stop();
        ActivityController<NotificationBoxActivity> box = Robolectric.buildActivity(NotificationBoxActivity.class, open).setup();
        RecyclerView list = box.get().findViewById(R.id.recyclerView);
        // Opening the box must list all four messages and mark every inbox row seen on the server.
        waitFor(() -> rows(list).size() == 4 && server.table("inbox").stream().allMatch(m -> m.get("seen").equals("1")));
        assertEquals("Commissions versées | Les commissions du mois de mai ont été versées sur vos soldes. | 2024-06-11 09:00:00",
                texts(rows(list).get(0)));
        assertEquals("Bienvenue", text(rows(list).get(3).findViewById(R.id.txtTitle)));
        // Exactly two update calls are made, matching the bell's count of two unseen messages
        // before the box opened.
        assertEquals(2, server.calls().stream().filter("updateSeenNotification"::equals).count());

        box.pause().stop().destroy();
        // Restarting and resuming the dashboard refreshes the bell, which must fall to 0 now that
        // no message is unseen.
        controller.restart().resume();
        waitInTime(() -> bell.getText().toString().equals("0"));
    }

    // The delivered-order dialog.
    @Test
    public void aDeliveredOrderShowsItsCreditsDialogOnce() {
        signIn();
        dashboard();
        // The dashboard shows the credits dialog for the delivered order and sets notification 1's
        // st to "5". A second dashboard opened afterwards must add no dialog.
        waitFor(() -> creditDialogs().size() == 1 && row("notifications", "notification_id", "1", "st").equals("5"));
        Dialog dialog = creditDialogs().get(0);
        assertEquals("+1200 Crédits", text(dialog.findViewById(R.id.txtCredit)));
        assertEquals("Vous avez une commande livré avec succès", text(dialog.findViewById(R.id.txtContant)));
        dialog.findViewById(R.id.btnSend).performClick();
        assertFalse(dialog.isShowing());

        dashboard();
        settle();
        // creditDialogs counts every dialog shown so far, so a count of 1 means the second
        // dashboard added none.
        assertEquals("shown once", 1, creditDialogs().size());
    }

    // The background notifications.
    @Test
    public void theServiceNotifiesEachNewProductOrderStateAndPaymentDecisionOnce() {
        signIn();
        dashboard();
        // Opening the dashboard creates the notification channel and starts NotificationService.
        // The test builds the service from that same intent and runs one start command by hand.
        assertNotNull(manager.getNotificationChannel("Worketplace"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, started).create();
        service.startCommand(0, 1);

        // Waits for five notifications and for each change to be recorded on the server. The order
        // rows' st values move to the state just notified, and both decided payment requests are
        // marked seen.
        waitFor(() -> shadowOf(manager).size() == 5 && row("notifications", "notification_id", "2", "st").equals("3")
                && row("notifications", "notification_id", "3", "st").equals("2")
                && row("notifications", "notification_id", "6", "st").equals("0")
                && row("requests", "request_id", "1", "seen").equals("1") && row("requests", "request_id", "2", "seen").equals("1"));
        // Sorted texts: first three order updates, where the decline reason takes a second line
        // and an order with no reason ends in an empty line, then two payment decisions with their
        // notes.
        assertEquals(List.of(
                "Nouveauté sur commande N°15078 / Votre commande est déclinée\nNuméro du client injoignable",
                "Nouveauté sur commande N°5026 / Votre commande est en expedition\n",
                "Nouveauté sur commande N°7539 / Votre commande est confirmée\n",
                "Nouveauté sur transaction N°2513 / Votre transaction est confirmée\nVirement CCP effectué le 12/05",
                "Nouveauté sur transaction N°5026 / Votre transaction est déclinée\nAdresse introuvable, merci de la préciser"),
                shown());
        assertEquals("Worketplace", shadowOf(manager).getAllNotifications().get(0).getChannelId());
        // Request 3 is left unseen; only the two decided requests were notified.
        assertEquals("0", row("requests", "request_id", "3", "seen"));

        // After clearing, the next poll must notify only what changed. Product 13, with visible_1
        // at "1", is announced; product 14, with "0", is not. Setting state_4 on the second
        // notifications row must produce the delivered message.
        manager.cancelAll();
        addProduct("13", "Robot pâtissier", "1");
        addProduct("14", "Montre connectée", "0");
        server.table("notifications").get(1).put("state_4", "1");
        // Advancing the clock one minute brings the next poll.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitFor(() -> shadowOf(manager).size() == 2);
        settle();
        assertEquals(List.of("Félicitations \uD83D\uDC4F / Votre commande N°5026 a été livré avec succès\n",
                "Worketplace a posté un nouveau produit / Robot pâtissier"), shown());
        // Notification 2's st moves from 3 to 4 once the delivered message is posted.
        assertEquals("4", row("notifications", "notification_id", "2", "st"));

        // Destroying the service must start a new NotificationService.
        service.destroy();
        Intent restarted = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), restarted.getComponent().getClassName());
    }

    // One poll a minute however often the service is started, none once it is destroyed;
    // products deleted on the server do not hide the next new one.
    @Test
    public void theServicePollsOnceAMinuteUntilDestroyedAndNotifiesAProductAddedAfterDeletions() {
        // LAST_PRODUCT_ID is 12 and the first two product rows are deleted, yet product 13 must
        // still count as new.
        prefs.edit().putInt("LAST_PRODUCT_ID", 12).commit();
        server.table("products").subList(0, 2).clear();
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
        // Two start commands give two product polls. One minute later the count rises by one only,
        // to 3, so a repeated start does not add a second timer.
        service.startCommand(0, 1).startCommand(0, 2);
        waitFor(() -> productPolls() == 2);
        settle();

        addProduct("13", "Robot pâtissier", "1");
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitFor(() -> shadowOf(manager).size() == 1);
        settle();
        assertEquals(List.of("Worketplace a posté un nouveau produit / Robot pâtissier"), shown());
        assertEquals(3, productPolls());

        // After destroy, a further minute brings no poll, so the count stays at 3.
        service.destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        settle();
        assertEquals(3, productPolls());
    }

    private long productPolls() {
        return server.calls().stream().filter("selectAllProduct"::equals).count();
    }

    private void addProduct(String id, String name, String visibleToType1) {
        // Copies the first remaining product row into a new LinkedHashMap, so every other column
        // is filled and the copied row itself stays unchanged.
        Map<String, String> product = new LinkedHashMap<>(server.table("products").get(0));
        product.put("product_id", id);
        product.put("name", name);
        product.put("visible_1", visibleToType1);
        server.table("products").add(product);
    }

    // Push messages and the messaging token.
    @Test
    public void aPushMessageShowsItsNotificationAndTheTokenIsSentAtSignIn() throws Exception {
        dashboard();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The dashboard stores the messaging token in prefs under TOKEN.
        assertEquals(token, prefs.getString("TOKEN", null));

        Bundle message = new Bundle();
        message.putString("gcm.notification.title", "Soldes d'été");
        message.putString("gcm.notification.body", "-20 % sur la cuisine");
        // The keys use the gcm.notification form that RemoteMessage reads for title, body and
        // image. The image URL points at the test server, so the notification must fetch the
        // picture from there.
        message.putString("gcm.notification.image", System.getProperty("worketplace.server") + "/Images/img_red.png");
        FcmMessagingService fcm = Robolectric.buildService(FcmMessagingService.class).create().get();
        // onMessageReceived runs on its own thread, as the platform calls it off the main thread.
        // join() waits so the notification is posted before it is checked.
        Thread platform = new Thread(() -> fcm.onMessageReceived(new RemoteMessage(message)));
        platform.start();
        platform.join();
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Soldes d'été", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("-20 % sur la cuisine", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Worketplace", shown.getChannelId());
        assertNotNull("the image", shown.extras.get(Notification.EXTRA_PICTURE));
        // Tapping the notification must open the dashboard.
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // A new token must subscribe the app to the "all" topic, which is read through reflection
        // on the FirebaseMessaging instance.
        Robolectric.buildService(MyFirebaseInstanceService.class).create().get().onNewToken(token);
        Field topics = FirebaseMessaging.class.getDeclaredField("topics");
        topics.setAccessible(true);
        assertTrue(((Set<?>) topics.get(FirebaseMessaging.getInstance())).contains("all"));

        // Verification must send the saved token along with the e-mail in the verificationPhone2
        // parameters.
        Robolectric.buildActivity(VerificationActivity2.class,
                new Intent(app, VerificationActivity2.class).putExtra("EMAIL", "client@example.com")).setup();
        waitFor(() -> server.params("verificationPhone2") != null);
        assertEquals(token, server.params("verificationPhone2").get("TOKEN"));
    }

    // With no network the token task fails; the dashboard and the token service go on.
    @Test
    public void aFailedTokenTaskCrashesNeitherTheDashboardNorTheTokenService() throws Exception {
        prefs.edit().putString("TOKEN", "earlier-token").commit();
        Field failure = FirebaseMessaging.class.getDeclaredField("tokenFailure");
        failure.setAccessible(true);
        // Makes the token task fail with SERVICE_NOT_AVAILABLE. The finally block clears the
        // failure so later tests get tokens again.
        failure.set(FirebaseMessaging.getInstance(), new IOException("SERVICE_NOT_AVAILABLE"));
        try {
            Robolectric.buildService(MyFirebaseInstanceService.class).create().get().onNewToken("new-token");
            shadowOf(getMainLooper()).idle();
            dashboard();
            shadowOf(getMainLooper()).idle();
        } finally {
            failure.set(FirebaseMessaging.getInstance(), null);
        }
        // Neither the service nor the dashboard may throw, and the earlier token must stay in
        // prefs.
        assertEquals("earlier-token", prefs.getString("TOKEN", null));
    }

    // Empty lists and refused requests.
    @Test
    public void emptyListsShowTheirPanelsAndARefusedAddressRequestSaysTryAgain() {
        signIn();
        // Client 2 has no inbox messages, so the box must show its no-data panel and hide the
        // list.
        prefs.edit().putInt("CLIENT_ID", 2).commit();
        NotificationBoxActivity box = Robolectric.buildActivity(NotificationBoxActivity.class).setup().get();
        waitFor(() -> box.findViewById(R.id.layNoData).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, box.findViewById(R.id.recyclerView).getVisibility());

        // Signs in again, then empties the requests table so the balance screen shows its no-data
        // panel too.
        signIn();
        prefs.edit().putString("ADDRESS", "12 Rue Didouche Mourad, Alger").commit();
        server.table("requests").clear();
        BalanceActivity balance = Robolectric.buildActivity(BalanceActivity.class).setup().get();
        waitFor(() -> balance.findViewById(R.id.layNoData).getVisibility() == View.VISIBLE
                && text(balance.findViewById(R.id.txtBalance)).startsWith("3250"));
        balance.findViewById(R.id.layRequest).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((RadioButton) sheet.findViewById(R.id.radio2)).setChecked(true);
        Button confirm = sheet.findViewById(R.id.btnConfirm);
        // Mode 2, chosen with the second radio button, needs no CCP fields. With an address in
        // prefs, confirm is enabled at once, and that address is what gets posted.
        assertTrue(confirm.isEnabled());
        // Lowering the server balance to 1000 before confirming makes the server refuse the
        // request: the sheet stays open, a try-again toast shows, and no request row is stored.
        server.table("clients").get(0).put("cl_balance", "1000");
        confirm.performClick();
        waitFor(() -> balance.getString(R.string.try_again).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", server.params("insertRequestPayment").get("MODE_PAYMENT"));
        assertEquals("12 Rue Didouche Mourad, Alger", server.params("insertRequestPayment").get("CLIENT_ADDRESS"));
        assertTrue(sheet.isShowing());
        assertTrue(server.table("requests").isEmpty());
    }
}
