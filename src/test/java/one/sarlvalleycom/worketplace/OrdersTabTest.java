/*
 * Robolectric tests of the dashboard's Orders tab, for a signed-in client (id 1 unless a test
 * changes CLIENT_ID) and for a signed-out visitor. Helpers open the tab by tapping layOrder, turn
 * the on-screen order numbers back into ids, tap state chips, and cancel an order through its
 * close icon and the confirm dialog. Assertions compare the screen with the ShopTestBase server's
 * commands table, its recorded call names and the request parameters. Further tests cover the
 * waiting-order badge and the order sheet with its lines, total and parcel tracking. They also
 * cover copying an order number and exporting the client's orders as an xlsx file into Downloads,
 * including the storage permission request that comes first.
 */
package one.sarlvalleycom.worketplace;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import one.sarlvalleycom.worketplace.Authentication.AuthenticationPhone2Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrdersTabTest extends ShopTestBase {

    /**
     * Set by openOrders or directly by a test; counter and chip read views from it, so one of
     * those must run first.
     */
    private DashboardActivity dashboard;

    /** Opens the dashboard and its Orders tab; returns the orders list. */
    private RecyclerView openOrders() {
        dashboard = Robolectric.buildActivity(DashboardActivity.class, launcher()).setup().get();
        // The tab is switched right after setup; the orders list fills asynchronously, so callers
        // wait on its rows.
        dashboard.findViewById(R.id.layOrder).performClick();
        return dashboard.findViewById(R.id.recyclerViewOrder);
    }

    /** The order ids shown (the number on screen divided by 2513). */
    private static List<Integer> ids(RecyclerView orders) {
        // Strips the prefix and divides by 2513: "Commande N° 10052" gives 10052 / 2513 = 4.
        return rows(orders).stream().map(row -> Integer.parseInt(text(row, R.id.txtOrderId).replace("Commande N° ", "")) / 2513)
                .collect(Collectors.toList());
    }

    private static View row(RecyclerView orders, int id) {
        // The inverse of ids: order 4 is found by the text "Commande N° 10052"; get throws when no
        // row shows that order.
        return rows(orders).stream().filter(r -> text(r, R.id.txtOrderId).equals("Commande N° " + id * 2513)).findFirst().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String counter() {
        // Advances the main looper by two seconds before reading txtConOrder, so pending badge
        // updates have run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        return ((TextView) dashboard.findViewById(R.id.txtConOrder)).getText().toString();
    }

    private void chip(String label) {
        RecyclerView chips = dashboard.findViewById(R.id.recyclerViewFilterOrder);
        // Finds the chip by its txtCategory label and taps that text view; get throws when no chip
        // has the label.
        rows(chips).stream().filter(c -> text(c, R.id.txtCategory).equals(label)).findFirst().get()
                .findViewById(R.id.txtCategory).performClick();
    }

    private Map<String, String> command(int id) {
        // Matches command_id as a string; tests put values into the returned row to change what
        // the server holds.
        return server.table("commands").stream().filter(c -> c.get("command_id").equals("" + id)).findFirst().get();
    }

    private void cancel(View row) {
        // Cancelling takes two taps: the close icon opens an alert dialog, and only its positive
        // button goes on.
        row.findViewById(R.id.imgClose).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aClientSeesTheirOrdersFilteredByTheStateChips() {
        signIn();
        RecyclerView orders = openOrders();
        // The signed-in client has seven orders, listed newest first.
        waitFor(() -> rows(orders).size() == 7);
        assertEquals(List.of(7, 6, 5, 4, 3, 2, 1), ids(orders));
        View waiting = row(orders, 4);
        assertEquals("Rachid Ouali", text(waiting, R.id.txtClientName));
        assertEquals("16 - Alger/Hussein Dey Hussein Dey, près de la poste", text(waiting, R.id.txtClientAddress));
        assertEquals("En attente", text(waiting, R.id.txtOrderState));
        assertEquals(0xFFFCB532, ((TextView) waiting.findViewById(R.id.txtOrderState)).getCurrentTextColor());
        assertEquals(View.GONE, waiting.findViewById(R.id.layDelivery).getVisibility());
        View delivered = row(orders, 1);
        assertEquals("Livrée", text(delivered, R.id.txtOrderState));
        assertEquals(0xFF2AAF5D, ((TextView) delivered.findViewById(R.id.txtOrderState)).getCurrentTextColor());
        // Only the delivered order shows a delivery panel; its texts, joined by texts from
        // ShopTestBase, carry the confirmation notes as stored.
        assertEquals("Suivi de la livraison | Confirmation 01:الزبون لا يرد لتاكيد الطلب | Confirmation 02:Confirmée au deuxième appel"
                + " | Confirmation 01:تم التوصيل بنجاح", texts(delivered.findViewById(R.id.layDelivery)));
        // Of the seven orders only order 4 is waiting, so the badge reads 1.
        assertEquals("1", counter());

        // Each pair is a chip label and the ids the list must then show; the loop ends on
        // Déclinée, so the checks after it read orders 7, 6 and 5.
        String[][] chips = {{"En attente", "[4]"}, {"Confirmée", "[3]"}, {"En livraison", "[2]"}, {"Livrée", "[1]"},
                {"Toutes", "[7, 6, 5, 4, 3, 2, 1]"}, {"Déclinée", "[7, 6, 5]"}};
        for (String[] c : chips) {
            chip(c[0]);
            waitFor(() -> ids(orders).toString().equals(c[1]));
        }
        // The Déclinée chip groups three displayed states: refused by the admin, declined, and
        // cancelled by the seller.
        assertEquals(List.of("Annuler par admin", "Déclinée", "Annuler par vendeur"),
                rows(orders).stream().map(r -> text(r, R.id.txtOrderState)).collect(Collectors.toList()));
        assertEquals("Numéro du client injoignable", text(row(orders, 6), R.id.txtComment));
    }

    @Test
    public void theBadgeCountsTheClientsWaitingOrdersWhateverTheChip() {
        signIn();
        // Putting order 3 into state 1 with active 0 before the dashboard is built gives the
        // client a second waiting order alongside order 4.
        command(3).put("state", "1");
        command(3).put("active", "0");
        dashboard = Robolectric.buildActivity(DashboardActivity.class, launcher()).setup().get();
        settle();
        // The badge is read before the tab opens, after it loads, and after a chip narrows the
        // list to order 1; it must read 2 each time.
        assertEquals("2", counter());
        dashboard.findViewById(R.id.layOrder).performClick();
        RecyclerView orders = dashboard.findViewById(R.id.recyclerViewOrder);
        waitFor(() -> rows(orders).size() == 7);
        assertEquals("2", counter());
        chip("Livrée");
        waitFor(() -> ids(orders).equals(List.of(1)));
        assertEquals("2", counter());
    }

    @Test
    public void aCommissionWithAZeroAfterThePointIsShownWhole() {
        signIn();
        // 10.05 has a zero right after the point; the commission must appear exactly as stored.
        command(4).put("client_commission", "10.05");
        RecyclerView orders = openOrders();
        waitFor(() -> rows(orders).size() == 7);
        assertEquals("10.05", text(row(orders, 4), R.id.txtCommission));
    }

    @Test
    public void signedOutTheTabOffersSignInAndAClientWithoutOrdersSeesTheEmptyPanel() {
        // Signed out, the tab shows txtCheckAccess instead of layProOrder, and tapping it starts
        // the phone sign-in screen.
        openOrders();
        TextView access = dashboard.findViewById(R.id.txtCheckAccess);
        assertEquals(View.VISIBLE, access.getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.layProOrder).getVisibility());
        access.performClick();
        assertEquals(AuthenticationPhone2Activity.class.getName(),
                shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        signIn();
        // Switches to client 2, who has no orders, using commit so the value is written before the
        // next dashboard reads it.
        prefs.edit().putInt("CLIENT_ID", 2).putString("EMAIL", "pending@example.com").commit();
        RecyclerView orders = openOrders();
        waitFor(() -> dashboard.findViewById(R.id.layNoDataOrder).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, orders.getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.txtCheckAccess).getVisibility());
        assertEquals("0", counter());
    }

    @Test
    public void aWaitingOrderCanBeCancelled() {
        signIn();
        RecyclerView orders = openOrders();
        waitFor(() -> rows(orders).size() == 7);
        // Only order 4, shown as 10052 (4 × 2513), is waiting, so its row alone shows the close
        // icon.
        assertEquals(List.of("Commande N° 10052"), rows(orders).stream().filter(r -> r.findViewById(R.id.imgClose).getVisibility() == View.VISIBLE)
                .map(r -> text(r, R.id.txtOrderId)).collect(Collectors.toList()));

        cancel(row(orders, 4));
        waitFor(() -> text(row(orders, 4), R.id.txtOrderState).equals("Annuler par vendeur"));
        // The request carries the command id and state -1, and the server row changes to match;
        // the row then shows the seller-cancelled state without its close icon.
        assertEquals(Map.of("COMMAND_ID", "4", "STATE", "-1"), server.params("stateCommand"));
        assertEquals("-1", command(4).get("state"));
        assertEquals(View.GONE, row(orders, 4).findViewById(R.id.imgClose).getVisibility());
        assertEquals("Envoyé avec succès", ShadowToast.getTextOfLatestToast());
        // With its single waiting order cancelled, the client's badge drops to 0.
        assertEquals("0", counter());
    }

    @Test
    public void cancellingAnOrderNoLongerWaitingChangesNothing() {
        signIn();
        RecyclerView orders = openOrders();
        waitFor(() -> rows(orders).size() == 7);
        // The server row moves to state 2 after the list has loaded, so the screen still offers
        // cancelling. The toast and the unchanged state then show that the request changed nothing
        // and the row was not redrawn.
        command(4).put("state", "2");
        cancel(row(orders, 4));
        waitFor(() -> Objects.equals("Aucune modification n'a été effectuée", ShadowToast.getTextOfLatestToast()));
        assertEquals("2", command(4).get("state"));
        assertEquals("En attente", text(row(orders, 4), R.id.txtOrderState));
    }

    @Test
    public void theOrderSheetListsLinesTotalAndTracking() {
        signIn();
        RecyclerView orders = openOrders();
        waitFor(() -> rows(orders).size() == 7);
        View shipping = row(orders, 2);
        // txtOpenOrder on order 2's row opens the order sheet as a dialog, whose line and tracking
        // lists load asynchronously.
        shipping.findViewById(R.id.txtOpenOrder).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        RecyclerView lines = sheet.findViewById(R.id.recyclerViewCommand);
        RecyclerView tracking = sheet.findViewById(R.id.recyclerViewParcelTracking);
        waitFor(() -> rows(lines).size() == 2 && rows(tracking).size() == 4);
        // txtTotal and txtCodeTraking are read through the dialog's decor view, because they live
        // in the sheet, not in the dashboard.
        assertEquals("Total de la commande : 8,300.00 DA", text(sheet.getWindow().getDecorView(), R.id.txtTotal));
        assertEquals(List.of("Poêle en céramique 24 cm", "Set de couteaux 6 pièces"),
                rows(lines).stream().map(l -> text(l, R.id.txtProductName)).collect(Collectors.toList()));
        assertEquals("YAL-7F3K9Q", text(sheet.getWindow().getDecorView(), R.id.txtCodeTraking));
        // texts joins the first tracking row's event, place and time into one string.
        assertEquals("Colis pris en charge | Colis reçu au centre de tri\nAlger :: Alger Centre | 2024-05-21 08:30:00",
                texts(rows(tracking).get(0)));

        // Tapping the second line, the knife set, opens DetailProduct2Activity with both the
        // product id and the order id.
        rows(lines).get(1).findViewById(R.id.layProduct2).performClick();
        Intent product = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(DetailProduct2Activity.class.getName(), product.getComponent().getClassName());
        assertEquals(3, product.getIntExtra("PRODUCT_ID", 0));
        assertEquals(2, product.getIntExtra("COMMAND_ID", 0));

        // The copy icon is on the order row, not in the sheet, and copies the order's on-screen
        // number: 2 × 2513 = 5026.
        shipping.findViewById(R.id.txtCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("5026", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copié dans le presse-papiers", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportWritesTheClientsOrdersToDownloads() throws IOException {
        signIn();
        // Storage permissions are granted up front so the export starts without a request; the
        // next test covers the request path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openOrders();
        dashboard.findViewById(R.id.txtExport).performClick();
        // The export is awaited through its success toast.
        waitFor(() -> Objects.equals("Téléchargent ressu vers dossier : Téléchargement/Worketplace", ShadowToast.getTextOfLatestToast()));
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/Worketplace").listFiles();
        assertEquals(1, files.length);
        // The file name must be liste_, eight digits, an underscore, six digits and .xlsx, and it
        // must be the only file in the folder.
        assertTrue(files[0].getName(), files[0].getName().matches("liste_\\d{8}_\\d{6}\\.xlsx"));
        List<String> sheet = sheetRows(files[0]);
        // Eight rows are a header plus the client's seven orders, newest first: row 1 is order 7
        // (17591 = 7 × 2513) and row 4 is order 4 (10052).
        assertEquals(8, sheet.size());
        assertTrue(sheet.get(0), sheet.get(0).startsWith("N° commande | Date | Client"));
        assertTrue(sheet.get(1), sheet.get(1).startsWith("17591 | 2024-05-18 10:00:00 | Omar Kaci"));
        assertTrue(sheet.get(4), sheet.get(4).startsWith("10052 | 2024-06-10 18:20:00 | Rachid Ouali | 0698765432"));
        assertTrue(sheet.get(4), sheet.get(4).contains("| En attente |"));
        // The orders request is sent for CLIENT_ID 1, the signed-in client.
        assertEquals("1", server.params("orders").get("CLIENT_ID"));
    }

    @Test
    public void exportAsksForStoragePermissionFirstAndExportsOnlyOnceGranted() {
        signIn();
        openOrders();
        dashboard.findViewById(R.id.txtExport).performClick();
        // Without granted storage permissions the export tap only requests them, with request code
        // 1, and makes no orders call.
        assertEquals(1, shadowOf(dashboard).getLastRequestedPermission().requestCode);
        settle();
        assertFalse(server.calls().contains("orders"));
        // The permission result is delivered directly: a denial leaves the orders endpoint
        // uncalled, and only the grant below starts the export, seen by its toast.
        dashboard.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        settle();
        assertFalse(server.calls().contains("orders"));
        dashboard.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> Objects.equals("Téléchargent ressu vers dossier : Téléchargement/Worketplace", ShadowToast.getTextOfLatestToast()));
    }

    /** The rows of the workbook's first sheet, each as its cell texts joined by " | ". */
    private static List<String> sheetRows(File xlsx) throws IOException {
        // Stays null unless the workbook holds xl/worksheets/sheet1.xml, and the matching below
        // needs that entry to be present.
        String xml = null;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(xlsx))) {
            // An xlsx file is a zip archive; the loop walks every entry and keeps the first
            // sheet's XML as UTF-8 text.
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                if (e.getName().equals("xl/worksheets/sheet1.xml")) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    zip.transferTo(out);
                    xml = out.toString(StandardCharsets.UTF_8);
                }
            }
        }
        List<String> rows = new ArrayList<>();
        // The lazy group keeps each match to a single row element, and [^>]* lets rows with
        // attributes match.
        Matcher row = Pattern.compile("<row[^>]*>(.*?)</row>").matcher(xml);
        while (row.find()) {
            List<String> cells = new ArrayList<>();
            // Collects the text of t and v elements inside the row, in document order, one cell
            // per match.
            Matcher cell = Pattern.compile("<(?:t|v)>(.*?)</(?:t|v)>").matcher(row.group(1));
            while (cell.find()) {
                // &amp; is replaced last, so an escaped entity such as &amp;lt; ends as &lt;
                // rather than <.
                cells.add(cell.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
            }
            rows.add(String.join(" | ", cells));
        }
        return rows;
    }
}
