/*
 * Robolectric tests of the dashboard's catalogue. Each test builds DashboardActivity from the
 * launcher intent in ShopTestBase and runs against that base class's server object, whose tables
 * the tests edit and whose call log they read. The tests cover the offline retry panel and which
 * products and categories signed-out and signed-in visitors see. They also cover filtering by a
 * category chip, opening a product tile, asking for the next page at the end of the list, and
 * keyword search with a sort button that alternates price order. Lists load asynchronously, so
 * assertions come only after waitFor conditions over their rows hold.
 */
package one.sarlvalleycom.worketplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import one.sarlvalleycom.worketplace.Authentication.AuthenticationPhone2Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DashboardCatalogueTest extends ShopTestBase {

    /**
     * Runs the activity through setup, so create, start and resume have happened before a test
     * reads any view; every test here opens the dashboard this way.
     */
    private DashboardActivity open() {
        return Robolectric.buildActivity(DashboardActivity.class, launcher()).setup().get();
    }

    /**
     * Collects the txtProductName text of each row view that rows returns, keeping the list's
     * order, so tests compare what is on screen.
     */
    private static List<String> names(RecyclerView list) {
        return rows(list).stream().map(row -> ((TextView) row.findViewById(R.id.txtProductName)).getText().toString())
                .collect(Collectors.toList());
    }

    @Test
    public void offlineShowsTheRetryPanel() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity shadow report no connection, so the
        // dashboard is expected to open with its layCheck panel visible.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DashboardActivity dashboard = open();
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.layCheck).getVisibility());
        // The retry tap happens while still offline, so the no-connection toast is the only
        // expected result.
        dashboard.findViewById(R.id.txtCheck).performClick();
        assertEquals(dashboard.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedOutSeesTheCatalogueForAllAndTheRegisterDialog() {
        DashboardActivity dashboard = open();
        RecyclerView products = dashboard.findViewById(R.id.recyclerView);
        RecyclerView categories = dashboard.findViewById(R.id.recyclerViewCategory);
        // Products and categories arrive asynchronously; both lists must hold rows before their
        // contents mean anything.
        waitFor(() -> rows(products).size() > 0 && rows(categories).size() > 0);
        assertTrue(texts(categories).contains("Cuisine"));
        // The signed-out catalogue must keep ordinary products but leave out a product restricted
        // to type 1 clients and a sub-product of a range.
        List<String> shown = names(products);
        assertTrue(shown.contains("Mixeur plongeant 800W"));
        assertFalse("visible to type 1 only", shown.contains("Aspirateur balai sans fil"));
        assertFalse("a sub-product", shown.contains("Poêle en céramique 24 cm"));

        // The register dialog is expected to be showing by the time the lists have loaded; its
        // register button must start the phone sign-in screen.
        Dialog register = ShadowDialog.getLatestDialog();
        assertTrue(register.isShowing());
        register.findViewById(R.id.btnRegister).performClick();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(AuthenticationPhone2Activity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aCategoryChipShowsItsFamilyAndATileOpensTheProduct() {
        // signIn runs before the activity is built, so the dashboard reads a signed-in client from
        // the start and the type-1 visibility rules apply.
        signIn();
        DashboardActivity dashboard = open();
        RecyclerView products = dashboard.findViewById(R.id.recyclerView);
        RecyclerView categories = dashboard.findViewById(R.id.recyclerViewCategory);
        waitFor(() -> rows(products).size() > 0 && rows(categories).size() > 0);
        assertTrue("visible to type 1", names(products).contains("Aspirateur balai sans fil"));
        assertFalse("hidden from type 1", names(products).contains("Écouteurs sans fil"));

        View cuisine = rows(categories).stream()
                .filter(row -> ((TextView) row.findViewById(R.id.txtCategory)).getText().toString().equals("Cuisine"))
                .findFirst().get();
        cuisine.findViewById(R.id.txtCategory).performClick();
        // The filter reloads asynchronously, so the wait is for the mixer, which is outside the
        // Cuisine family, to leave the list while some rows remain.
        waitFor(() -> !names(products).contains("Mixeur plongeant 800W") && rows(products).size() > 0);
        // Sorting the names makes the check independent of the order in which the two family
        // products come back.
        assertEquals(List.of("Poêle en céramique", "Set de couteaux 6 pièces"),
                names(products).stream().sorted().collect(Collectors.toList()));

        rows(products).get(0).findViewById(R.id.layProduct).performClick();
        Intent detail = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(DetailProductActivity.class.getName(), detail.getComponent().getClassName());
        // Row 0 may hold either of the two family products, so either product id is accepted in
        // the detail intent.
        assertTrue(detail.getExtras().getInt("PRODUCT_ID") == 3 || detail.getExtras().getInt("PRODUCT_ID") == 4);
    }

    @Test
    public void scrollingAtTheEndOfTheListAsksForTheNextPageOnce() {
        // Adds a copy of the first product under id 13 before opening, then waits for the first
        // load of 7 rows.
        Map<String, String> copy = new HashMap<>(server.table("products").get(0));
        copy.put("product_id", "13");
        server.table("products").add(copy);
        RecyclerView products = open().findViewById(R.id.recyclerView);
        waitFor(() -> rows(products).size() == 7);
        // Measures the list at 1080 by 1 pixels and lays it out, so its layout code runs at that
        // height before the requests are counted.
        products.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY));
        products.layout(0, 0, 1080, 1);
        rows(products);
        settle();
        // Exactly two selectProduct2 calls mean the first page plus a single next-page request,
        // even though the end of the list may be reported more than once.
        assertEquals(2, server.calls().stream().filter("selectProduct2"::equals).count());
    }

    @Test
    public void searchFindsByKeywordAndSortAlternatesThePriceOrder() {
        signIn();
        DashboardActivity dashboard = open();
        dashboard.findViewById(R.id.laySearch).performClick();
        EditText search = dashboard.findViewById(R.id.editSearch);
        RecyclerView results = dashboard.findViewById(R.id.recyclerViewSearch);

        // Each query sets the field's text and then fires the IME search action on it.
        search.setText("poêle");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(results).size() > 0);
        // Only the range name matches, not its 24 cm sub-product, so search leaves sub-products
        // out as the catalogue does.
        assertEquals(List.of("Poêle en céramique"), names(results));

        search.setText("introuvable");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> dashboard.findViewById(R.id.layNoDataSearch).getVisibility() == View.VISIBLE);

        // After the empty result, the first sort tap is expected to refill the list with several
        // rows, cheapest first (the LED lamp); the second tap puts the vacuum cleaner, the
        // dearest, first.
        dashboard.findViewById(R.id.btnSort).performClick();
        waitFor(() -> rows(results).size() > 1);
        List<String> ascending = names(results);
        assertEquals("Lampe de chevet LED", ascending.get(0));
        dashboard.findViewById(R.id.btnSort).performClick();
        waitFor(() -> !names(results).get(0).equals("Lampe de chevet LED"));
        assertEquals("Aspirateur balai sans fil", names(results).get(0));
    }
}
