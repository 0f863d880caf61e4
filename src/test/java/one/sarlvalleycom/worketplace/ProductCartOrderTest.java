/*
 * Robolectric tests of the product detail screens, the cart, the order sheet and the location
 * picker. They run against the ShopTestBase server and edit and check its products, carts,
 * commands, company and views tables. Screens are built straight from intents carrying PRODUCT_ID,
 * and every test waits for asynchronous loads before tapping buttons or reading views. Real,
 * layout-driven spinner selection is switched on around each test, and a Geocoder shadow supplies
 * the picker's address in one test. The signed-in client's open cart is command 8, whose two lines
 * total 8,100 DA; ordering it leaves LAST_COMMAND_ID at 9.
 */
package one.sarlvalleycom.worketplace;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkDispatcher;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

public class ProductCartOrderTest extends ShopTestBase {

    /** Spinners tell their listener from layout, with the chosen row's view, as on a device. */
    @Before
    public void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void defaultSpinnerSelection() {
        // Cleared after each test so the property does not reach tests run later in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static <T extends Activity> T open(Class<T> screen, int productId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // CartActivity is opened with 0, so only the detail screens receive a PRODUCT_ID extra.
        if (productId > 0) {
            intent.putExtra("PRODUCT_ID", productId);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void waitShown(View view) {
        waitFor(() -> view.getVisibility() == View.VISIBLE);
    }

    /** Also lets the total badge's one-second count-up animation end. */
    private static void waitText(TextView view, String text) {
        waitFor(() -> {
            // Each poll advances the main looper 200 ms, so a one-second count-up reaches its
            // final text within about five polls.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
            return view.getText().toString().equals(text);
        });
    }

    /** As the user picks a row: the spinner lays out and tells its listener with the row's view. */
    private static void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        // 100 ms of looper time lets the selection's layout pass and listener run before the test
        // reads the views that depend on it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private Map<String, String> cartLine(String command, String product) {
        // Returns null when the command has no line for the product, which the delete checks rely
        // on.
        return server.table("carts").stream()
                .filter(l -> l.get("command_id").equals(command) && l.get("product_id").equals(product))
                .findFirst().orElse(null);
    }

    private View row(RecyclerView list, String name) {
        // get throws when no row shows the name, so a missing row fails the test at the lookup.
        return rows(list).stream()
                .filter(r -> ((TextView) r.findViewById(R.id.txtProductName)).getText().toString().equals(name))
                .findFirst().get();
    }

    @Test
    public void productDetailShowsTheProductItsImagesAndQuantityWithinTheStock() {
        signIn();
        DetailProductActivity detail = open(DetailProductActivity.class, 10);
        ViewPager pager = detail.findViewById(R.id.view_pager);
        LinearLayout dots = detail.findViewById(R.id.layoutDots);
        EditText quantity = detail.findViewById(R.id.editCon);
        TextView price = detail.findViewById(R.id.txtProductPriceMain);
        // The pager adapter and the quantity field's starting 1 both appear only once product 10
        // has loaded.
        waitFor(() -> pager.getAdapter() != null && quantity.getText().toString().equals("1"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layProduct).getVisibility());
        assertEquals("Aspirateur balai sans fil", ((TextView) detail.findViewById(R.id.txtProductName)).getText().toString());
        assertEquals("12,500", price.getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.txtProductState).getVisibility());
        assertEquals("4 own images and 2 from the gallery", 6, pager.getAdapter().getCount());
        assertEquals(6, dots.getChildCount());
        assertEquals(detail.getColor(R.color.color), ((TextView) dots.getChildAt(0)).getCurrentTextColor());
        // The current page's dot uses R.color.color and the others black_8; moving to page 2 moves
        // the highlight there.
        pager.setCurrentItem(2);
        assertEquals(detail.getColor(R.color.color), ((TextView) dots.getChildAt(2)).getCurrentTextColor());
        assertEquals(detail.getColor(R.color.black_8), ((TextView) dots.getChildAt(0)).getCurrentTextColor());
        // Opening the detail as client 1 records a view of product 10 on the server.
        assertTrue(server.table("views").stream().anyMatch(v -> v.get("client_id").equals("1") && v.get("product_id").equals("10")));

        // Seven taps from 1 would reach 8 without a cap; a stock of 6 stops them, and the price
        // follows the quantity: 6 × 12,500 = 75,000, then 5 × 12,500 = 62,500.
        for (int i = 0; i < 7; i++) {
            detail.findViewById(R.id.imgAdd).performClick();
        }
        assertEquals("6 in stock", "6", quantity.getText().toString());
        assertEquals("75,000", price.getText().toString());
        detail.findViewById(R.id.imgMinus).performClick();
        assertEquals("5", quantity.getText().toString());
        assertEquals("62,500", price.getText().toString());

        // Permissions are granted first so the download tap enqueues requests instead of asking
        // for them.
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        detail.findViewById(R.id.layDownload).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE));
        Set<String> files = new HashSet<>();
        // Walks the shadow DownloadManager's requests by id; each destination must be a file, and
        // the set counts distinct paths, so two requests to one file count once.
        for (long id = 0; id < downloads.getRequestCount(); id++) {
            File file = new File(shadowOf(downloads.getRequest(id)).getDestination().getPath());
            assertFalse(file.isDirectory());
            files.add(file.getPath());
        }
        assertEquals("one file a media", 6, files.size());
    }

    @Test
    public void aRangeListsItsSubProductsAndATapOpensOne() {
        signIn();
        // Product 4 is a range: its sub-products fill recyclerViewProduct, and it has no
        // add-to-cart button.
        DetailProductActivity range = open(DetailProductActivity.class, 4);
        RecyclerView subProducts = range.findViewById(R.id.recyclerViewProduct);
        waitFor(() -> rows(subProducts).size() == 2 && range.findViewById(R.id.layProduct).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, range.findViewById(R.id.btnAddToCard).getVisibility());
        View row = row(subProducts, "Poêle en céramique 28 cm");
        assertEquals("3,800", ((TextView) row.findViewById(R.id.txtProductPrice)).getText().toString());
        // Tapping a sub-product's image opens the same detail screen for that sub-product, id 6.
        row.findViewById(R.id.imgProduct).performClick();
        Intent next = shadowOf(range).getNextStartedActivity();
        assertEquals(DetailProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(6, next.getIntExtra("PRODUCT_ID", 0));

        // Product 2 is out of stock: txtProductState shows, and there is again no add-to-cart
        // button.
        DetailProductActivity outOfStock = open(DetailProductActivity.class, 2);
        waitShown(outOfStock.findViewById(R.id.layProduct));
        assertEquals(View.VISIBLE, outOfStock.findViewById(R.id.txtProductState).getVisibility());
        assertEquals(View.GONE, outOfStock.findViewById(R.id.btnAddToCard).getVisibility());
    }

    @Test
    public void addingToTheCartThenAgainUpdatesTheLineAndTheTotalBadge() {
        signIn();
        DetailProductActivity detail = open(DetailProductActivity.class, 3);
        EditText quantity = detail.findViewById(R.id.editCon);
        Button add = detail.findViewById(R.id.btnAddToCard);
        waitFor(() -> quantity.getText().toString().equals("1"));
        // The badge starts at command 8's 8,100; adding one of product 3 takes it to 10,300, so
        // product 3 costs 2,200.
        waitText(detail.findViewById(R.id.txtBalance), "8100");
        add.performClick();
        // After a successful add the same button becomes an open-cart button, and its next tap
        // starts CartActivity.
        waitFor(() -> add.getText().toString().equals(detail.getString(R.string.openCart)));
        assertEquals(detail.getString(R.string.addToCartProductMessSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals("1", cartLine("8", "3").get("quantity"));
        waitText(detail.findViewById(R.id.txtBalance), "10300");
        add.performClick();
        assertEquals(CartActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // Reopened, product 3 is found in the cart, so the button reads update; one plus tap sets
        // 2, and the badge ends at 8,100 + 2 × 2,200 = 12,500.
        DetailProductActivity again = open(DetailProductActivity.class, 3);
        Button update = again.findViewById(R.id.btnAddToCard);
        waitFor(() -> update.getText().toString().equals(again.getString(R.string.update))
                && again.findViewById(R.id.layProduct).getVisibility() == View.VISIBLE);
        again.findViewById(R.id.imgAdd).performClick();
        update.performClick();
        waitFor(() -> again.getString(R.string.addToCartProductMessUpdatedSuccess).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", cartLine("8", "3").get("quantity"));
        waitText(again.findViewById(R.id.txtBalance), "12500");
    }

    @Test
    public void signedOutAddingToTheCartChangesNothing() {
        DetailProductActivity detail = open(DetailProductActivity.class, 3);
        Button add = detail.findViewById(R.id.btnAddToCard);
        waitFor(() -> ((EditText) detail.findViewById(R.id.editCon)).getText().toString().equals("1"));
        // Signed out, the add request still goes out with CLIENT_ID 0, but the carts table keeps
        // its 12 rows and the no-change toast shows.
        add.performClick();
        waitFor(() -> detail.getString(R.string.no_change_has_been_made).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.getText().toString().equals(detail.getString(R.string.openCart)));
        assertEquals("0", server.params("insertProductCart").get("CLIENT_ID"));
        assertEquals(12, server.table("carts").size());
    }

    @Test
    public void theCartChangesQuantitiesDeletesLinesAndShowsTheEmptyPanel() {
        signIn();
        CartActivity cart = open(CartActivity.class, 0);
        RecyclerView lines = cart.findViewById(R.id.recyclerViewCart);
        TextView total = cart.findViewById(R.id.txtTotal);
        // Command 8 holds the mixer at 1 × 4,500 and the LED lamp at 2 × 1,800, for 8,100 DA.
        waitFor(() -> rows(lines).size() == 2);
        waitText(total, "8,100 DA");
        View mixer = row(lines, "Mixeur plongeant 800W");
        assertEquals("1", ((TextView) mixer.findViewById(R.id.txtCon)).getText().toString());
        assertEquals("4,500", ((TextView) mixer.findViewById(R.id.txtProductPrice)).getText().toString());

        // A plus tap updates the row at once (2 × 4,500 = 9,000) and the server line afterwards;
        // the total becomes 9,000 + 3,600 = 12,600 DA.
        mixer.findViewById(R.id.imgAdd).performClick();
        assertEquals("2", ((TextView) mixer.findViewById(R.id.txtCon)).getText().toString());
        assertEquals("9,000", ((TextView) mixer.findViewById(R.id.txtProductPrice)).getText().toString());
        waitFor(() -> "2".equals(cartLine("8", "1").get("quantity")));
        waitText(total, "12,600 DA");
        View lamp = row(lines, "Lampe de chevet LED");
        // Minus takes the lamp from 2 to 1, so the total is 9,000 + 1,800 = 10,800 DA.
        lamp.findViewById(R.id.imgMinus).performClick();
        waitFor(() -> "1".equals(cartLine("8", "9").get("quantity")));
        waitText(total, "10,800 DA");

        // Deleting needs the alert's positive button; the server line goes, and the total falls to
        // the lamp's 1,800 DA.
        row(lines, "Mixeur plongeant 800W").findViewById(R.id.layDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(lines).size() == 1);
        assertNull(cartLine("8", "1"));
        assertEquals(cart.getString(R.string.editing), ShadowToast.getTextOfLatestToast());
        waitText(total, "1,800 DA");

        // Removing the last line shows the empty panel, hides the order button and leaves command
        // 8 with no cart lines.
        row(lines, "Lampe de chevet LED").findViewById(R.id.layDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitShown(cart.findViewById(R.id.layNoDataCart));
        assertEquals(View.GONE, cart.findViewById(R.id.btnCommander).getVisibility());
        assertTrue(server.table("carts").stream().noneMatch(l -> l.get("command_id").equals("8")));
    }

    @Test
    public void plusStopsAtTheStockWithoutRaisingTheOrderCommission() {
        signIn();
        // Lowers the mixer's stock to 2 on the server before the cart loads.
        server.table("products").stream().filter(p -> p.get("product_id").equals("1")).findFirst().get().put("state_stock", "2");
        CartActivity cart = open(CartActivity.class, 0);
        RecyclerView lines = cart.findViewById(R.id.recyclerViewCart);
        waitText(cart.findViewById(R.id.txtTotal), "8,100 DA");
        View mixer = row(lines, "Mixeur plongeant 800W");
        // The second tap is refused at the stock of 2, so the row, the total and the server line
        // all stay at 2.
        mixer.findViewById(R.id.imgAdd).performClick();
        mixer.findViewById(R.id.imgAdd).performClick();
        assertEquals("2", ((TextView) mixer.findViewById(R.id.txtCon)).getText().toString());
        waitText(cart.findViewById(R.id.txtTotal), "12,600 DA");
        assertEquals("2", cartLine("8", "1").get("quantity"));
        cart.findViewById(R.id.btnCommander).performClick();
        shadowOf(getMainLooper()).idle();
        // A third mixer would have made the commission 3 × 500 + 2 × 200 = 1,900, so 1400.0 shows
        // the refused tap did not count.
        assertEquals("2 x 500 + 2 x 200", "1400.0",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtCommission)).getText().toString());
    }

    @Test
    public void orderingFromTheCartSubmitsTheOrderAndOpensANewCart() {
        signIn();
        CartActivity cart = open(CartActivity.class, 0);
        waitText(cart.findViewById(R.id.txtTotal), "8,100 DA");
        cart.findViewById(R.id.btnCommander).performClick();
        // Idling lets the order sheet dialog appear before it is looked up.
        shadowOf(getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        Button confirm = sheet.findViewById(R.id.btnConfirm);
        Spinner wilaya = sheet.findViewById(R.id.spinnerWilaya);
        Spinner commune = sheet.findViewById(R.id.spinnerCommune);
        TextView cost = sheet.findViewById(R.id.txtCostDelivery);
        TextView finalTotal = sheet.findViewById(R.id.txtFinalTotal);
        ((EditText) sheet.findViewById(R.id.editClientMob)).setText("0661122334");

        // Position 31 is Oran with a delivery fee of 600, so the final total is 8,100 + 600 =
        // 8,700; its communes then fill a spinner of 5 entries.
        choose(wilaya, 31);
        assertEquals("Oran", ((TextView) wilaya.getSelectedView()).getText().toString());
        assertEquals("600", cost.getText().toString());
        assertEquals("8,700", finalTotal.getText().toString());
        waitFor(() -> commune.getVisibility() == View.VISIBLE && commune.getCount() == 5);
        // Position 16 is Alger, later stored with code 16; its delivery costs 0, so the total
        // stays 8,100, and its commune spinner holds 7 entries.
        choose(wilaya, 16);
        assertEquals("0", cost.getText().toString());
        assertEquals("8,100", finalTotal.getText().toString());
        waitFor(() -> commune.getCount() == 7 && "Alger Centre".equals(commune.getItemAtPosition(1)));
        // Commune position 2 is the one saved as Bab El Oued, just after Alger Centre at position
        // 1.
        choose(commune, 2);
        // Confirm stays disabled until a name is typed, even with the phone, wilaya and commune
        // set.
        assertFalse("no name yet", confirm.isEnabled());
        ((EditText) sheet.findViewById(R.id.editClientName)).setText("Sofiane Amrani");
        assertTrue(confirm.isEnabled());

        // Confirming closes the sheet, opens a thanks dialog with btnSend, and marks command 8 as
        // no longer open, in state 1, with the chosen name and address.
        confirm.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnSend) != null);
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        assertFalse(sheet.isShowing());
        Map<String, String> order = server.table("commands").stream().filter(c -> c.get("command_id").equals("8")).findFirst().get();
        assertEquals("0", order.get("open"));
        assertEquals("waiting", "1", order.get("state"));
        assertEquals("Sofiane Amrani", order.get("client_name"));
        assertEquals("Alger", order.get("client_wilaya"));
        assertEquals("16", order.get("code_wilaya"));
        assertEquals("Bab El Oued", order.get("client_commune"));
        // The new cart's id, 9, is kept in prefs, and the cart screen shows the empty panel.
        assertEquals(9, prefs.getInt("LAST_COMMAND_ID", 0));
        waitShown(cart.findViewById(R.id.layNoDataCart));
        Button merci = thanks.findViewById(R.id.btnSend);
        assertEquals("Merci", merci.getText().toString());
        // The Merci button returns to the dashboard.
        merci.performClick();
        assertEquals(DashboardActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withOrderingClosedTheCartOnlySaysSo() {
        signIn();
        // Company state 0 closes ordering: the order button only shows the stateApp toast, opens
        // no dialog (the latest dialog is still the earlier one) and sends no insertCommend2.
        server.table("company").get(0).put("state", "0");
        CartActivity cart = open(CartActivity.class, 0);
        waitText(cart.findViewById(R.id.txtTotal), "8,100 DA");
        Dialog before = ShadowDialog.getLatestDialog();
        cart.findViewById(R.id.btnCommander).performClick();
        assertEquals(cart.getString(R.string.stateApp), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == before);
        assertFalse(server.calls().contains("insertCommend2"));
    }

    /**
     * The device's geocoder. Robolectric's ShadowGeocoder keeps its addresses per instance, and
     * LocationActivity makes its Geocoder inside onCreate, out of the test's reach.
     */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static so a test can set addresses before LocationActivity builds its own Geocoder;
         * every instance returns this list, which is empty until a test sets it.
         */
        static List<Address> found = List.of();

        /**
         * Replaces Geocoder.getFromLocation in tests run with this shadow; the coordinates and
         * maxResults are ignored.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return found;
        }
    }

    /**
     * Only this test runs with DeviceGeocoder; the next one keeps Robolectric's own geocoder
     * shadow.
     */
    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void aPickedLocationFillsTheCartAddress() {
        signIn();
        // Location permissions plus a last known GPS fix at these coordinates give
        // LocationActivity a position to read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(36.7538);
        here.setLongitude(3.0588);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Address found = new Address(Locale.FRANCE);
        found.setAddressLine(0, "12 Rue Didouche Mourad, Alger");
        // The geocoder's single answer is the address the picker is expected to show.
        DeviceGeocoder.found = List.of(found);

        CartActivity cart = open(CartActivity.class, 0);
        waitText(cart.findViewById(R.id.txtTotal), "8,100 DA");
        cart.findViewById(R.id.btnCommander).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // txtEdit in the sheet starts LocationActivity for a result; the test then builds that
        // activity from the same intent.
        sheet.findViewById(R.id.txtEdit).performClick();
        Intent pick = shadowOf(cart).getNextStartedActivityForResult().intent;
        assertEquals(LocationActivity.class.getName(), pick.getComponent().getClassName());

        LocationActivity location = Robolectric.buildActivity(LocationActivity.class, pick).setup().get();
        assertEquals("12 Rue Didouche Mourad, Alger", ((TextView) location.findViewById(R.id.txtAddress)).getText().toString());
        // Confirming finishes with RESULT_OK and puts the Address, coordinates included, into the
        // result extra.
        location.findViewById(R.id.btnConfirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(location).getResultCode());
        Intent result = shadowOf(location).getResultIntent();
        assertEquals(36.7538, ((Address) result.getParcelableExtra("result")).getLatitude(), 1e-9);
        // Handing the result back to the cart fills the sheet's address field, read from the
        // dialog the test still holds.
        shadowOf(cart).receiveResult(pick, Activity.RESULT_OK, result);
        assertEquals("12 Rue Didouche Mourad, Alger", ((EditText) sheet.findViewById(R.id.editAddress)).getText().toString());
    }

    @Test
    public void withNoKnownLocationOrNoAddressThePickerCancels() {
        // With no last known location, the picker finishes at once with RESULT_CANCELED.
        LocationActivity nowhere = Robolectric.buildActivity(LocationActivity.class).setup().get();
        assertTrue(nowhere.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(nowhere).getResultCode());

        // A network fix is now set, but no address is supplied to the geocoder, and the picker is
        // expected to cancel again.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(36.7538);
        here.setLongitude(3.0588);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        LocationActivity unnamed = Robolectric.buildActivity(LocationActivity.class).setup().get();
        assertTrue("the geocoder knows no address", unnamed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unnamed).getResultCode());
    }

    @Test
    public void aProductSeenFromAnOrderShowsItsNamePriceAndImages() {
        signIn();
        // The order-side detail shows the price with DA and only the product's 4 own images,
        // against 6 pages on DetailProductActivity.
        DetailProduct2Activity product = open(DetailProduct2Activity.class, 10);
        waitShown(product.findViewById(R.id.layProduct));
        assertEquals("Aspirateur balai sans fil", ((TextView) product.findViewById(R.id.txtProductName)).getText().toString());
        assertEquals("12,500 DA", ((TextView) product.findViewById(R.id.txtProductPriceMain)).getText().toString());
        assertEquals(4, ((ViewPager) product.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals(4, ((LinearLayout) product.findViewById(R.id.layoutDots)).getChildCount());
    }

    @Test
    public void aFacebookLinkWithoutSchemeOpensOverHttpAndOneNothingOpensIsRefused() {
        server.table("products").stream().filter(p -> p.get("product_id").equals("10")).findFirst().get()
                .put("fb_link", "www.facebook.com/worketplace/posts/110");
        DetailProduct2Activity product = open(DetailProduct2Activity.class, 10);
        waitShown(product.findViewById(R.id.layProduct));
        product.findViewById(R.id.imgFacebook).performClick();
        assertEquals("http://www.facebook.com/worketplace/posts/110", shadowOf(product).getNextStartedActivity().getDataString());

        // checkActivities(true) makes starting an intent that no activity handles throw, so the
        // same tap now ends in the url_invalid toast.
        shadowOf(product.getApplication()).checkActivities(true);
        product.findViewById(R.id.imgFacebook).performClick();
        assertEquals(product.getString(R.string.url_invalid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theScreensShareOneRequestQueue() {
        signIn();
        // Counts the live Volley network dispatcher threads before the five screens load.
        long before = dispatchers();
        RecyclerView orders = Robolectric.buildActivity(DashboardActivity.class, launcher()).setup().get().findViewById(R.id.recyclerViewOrder);
        waitFor(() -> rows(orders).size() == 7);
        waitShown(open(DetailProductActivity.class, 10).findViewById(R.id.layProduct));
        waitShown(open(DetailProduct2Activity.class, 10).findViewById(R.id.layProduct));
        waitText(open(CartActivity.class, 0).findViewById(R.id.txtTotal), "8,100 DA");
        RecyclerView transactions = Robolectric.buildActivity(BalanceActivity.class).setup().get().findViewById(R.id.recyclerView);
        waitFor(() -> rows(transactions).size() == 3);
        // Volley's default RequestQueue starts four network dispatchers, so at most four new ones
        // means the screens did not each start a queue of their own.
        assertTrue("at most one queue's dispatchers", dispatchers() - before <= 4);
    }

    private static long dispatchers() {
        // NetworkDispatcher is Volley's Thread subclass; only live threads count, so queues from
        // earlier tests that have stopped are left out.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }
}
