/*
 * Runs the app's main screen. It has three tabs: a home tab of product families and products, an
 * orders tab filtered by order state, and a search tab. A bottom-sheet menu holds account,
 * contact, language and exit actions. onCreate queues Volley POST requests, and their callbacks
 * fill the shared item lists, notify the inner adapters and switch each tab between its loader,
 * offline panel, empty panel and list. Most endpoints answer either the text no_data or a JSON
 * array whose first object holds an all_data array. Parsed values are copied into the
 * SharedPreferences file DataSaved, where later requests read CLIENT_ID, EMAIL, TYPE and
 * LAST_COMMAND_ID back. The inner adapters share the activity's lists, fields and request queue,
 * so a tap in a row can start a request that refills those same lists, and paging is driven by
 * scroll listeners that compare list sizes with the offset last asked for.
 */
package one.sarlvalleycom.worketplace;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import one.sarlvalleycom.worketplace.Service.SingletonRequestQueue;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.messaging.FirebaseMessaging;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import one.sarlvalleycom.worketplace.Authentication.AuthenticationPhone2Activity;
import one.sarlvalleycom.worketplace.Classes.CheckInternetConnection;
import one.sarlvalleycom.worketplace.Classes.InputStreamVolleyRequest;
import one.sarlvalleycom.worketplace.Classes.ListItemListCommand;
import one.sarlvalleycom.worketplace.Classes.PrefManager;
import one.sarlvalleycom.worketplace.Listitem.ListItemCategory;
import one.sarlvalleycom.worketplace.Listitem.ListItemOrder;
import one.sarlvalleycom.worketplace.Listitem.ListItemParcelTracking;
import one.sarlvalleycom.worketplace.Listitem.ListItemProduct;
import one.sarlvalleycom.worketplace.Listitem.ListItemState;
import one.sarlvalleycom.worketplace.Service.NotificationService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import one.sarlvalleycom.worketplace.Classes.Config;

public class DashboardActivity extends AppCompatActivity {
    // Vue
    Dialog dialogDelivery;
    /**
     * layHome, layOrder and laySearch are the three tab buttons: the button of the visible page is
     * hidden and the other two are shown. layPro, layProOrder and layProSearch are the loading
     * panels of the product, order and search pages.
     */
    RelativeLayout layHome, layOrder, laySearch,layMenu, layPro, layProOrder, layProSearch;
    /**
     * layCheck* are the offline panels whose text starts a retry; layNoData* are the empty-result
     * panels. layStateSearch is the panel the search page shows before a search has run.
     */
    LinearLayout layCheck, layCheckOrder, layCheckSearch, layNoDataProduct, layNoDataOrder, layNoDataSearch, layStateSearch, laySearchPage, laySearchActive;
    /**
     * The *Active views mark the selected tab and the *Page views are the page containers; every
     * tab switch shows one of each and hides the other two.
     */
    LinearLayout layOrderActive, layOrderPage, layHomeActive, layHomePage;
    /**
     * recyclerView holds the product grid, recyclerViewCategory the family chips and
     * recyclerViewFilterOrder the order-state chips. recyclerViewOrder holds the order cards and
     * recyclerViewSearch the search or sort results.
     */
    RecyclerView recyclerView, recyclerViewCategory, recyclerViewFilterOrder, recyclerViewOrder, recyclerViewSearch;
    /**
     * Count-up animations for the pending-order counter, the balance and the notification counter.
     * Each callback sets the start and end values on its animator, then starts it.
     */
    ValueAnimator animatorOrder, animatorBalance, animatorNotification;
    /**
     * txtConNotification, txtConOrder and txtConCart display the three counters; txtBalance shows
     * the animated balance and txtBalance2 the older balance line.
     */
    TextView txtCheck, txtCheckAccess, txtCheckOrder, txtBalance2, txtBalance, txtCheckSearch, txtConNotification, txtConOrder, txtConCart;
    EditText editSearch;
    /**
     * Not cancelable by the user. It is shown while the account loads and while an order
     * cancellation is sent, and every path of those requests dismisses it.
     */
    ProgressDialog progressDialog;
    Intent notificationIntent;
    /**
     * Filled by getCurrentDay each time it runs; they hold only that call's intermediate values.
     */
    Calendar calendar;
    int dayOfWeek,monthOfYears;
    String month,weekDay;
    // Var
    boolean connecting, select = false, search = false;
    /**
     * family_id is the family whose products are listed, 0 at start; a category tap sets it and
     * the product scroll listener reuses it for later pages. The two counts are recomputed from
     * zero by their counter requests.
     */
    int family_id = 0,nbrProductInOrder,nbrProductInCart;
    /**
     * Set at the start of each page request to the offset it asks for. The scroll listener asks
     * again only when the list size differs from this value, so a page that adds no rows stops
     * further paging.
     */
    int productLimit, orderLimit; // Offsets of the last pages asked for
    // Obj
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    CheckInternetConnection checkInternetConnection;
    RequestQueue requestQueue;
    RecyclerViewAdapterCategory recyclerViewAdapterCategory;
    RecyclerViewAdapterState recyclerViewAdapterState;
    RecyclerViewAdapterProduct recyclerViewAdapterProduct,recyclerViewAdapterSearch;
    RecyclerViewAdapterOrder recyclerViewAdapterOrder;
    GridLayoutManager gridLayoutManagerProduct, gridLayoutManagerOrder, gridLayoutManagerSearch;
    LinearLayoutManager linearLayoutManagerCategory, linearLayoutManagerFilterOrder;
    /**
     * Shared by the activity and the adapters: each adapter keeps a reference to one of these
     * lists, and the request callbacks clear and refill the same list objects before notifying.
     */
    List<ListItemCategory> listItemCategory = new ArrayList<>();
    /**
     * Search and sort results have their own list, so the home grid keeps its rows and paging
     * state while the search page is used.
     */
    List<ListItemProduct> listItemProduct = new ArrayList<>(), listItemSearch = new ArrayList<>();
    List<ListItemOrder> listItemOrder = new ArrayList<>();
    List<ListItemState> listItemState = new ArrayList<>();
    /**
     * Holds the blocked-account dialog. It cannot be cancelled and its only button calls
     * finishAffinity; checkClient creates and shows a dialog from it each time the server flags
     * the account.
     */
    AlertDialog.Builder builder;
    PrefManager prefManager;
    /**
     * Its base is reset to SystemClock.elapsedRealtime() in onCreate and onRestart; onPause
     * subtracts that base to get the milliseconds since then. It is created from code and not
     * placed in any layout.
     */
    Chronometer chronometer;
    /**
     * Constructed here so onCreate can use its class object to check whether the service already
     * runs and to build the service intent.
     */
    NotificationService notificationService;
    /**
     * State id of the selected order filter chip, 0 (the All chip) at start. The order paging
     * listener, onRestart, getCurrentCommandId and a successful cancellation reload orders with
     * it.
     */
    int state;
    AlertDialog alertDialog;
    /**
     * Client coordinates kept as text: checkClient copies them from the account row, and
     * onActivityResult replaces them with those of a picked address.
     */
    String longitude,latitude;
    /**
     * onActivityResult writes the picked full address into this view.
     */
    TextView txtAddress;

    /**
     * Channel id created in onCreate on API 26 and later and used by the welcome notification.
     */
    String CHANNEL_ID = "Worketplace";

    /**
     * Company contact data set by setAdminInfo from the server or, after a failed request, from
     * the copies saved in SharedPreferences. The menu sheet treats a value equal to null, ignoring
     * case, as absent.
     */
    String adminAbout = "", adminFormationUrl = "", adminEmail = "", adminMob = "", adminTel = "", adminFax = ""
            , adminMobName = "", adminTelName = "", adminFaxName = "", adminLatitude = "", adminLongitude = "", adminDelivery = "";

    /**
     * Company link fields. setAdminInfo fills them and mirrors them into SharedPreferences under
     * ADMIN_WEB, ADMIN_FB, ADMIN_YT and ADMIN_IN.
     */
    String wb = "", fb = "", yt = "", in = "";

    /**
     * Positions of the highlighted family chip and the highlighted state chip. Both adapters
     * compare every bound row with these, and a tap moves the index and rebinds all rows.
     */
    int mPreviousIndex = 0, mPreviousStateIndex = 0;
    /**
     * Replaced by a new list each time an order detail sheet opens. The parcel tracking adapter of
     * that sheet keeps its own reference to the same list.
     */
    private List<ListItemParcelTracking> listItemParcelTracking;

    /**
     * Money formatter shared by the product, order and line adapters. onCreate forces the decimal
     * separator and at least two fraction digits, so in an English locale 1234.5 prints as
     * 1,234.50 and 1234 as 1,234.00.
     */
    final DecimalFormat decim = new DecimalFormat("#,###.##");

    /**
     * Builds the screen, starts the background service and the first requests, and wires the tab,
     * search, menu and paging listeners. Screen state then changes only through those listeners
     * and the request callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the layout left to right even after setLocale switches the resources to Arabic,
        // which would otherwise mirror the screen.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        setContentView(R.layout.activity_dashboard);
        // Locks this screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Marks when this screen was created; onPause measures elapsed time from this base.
        chronometer = new Chronometer(getApplicationContext());
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
        // SET Number Separated By Commas
        decim.setDecimalSeparatorAlwaysShown(true);
        decim.setMinimumFractionDigits(2);

        // One private preferences file holds the session, profile, company and token values. The
        // editor is shared by all callbacks, and each group of puts here ends with apply().
        sharedPreferences = getSharedPreferences("DataSaved", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Requests from this screen and from its adapters all go through this one queue.
        requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        // Channel that every notification of the app posts to (required from API 26)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists only updates its settings, so
            // running this on every onCreate is harmless.
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // TODO : Check Connection
        checkInternetConnection = new CheckInternetConnection(getApplicationContext());
        // Recomputed before each request below; this first value only reflects the moment of
        // creation.
        connecting = checkInternetConnection.isConnectingToInternet();
        prefManager = new PrefManager(getApplicationContext());
        // Start Service
        notificationService = new NotificationService(this);
        notificationIntent = new Intent(this, notificationService.getClass());
        // The service is started only when isMyServiceRunning finds no running service with its
        // class name, so returning to this screen does not start it a second time.
        if (!isMyServiceRunning(notificationService.getClass())) {
            startService(new Intent(getApplicationContext(), NotificationService.class));
        }
        // Built once here and reused by checkClient, which creates and shows a dialog from it
        // whenever the account row reports cl_block 1.
        builder = new AlertDialog.Builder(this);
        //Setting message manually and performing action on button click
        builder.setTitle("Votre compte a été desactivé par l'Administrateur.");
        builder.setCancelable(false);
        // finishAffinity closes this activity and every activity below it in the same task, which
        // leaves the app.
        builder.setPositiveButton(getString(R.string.exit), (dialog, which) -> finishAffinity());

        // TODO : Check New Version
        checkNewVersion();

        // TODO : Check Client
        checkClient();

        // TODO : Get Count Notification
        getCountNotification();
        // Notification State
        changeStateCommand();
        // TODO : Get Count In Cart
        getCountInCart();

        // The lookups below run after the first requests were queued. Volley delivers responses on
        // the main thread, which cannot run them before onCreate returns, so the views are set by
        // the time any callback uses them.
        layHomeActive = findViewById(R.id.layHomeActive);
        layOrderActive = findViewById(R.id.layOrderActive);
        layCheckOrder = findViewById(R.id.layCheckOrder);
        laySearchActive = findViewById(R.id.laySearchActive);
        layHomePage = findViewById(R.id.layHomePage);
        layOrderPage = findViewById(R.id.layOrderPage);
        laySearchPage = findViewById(R.id.laySearchPage);
        layNoDataProduct = findViewById(R.id.layNoDataProduct);
        layNoDataOrder = findViewById(R.id.layNoDataOrder);
        layCheckSearch = findViewById(R.id.layCheckSearch);
        layNoDataSearch = findViewById(R.id.layNoDataSearch);
        layStateSearch = findViewById(R.id.layStateSearch);
        layCheck = findViewById(R.id.layCheck);
        layHome = findViewById(R.id.layHome);
        layOrder = findViewById(R.id.layOrder);
        laySearch = findViewById(R.id.laySearch);
        layMenu = findViewById(R.id.layMenu);
        layPro = findViewById(R.id.layPro);
        layProOrder = findViewById(R.id.layProOrder);
        layProSearch = findViewById(R.id.layProSearch);
        txtCheck = findViewById(R.id.txtCheck);
        txtCheckOrder = findViewById(R.id.txtCheckOrder);
        txtBalance = findViewById(R.id.txtBalance);
        txtCheckSearch = findViewById(R.id.txtCheckSearch);
        txtConNotification = findViewById(R.id.txtConNotification);
        txtConCart = findViewById(R.id.txtConCart);
        txtConOrder = findViewById(R.id.txtConOrder);
        txtBalance2 = findViewById(R.id.txtBalance2);
        editSearch = findViewById(R.id.editSearch);
        txtCheckAccess = findViewById(R.id.txtCheckAccess);

        recyclerViewCategory = findViewById(R.id.recyclerViewCategory);
        recyclerViewFilterOrder = findViewById(R.id.recyclerViewFilterOrder);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerViewOrder = findViewById(R.id.recyclerViewOrder);
        recyclerViewSearch=findViewById(R.id.recyclerViewSearch);

        // .setHasFixedSize(true)
        recyclerViewCategory.setHasFixedSize(true);
        recyclerViewFilterOrder.setHasFixedSize(true);
        recyclerView.setHasFixedSize(true);
        recyclerViewOrder.setHasFixedSize(true);
        recyclerViewSearch.setHasFixedSize(true);

        // linear Layout Manager
        linearLayoutManagerCategory = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        linearLayoutManagerFilterOrder = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // Products and search results are laid out two per row and orders one per row, while the
        // family and state chips scroll horizontally.
        gridLayoutManagerProduct = new GridLayoutManager(getApplicationContext(), 2);
        gridLayoutManagerOrder = new GridLayoutManager(getApplicationContext(), 1);
        gridLayoutManagerSearch=new GridLayoutManager(getApplicationContext(), 2);

        //set layout manager
        recyclerViewCategory.setLayoutManager(linearLayoutManagerCategory);
        recyclerViewFilterOrder.setLayoutManager(linearLayoutManagerFilterOrder);
        recyclerView.setLayoutManager(gridLayoutManagerProduct);
        recyclerViewOrder.setLayoutManager(gridLayoutManagerOrder);
        recyclerViewSearch.setLayoutManager(gridLayoutManagerSearch);

        // Reused for account preparation here and for order cancellation in the order adapter.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.authentification));
        progressDialog.setMessage(getString(R.string.account_prepartion));
        // The user cannot dismiss it with Back; only the request callbacks close it.
        progressDialog.setCancelable(false);


        // These three loads run in parallel: families, the fixed state chips (which also request
        // the first order page), and the first product page for family_id 0 at offset 0.
        getCategory();
        getState();
        getProduct(0, 0);

        // Created without values. Each counter callback sets its own range and duration before
        // starting the animator.
        animatorOrder = new ValueAnimator();
        animatorBalance = new ValueAnimator();
        animatorNotification = new ValueAnimator();

        // getExtras() returns null when the launching intent carries no extras. The
        // NullPointerException that follows is swallowed by the empty catch, so the welcome flow
        // is simply skipped.
        try {
            // Only an intent whose CONFIGURATION extra is true shows the loader, loads the account
            // and posts the welcome notification.
            if (getIntent().getExtras().getBoolean("CONFIGURATION")) {
                progressDialog.show();
                getInfoAcc();
                Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
                // Tapping the notification opens this activity again. Posting under id 1 means a
                // later welcome replaces an earlier one instead of stacking.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                        .setAutoCancel(true)
                        .setContentTitle("Bienvenue sur Worketplase")
                        .setContentText("L'équipe Worketplase vous souhaite la bienvenue parmi nous.")
                        .setSmallIcon(R.drawable.ic_logo_v2)
                        .setColor(getResources().getColor(R.color.color))
                        .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, intent, 0))
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .setNumber(1)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setAutoCancel(true);
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());

                notificationManager.notify(1, builder.build());
            }
        } catch (Exception ex) {
        }

        // A stored session whose account data never finished loading (CONFIGURATION false, for
        // example after a failed getInfoAcc) is loaded again on every start until a request
        // succeeds.
        if (sharedPreferences.getBoolean("SESSION", false)) {
            if (!sharedPreferences.getBoolean("CONFIGURATION", false)) {
                progressDialog.show();
                getInfoAcc();
            }
        }

        // Without a session a sign-up dialog covers the screen. It ignores Back and outside
        // touches, so only the controls of its own layout can leave it.
        if (!sharedPreferences.getBoolean("SESSION", false)) {
            Dialog dialog = new Dialog(this, R.style.dailog);
            dialog.setContentView(R.layout.dialog_register);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        // Fills the pending-order counter; onRestart and a successful cancellation refresh it
        // again.
        getCountInOrder();

        // TODO: layHome Setting
        layHome.setOnClickListener(view -> {
            // Home tab: shows the home page and its marker, hides the home button and shows the
            // other two, closes the keyboard and leaves search mode so Back no longer returns here
            // first.
            layHomePage.setVisibility(View.VISIBLE);
            layOrderPage.setVisibility(View.GONE);
            laySearchPage.setVisibility(View.GONE);
            layHomeActive.setVisibility(View.VISIBLE);
            layOrderActive.setVisibility(View.GONE);
            laySearchActive.setVisibility(View.GONE);
            layHome.setVisibility(View.GONE);
            layOrder.setVisibility(View.VISIBLE);
            laySearch.setVisibility(View.VISIBLE);
            // The search field may still hold the keyboard from the search tab, so it is hidden
            // through that field's window token.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
            search = false;
        });

        // TODO: layOrder Setting
        layOrder.setOnClickListener(view -> {
            // Order tab: shows the order page with its loader, then decides by session and
            // connectivity. Guests see only a sign-in prompt, offline users the retry panel, and
            // everyone else the first page of orders with state 0.
            layHomePage.setVisibility(View.GONE);
            layOrderPage.setVisibility(View.VISIBLE);
            laySearchPage.setVisibility(View.GONE);
            layHomeActive.setVisibility(View.GONE);
            layOrderActive.setVisibility(View.VISIBLE);
            laySearchActive.setVisibility(View.GONE);
            layHome.setVisibility(View.VISIBLE);
            layOrder.setVisibility(View.GONE);
            laySearch.setVisibility(View.VISIBLE);
            // The loader is shown first; the branch below or the order request callback then
            // replaces it with the prompt, the retry panel, the empty panel or the list.
            layProOrder.setVisibility(View.VISIBLE);
            layNoDataOrder.setVisibility(View.GONE);
            layCheckOrder.setVisibility(View.GONE);
            recyclerViewOrder.setVisibility(View.GONE);
            recyclerViewOrder.setEnabled(false);
            // Rechecked on each tab tap because connectivity may have changed since the last
            // request.
            connecting = checkInternetConnection.isConnectingToInternet();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
            search = false;
            // For guests no order request is made; the prompt opens phone authentication.
            if (!sharedPreferences.getBoolean("SESSION", false)) {
                layProOrder.setVisibility(View.GONE);
                layNoDataOrder.setVisibility(View.GONE);
                layCheckOrder.setVisibility(View.GONE);
                txtCheckAccess.setVisibility(View.VISIBLE);
                txtCheckAccess.setOnClickListener(v -> startActivity(new Intent(getApplicationContext(), AuthenticationPhone2Activity.class)));
            } else {
                // Offline: shows the order retry panel and installs a retry on txtCheckOrder,
                // replacing any earlier retry on that view.
                if (!connecting) {
                    layProOrder.setVisibility(View.GONE);
                    layNoDataOrder.setVisibility(View.GONE);
                    layCheckOrder.setVisibility(View.VISIBLE);
                    recyclerViewOrder.setVisibility(View.GONE);
                    recyclerViewOrder.setEnabled(false);
                    // The retry rechecks connectivity, refreshes the client data and reloads the
                    // first order page with state 0; while still offline it only shows a toast.
                    txtCheckOrder.setOnClickListener(v -> {
                        connecting = checkInternetConnection.isConnectingToInternet();
                        if (connecting) {
                            layCheckOrder.setVisibility(View.GONE);
                            layNoDataOrder.setVisibility(View.GONE);
                            recyclerViewOrder.setVisibility(View.GONE);
                            layProOrder.setVisibility(View.VISIBLE);
                            checkClient();
                            getOrderProduct(0, 0);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // Online with a session: page 0 of state 0, the All filter.
                    getOrderProduct(0, 0);
                }
            }
        });

        // TODO: laySearch Setting
        laySearch.setOnClickListener(view -> {
            // Search tab: enters search mode, focuses the field with the keyboard open, and resets
            // the page to its initial panel with the loader, empty panel and results hidden until
            // a search runs.
            layHomePage.setVisibility(View.GONE);
            layOrderPage.setVisibility(View.GONE);
            laySearchPage.setVisibility(View.VISIBLE);
            layHomeActive.setVisibility(View.GONE);
            layOrderActive.setVisibility(View.GONE);
            laySearchActive.setVisibility(View.VISIBLE);
            layHome.setVisibility(View.VISIBLE);
            layOrder.setVisibility(View.VISIBLE);
            laySearch.setVisibility(View.GONE);
            search = true;
            connecting = checkInternetConnection.isConnectingToInternet();
            // Focus must be requested before showSoftInput, because the input method opens only
            // for a focused view.
            editSearch.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editSearch, InputMethodManager.SHOW_IMPLICIT);
            // Only layStateSearch stays visible, so earlier results are not shown again when the
            // tab reopens.
            layCheckSearch.setVisibility(View.GONE);
            layStateSearch.setVisibility(View.VISIBLE);
            layProSearch.setVisibility(View.GONE);
            layNoDataSearch.setVisibility(View.GONE);
            recyclerViewSearch.setVisibility(View.GONE);
            recyclerViewSearch.setEnabled(false);
        });

        // Only the keyboard's search action runs a query. Returning true consumes it; any other
        // action returns false and gets the default handling.
        editSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The typed text goes out as the KEY parameter; an empty field sends an empty key.
                getListProduct(Config.selectSearchProduct, editSearch.getText().toString());
                return true;
            }
            return false;
        });


        /*
         * TODO : Menu Settings
         * */
        layMenu.setOnClickListener(view -> {
            // Menu sheet: built fresh on each tap and opened fully expanded. It is filled from the
            // session values in SharedPreferences and from the company fields that setAdminInfo
            // loaded.
            BottomSheetDialog dialog = new BottomSheetDialog(DashboardActivity.this);
            dialog.setContentView(R.layout.dialog_menu);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // design_bottom_sheet is the Material container inside BottomSheetDialog; setting it
            // to STATE_EXPANDED shows the whole menu at once instead of the peek height.
            BottomSheetBehavior.from((FrameLayout) dialog.findViewById(R.id.design_bottom_sheet)).setState(BottomSheetBehavior.STATE_EXPANDED);
            LinearLayout layDelivery = dialog.findViewById(R.id.layDelivery);
            LinearLayout layContactUs = dialog.findViewById(R.id.layContactUs);
            LinearLayout layLocation = dialog.findViewById(R.id.layLocation);
            LinearLayout layLanguage = dialog.findViewById(R.id.layLanguage);
            LinearLayout layLogOut = dialog.findViewById(R.id.layLogOut);
            LinearLayout layExit = dialog.findViewById(R.id.layExit);
            CircleImageView imgClient = dialog.findViewById(R.id.circleImageClient);
            CircleImageView imgClientBorder = dialog.findViewById(R.id.circleImageClientBorder);
            LinearLayout layMob = dialog.findViewById(R.id.layMob);
            LinearLayout layTel = dialog.findViewById(R.id.layTel);
            LinearLayout layFax = dialog.findViewById(R.id.layFax);
            TextView txtMob = dialog.findViewById(R.id.txtMob);
            TextView txtTel = dialog.findViewById(R.id.txtTel);
            TextView txtFax = dialog.findViewById(R.id.txtFax);
            TextView txtDelivery = dialog.findViewById(R.id.txtDelivery);
            TextView txtClientName = dialog.findViewById(R.id.txtClientName);
            TextView txtClientType = dialog.findViewById(R.id.txtClientType);
            TextView txtMobName = dialog.findViewById(R.id.txtMobName);
            TextView txtTelName = dialog.findViewById(R.id.txtTelName);
            TextView txtFaxName = dialog.findViewById(R.id.txtFaxName);

            // Falls back to the app name when no client name is stored, which is the case after
            // logout.
            txtClientName.setText(sharedPreferences.getString("CLIENT_NAME", getString(R.string.app_name)));
            // TYPE 1 to 3 picks a label and a border colour; 0 or any other value leaves the
            // layout defaults.
            if (sharedPreferences.getInt("TYPE", 0) == 1) {
                txtClientType.setText(getString(R.string.type1));
                txtClientType.setTextColor(getResources().getColor(R.color.color_type_1));
                imgClientBorder.setBorderColor(getResources().getColor(R.color.color_type_1));
            } else if (sharedPreferences.getInt("TYPE", 0) == 2) {
                txtClientType.setText(getString(R.string.type2));
                txtClientType.setTextColor(getResources().getColor(R.color.color_type_2));
                imgClientBorder.setBorderColor(getResources().getColor(R.color.color_type_2));
            } else if (sharedPreferences.getInt("TYPE", 0) == 3) {
                txtClientType.setText(getString(R.string.type3));
                txtClientType.setTextColor(getResources().getColor(R.color.color_type_3));
                imgClientBorder.setBorderColor(getResources().getColor(R.color.color_type_3));
            }
            // Loads IP_IMAGES/<logo>.png, with ic_logo as the name when none is stored. DATA keeps
            // the downloaded source bytes on disk and the memory cache stays on.
            Glide.with(getApplicationContext()).load(Config.IP_IMAGES + "/" + sharedPreferences.getString("LOGO", "ic_logo") + ".png").diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(false).into(imgClient);
            TextView txtLanguage = dialog.findViewById(R.id.txtLanguage);
            RelativeLayout layLogOutLine = findViewById(R.id.layLogOutLine);

            // Admin Info
            if (adminMobName.trim().equalsIgnoreCase("null")) {
                txtMobName.setVisibility(View.GONE);
            } else {
                txtMobName.setText(adminMobName);
            }

            if (adminTelName.trim().equalsIgnoreCase("null")) {
                txtTelName.setVisibility(View.GONE);
            } else {
                txtTelName.setText(adminTelName);
            }

            if (adminFaxName.trim().equalsIgnoreCase("null")) {
                txtFaxName.setVisibility(View.GONE);
            } else {
                txtFaxName.setText(adminFaxName);
            }

            // An absent delivery value hides the whole delivery row.
            if (adminDelivery.trim().equalsIgnoreCase("null")) {
                layDelivery.setVisibility(View.GONE);
            }

            // The delivery text stays hidden until the row is tapped.
            layDelivery.setOnClickListener(v -> {
                txtDelivery.setVisibility(View.VISIBLE);
                txtDelivery.setText(adminDelivery);
            });

            // The contact rows stay hidden until this tap. Each number that is present is then
            // shown grouped with a leading 0 and becomes tappable to dial.
            layContactUs.setOnClickListener(v -> {
                if (!adminMob.trim().equalsIgnoreCase("null")) {
                    layMob.setVisibility(View.VISIBLE);
                    // Nine digits are grouped 3-2-2-2 after a 0, so 123456789 shows as 0123 45 67
                    // 89; eight digits are grouped 2-2-2-2, so 12345678 shows as 012 34 56 78. Any
                    // other length is shown unsplit after the 0.
                    if (adminMob.length() == 9) {
                        txtMob.setText("0" + adminMob.substring(0, 3) + " " + adminMob.substring(3, 5) + " " + adminMob.substring(5, 7) + " " + adminMob.substring(7, 9));
                    } else if (adminMob.length() == 8) {
                        txtMob.setText("0" + adminMob.substring(0, 2) + " " + adminMob.substring(2, 4) + " " + adminMob.substring(4, 6) + " " + adminMob.substring(6, 8));
                    } else {
                        txtMob.setText("0" + adminMob);
                    }
                    // The dial intent uses the raw digits with the same leading 0 but without the
                    // spaces.
                    layMob.setOnClickListener(v1 -> {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        // ACTION_DIAL only opens the dialer with the number filled in, so it needs
                        // no call permission.
                        callIntent.setData(Uri.parse("tel:0" + adminMob));
                        startActivity(callIntent);
                    });
                }
                // The fixed-line number uses the same presence check, grouping and dial action as
                // the mobile number.
                if (!adminTel.trim().equalsIgnoreCase("null")) {
                    layTel.setVisibility(View.VISIBLE);
                    if (adminTel.length() == 9) {
                        txtTel.setText("0" + adminTel.substring(0, 3) + " " + adminTel.substring(3, 5) + " " + adminTel.substring(5, 7) + " " + adminTel.substring(7, 9));
                    } else if (adminTel.length() == 8) {
                        txtTel.setText("0" + adminTel.substring(0, 2) + " " + adminTel.substring(2, 4) + " " + adminTel.substring(4, 6) + " " + adminTel.substring(6, 8));
                    } else {
                        txtTel.setText("0" + adminTel);
                    }
                    layTel.setOnClickListener(v1 -> {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:0" + adminTel));
                        startActivity(callIntent);
                    });
                }
                // The fax number uses the same presence check, grouping and dial action.
                if (!adminFax.trim().equalsIgnoreCase("null")) {
                    layFax.setVisibility(View.VISIBLE);
                    if (adminFax.length() == 9) {
                        txtFax.setText("0" + adminFax.substring(0, 3) + " " + adminFax.substring(3, 5) + " " + adminFax.substring(5, 7) + " " + adminFax.substring(7, 9));
                    } else if (adminFax.length() == 8) {
                        txtFax.setText("0" + adminFax.substring(0, 2) + " " + adminFax.substring(2, 4) + " " + adminFax.substring(4, 6) + " " + adminFax.substring(6, 8));
                    } else {
                        txtFax.setText("0" + adminFax);
                    }
                    layFax.setOnClickListener(v1 -> {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:0" + adminFax));
                        startActivity(callIntent);
                    });
                }
            });

            layLocation.setOnClickListener(v -> {
                // With no stored latitude or longitude the tap does nothing; otherwise both
                // strings must parse as doubles.
                if (adminLatitude.isEmpty() || adminLongitude.isEmpty()) return;
                // Builds a geo query with a loc: prefix, for example q=loc:36.7,3.05 for those two
                // values.
                String uri = "http://maps.google.com/maps?q=loc:" + Double.parseDouble(adminLatitude) + "," + Double.parseDouble(adminLongitude);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                // The intent is limited to the Google Maps package; when that app is missing
                // startActivity throws ActivityNotFoundException and a toast explains it.
                intent.setPackage("com.google.android.apps.maps");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), getString(R.string.there_is_no_google_maps), Toast.LENGTH_SHORT).show();
                }
            });

            // Shows the saved language, or the French label when nothing is saved.
            txtLanguage.setText(sharedPreferences.getString("LANGUAGE", getString(R.string.fr)));
            layLanguage.setOnClickListener(v -> {
                // Chooses from the label now shown: the French label switches to ar, anything else
                // switches to fr. setLocale restarts the screen, and the choice is saved under
                // LANGUAGE for later starts.
                if (txtLanguage.getText().toString().trim().equalsIgnoreCase(getString(R.string.fr))) {
                    setLocale("ar");
                    txtLanguage.setText(getString(R.string.ar));
                    editor.putString("LANGUAGE", "ar");
                } else {
                    setLocale("fr");
                    txtLanguage.setText(getString(R.string.fr));
                    editor.putString("LANGUAGE", "fr");
                }
                // Runs after setLocale has already called finish(), which does not stop this
                // method, so the choice is still saved.
                editor.apply();
            });

            // Logout asks for confirmation first. Confirming clears the session keys, marks the
            // next launch as a first launch, signs out of Google and opens a fresh dashboard,
            // which shows the sign-up dialog because SESSION is now false.
            layLogOut.setOnClickListener(v -> {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(DashboardActivity.this);
                builder.setTitle(getString(R.string.exit));
                builder.setMessage(getString(R.string.would_you_like_to_sign_out));
                builder.setCancelable(true);
                builder.setPositiveButton(getString(R.string.confirm), (dialog1, which) -> {
                    // CLIENT_ID 0 and LAST_COMMAND_ID 0 are the values later requests send when no
                    // client is stored.
                    editor.putInt("CLIENT_ID", 0);
                    editor.putInt("TYPE", 0);
                    editor.putString("CLIENT_NAME", null);
                    editor.putString("PHONE_NUMBER", null);
                    editor.putString("LOGO", null);
                    editor.putInt("LAST_COMMAND_ID", 0);
                    editor.putBoolean("SESSION", false);
                    editor.putBoolean("CONFIGURATION", false);
                    editor.apply();
                    // PrefManager's first-launch flag is set again, so screens that check it
                    // behave as on a first install.
                    prefManager.setFirstTimeLaunch(true);
                    layMenu.setVisibility(View.VISIBLE);
                    GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
                    mGoogleSignInClient.signOut();
                    layProOrder.setVisibility(View.GONE);
                    layNoDataOrder.setVisibility(View.GONE);
                    recyclerViewOrder.setVisibility(View.GONE);
                    recyclerViewOrder.setEnabled(false);
                    layCheckOrder.setVisibility(View.GONE);
                    // The new dashboard starts on top, then the menu sheet is dismissed.
                    startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
                    dialog.dismiss();
                });
                builder.setNegativeButton(getString(R.string.cancel), (dialog12, which) -> dialog12.cancel());
                android.app.AlertDialog alert = builder.create();
                alert.show();
            });

            layExit.setOnClickListener(v -> finishAffinity());
            dialog.show();
        });

        // Upload Token
        uploadToken();
        // Setting Informations
        setAdminInfo();

        // Product paging: when the last row is fully visible and the list holds more than six
        // rows, the next page is requested at offset = current size. For example, a first page of
        // 10 rows calls getProduct(family_id, 10). If that page adds nothing, the size stays 10,
        // equals productLimit, and no further request is made.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // findLastCompletelyVisibleItemPosition returns -1 while no row is fully visible,
                // which matches an empty list (-1 = 0 - 1), but the size check below then blocks
                // the request.
                if (gridLayoutManagerProduct.findLastCompletelyVisibleItemPosition() == listItemProduct.size() - 1) {
                    // The more-than-six rule keeps short first pages from triggering page
                    // requests.
                    if (listItemProduct.size() > 6 && listItemProduct.size() != productLimit) {
                        getProduct(family_id, listItemProduct.size());
                    }
                }
            }
        });

        // Order paging follows the same rule with orderLimit and the state of the selected filter
        // chip.
        recyclerViewOrder.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (gridLayoutManagerOrder.findLastCompletelyVisibleItemPosition() == listItemOrder.size() - 1) {
                    if (listItemOrder.size() > 6 && listItemOrder.size() != orderLimit) {
                        getOrderProduct(state, listItemOrder.size());
                    }
                }
            }
        });
    }

    /**
     * Gets the Firebase Messaging registration token asynchronously and stores it under TOKEN.
     * This method only stores it locally; it sends nothing.
     */
    private void uploadToken() {
        // Token
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            // None when the task failed, e.g. with no network: the saved token stays
            if (!task.isSuccessful()) return;
            String token = task.getResult();
            // TOKEN SETTING
            editor.putString("TOKEN", token);
            editor.apply();
        });
    }

    /**
     * Builds a label of weekday string, space, day of month, space, month string from the French
     * string resources, and leaves the parts in the calendar, dayOfWeek, monthOfYears, weekDay and
     * month fields.
     */
    private String getCurrentDay() {
        String day = "";
        calendar = Calendar.getInstance();
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        monthOfYears = calendar.get(Calendar.MONTH);

        // Calendar constants are compared one by one; each weekday constant and each month
        // constant has its own branch.
        if (Calendar.MONDAY == dayOfWeek)
            weekDay = getString(R.string.Lundi);
        else if (Calendar.TUESDAY == dayOfWeek)
            weekDay = getString(R.string.Mardi);
        else if (Calendar.WEDNESDAY == dayOfWeek)
            weekDay = getString(R.string.Mercredi);
        else if (Calendar.THURSDAY == dayOfWeek)
            weekDay = getString(R.string.Jeudi);
        else if (Calendar.FRIDAY == dayOfWeek)
            weekDay = getString(R.string.Vendredi);
        else if (Calendar.SATURDAY == dayOfWeek)
            weekDay = getString(R.string.Samedi);
        else if (Calendar.SUNDAY == dayOfWeek)
            weekDay = getString(R.string.Dimanche);

        if (Calendar.JANUARY == monthOfYears)
            month = getString(R.string.Janvier);
        else if (Calendar.FEBRUARY == monthOfYears)
            month = getString(R.string.Fevrier);
        else if (Calendar.MARCH == monthOfYears)
            month = getString(R.string.Mars);
        else if (Calendar.APRIL == monthOfYears)
            month = getString(R.string.Avril);
        else if (Calendar.MAY == monthOfYears)
            month = getString(R.string.Mai);
        else if (Calendar.JUNE == monthOfYears)
            month = getString(R.string.Juin);
        else if (Calendar.JULY == monthOfYears)
            month = getString(R.string.Juillet);
        else if (Calendar.AUGUST == monthOfYears)
            month = getString(R.string.Aout);
        else if (Calendar.SEPTEMBER == monthOfYears)
            month = getString(R.string.Septembre);
        else if (Calendar.OCTOBER == monthOfYears)
            month = getString(R.string.Octobre);
        else if (Calendar.NOVEMBER == monthOfYears)
            month = getString(R.string.Novembre);
        else if (Calendar.DECEMBER == monthOfYears)
            month = getString(R.string.Decembre);

        // For example, a Tuesday in the ninth month on day 3 gives the Mardi string, "3" and the
        // Septembre string joined by spaces.
        day = weekDay + " " + calendar.get(Calendar.DAY_OF_MONTH) + " " + month;
        return day;
    }

    /**
     * Loads the account row for the stored EMAIL and saves its id, name, mobile and logo with
     * CONFIGURATION true, then fetches the latest order id and closes the loader. On a network
     * error CONFIGURATION is stored as false, so onCreate loads the account again on the next
     * start.
     */
    private void getInfoAcc() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.selectInfoAccount2, response -> {
            try {
                // The body must be a JSON array whose first object holds all_data. A parse error
                // is only logged, and control still reaches getCurrentCommandId and the dismiss
                // below.
                JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                JSONArray jsonArray = jsonObject.getJSONArray("all_data");
                // Every row overwrites the same keys, so with several rows the last one wins.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    int client_id = object.getInt("client_id");
                    String client_name = object.getString("cl_name");
                    String logo = object.getString("cl_logo");
                    String client_mobile = object.getString("cl_mob");

                    editor.putInt("CLIENT_ID", client_id);
                    editor.putString("CLIENT_NAME", client_name);
                    editor.putString("PHONE_NUMBER", client_mobile);
                    editor.putString("LOGO", logo);
                    // CONFIGURATION true stops onCreate from loading the account again on later
                    // starts.
                    editor.putBoolean("CONFIGURATION", true);
                    editor.apply();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Last Command Id
            getCurrentCommandId();
            // The loader closes whether parsing worked or not.
            progressDialog.dismiss();
        }, error -> {
            // The loader must close on failure too, since the user cannot dismiss it.
            progressDialog.dismiss();
            editor.putBoolean("CONFIGURATION", false);
            editor.apply();
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // An empty EMAIL is sent when none is stored.
                params.put("EMAIL", "" + sharedPreferences.getString("EMAIL", ""));
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Binds a new category adapter over the shared list. Offline, it shows the product retry panel
     * with a retry that calls this method again. Online, it loads the families: no_data hides the
     * product area and shows the empty panel; any other reply clears the list and refills it with
     * one chip per row.
     */
    private void getCategory() {
        recyclerViewAdapterCategory = new RecyclerViewAdapterCategory(listItemCategory, DashboardActivity.this);
        recyclerViewCategory.setAdapter(recyclerViewAdapterCategory);

        // TODO : Check Connection
        connecting = checkInternetConnection.isConnectingToInternet();
        // The category check drives the same product-area panels as getProduct, so the two
        // requests decide together what the home page shows.
        if (!connecting) {
            layPro.setVisibility(View.GONE);
            layNoDataProduct.setVisibility(View.GONE);
            layCheck.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            recyclerView.setEnabled(false);
            // txtCheck is shared with getProduct. setOnClickListener replaces the previous
            // listener, so whichever request failed last decides what a retry does.
            txtCheck.setOnClickListener(view -> {
                connecting = checkInternetConnection.isConnectingToInternet();
                if (connecting) {
                    layCheck.setVisibility(View.GONE);
                    layNoDataProduct.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    layPro.setVisibility(View.VISIBLE);
                    getCategory();
                    recyclerViewCategory.setVisibility(View.VISIBLE);
                } else
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            });
        } else {

            StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.selectCategory, response -> {
                // The literal no_data, ignoring case and spaces, marks an empty catalogue and
                // hides both the chips and the grid.
                if (response.trim().equalsIgnoreCase("no_data")) {
                    layPro.setVisibility(View.GONE);
                    layCheck.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    recyclerView.setEnabled(false);
                    recyclerViewCategory.setVisibility(View.GONE);
                    recyclerViewCategory.setEnabled(false);
                    layNoDataProduct.setVisibility(View.VISIBLE);
                } else {
                    // The list is cleared before parsing, so a malformed reply leaves no chips.
                    listItemCategory.clear();
                    try {

                        // Same envelope as the other endpoints: the first array element carries
                        // the rows under all_data.
                        JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                        JSONArray jsonArray = jsonObject.getJSONArray("all_data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            int family_id = object.getInt("family_id");
                            String family = object.getString("family");
                            listItemCategory.add(new ListItemCategory(family_id, family));
                        }
                        recyclerViewAdapterCategory.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, error -> {
                // A failed request shows the same offline panel, and its retry queries the
                // families again.
                layCheck.setVisibility(View.VISIBLE);
                layPro.setVisibility(View.GONE);
                layNoDataProduct.setVisibility(View.GONE);
                recyclerViewCategory.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                recyclerView.setEnabled(false);
                // Unlike the offline retry above, this one leaves layNoDataProduct as it is.
                txtCheck.setOnClickListener(view -> {
                    connecting = checkInternetConnection.isConnectingToInternet();
                    if (connecting) {
                        layCheck.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        layPro.setVisibility(View.VISIBLE);
                        getCategory();
                        recyclerViewCategory.setVisibility(View.VISIBLE);
                    } else
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                });
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    return params;
                }
            };
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Builds the order-state filter chips locally rather than from the server: All 0, waiting 1,
     * confirmed 2, in delivery 3, delivered 4 and declined -1. It then requests the first page
     * with state 0. Offline, it shows the order retry panel, and that retry calls this method
     * again.
     */
    private void getState() {
        recyclerViewAdapterState = new RecyclerViewAdapterState(listItemState, DashboardActivity.this);
        recyclerViewFilterOrder.setAdapter(recyclerViewAdapterState);

        // TODO : Check Connection
        connecting = checkInternetConnection.isConnectingToInternet();
        // Offline also hides the chip row until the retry succeeds.
        if (!connecting) {
            layProOrder.setVisibility(View.GONE);
            layNoDataOrder.setVisibility(View.GONE);
            layCheckOrder.setVisibility(View.VISIBLE);
            recyclerViewFilterOrder.setVisibility(View.GONE);
            recyclerViewFilterOrder.setEnabled(false);
            txtCheckOrder.setOnClickListener(view -> {
                connecting = checkInternetConnection.isConnectingToInternet();
                if (connecting) {
                    layCheckOrder.setVisibility(View.GONE);
                    layNoDataOrder.setVisibility(View.GONE);
                    recyclerViewOrder.setVisibility(View.GONE);
                    layProOrder.setVisibility(View.VISIBLE);
                    getState();
                    recyclerViewFilterOrder.setVisibility(View.VISIBLE);
                } else
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            });
        } else {
            // Empties the order list, so the first page starts from nothing.
            listItemOrder.clear();
            // The chip order is the display order, and position 0 is the chip highlighted at
            // start.
            listItemState.add(new ListItemState(0, getString(R.string.all)));
            listItemState.add(new ListItemState(1, getString(R.string.waiting)));
            listItemState.add(new ListItemState(2, getString(R.string.confirme)));
            listItemState.add(new ListItemState(3, getString(R.string.inDelivery)));
            listItemState.add(new ListItemState(4, getString(R.string.delivered)));
            listItemState.add(new ListItemState(-1, getString(R.string.declin)));
            // listItemState.get(0) is the All chip with id 0.
            getOrderProduct(listItemState.get(0).getState_id(), 0);
            recyclerViewAdapterState.notifyDataSetChanged();
        }
    }

    /**
     * Loads one page of products for family_id starting at offset limit. Offset 0 replaces the
     * adapter and clears the list on success; larger offsets append. A row is kept only when
     * sub_product_id reads null and the row is visible to the stored client TYPE. Offline or on
     * error the product area shows the retry panel, which repeats the same call.
     */
    private void getProduct(int family_id, int limit) {
        // Set before the request is queued, so while it is in flight the list size equals
        // productLimit and the scroll listener does not ask for the same offset twice.
        productLimit = limit;

        // Only a first page gets a new adapter; later pages notify the one already attached so the
        // scroll position is kept.
        if (limit == 0) {
            recyclerViewAdapterProduct = new RecyclerViewAdapterProduct(listItemProduct, DashboardActivity.this);
            recyclerView.setAdapter(recyclerViewAdapterProduct);
        }

        // TODO : Check Connection
        connecting = checkInternetConnection.isConnectingToInternet();
        // Offline: the retry repeats this exact family and offset after refreshing the client
        // data.
        if (!connecting) {
            layPro.setVisibility(View.GONE);
            layNoDataProduct.setVisibility(View.GONE);
            layCheck.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            recyclerView.setEnabled(false);
            // The lambda captures family_id and limit, so the retry asks for the page that failed
            // and not for the current selection.
            txtCheck.setOnClickListener(view -> {
                connecting = checkInternetConnection.isConnectingToInternet();
                if (connecting) {
                    layCheck.setVisibility(View.GONE);
                    layNoDataProduct.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    layPro.setVisibility(View.VISIBLE);
                    // The client refresh also updates TYPE, which the visibility filter reads.
                    checkClient();
                    getProduct(family_id, limit);
                } else
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            });
        } else {

            StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.selectProduct2, response -> {
                // An empty later page changes nothing and leaves the rows already shown.
                if (response.trim().equalsIgnoreCase("no_data")) {
                    if (limit == 0) {
                        layPro.setVisibility(View.GONE);
                        layCheck.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        recyclerView.setEnabled(false);
                        layNoDataProduct.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Only the first page switches to the list and clears it; later pages append
                    // below the existing rows.
                    if (limit == 0) {
                        layPro.setVisibility(View.GONE);
                        layCheck.setVisibility(View.GONE);
                        layNoDataProduct.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        recyclerView.setEnabled(true);
                        listItemProduct.clear();
                    }

                    try {
                        // Same envelope: the first array element's all_data holds the rows, and a
                        // parse error is only logged.
                        JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                        JSONArray jsonArray = jsonObject.getJSONArray("all_data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            int familyId = object.getInt("family_id");
                            int markerId = object.getInt("marker_id");
                            int productId = object.getInt("product_id");
                            String subProductId = object.getString("sub_product_id");
                            String name = object.getString("name");
                            String reference = object.getString("reference");
                            String marker = object.getString("marker");
                            String family = object.getString("family");
                            String price = object.getString("price");
                            String image = object.getString("image");
                            String image1 = object.getString("image_1");
                            String image2 = object.getString("image_2");
                            String image3 = object.getString("image_3");
                            String detail = object.getString("detail");
                            String detail1 = object.getString("detail_1");
                            String detail2 = object.getString("detail_2");
                            String detail3 = object.getString("detail_3");
                            String commission = object.getString("commission");
                            String delivery1 = object.getString("delivery_1");
                            String delivery2 = object.getString("delivery_2");
                            String fbLink = object.getString("fb_link");
                            String stateStock = object.getString("state_stock");
                            int nbr_sub_product = object.getInt("nbr_sub_product");
                            String updatedAt = object.getString("updated_at");
                            String dateAdded = object.getString("created_at");
                            int visible1 = object.getInt("visible_1");
                            int visible2 = object.getInt("visible_2");
                            int visible3 = object.getInt("visible_3");

                            // Rows that have a sub_product_id are skipped. The others pass by
                            // TYPE: 0 needs all three visible flags at 1, 1 needs visible_1, 2
                            // needs visible_2 and 3 needs visible_3; any other TYPE keeps nothing.
                            // For example, TYPE 2 with visible_1 0 and visible_2 1 keeps the row.
                            if (!subProductId.trim().equalsIgnoreCase("null")) {

                            } else {
                                // TYPE defaults to 0 when nothing is stored, so guests see only
                                // rows visible to all three types.
                                if ((sharedPreferences.getInt("TYPE", 0)) == 0) {
                                    if ((visible1 == 1) && (visible2 == 1) && (visible3 == 1) && (subProductId.trim().equalsIgnoreCase("null"))) {
                                        listItemProduct.add(new ListItemProduct(productId, familyId,
                                                markerId, nbr_sub_product, subProductId, name, reference, marker, family, detail,
                                                detail1, detail2, detail3, price, commission, delivery1, delivery2,
                                                fbLink, image, stateStock, updatedAt, dateAdded));
                                    }
                                } else if ((sharedPreferences.getInt("TYPE", 0)) == 1) {
                                    if ((visible1 == 1) && (subProductId.trim().equalsIgnoreCase("null"))) {
                                        listItemProduct.add(new ListItemProduct(productId, familyId,
                                                markerId, nbr_sub_product, subProductId, name, reference, marker, family, detail,
                                                detail1, detail2, detail3, price, commission, delivery1, delivery2,
                                                fbLink, image, stateStock, updatedAt, dateAdded));
                                    }
                                } else if ((sharedPreferences.getInt("TYPE", 0)) == 2) {
                                    if ((visible2 == 1) && (subProductId.trim().equalsIgnoreCase("null"))) {
                                        listItemProduct.add(new ListItemProduct(productId, familyId,
                                                markerId, nbr_sub_product, subProductId, name, reference, marker, family, detail,
                                                detail1, detail2, detail3, price, commission, delivery1, delivery2,
                                                fbLink, image, stateStock, updatedAt, dateAdded));
                                    }
                                } else if ((sharedPreferences.getInt("TYPE", 0)) == 3) {
                                    if ((visible3 == 1) && (subProductId.trim().equalsIgnoreCase("null"))) {
                                        listItemProduct.add(new ListItemProduct(productId, familyId,
                                                markerId, nbr_sub_product, subProductId, name, reference, marker, family, detail,
                                                detail1, detail2, detail3, price, commission, delivery1, delivery2,
                                                fbLink, image, stateStock, updatedAt, dateAdded));
                                    }
                                }
                            }
                        }
                        // Notifies once after the whole page is parsed.
                        recyclerViewAdapterProduct.notifyDataSetChanged();
                        // When filtering leaves nothing at all, the empty panel replaces the grid.
                        // A later page that filters to nothing leaves the list non-empty and
                        // changes nothing.
                        if (listItemProduct.size() == 0) {
                            layPro.setVisibility(View.GONE);
                            layCheck.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            recyclerView.setEnabled(false);
                            layNoDataProduct.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, error -> {
                // A network error shows the retry panel; its retry repeats this page request
                // without refreshing the client.
                layPro.setVisibility(View.GONE);
                layCheck.setVisibility(View.VISIBLE);
                layNoDataProduct.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                recyclerView.setEnabled(false);
                txtCheck.setOnClickListener(view -> {
                    connecting = checkInternetConnection.isConnectingToInternet();
                    if (connecting) {
                        layCheck.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        layPro.setVisibility(View.VISIBLE);
                        getProduct(family_id, limit);
                    } else
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                });
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // The parameter family_id shadows the field; the request sends the value
                    // passed to this call.
                    params.put("FAMILY_ID", "" + family_id);
                    // The offset is sent as text, e.g. "10" for the second page of a 10-row first
                    // page.
                    params.put("LIMIT", "" + limit);
                    return params;
                }
            };
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Loads one page of the client's orders for a state at offset limit, with the same first-page
     * and append rules as getProduct. Every row becomes a ListItemOrder; nothing is filtered on
     * the client. CLIENT_ID 0 is sent when no client is stored.
     */
    private void getOrderProduct(int state, int limit) {
        // Set before the request, like productLimit, so the order scroll listener does not repeat
        // this offset while it is in flight.
        orderLimit = limit;

        // A new adapter only for the first page; later pages reuse the attached one.
        if (limit == 0) {
            recyclerViewAdapterOrder = new RecyclerViewAdapterOrder(listItemOrder, DashboardActivity.this);
            recyclerViewOrder.setAdapter(recyclerViewAdapterOrder);
        }

        // TODO : Check Connection
        connecting = checkInternetConnection.isConnectingToInternet();
        if (!connecting) {
            layProOrder.setVisibility(View.GONE);
            layCheckOrder.setVisibility(View.VISIBLE);
            layNoDataOrder.setVisibility(View.GONE);
            recyclerViewOrder.setVisibility(View.GONE);
            recyclerViewOrder.setEnabled(false);
            // The retry captures this state and offset, so it repeats the failed page even if
            // another chip has been selected since.
            txtCheckOrder.setOnClickListener(view -> {
                connecting = checkInternetConnection.isConnectingToInternet();
                if (connecting) {
                    layCheckOrder.setVisibility(View.GONE);
                    layNoDataOrder.setVisibility(View.GONE);
                    layProOrder.setVisibility(View.VISIBLE);
                    recyclerViewOrder.setVisibility(View.GONE);
                    getOrderProduct(state, limit);
                } else
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            });
        } else {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.selectOrder, response -> {
                // An empty first page shows the no-orders panel; an empty later page is ignored.
                if (response.trim().equalsIgnoreCase("no_data")) {
                    if (limit == 0) {
                        layProOrder.setVisibility(View.GONE);
                        layCheckOrder.setVisibility(View.GONE);
                        layNoDataOrder.setVisibility(View.VISIBLE);
                        recyclerViewOrder.setVisibility(View.GONE);
                        recyclerViewOrder.setEnabled(false);
                    }
                } else {
                    // Only the first page switches to the list and clears the old rows.
                    if (limit == 0) {
                        layProOrder.setVisibility(View.GONE);
                        layCheckOrder.setVisibility(View.GONE);
                        layNoDataOrder.setVisibility(View.GONE);
                        recyclerViewOrder.setVisibility(View.VISIBLE);
                        recyclerViewOrder.setEnabled(true);
                        listItemOrder.clear();
                    }

                    try {
                        JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                        JSONArray jsonArray = jsonObject.getJSONArray("all_data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);

                            int command_id = object.getInt("command_id");
                            int client_id = object.getInt("client_id");
                            int active = object.getInt("active");
                            int orderState = object.getInt("state");
                            // getInt and getDouble throw on values that are not numeric. The loop
                            // then stops; rows already added stay in the list, but the adapter is
                            // not notified.
                            double client_commission = object.getDouble("client_commission");
                            String total = object.getString("total");
                            String message = object.getString("message");
                            String comment = object.getString("comment");
                            String client_name = object.getString("client_name");
                            // client_mobile is read as an int, so leading zeros are lost; the
                            // adapter puts a 0 back in front.
                            int client_mobile = object.getInt("client_mobile");
                            double delivery_cost = object.getDouble("delivery_cost");
                            String client_address = object.getString("client_address");
                            double latitude = object.getDouble("latitude");
                            double longitude = object.getDouble("longitude");
                            String sended_at = object.getString("sended_at");
                            String code_wilaya = object.getString("code_wilaya");
                            String client_wilaya = object.getString("client_wilaya");
                            String client_commune = object.getString("client_commune");
                            String updatedAt = object.getString("updated_at");
                            String cr = object.getString("cr");
                            int delivery_order_01 = object.getInt("delivery_order_01");
                            int delivery_order_02 = object.getInt("delivery_order_02");
                            int delivery_order_03 = object.getInt("delivery_order_03");
                            String delivery_comment_01 = object.getString("delivery_comment_01");
                            String delivery_comment_02 = object.getString("delivery_comment_02");
                            String delivery_comment_03 = object.getString("delivery_comment_03");

                            int delivery_order_1 = object.getInt("delivery_order_1");
                            int delivery_order_2 = object.getInt("delivery_order_2");
                            int delivery_order_3 = object.getInt("delivery_order_3");
                            String delivery_comment_1 = object.getString("delivery_comment_1");
                            String delivery_comment_2 = object.getString("delivery_comment_2");
                            String delivery_comment_3 = object.getString("delivery_comment_3");

                            String tracking_number = object.getString("tracking_number");

                            // The created-date slot gets the fixed text "0" and a following
                            // numeric slot 0.0; sended_at and updatedAt carry the row's times.
                            listItemOrder.add(new ListItemOrder(command_id, client_id, active, orderState, client_commission, total, message,comment,
                                    client_name, client_mobile, delivery_cost, client_address, "0", code_wilaya, client_wilaya,
                                    client_commune, latitude, longitude, sended_at, 0.0, updatedAt,cr,delivery_order_01,delivery_order_02,delivery_order_03,
                                    delivery_comment_01,delivery_comment_02,delivery_comment_03,delivery_order_1,delivery_order_2,delivery_order_3,
                                    delivery_comment_1,delivery_comment_2,delivery_comment_3,tracking_number));
                        }

                        // Notifies once after the whole page is parsed.
                        recyclerViewAdapterOrder.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, error -> {
                // A network error shows the order retry panel; retrying repeats this exact state
                // and offset.
                layProOrder.setVisibility(View.GONE);
                layCheckOrder.setVisibility(View.VISIBLE);
                layNoDataOrder.setVisibility(View.GONE);
                recyclerViewOrder.setVisibility(View.GONE);
                recyclerViewOrder.setEnabled(false);
                txtCheckOrder.setOnClickListener(view -> {
                    connecting = checkInternetConnection.isConnectingToInternet();
                    if (connecting) {
                        layCheckOrder.setVisibility(View.GONE);
                        layNoDataOrder.setVisibility(View.GONE);
                        recyclerViewOrder.setVisibility(View.GONE);
                        layProOrder.setVisibility(View.VISIBLE);
                        getOrderProduct(state, limit);
                    } else
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                });
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // The stored client id, or 0 when none is stored.
                    params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                    params.put("STATE", "" + state);
                    params.put("LIMIT", "" + limit);
                    return params;
                }
            };
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Loads company contact and link data into the admin* fields and mirrors each value into
     * SharedPreferences. When the request fails, the fields are read back from those saved copies,
     * or set to empty strings when nothing was saved yet. The menu sheet reads these fields each
     * time it opens.
     */
    private void setAdminInfo() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.selectCompanyInfo, response -> {
            try {
                JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                JSONArray jsonArray = jsonObject.getJSONArray("all_data");
                // With several rows the last row's values remain.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);

                    adminEmail = object.getString("email");
                    adminAbout = object.getString("about");
                    adminFormationUrl = object.getString("formation_url");
                    adminMob = object.getString("mob");
                    adminTel = object.getString("tel");
                    adminFax = object.getString("fax");

                    adminMobName = object.getString("mob_name");
                    adminTelName = object.getString("tel_name");
                    adminFaxName = object.getString("fax_name");

                    adminDelivery = object.getString("delivery");

                    adminLatitude = object.getString("latitude");
                    adminLongitude = object.getString("longitude");

                    wb = object.getString("wb");
                    fb = object.getString("fb");
                    yt = object.getString("yt");
                    in = object.getString("in");

                    // Saved so that a later failed request can restore the same values.
                    editor.putString("ADMIN_EMAIL", adminEmail);
                    editor.putString("ADMIN_ABOUT", adminAbout);
                    editor.putString("ADMIN_FORMATION_URL", adminFormationUrl);
                    editor.putString("ADMIN_MOB", adminMob);
                    editor.putString("ADMIN_TEL", adminTel);
                    editor.putString("ADMIN_FAX", adminFax);

                    editor.putString("ADMIN_MOB_NAME", adminMobName);
                    editor.putString("ADMIN_TEL_NAME", adminTelName);
                    editor.putString("ADMIN_FAX_NAME", adminFaxName);

                    editor.putString("ADMIN_DELIVERY", adminDelivery);

                    editor.putString("ADMIN_LATITUDE", adminLatitude);
                    editor.putString("ADMIN_LONGITUDE", adminLongitude);

                    editor.putString("ADMIN_WEB", wb);
                    editor.putString("ADMIN_FB", fb);
                    editor.putString("ADMIN_YT", yt);
                    editor.putString("ADMIN_IN", in);

                    editor.apply();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            // An error keeps the menu filled with the values from the last successful call.
            adminAbout = sharedPreferences.getString("ADMIN_ABOUT", "");
            adminFormationUrl = sharedPreferences.getString("ADMIN_FORMATION_URL", "");
            adminEmail = sharedPreferences.getString("ADMIN_EMAIL", "");
            adminMob = sharedPreferences.getString("ADMIN_MOB", "");
            adminTel = sharedPreferences.getString("ADMIN_TEL", "");
            adminFax = sharedPreferences.getString("ADMIN_FAX", "");

            adminMobName = sharedPreferences.getString("ADMIN_MOB_NAME", "");
            adminTelName = sharedPreferences.getString("ADMIN_TEL_NAME", "");
            adminFaxName = sharedPreferences.getString("ADMIN_FAX_NAME", "");

            adminDelivery = sharedPreferences.getString("ADMIN_DELIVERY", "");

            adminLatitude = sharedPreferences.getString("ADMIN_LATITUDE", "");
            adminLongitude = sharedPreferences.getString("ADMIN_LONGITUDE", "");

            wb = sharedPreferences.getString("ADMIN_WEB", "");
            fb = sharedPreferences.getString("ADMIN_FB", "");
            yt = sharedPreferences.getString("ADMIN_YT", "");
            in = sharedPreferences.getString("ADMIN_IN", "");
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Switches the app resources to the given language code and restarts this screen so its texts
     * are inflated again in that language. It then posts the choice with the stored client id. The
     * new instance runs onCreate and reloads everything.
     */
    private void setLocale(String lang) {
        Locale locale = new Locale(lang);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Configuration conf = getResources().getConfiguration();
        // The locale is written into the shared Resources configuration, which later inflation and
        // getString calls read.
        conf.locale = locale;
        getResources().updateConfiguration(conf, dm);
        // finish() does not stop this method; the new activity starts and the request below is
        // still queued.
        finish();
        startActivity(new Intent(getApplicationContext(), DashboardActivity.class));

        // The reply and any error are ignored.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.settingClient, response -> {
        }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                params.put("LANGUAGE", "" + lang);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Asks for the client's latest order id and stores it as LAST_COMMAND_ID, or 0 when the body
     * is NULL. Any other body must be a plain integer such as 42, because Integer.parseInt throws
     * otherwise. It then reloads the first order page for the current filter; errors are ignored.
     */
    private void getCurrentCommandId() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.selectCurrentCommandId, response -> {
            // getCountInCart sends the value stored here as COMMAND_ID.
            editor.putInt("LAST_COMMAND_ID", response.trim().equalsIgnoreCase("NULL") ? 0 : Integer.parseInt(response.trim()));
            editor.apply();
            // Runs after the id is stored, so the order list reflects the newly loaded account.
            getOrderProduct(state, 0);
        }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * When the screen becomes visible again after being stopped, the timer base is reset and the
     * order page for the current filter, the three counters, the client data and the version check
     * are all requested again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        chronometer = new Chronometer(getApplicationContext());
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
        // Offset 0 replaces the list and resets orderLimit, so paging starts over.
        getOrderProduct(state, 0);
        getCountNotification();
        getCountInOrder();
        checkClient();
        checkNewVersion();
        getCountInCart();
    }

    /**
     * Hands the terms page to whichever app handles web links.
     */
    public void termsConditions(View view) {
        Intent viewIntent =
                new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://app.example/terms"));
        startActivity(viewIntent);
    }

    public void reportProblem(View view) {
        startActivity(new Intent(getApplicationContext(), ReportActivity.class));
    }

    /**
     * Direction for the next sort tap. Each tap flips it, so taps alternate between ascending and
     * descending, starting with ascending.
     */
    boolean sortASC = true;

    /**
     * Sends the sort through getListProduct with a null key. The request then posts KEY as the
     * text null, because "" + null gives "null".
     */
    public void sort(View view) {
        if (sortASC) {
            getListProduct(Config.sortASC, null);
            sortASC = false;
        } else {
            getListProduct(Config.sortDESC, null);
            sortASC = true;
        }
    }

    public void Balance(View view) {
        startActivity(new Intent(getApplicationContext(), BalanceActivity.class));
    }

    /**
     * Below API 23 storage permissions are granted at install time, so the export starts at once;
     * from API 23 setPermission checks them at run time.
     */
    public void Export(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setPermission();
        } else {
            exportExcel();
        }
    }

    /**
     * Exports when both storage permissions are held. Otherwise it asks for both with request code
     * 1, and onRequestPermissionsResult continues the export once both are granted.
     */
    public void setPermission() {
        int readPermissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int diskWritePermissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (readPermissionCheck == PackageManager.PERMISSION_GRANTED && diskWritePermissionCheck == PackageManager.PERMISSION_GRANTED) {
            exportExcel();
        } else {
            // requestPermissions returns at once; the answer arrives later in
            // onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Handles the storage permission request with code 1. Other request codes only reach the
     * superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // The export runs only when both results are granted. A denial, or empty results
                // from a cancelled request, does nothing.
                if (grantResults.length == 2
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    exportExcel();
                }
                return;
        }
    }

    /**
     * Posts CLIENT_ID to the spreadsheet endpoint and writes the returned bytes as one .xlsx file
     * in public storage. A toast reports success, a write failure or a network failure.
     */
    void exportExcel() {
        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.POST, Config.URL_EXCEL, response -> {
            // A null body creates no file and shows no message.
            if (response != null) {
                try {
                    // Date Format
                    @SuppressLint("SimpleDateFormat") String format = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
                    // Fil Name
                    String nm = "liste_" + format + ".xlsx";
                    // Store File
                    File f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/Worketplace");
                    // The file goes under the public Downloads directory in the folder named above
                    // and is called liste_, then the yyyyMMdd_HHmmss timestamp, then .xlsx. Two
                    // exports finishing in the same second would share a name. mkdirs creates the
                    // folder on first use and does nothing when it already exists.
                    f.mkdirs();
                    // FileOutputStream creates the file or truncates an existing one with the same
                    // name.
                    FileOutputStream outputStream = new FileOutputStream(new File(f, nm));

                    // Read byte To File
                    outputStream.write(response);
                    // Any exception from opening or writing the file ends in the catch below,
                    // which shows the retry toast.
                    outputStream.close();

                    // Message
                    Toast.makeText(getApplicationContext(), "Téléchargent ressu vers dossier : Téléchargement/Worketplace", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, error -> {
            // Network errors show the slow-connection toast.
            Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();
        })
                // Post Parameters
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The stored client id, or 0 when none is stored.
                params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                return params;
            }
        };

        requestQueue.add(request);
    }

    public void GoBalance(View view) {
        startActivity(new Intent(getApplicationContext(), BalanceActivity.class));
    }

    public void layNotification(View view) {
        startActivity(new Intent(getApplicationContext(), NotificationBoxActivity.class));
    }

    /**
     * Builds a new delivery dialog on every call and keeps only the latest in dialogDelivery. Back
     * and outside touches also close it.
     */
    public void OpenDialog(View view) {
        dialogDelivery = new Dialog(this, R.style.dailog);
        dialogDelivery.setContentView(R.layout.dialog_delivery);
        dialogDelivery.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogDelivery.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialogDelivery.setCancelable(true);
        dialogDelivery.setCanceledOnTouchOutside(true);
        dialogDelivery.show();
    }

    /**
     * Must follow OpenDialog, which creates the instance this dismisses.
     */
    public void CloseDialog(View view) {
        dialogDelivery.dismiss();
    }

    public void goCart(View view) {
        startActivity(new Intent(getApplicationContext(), CartActivity.class));
    }

    /**
     * Handles request code 1 with RESULT_OK. It reads the picked Address from the result extra for
     * the coordinates and the fullAddrese extra for the text shown. This code 1 is separate from
     * the permission request code 1, because the two arrive through different callbacks.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code changes nothing.
        if ((resultCode == RESULT_OK) && (requestCode == 1)) {
            Address address = (Address) data.getExtras().get("result");
            String fullAddrese = data.getExtras().getString("fullAddrese");
            // Location
            latitude = String.valueOf(address.getLatitude());
            longitude = String.valueOf(address.getLongitude());
            txtAddress.setText(fullAddrese);
        }
    }

    /**
     * Reloads the account row for the stored EMAIL from the same endpoint as getInfoAcc. It
     * refreshes the profile keys in SharedPreferences, the balance views and the latitude and
     * longitude fields. A blocked account (cl_block 1) gets the exit-only dialog. Errors are
     * ignored, so the previous values stay.
     */
    private void checkClient() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.selectInfoAccount2, response -> {
            try {
                JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                JSONArray jsonArray = jsonObject.getJSONArray("all_data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    int cl_type = object.getInt("cl_type");
                    int cl_block = object.getInt("cl_block");
                    int cl_mode_payment = object.getInt("cl_mode_payment");
                    String cl_mob = object.getString("cl_mob");
                    String cl_name = object.getString("cl_name");
                    String cl_address = object.getString("cl_address");
                    String cl_latitude = object.getString("cl_latitude");
                    String cl_longitude = object.getString("cl_longitude");
                    String cl_ccp = object.getString("cl_ccp");
                    String cl_balance = object.getString("cl_balance");
                    double cl_balance_2 = object.getDouble("cl_balance_2");

                    // These puts are committed by the apply() after the balance and location steps
                    // below.
                    editor.putString("CLIENT_NAME", cl_name);
                    editor.putString("ADDRESS", cl_address);
                    editor.putString("LONGITUDE_ADDRESS", cl_longitude);
                    editor.putString("LATITUDE_ADDRESS", cl_latitude);
                    editor.putString("CCP", cl_ccp);
                    // TYPE drives product visibility in getProduct and getListProduct and the
                    // label in the menu sheet.
                    editor.putInt("TYPE", cl_type);
                    editor.putInt("MODE_PAYMENT", cl_mode_payment);
                    editor.putString("PHONE_NUMBER", cl_mob);

                    // A previous balance of exactly 0 hides its line. Any other value is printed
                    // the way Java formats a double, e.g. 1500.0 gives the text ending in 1500.0
                    // DA.
                    if (cl_balance_2 == 0) {
                        txtBalance2.setVisibility(View.GONE);
                    } else {
                        txtBalance2.setText("Votre ancienne balance : " + cl_balance_2 + " DA");
                    }

                    // cl_balance is text parsed as a double and cut to an int, so 1250.75 animates
                    // from 0 to 1250 over 750 ms.
                    animatorBalance.setObjectValues(0, (int) Double.parseDouble(cl_balance));
                    animatorBalance.addUpdateListener(animation1 -> txtBalance.setText(String.valueOf(animation1.getAnimatedValue())));
                    animatorBalance.setDuration(750);
                    animatorBalance.start();

                    // Locations
                    latitude = cl_latitude;
                    longitude = cl_longitude;
                    // Commits the profile puts of this row.
                    editor.apply();

                    // A new dialog is built from the shared builder for each blocked row; it
                    // cannot be cancelled, and its button leaves the app.
                    if (cl_block == 1) {
                        alertDialog = builder.create();
                        alertDialog.show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("EMAIL", "" + sharedPreferences.getString("EMAIL", ""));
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Checks whether a service with the given class name is running. It compares that name with
     * each entry ActivityManager reports, returns true on the first match and false when none
     * matches.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for as many entries as the system will report.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Set by the first Back press and cleared 2000 ms later, so a second press within that window
     * opens the exit dialog.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * In search mode Back returns to the home page. Otherwise Back is two-step: a first press
     * shows a hint, and a second press within two seconds asks whether to leave the app.
     */
    @Override
    public void onBackPressed() {
        // Search mode restores the home tab views but does not close the keyboard or clear the
        // search results.
        if (search) {
            layHomePage.setVisibility(View.VISIBLE);
            layOrderPage.setVisibility(View.GONE);
            laySearchPage.setVisibility(View.GONE);
            layHomeActive.setVisibility(View.VISIBLE);
            layOrderActive.setVisibility(View.GONE);
            laySearchActive.setVisibility(View.GONE);
            layHome.setVisibility(View.GONE);
            layOrder.setVisibility(View.VISIBLE);
            laySearch.setVisibility(View.VISIBLE);
            search = false;
        } else {
            // The exit dialog opens only while the flag is still set from a press less than 2000
            // ms ago.
            if (doubleBackToExitPressedOnce) {
                new AlertDialog.Builder(this).setTitle("QUITTER").setMessage("Êtes-vous sûr de vouloir quitter l'application?").setPositiveButton("CONFIRMER", (dialog, which) -> finishAffinity()).setNegativeButton("ANNULER", null).show();
            }
            // Reached on every press outside search mode, so the hint toast also appears with the
            // dialog and the two-second window starts again.
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Veuillez cliquer à nouveau sur RETOUR pour quitter", Toast.LENGTH_SHORT).show();
            // new Handler() uses the main thread's looper here, so the reset runs on the UI thread
            // after 2000 ms.
            new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
        }
    }

    /**
     * Counts pending orders: it requests orders with STATE 0, the All filter id, and no LIMIT,
     * then counts rows with state 1 and active 0. For example, rows with (state 1, active 0),
     * (state 1, active 1) and (state 2, active 0) give 1. The counter animates from 0 to that
     * number in one second; no_data or an error shows 0.
     */
    void getCountInOrder() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.selectOrder, response -> {
            if (response.trim().equalsIgnoreCase("no_data")) {
                txtConOrder.setText("0");
            } else {
                try {
                    JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                    JSONArray jsonArray = jsonObject.getJSONArray("all_data");
                    // Reset before counting, so a refresh does not add to the old total.
                    nbrProductInOrder=0;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        int active = object.getInt("active");
                        int state = object.getInt("state");
                        // Both conditions must hold; a waiting order with active 1 is not counted.
                        if ((state == 1)&&(active == 0)) {
                            nbrProductInOrder = nbrProductInOrder + 1;
                        }
                    }
                    // The animated value is an Integer, so the text shows whole steps from 0 up to
                    // the count.
                    animatorOrder.setObjectValues(0, nbrProductInOrder);
                    animatorOrder.addUpdateListener(animation1 -> txtConOrder.setText(String.valueOf(animation1.getAnimatedValue())));
                    animatorOrder.setDuration(1000);
                    animatorOrder.start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, error -> txtConOrder.setText("0")) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                // No LIMIT is sent, unlike the order page request, so this request has no page
                // offset.
                params.put("STATE", "0");
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Shows how many rows the notification endpoint returns for the client with TYPE 1, animated
     * from 0 over 500 ms. no_data or an error shows 0.
     */
    void getCountNotification() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.selectNotificationBox, response -> {
            if (response.trim().equalsIgnoreCase("no_data")) {
                txtConNotification.setText("0");
            } else {
                try {
                    JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                    JSONArray jsonArray = jsonObject.getJSONArray("all_data");

                    // Counts every returned row; no field of the rows is read.
                    animatorNotification.setObjectValues(0, jsonArray.length());
                    animatorNotification.addUpdateListener(animation1 -> txtConNotification.setText(String.valueOf(animation1.getAnimatedValue())));
                    animatorNotification.setDuration(500);
                    animatorNotification.start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, error -> txtConNotification.setText("0")) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                // Sends the text "1" as TYPE; this is a fixed request value, not the stored client
                // TYPE.
                params.put("TYPE", "" + 1);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    public void Profil(View view) {
        startActivity(new Intent(getApplicationContext(), EditProfileActivity.class));
    }

    public void aboutUs(View view) {
        startActivity(new Intent(getApplicationContext(), WorketplaceActivity.class));
    }

    public void Register(View view) {
        startActivity(new Intent(getApplicationContext(), AuthenticationPhone2Activity.class));
    }

    /**
     * Opens the system share sheet with a fixed invitation text that ends with this app's Google
     * Play page, built from the package name.
     */
    public void AddUser(View view) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Hi Frère Salut!, J’utilise Worketplace pour ganie de l'agent, c'est simple, fiable & Très rentable, Y'Allah essaie toi-même :\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(shareIntent);
    }

    /**
     * Serves both search and sort. It posts key as KEY to the given url and fills listItemSearch
     * through a new adapter on each call. A row is kept only when pd is 0 and it passes the same
     * sub-product and TYPE visibility rules as getProduct. Each result replaces the previous one;
     * there is no paging.
     */
    void getListProduct(String url, String key) {

        // A new adapter per call shows the new results from the top.
        recyclerViewAdapterSearch = new RecyclerViewAdapterProduct(listItemSearch, DashboardActivity.this);
        recyclerViewSearch.setAdapter(recyclerViewAdapterSearch);

        // TODO : Check Connection
        connecting = checkInternetConnection.isConnectingToInternet();
        // Offline: all search panels except the retry panel are hidden.
        if (!connecting) {
            layProSearch.setVisibility(View.GONE);
            layNoDataSearch.setVisibility(View.GONE);
            layStateSearch.setVisibility(View.GONE);
            layCheckSearch.setVisibility(View.VISIBLE);
            recyclerViewSearch.setVisibility(View.GONE);
            recyclerViewSearch.setEnabled(false);
            // The retry repeats the same url and key, so a failed sort stays a sort and a failed
            // search keeps its text.
            txtCheckSearch.setOnClickListener(view -> {
                connecting = checkInternetConnection.isConnectingToInternet();
                if (connecting) {
                    layCheckSearch.setVisibility(View.GONE);
                    layNoDataSearch.setVisibility(View.GONE);
                    layStateSearch.setVisibility(View.GONE);
                    recyclerViewSearch.setVisibility(View.GONE);
                    layProSearch.setVisibility(View.VISIBLE);

                    getListProduct(url,key);

                } else
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            });
        } else {

            // The url is the caller's endpoint: the search URL from the keyboard action or one of
            // the two sort URLs.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
                if (response.trim().equalsIgnoreCase("no_data")) {
                    layProSearch.setVisibility(View.GONE);
                    layCheckSearch.setVisibility(View.GONE);
                    layStateSearch.setVisibility(View.GONE);
                    recyclerViewSearch.setVisibility(View.GONE);
                    recyclerViewSearch.setEnabled(false);
                    layNoDataSearch.setVisibility(View.VISIBLE);
                } else {

                    layProSearch.setVisibility(View.GONE);
                    layCheckSearch.setVisibility(View.GONE);
                    layNoDataSearch.setVisibility(View.GONE);
                    layStateSearch.setVisibility(View.GONE);
                    recyclerViewSearch.setVisibility(View.VISIBLE);
                    recyclerViewSearch.setEnabled(true);
                    // The previous results are cleared only once a non-empty reply arrives; an
                    // error leaves them in the list behind the retry panel.
                    listItemSearch.clear();

                    try {
                        JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                        JSONArray jsonArray = jsonObject.getJSONArray("all_data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            int familyId = object.getInt("family_id");
                            int markerId = object.getInt("marker_id");
                            int productId = object.getInt("product_id");
                            String subProductId = object.getString("sub_product_id");
                            String name = object.getString("name");
                            String reference = object.getString("reference");
                            String marker = object.getString("marker");
                            String family = object.getString("family");
                            String price = object.getString("price");
                            String image = object.getString("image");
                            String image1 = object.getString("image_1");
                            String image2 = object.getString("image_2");
                            String image3 = object.getString("image_3");
                            String detail = object.getString("detail");
                            String detail1 = object.getString("detail_1");
                            String detail2 = object.getString("detail_2");
                            String detail3 = object.getString("detail_3");
                            String commission = object.getString("commission");
                            String delivery1 = object.getString("delivery_1");
                            String delivery2 = object.getString("delivery_2");
                            String fbLink = object.getString("fb_link");
                            String stateStock = object.getString("state_stock");
                            int nbr_sub_product = object.getInt("nbr_sub_product");
                            String updatedAt = object.getString("updated_at");
                            String dateAdded = object.getString("created_at");
                            int pd = object.getInt("pd");
                            int visible1 = object.getInt("visible_1");
                            int visible2 = object.getInt("visible_2");
                            int visible3 = object.getInt("visible_3");

                            // pd must be 0 before any visibility check; a row with any other pd is
                            // dropped whatever its visible flags. Example: pd 0, TYPE 1, visible_1
                            // 1 and sub_product_id null keeps the row.
                            if (pd == 0) {
                                if ((sharedPreferences.getInt("TYPE", 0)) == 0) {
                                    if ((visible1 == 1) && (visible2 == 1) && (visible3 == 1) && (subProductId.trim().equalsIgnoreCase("null"))) {
                                        listItemSearch.add(new ListItemProduct(productId, familyId,
                                                markerId, nbr_sub_product, subProductId, name, reference, marker, family, detail,
                                                detail1, detail2, detail3, price, commission, delivery1, delivery2,
                                                fbLink, image, stateStock, updatedAt, dateAdded));
                                    }
                                } else if ((sharedPreferences.getInt("TYPE", 0)) == 1) {

                                    if ((visible1 == 1) && (subProductId.trim().equalsIgnoreCase("null"))) {
                                        listItemSearch.add(new ListItemProduct(productId, familyId,
                                                markerId, nbr_sub_product, subProductId, name, reference, marker, family, detail,
                                                detail1, detail2, detail3, price, commission, delivery1, delivery2,
                                                fbLink, image, stateStock, updatedAt, dateAdded));
                                    }
                                } else if ((sharedPreferences.getInt("TYPE", 0)) == 2) {

                                    if ((visible2 == 1) && (subProductId.trim().equalsIgnoreCase("null"))) {
                                        listItemSearch.add(new ListItemProduct(productId, familyId,
                                                markerId, nbr_sub_product, subProductId, name, reference, marker, family, detail,
                                                detail1, detail2, detail3, price, commission, delivery1, delivery2,
                                                fbLink, image, stateStock, updatedAt, dateAdded));
                                    }
                                } else if ((sharedPreferences.getInt("TYPE", 0)) == 3) {
                                    if ((visible3 == 1) && (subProductId.trim().equalsIgnoreCase("null"))) {
                                        listItemSearch.add(new ListItemProduct(productId, familyId,
                                                markerId, nbr_sub_product, subProductId, name, reference, marker, family, detail,
                                                detail1, detail2, detail3, price, commission, delivery1, delivery2,
                                                fbLink, image, stateStock, updatedAt, dateAdded));
                                    }
                                }
                            }
                        }
                        // Notifies once after all rows are parsed.
                        recyclerViewAdapterSearch.notifyDataSetChanged();
                        // The server may return rows that are all filtered out; the empty panel is
                        // shown then too.
                        if (listItemSearch.size() == 0) {
                            layProSearch.setVisibility(View.GONE);
                            layCheckSearch.setVisibility(View.GONE);
                            layStateSearch.setVisibility(View.GONE);
                            recyclerViewSearch.setVisibility(View.GONE);
                            recyclerViewSearch.setEnabled(false);
                            layNoDataSearch.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, error -> {
                // Network errors show the search retry panel, which repeats the same request.
                layProSearch.setVisibility(View.GONE);
                layCheckSearch.setVisibility(View.VISIBLE);
                layNoDataSearch.setVisibility(View.GONE);
                layStateSearch.setVisibility(View.GONE);
                recyclerViewSearch.setVisibility(View.GONE);
                recyclerViewSearch.setEnabled(false);
                txtCheckSearch.setOnClickListener(view -> {
                    connecting = checkInternetConnection.isConnectingToInternet();
                    if (connecting) {
                        layCheckSearch.setVisibility(View.GONE);
                        layNoDataSearch.setVisibility(View.GONE);
                        layStateSearch.setVisibility(View.GONE);
                        recyclerViewSearch.setVisibility(View.GONE);
                        layProSearch.setVisibility(View.VISIBLE);
                        getListProduct(url,key);
                    } else
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                });
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // A null key is sent as the text null, as a sort does.
                    params.put("KEY", "" + key);
                    return params;
                }
            };
            requestQueue.add(stringRequest);
        }
    }

    // Check New Version
    public void checkNewVersion() {
        // The version check is skipped entirely while offline; no later retry is scheduled here.
        connecting = checkInternetConnection.isConnectingToInternet();
        if (connecting) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.checkNewVersion, response -> {
                // A reply of false, ignoring case and spaces, opens an update dialog; any other
                // reply, and any error, does nothing.
                if (response.trim().equalsIgnoreCase("false")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.update));
                    builder.setMessage(getString(R.string.update_text));
                    // Not cancelable, and its only button opens the store page; pressing it also
                    // closes the dialog.
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.update_continue), (dialog, which) -> {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                        startActivity(intent);
                    });
                    AlertDialog alert = builder.create();
                    // show() throws BadTokenException when the activity window is no longer valid,
                    // for example when the reply arrives after the screen has closed. The store
                    // page then opens directly with a toast.
                    try {
                        alert.show();
                    } catch (WindowManager.BadTokenException badTokenException) {
                        Toast.makeText(getApplicationContext(), getString(R.string.update_text), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                        startActivity(intent);
                    }
                }
            }, error -> {
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // Config.VERSION is the value compared by the server.
                    params.put("VERSION", Config.VERSION);
                    return params;
                }
            };
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Fetches the client's notifications. For each one with state_4 1, st 4 and an order state
     * other than -1 or -2, it shows a cancelable congratulation dialog with the commission as
     * credits, then posts state 5 for that notification. Several matches open several dialogs at
     * once; no_data and errors show nothing.
     */
    private void changeStateCommand() {
        // Stock Notification
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.selectAllNotification, response -> {
            if (!response.trim().equalsIgnoreCase("no_data")) {
                try {
                    int notificationId;
                    int state4;
                    int st;
                    int orderState;
                    String clientCommission;

                    // Same envelope as the other endpoints; a parse error stops the loop after the
                    // dialogs already shown.
                    JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                    JSONArray jsonArray = jsonObject.getJSONArray("all_data");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        notificationId = object.getInt("notification_id");
                        state4 = object.getInt("state_4");
                        st = object.getInt("st");
                        orderState = object.getInt("state");
                        clientCommission = object.getString("client_commission");

                        // Example: state 4, state_4 1 and st 4 shows a dialog; the same row with
                        // state -2 is skipped.
                        if ((orderState != -1) && (orderState != -2) && (state4 == 1) && (st == 4)) {
                            // Start Dialog
                            Dialog dialog = new Dialog(this, R.style.dailog);
                            dialog.setContentView(R.layout.dialog_send_commend);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            // This dialog can be closed by Back, an outside touch or its button.
                            dialog.setCancelable(true);
                            dialog.setCanceledOnTouchOutside(true);

                            TextView txtContant = dialog.findViewById(R.id.txtContant);
                            TextView txt = dialog.findViewById(R.id.txt);
                            TextView txtCredit = dialog.findViewById(R.id.txtCredit);
                            ImageView img = dialog.findViewById(R.id.img);
                            // The commission text is shown exactly as received, e.g. "+250
                            // Crédits" for the value 250.
                            txtCredit.setText("+" + clientCommission + " Crédits");
                            txtCredit.setVisibility(View.VISIBLE);
                            txt.setText("Félicitations 👏");
                            img.setImageDrawable(getResources().getDrawable(R.drawable.ic_purse));
                            txtContant.setText("Vous avez une commande livré avec succès");

                            Button btnSend = dialog.findViewById(R.id.btnSend);
                            // The button only closes the dialog; the state update has already been
                            // sent.
                            btnSend.setOnClickListener(v -> {
                                dialog.cancel();
                            });
                            dialog.show();
                            // Sent when the dialog is shown, not when it is closed.
                            updateStateNotification(notificationId,5);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Posts a notification id and its new state; the reply and errors are ignored.
     */
    private void updateStateNotification(int notification_id,int state) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.updateStateNotification, response -> {
        }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("NOTIFICATION_ID", "" + notification_id);
                params.put("STATE", "" + state);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Measures the time since the chronometer base set in onCreate or onRestart.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The difference is in milliseconds, since both values come from
        // SystemClock.elapsedRealtime().
        long time = SystemClock.elapsedRealtime() - chronometer.getBase();
    }

    /**
     * Posts a value and a state label, together with the stored client id, to the session
     * endpoint, and ignores the reply.
     */
    private void setSession(long value, String state) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.sessionClient, response -> {
        }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                params.put("VALUE", "" + value);
                params.put("STATE", "" + state);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    // Count In Cart
    void getCountInCart() {

        // Reset before the request. The reply adds each row's quantity, so rows of 2 and 3 units
        // show 5. The request sends the client id and the LAST_COMMAND_ID stored by
        // getCurrentCommandId.
        nbrProductInCart = 0;
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.selectCart, response -> {
                // no_data, or a network error, shows 0.
                if (response.trim().equalsIgnoreCase("no_data")) {
                        txtConCart.setText("0");
                } else {
                    try {
                        JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                        JSONArray jsonArray = jsonObject.getJSONArray("all_data");

                        int quantity;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // Sums units, not rows: one row with quantity 4 counts as 4.
                            quantity = object.getInt("quantity");
                            nbrProductInCart=nbrProductInCart+quantity;
                        }
                        txtConCart.setText(""+nbrProductInCart);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, error -> {
                txtConCart.setText("0");
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                    // 0 is sent when no order id has been stored yet.
                    params.put("COMMAND_ID", "" + sharedPreferences.getInt("LAST_COMMAND_ID", 0));
                    return params;
                }
            };
            requestQueue.add(stringRequest);
    }

    /**
     * Adapter for the family chips. A tap loads that family's first page and moves the highlight.
     * Highlighting starts only after the first tap, so until then every chip keeps the row
     * layout's default look.
     */
    @SuppressLint("Descriptor")
    class RecyclerViewAdapterCategory extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final List<ListItemCategory> listItemCategory;
        Context context;
        int previousPosition = 0;

        public RecyclerViewAdapterCategory(List<ListItemCategory> listItemCategory, Context context) {
            this.listItemCategory = listItemCategory;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Family chips reuse the category row layout, as do the state chips.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_category, parent, false);
            return new RecyclerViewAdapterCategory.MenuItemViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            final RecyclerViewAdapterCategory.MenuItemViewHolder itemHolder = (MenuItemViewHolder) holder;

            itemHolder.txtCategory.setText(listItemCategory.get(position).getFamily());
            // The listener reads the row through its bound position. notifyDataSetChanged rebinds
            // every chip, so the old highlight is cleared and the new one drawn.
            itemHolder.txtCategory.setOnClickListener(view -> {
                layCheck.setVisibility(View.GONE);
                layNoDataProduct.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                recyclerView.setEnabled(false);
                layPro.setVisibility(View.VISIBLE);
                // Offset 0 resets productLimit and clears the product list when the reply arrives.
                getProduct(listItemCategory.get(position).getFamily_id(), 0);
                mPreviousIndex = position;
                select = true;
                // Stored after the request starts, so the scroll listener pages within the chosen
                // family.
                family_id = listItemCategory.get(position).getFamily_id();
                notifyDataSetChanged();
            });

            // Before any tap no colours are set here, so the layout's own styling shows.
            if (select) {
                if (mPreviousIndex == position) {
                    itemHolder.txtCategory.setTextColor(getResources().getColor(R.color.black_23));
                    itemHolder.txtCategory.setBackground(getResources().getDrawable(R.drawable.round_button_category));
                } else {
                    itemHolder.txtCategory.setTextColor(getResources().getColor(R.color.black_8));
                    itemHolder.txtCategory.setBackground(getResources().getDrawable(R.drawable.round_button_category_2));
                }
            }
            previousPosition = position;
        }

        @Override
        public int getItemCount() {
            return listItemCategory != null ? listItemCategory.size() : 0;
        }

        /**
         * Holds the chip text view, found once per inflated row.
         */
        @SuppressLint("Descriptor")
        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
            TextView txtCategory;

            public MenuItemViewHolder(View itemView) {
                super(itemView);
                txtCategory = itemView.findViewById(R.id.txtCategory);
            }
        }
    }

    /**
     * Adapter for the order-state chips. The chip at mPreviousStateIndex is highlighted, position
     * 0 (All) at start. A tap reloads page 0 of orders for that state and stores the state for
     * paging and refreshes.
     */
    @SuppressLint("Descriptor")
    class RecyclerViewAdapterState extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final List<ListItemState> listItemState;
        Context context;
        int previousPosition = 0;

        public RecyclerViewAdapterState(List<ListItemState> listItemState, Context context) {
            this.listItemState = listItemState;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_category, parent, false);
            return new RecyclerViewAdapterState.MenuItemViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            final RecyclerViewAdapterState.MenuItemViewHolder itemHolder = (RecyclerViewAdapterState.MenuItemViewHolder) holder;

            itemHolder.txtCategory.setText(listItemState.get(position).getState());
            // The same panel switching as a category tap, but on the order page: the loader shows
            // until the first page for this state returns.
            itemHolder.txtCategory.setOnClickListener(view -> {
                layCheckOrder.setVisibility(View.GONE);
                layNoDataOrder.setVisibility(View.GONE);
                recyclerViewOrder.setVisibility(View.GONE);
                recyclerViewOrder.setEnabled(false);
                layProOrder.setVisibility(View.VISIBLE);
                getOrderProduct(listItemState.get(position).getState_id(), 0);
                mPreviousStateIndex = position;
                // Stored after the request is queued. getOrderProduct already got the state as its
                // argument, while the paging listener, onRestart and cancellations read this
                // field.
                state = listItemState.get(position).getState_id();
                notifyDataSetChanged();
            });

            // Unlike the family chips, every rebind sets both styles, so exactly the selected chip
            // is dark.
            if (mPreviousStateIndex == position) {
                itemHolder.txtCategory.setTextColor(getResources().getColor(R.color.black_23));
                itemHolder.txtCategory.setBackground(getResources().getDrawable(R.drawable.round_button_category));
            } else {
                itemHolder.txtCategory.setTextColor(getResources().getColor(R.color.black_8));
                itemHolder.txtCategory.setBackground(getResources().getDrawable(R.drawable.round_button_category_2));
            }
            previousPosition = position;
        }

        @Override
        public int getItemCount() {
            return listItemState != null ? listItemState.size() : 0;
        }

        @SuppressLint("Descriptor")
        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
            TextView txtCategory;

            public MenuItemViewHolder(View itemView) {
                super(itemView);
                txtCategory = itemView.findViewById(R.id.txtCategory);
            }
        }
    }

    /**
     * Shared by the product grid and the search results. Each row shows the image, name,
     * commission and brand, then a price or a no-access panel, then the stock state; a tap opens
     * the product detail for its id.
     */
    @SuppressLint("Descriptor")
    class RecyclerViewAdapterProduct extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final List<ListItemProduct> listItemProduct;
        Context context;
        int previousPosition = 0;

        public RecyclerViewAdapterProduct(List<ListItemProduct> listItemProduct, Context context) {
            this.listItemProduct = listItemProduct;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_product, parent, false);
            return new RecyclerViewAdapterProduct.MenuItemViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            final RecyclerViewAdapterProduct.MenuItemViewHolder menuItemHolder = (RecyclerViewAdapterProduct.MenuItemViewHolder) holder;

            // Thumbnail image
            Glide.with(getApplicationContext())
                    .load(Config.IP_IMAGES + "/" + listItemProduct.get(position).getImage() + ".png")
                    .listener(new RequestListener<Drawable>() {
                        // Returning false lets Glide handle the failure as usual; the row's
                        // progress bar stays visible after a failure.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Hides the row spinner once the image is ready. Returning false lets
                            // Glide still set the image on the view.
                            menuItemHolder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .skipMemoryCache(false)
                    .into(menuItemHolder.imgProduct);
            menuItemHolder.txtProductName.setText(listItemProduct.get(position).getName());
            menuItemHolder.txtCommission.setText(listItemProduct.get(position).getCommission());

            // The brand is hidden for Sans marque, ignoring case, but keeps its space because it
            // is INVISIBLE, not GONE.
            if (listItemProduct.get(position).getMarker().equalsIgnoreCase("Sans marque")) {
                menuItemHolder.txtProductMarker.setVisibility(View.INVISIBLE);
            } else {
                menuItemHolder.txtProductMarker.setVisibility(View.VISIBLE);
                menuItemHolder.txtProductMarker.setText(listItemProduct.get(position).getMarker());
            }

            // Only products with no sub-products show a price, formatted with decim plus the
            // currency string; for example, 2500 shows 2,500.00 with English separators. Products
            // with sub-products show the no-access panel instead.
            if ((listItemProduct.get(position).getNbr_sub_product()) == 0) {
                menuItemHolder.layAccess.setVisibility(View.VISIBLE);
                menuItemHolder.layNoAccess.setVisibility(View.GONE);
                menuItemHolder.txtProductPrice.setText(decim.format(Double.parseDouble(listItemProduct.get(position).getPrice())) + " " + getString(R.string.da));
            } else {
                menuItemHolder.layAccess.setVisibility(View.GONE);
                menuItemHolder.layNoAccess.setVisibility(View.VISIBLE);
            }

            // state_stock must be an integer string. 0 shows unavailable in red; any other number
            // shows available in green.
            if ((Integer.parseInt(listItemProduct.get(position).getState_stock())) == 0) {
                menuItemHolder.txtState.setText(context.getString(R.string.indisponible));
                menuItemHolder.txtState.setTextColor(Color.parseColor("#f7313b"));
            } else {
                menuItemHolder.txtState.setText(context.getString(R.string.disponible));
                menuItemHolder.txtState.setTextColor(Color.parseColor("#2aaf5d"));
            }

            // The detail screen receives only the product id and loads the rest itself.
            menuItemHolder.layProduct.setOnClickListener(view -> {
                Intent intent = new Intent(DashboardActivity.this, DetailProductActivity.class);
                intent.putExtra("PRODUCT_ID", listItemProduct.get(position).getProduct_id());
                startActivity(intent);
            });
            previousPosition = position;
        }

        @Override
        public int getItemCount() {
            return listItemProduct != null ? listItemProduct.size() : 0;
        }

        /**
         * Holds the row's views, found once per inflated row, so binding does not search the
         * layout again.
         */
        @SuppressLint("Descriptor")
        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
            ProgressBar progressBar;
            PorterShapeImageView imgProduct;
            TextView txtCommission, txtProductName, txtProductMarker, txtProductPrice, txtState;
            RelativeLayout layAdd;
            LinearLayout layProduct, layAccess, layNoAccess;

            public MenuItemViewHolder(View itemView) {
                super(itemView);
                progressBar = itemView.findViewById(R.id.progressBar);
                imgProduct = itemView.findViewById(R.id.imgProduct);
                txtCommission = itemView.findViewById(R.id.txtCommission);
                txtProductName = itemView.findViewById(R.id.txtProductName);
                txtProductMarker = itemView.findViewById(R.id.txtProductMarker);
                txtProductPrice = itemView.findViewById(R.id.txtProductPrice);
                txtState = itemView.findViewById(R.id.txtState);
                layAdd = itemView.findViewById(R.id.layAdd);
                layProduct = itemView.findViewById(R.id.layProduct);
                layAccess = itemView.findViewById(R.id.layAccess);
                layNoAccess = itemView.findViewById(R.id.layNoAccess);
            }
        }
    }

    /**
     * Adapter for the order cards. Each card shows a display number, client, address, date,
     * commission, comment, a coloured state label and up to six delivery follow-up lines. Each
     * card also offers cancelling a waiting order, copying its number and opening its detail
     * sheet.
     */
    @SuppressLint("Descriptor")
    class RecyclerViewAdapterOrder extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final List<ListItemOrder> listItemOrder;
        int previousPosition = 0;
        Context context;

        public RecyclerViewAdapterOrder(List<ListItemOrder> listItemOrder, Context context) {
            this.listItemOrder = listItemOrder;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_order, parent, false);
            return new RecyclerViewAdapterOrder.MenuItemViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            final RecyclerViewAdapterOrder.MenuItemViewHolder itemHolder = (RecyclerViewAdapterOrder.MenuItemViewHolder) holder;
            // The shown number is command_id × 2513, so id 4 shows 10052; the copy action uses the
            // same product.
            itemHolder.txtOrderId.setText(getString(R.string.n_command) + " " + listItemOrder.get(position).getCommand_id() * 2513);
            itemHolder.txtClientName.setText(listItemOrder.get(position).getClient_name());
            // The int mobile has lost its leading zero, so a 0 is put back after the (+213)
            // prefix; for example, 123456789 shows as (+213)0123456789.
            itemHolder.txtClientMobile.setText("(+213)" + "0" + listItemOrder.get(position).getClient_mobile());
            // With code_wilaya "0" only the free address is shown; otherwise the code, wilaya and
            // commune come first. Literal NULL text is removed from the address either way.
            if (listItemOrder.get(position).getCode_wilaya().equalsIgnoreCase("0")) {
                itemHolder.txtClientAddress.setText((listItemOrder.get(position).getClient_address()).replaceAll("NULL", ""));
            } else {
                itemHolder.txtClientAddress.setText(listItemOrder.get(position).getCode_wilaya() + " - " + listItemOrder.get(position).getClient_wilaya() + "/" + listItemOrder.get(position).getClient_commune() + " " + (listItemOrder.get(position).getClient_address()).replaceAll("NULL", ""));
            }
            itemHolder.txtDate.setText(listItemOrder.get(position).getCreated_at());
            // String.valueOf(double) always prints a decimal part. The regex strips only a
            // trailing .0, so 150.0 shows 150 and 150.5 stays 150.5.
            itemHolder.txtCommission.setText((String.valueOf(listItemOrder.get(position).getClient_commission())).replaceAll("\\.0$", ""));
            // A message equal to NULL, ignoring case, shows as /.
            if (listItemOrder.get(position).getMessage().equalsIgnoreCase("NULL")) {
                itemHolder.txtComment.setText("/");
            } else {
                itemHolder.txtComment.setText((listItemOrder.get(position).getMessage()));
            }
            // Only waiting orders (state 1) show the cancel icon.
            if (listItemOrder.get(position).getState() == 1) {
                itemHolder.imgClose.setVisibility(View.VISIBLE);
            } else {
                itemHolder.imgClose.setVisibility(View.GONE);
            }

            // After confirmation the order is posted with STATE -1. SUCCESS reloads page 0 of the
            // current filter and the pending counter; FAILURE reports that nothing changed; any
            // other reply asks the user to try again. The progress dialog closes on every path.
            itemHolder.imgClose.setOnClickListener(v -> {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(DashboardActivity.this);
                builder.setTitle(getString(R.string.cancel));
                builder.setMessage(getString(R.string.would_you_like_to_cancel_the_order));
                builder.setCancelable(true);
                builder.setPositiveButton(getString(R.string.confirm), (dialog, which) -> {
                    // Shown before the connectivity check, so the offline branch must dismiss it
                    // as well.
                    progressDialog.show();
                    // TODO : Check Connection
                    connecting = checkInternetConnection.isConnectingToInternet();
                    // Offline: nothing is sent and the user is told at once.
                    if (!connecting) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                    } else {
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.stateCommand, response -> {
                            // Replies are compared trimmed and ignoring case.
                            if (response.trim().equalsIgnoreCase("SUCCESS")) {
                                progressDialog.dismiss();
                                getOrderProduct(state, 0);
                                getCountInOrder();
                                Toast.makeText(getApplicationContext(), getString(R.string.sent_successfully), Toast.LENGTH_LONG).show();
                            } else if (response.trim().equalsIgnoreCase("FAILURE")) {
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), getString(R.string.no_change_has_been_made), Toast.LENGTH_LONG).show();
                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_LONG).show();
                            }
                        }, error -> {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();
                        }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> params = new HashMap<>();
                                params.put("COMMAND_ID", "" + listItemOrder.get(position).getCommand_id());
                                params.put("STATE", "" + -1);
                                return params;
                            }
                        };
                        // With a maximum retry count of -1, Volley gives up after the first
                        // failure, so the cancellation is sent once and never retried.
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
                        requestQueue.add(stringRequest);
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), (dialog12, which) -> dialog12.cancel());
                android.app.AlertDialog alert = builder.create();
                alert.show();
            });

            // Maps the order state to a label and colour: 0 declined, -1 and -2 cancelled (these
            // three share #f7313b), 1 waiting, 2 confirmed, 3 in delivery, 4 delivered.
            if (listItemOrder.get(position).getState() == 0) {
                itemHolder.txtOrderState.setText(getString(R.string.declin));
                itemHolder.layDelivery.setVisibility(View.VISIBLE);
                itemHolder.txtOrderState.setTextColor(Color.parseColor("#f7313b"));
            } else if (listItemOrder.get(position).getState() == -1) {
                itemHolder.txtOrderState.setText(getString(R.string.cancel) + " par vendeur");
                itemHolder.layDelivery.setVisibility(View.VISIBLE);
                itemHolder.txtOrderState.setTextColor(Color.parseColor("#f7313b"));
            } else if (listItemOrder.get(position).getState() == -2) {
                itemHolder.txtOrderState.setText(getString(R.string.cancel) + " par admin");
                itemHolder.layDelivery.setVisibility(View.VISIBLE);
                itemHolder.txtOrderState.setTextColor(Color.parseColor("#f7313b"));
            } else if (listItemOrder.get(position).getState() == 1) {
                itemHolder.txtOrderState.setText(getString(R.string.enAttend));
                itemHolder.layDelivery.setVisibility(View.VISIBLE);
                itemHolder.txtOrderState.setTextColor(Color.parseColor("#FCB532"));
            } else if (listItemOrder.get(position).getState() == 2) {
                itemHolder.txtOrderState.setText(getString(R.string.confirme));
                itemHolder.layDelivery.setVisibility(View.VISIBLE);
                itemHolder.txtOrderState.setTextColor(Color.parseColor("#3c1642"));
            } else if (listItemOrder.get(position).getState() == 3) {
                itemHolder.txtOrderState.setText(getString(R.string.inDelivery));
                itemHolder.layDelivery.setVisibility(View.VISIBLE);
                itemHolder.txtOrderState.setTextColor(Color.parseColor("#007BBA"));
            } else if (listItemOrder.get(position).getState() == 4) {
                itemHolder.txtOrderState.setText(getString(R.string.delivered));
                itemHolder.layDelivery.setVisibility(View.VISIBLE);
                itemHolder.txtOrderState.setTextColor(Color.parseColor("#2AAF5D"));
            }

            // When all six follow-up codes are 0 the delivery block is hidden; otherwise each code
            // gets its own line, and a code of 0 hides that line.
            if ((listItemOrder.get(position).getDelivery_order_01() == 0)&&(listItemOrder.get(position).getDelivery_order_02() == 0)
                    &&(listItemOrder.get(position).getDelivery_order_03() == 0)
                    &&(listItemOrder.get(position).getDelivery_order_1() == 0)
                    &&(listItemOrder.get(position).getDelivery_order_2() == 0)
                    &&(listItemOrder.get(position).getDelivery_order_3() == 0)) {
                itemHolder.layDelivery.setVisibility(View.GONE);
            } else {

                // The first three codes, with suffixes 01 to 03, use values 1 to 4 for fixed
                // Arabic messages and 5 for the matching delivery_comment_0x text.
                if (listItemOrder.get(position).getDelivery_order_01() == 0) {
                    itemHolder.txtDelivery01.setVisibility(View.GONE);
                } else if (listItemOrder.get(position).getDelivery_order_01() == 1) {
                    itemHolder.txtDelivery01.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery01.setText("Confirmation 01:الزبون لا يرد لتاكيد الطلب");
                } else if (listItemOrder.get(position).getDelivery_order_01() == 2) {
                    itemHolder.txtDelivery01.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery01.setText("Confirmation 01:هاتف الزبون مغلق لتاكيد الطلب");
                } else if (listItemOrder.get(position).getDelivery_order_01() == 3) {
                    itemHolder.txtDelivery01.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery01.setText("Confirmation 01:فشل عملية تاكيد الطلب مع الزبون");
                } else if (listItemOrder.get(position).getDelivery_order_01() == 4) {
                    itemHolder.txtDelivery01.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery01.setText("Confirmation 01:الزبون الغى الطلب");
                } else if (listItemOrder.get(position).getDelivery_order_01() == 5) {
                    itemHolder.txtDelivery01.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery01.setText("Confirmation 01:" + listItemOrder.get(position).getDelivery_comment_01());
                }

                // In the second and third of these slots, codes 1 to 5 also recolour the block
                // title to white text on Color.RED; the first slot never changes the title.
                if (listItemOrder.get(position).getDelivery_order_02() == 0) {
                    itemHolder.txtDelivery02.setVisibility(View.GONE);
                } else if (listItemOrder.get(position).getDelivery_order_02() == 1) {
                    itemHolder.txtDelivery02.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery02.setText("Confirmation 02:الزبون لا يرد لتاكيد الطلب");
                    // Title
                    itemHolder.txtTitle.setTextColor(Color.WHITE);
                    itemHolder.layDeliveryTitle.setBackgroundColor(Color.RED);
                } else if (listItemOrder.get(position).getDelivery_order_02() == 2) {
                    itemHolder.txtDelivery02.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery02.setText("Confirmation 02:هاتف الزبون مغلق لتاكيد الطلب");
                    // Title
                    itemHolder.txtTitle.setTextColor(Color.WHITE);
                    itemHolder.layDeliveryTitle.setBackgroundColor(Color.RED);
                } else if (listItemOrder.get(position).getDelivery_order_02() == 3) {
                    itemHolder.txtDelivery02.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery02.setText("Confirmation 02:فشل عملية تاكيد الطلب مع الزبون");
                    // Title
                    itemHolder.txtTitle.setTextColor(Color.WHITE);
                    itemHolder.layDeliveryTitle.setBackgroundColor(Color.RED);
                } else if (listItemOrder.get(position).getDelivery_order_02() == 4) {
                    itemHolder.txtDelivery02.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery02.setText("Confirmation 02:الزبون الغى الطلب");
                    // Title
                    itemHolder.txtTitle.setTextColor(Color.WHITE);
                    itemHolder.layDeliveryTitle.setBackgroundColor(Color.RED);
                } else if (listItemOrder.get(position).getDelivery_order_02() == 5) {
                    itemHolder.txtDelivery02.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery02.setText("Confirmation 02:" + listItemOrder.get(position).getDelivery_comment_02());
                    // Title
                    itemHolder.txtTitle.setTextColor(Color.WHITE);
                    itemHolder.layDeliveryTitle.setBackgroundColor(Color.RED);
                }

                if (listItemOrder.get(position).getDelivery_order_03() == 0) {
                    itemHolder.txtDelivery03.setVisibility(View.GONE);
                } else if (listItemOrder.get(position).getDelivery_order_03() == 1) {
                    itemHolder.txtDelivery03.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery03.setText("Confirmation 03:الزبون لا يرد لتاكيد الطلب");
                    // Title
                    itemHolder.txtTitle.setTextColor(Color.WHITE);
                    itemHolder.layDeliveryTitle.setBackgroundColor(Color.RED);
                } else if (listItemOrder.get(position).getDelivery_order_03() == 2) {
                    itemHolder.txtDelivery03.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery03.setText("Confirmation 03:هاتف الزبون مغلق لتاكيد الطلب");
                    // Title
                    itemHolder.txtTitle.setTextColor(Color.WHITE);
                    itemHolder.layDeliveryTitle.setBackgroundColor(Color.RED);
                } else if (listItemOrder.get(position).getDelivery_order_03() == 3) {
                    itemHolder.txtDelivery03.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery03.setText("Confirmation 03:فشل عملية تاكيد الطلب مع الزبون");
                    // Title
                    itemHolder.txtTitle.setTextColor(Color.WHITE);
                    itemHolder.layDeliveryTitle.setBackgroundColor(Color.RED);
                } else if (listItemOrder.get(position).getDelivery_order_03() == 4) {
                    itemHolder.txtDelivery03.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery03.setText("Confirmation 03:الزبون الغى الطلب");
                    // Title
                    itemHolder.txtTitle.setTextColor(Color.WHITE);
                    itemHolder.layDeliveryTitle.setBackgroundColor(Color.RED);
                } else if (listItemOrder.get(position).getDelivery_order_03() == 5) {
                    itemHolder.txtDelivery03.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery03.setText("Confirmation 03:" + listItemOrder.get(position).getDelivery_comment_03());
                    // Title
                    itemHolder.txtTitle.setTextColor(Color.WHITE);
                    itemHolder.layDeliveryTitle.setBackgroundColor(Color.RED);
                }

                // The next three codes, with suffixes 1 to 3, use values 1 to 6 and 8 for fixed
                // Arabic messages and 7 for the matching delivery_comment_x text; the first of
                // them leaves the title colours alone.
                if (listItemOrder.get(position).getDelivery_order_1() == 0) {
                    itemHolder.txtDelivery1.setVisibility(View.GONE);
                } else if (listItemOrder.get(position).getDelivery_order_1() == 1) {
                    itemHolder.txtDelivery1.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery1.setText("Confirmation 01:الزبون لا يرد على المكالمة أثناء التوصيل");
                } else if (listItemOrder.get(position).getDelivery_order_1() == 2) {
                    itemHolder.txtDelivery1.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery1.setText("Confirmation 01:هاتف الزبون مغلق أثناء التوصيل");
                } else if (listItemOrder.get(position).getDelivery_order_1() == 3) {
                    itemHolder.txtDelivery1.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery1.setText("Confirmation 01:الزبون رفض الطلبة");
                } else if (listItemOrder.get(position).getDelivery_order_1() == 4) {
                    itemHolder.txtDelivery1.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery1.setText("Confirmation 01:تم التوصيل بنجاح");
                } else if (listItemOrder.get(position).getDelivery_order_1() == 5) {
                    itemHolder.txtDelivery1.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery1.setText("Confirmation 01:فشل عملية التوصيل");
                } else if (listItemOrder.get(position).getDelivery_order_1() == 6) {
                    itemHolder.txtDelivery1.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery1.setText("Confirmation 01:انتهاء المخزون");
                } else if (listItemOrder.get(position).getDelivery_order_1() == 7) {
                    itemHolder.txtDelivery1.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery1.setText("Confirmation 01:" + listItemOrder.get(position).getDelivery_comment_1());
                } else if (listItemOrder.get(position).getDelivery_order_1() == 8) {
                    itemHolder.txtDelivery1.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery1.setText("Confirmation 01:تم تاجيل الاستلام, تاكد مع الزبون");
                }

                // In this slot code 4 paints the title with the round_button_disenabed drawable
                // instead of red, and code 6 leaves the title colours as they were; codes 1 to 3,
                // 5, 7 and 8 turn it red.
                if (listItemOrder.get(position).getDelivery_order_2() == 0) {
                    itemHolder.txtDelivery2.setVisibility(View.GONE);
                } else if (listItemOrder.get(position).getDelivery_order_2() == 1) {
                    itemHolder.txtDelivery2.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery2.setText("Confirmation 02:الزبون لا يرد على المكالمة أثناء التوصيل");
                    // Title
                    itemHolder.txtTitle.setTextColor(Color.WHITE);
                    itemHolder.layDeliveryTitle.setBackgroundColor(Color.RED);
                } else if (listItemOrder.get(position).getDelivery_order_2() == 2) {
                    itemHolder.txtDelivery2.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery2.setText("Confirmation 02:هاتف الزبون مغلق أثناء التوصيل");
                    // Title
                    itemHolder.txtTitle.setTextColor(Color.WHITE);
                    itemHolder.layDeliveryTitle.setBackgroundColor(Color.RED);
                } else if (listItemOrder.get(position).getDelivery_order_2() == 3) {
                    itemHolder.txtDelivery2.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery2.setText("Confirmation 02:الزبون رفض الطلبة");
                    // Title
                    itemHolder.txtTitle.setTextColor(Color.WHITE);
                    itemHolder.layDeliveryTitle.setBackgroundColor(Color.RED);
                } else if (listItemOrder.get(position).getDelivery_order_2() == 4) {
                    itemHolder.txtDelivery2.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery2.setText("Confirmation 02:تم التوصيل بنجاح");
                    // Title
                    itemHolder.txtTitle.setTextColor(Color.WHITE);
                    itemHolder.layDeliveryTitle.setBackground(getResources().getDrawable(R.drawable.round_button_disenabed));
                } else if (listItemOrder.get(position).getDelivery_order_2() == 5) {
                    itemHolder.txtDelivery2.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery2.setText("Confirmation 02:فشل عملية التوصيل");
                    // Title
                    itemHolder.txtTitle.setTextColor(Color.WHITE);
                    itemHolder.layDeliveryTitle.setBackgroundColor(Color.RED);
                } else if (listItemOrder.get(position).getDelivery_order_2() == 6) {
                    itemHolder.txtDelivery2.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery2.setText("Confirmation 02:انتهاء المخزون");
                } else if (listItemOrder.get(position).getDelivery_order_2() == 7) {
                    itemHolder.txtDelivery2.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery2.setText("Confirmation 02:" + listItemOrder.get(position).getDelivery_comment_2());
                    // Title
                    itemHolder.txtTitle.setTextColor(Color.WHITE);
                    itemHolder.layDeliveryTitle.setBackgroundColor(Color.RED);
                } else if (listItemOrder.get(position).getDelivery_order_2() == 8) {
                    itemHolder.txtDelivery2.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery2.setText("Confirmation 02:تم تاجيل الاستلام, تاكد مع الزبون");
                    // Title
                    itemHolder.txtTitle.setTextColor(Color.WHITE);
                    itemHolder.layDeliveryTitle.setBackgroundColor(Color.RED);
                }

                // In the last slot codes 1 and 4 use the round_button_disenabed drawable, and
                // codes 2, 3 and 5 to 8 turn the title red. This slot is checked last, so its
                // colour wins over the earlier slots.
                if (listItemOrder.get(position).getDelivery_order_3() == 0) {
                    itemHolder.txtDelivery3.setVisibility(View.GONE);
                } else if (listItemOrder.get(position).getDelivery_order_3() == 1) {
                    itemHolder.txtDelivery3.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery3.setText("Confirmation 03:الزبون لا يرد على المكالمة أثناء التوصيل");
                    // Title
                    itemHolder.txtTitle.setTextColor(Color.WHITE);
                    itemHolder.layDeliveryTitle.setBackground(getResources().getDrawable(R.drawable.round_button_disenabed));
                } else if (listItemOrder.get(position).getDelivery_order_3() == 2) {
                    itemHolder.txtDelivery3.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery3.setText("Confirmation 03:هاتف الزبون مغلق أثناء التوصيل");
                    // Title
                    itemHolder.txtTitle.setTextColor(Color.WHITE);
                    itemHolder.layDeliveryTitle.setBackgroundColor(Color.RED);
                } else if (listItemOrder.get(position).getDelivery_order_3() == 3) {
                    itemHolder.txtDelivery3.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery3.setText("Confirmation 03:الزبون رفض الطلبة");
                    // Title
                    itemHolder.txtTitle.setTextColor(Color.WHITE);
                    itemHolder.layDeliveryTitle.setBackgroundColor(Color.RED);
                } else if (listItemOrder.get(position).getDelivery_order_3() == 4) {
                    itemHolder.txtDelivery3.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery3.setText("Confirmation 03:تم التوصيل بنجاح");
                    // Title
                    itemHolder.txtTitle.setTextColor(Color.WHITE);
                    itemHolder.layDeliveryTitle.setBackground(getResources().getDrawable(R.drawable.round_button_disenabed));
                } else if (listItemOrder.get(position).getDelivery_order_3() == 5) {
                    itemHolder.txtDelivery3.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery3.setText("Confirmation 03:فشل عملية التوصيل");
                    // Title
                    itemHolder.txtTitle.setTextColor(Color.WHITE);
                    itemHolder.layDeliveryTitle.setBackgroundColor(Color.RED);
                } else if (listItemOrder.get(position).getDelivery_order_3() == 6) {
                    itemHolder.txtDelivery3.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery3.setText("Confirmation 03:انتهاء المخزون");
                    // Title
                    itemHolder.txtTitle.setTextColor(Color.WHITE);
                    itemHolder.layDeliveryTitle.setBackgroundColor(Color.RED);
                } else if (listItemOrder.get(position).getDelivery_order_3() == 7) {
                    itemHolder.txtDelivery3.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery3.setText("Confirmation 03:" + listItemOrder.get(position).getDelivery_comment_3());
                    // Title
                    itemHolder.txtTitle.setTextColor(Color.WHITE);
                    itemHolder.layDeliveryTitle.setBackgroundColor(Color.RED);
                } else if (listItemOrder.get(position).getDelivery_order_3() == 8) {
                    itemHolder.txtDelivery3.setVisibility(View.VISIBLE);
                    itemHolder.txtDelivery3.setText("Confirmation 03:تم تاجيل الاستلام, تاكد مع الزبون");
                    // Title
                    itemHolder.txtTitle.setTextColor(Color.WHITE);
                    itemHolder.layDeliveryTitle.setBackgroundColor(Color.RED);
                }
            }

            // Copies the same multiplied number the card shows, e.g. 10052 for id 4.
            itemHolder.txtCopy.setOnClickListener(v -> {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Lien de commande", "" + listItemOrder.get(position).getCommand_id() * 2513);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(), getString(R.string.copyMess), Toast.LENGTH_SHORT).show();
            });

            // Opens a bottom sheet for one order. The line items load from selectListCommand by
            // COMMAND_ID, the total comes from the order itself, and when a tracking number exists
            // its parcel history loads through a second request. The two requests run
            // independently, so either list may fill first.
            itemHolder.txtOpenOrder.setOnClickListener(v -> {
                BottomSheetDialog dialog = new BottomSheetDialog(DashboardActivity.this);
                dialog.setContentView(R.layout.dialog_command);
                // Disables the order list while the sheet is built; nothing in the sheet enables
                // it again.
                recyclerViewOrder.setEnabled(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // Opens fully expanded so the total, lines and tracking are visible without
                // dragging.
                BottomSheetBehavior.from((FrameLayout) dialog.findViewById(R.id.design_bottom_sheet)).setState(BottomSheetBehavior.STATE_EXPANDED);
                RelativeLayout layout = dialog.findViewById(R.id.layProCommand);
                TextView txtTotal = dialog.findViewById(R.id.txtTotal);
                RecyclerView recyclerViewCommand = dialog.findViewById(R.id.recyclerViewCommand);
                TextView txtCodeTraking = dialog.findViewById(R.id.txtCodeTraking);
                recyclerViewCommand.setHasFixedSize(true);
                recyclerViewCommand.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));

                List<ListItemListCommand> listItemListCommand = new ArrayList<>();
                RecyclerViewAdapterListCommand recyclerViewAdapterListCommand = new RecyclerViewAdapterListCommand(listItemListCommand, DashboardActivity.this);
                recyclerViewCommand.setAdapter(recyclerViewAdapterListCommand);

                // TODO : Check Internet Connection
                connecting = checkInternetConnection.isConnectingToInternet();
                // Sent whatever the connectivity check says; offline, the error handler shows the
                // no-connection toast.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.selectListCommand, response -> {
                    // The loader is swapped for the list as soon as any reply arrives, even if
                    // parsing then fails.
                    layout.setVisibility(View.GONE);
                    recyclerViewCommand.setVisibility(View.VISIBLE);
                    recyclerViewCommand.setEnabled(true);
                    listItemListCommand.clear();
                    try {
                        JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                        JSONArray jsonArray = jsonObject.getJSONArray("all_data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            int cart_id = object.getInt("cart_id");
                            int command_id = object.getInt("command_id");
                            int client_id = object.getInt("client_id");
                            int product_id = object.getInt("product_id");
                            int family_id = object.getInt("family_id");
                            String marker_id = object.getString("marker_id");
                            String name = object.getString("name");
                            String reference = object.getString("reference");
                            String marker = object.getString("marker");
                            String familyName = object.getString("family");
                            String detail = object.getString("detail");
                            String price = object.getString("price");
                            String image = object.getString("image");
                            String state_stock = object.getString("state_stock");
                            int quantity = object.getInt("quantity");
                            Double price_total = object.getDouble("price_total");
                            String updated_at = object.getString("updated_at");
                            String created_at = object.getString("created_at");
                            double sub_commission = object.getDouble("sub_commission");

                            listItemListCommand.add(new ListItemListCommand(cart_id, command_id, client_id, product_id, family_id,
                                    marker_id, name, reference, marker, familyName, detail, price, image, state_stock,
                                    quantity, price_total, updated_at, created_at, sub_commission));
                        }
                        recyclerViewAdapterListCommand.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, err -> {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        // Uses the card's raw command_id, not the multiplied display number.
                        params.put("COMMAND_ID", "" + listItemOrder.get(position).getCommand_id());
                        return params;
                    }
                };
                requestQueue.add(stringRequest);
                // SubTotal
                txtTotal.setText(getString(R.string.commandTotal) + " : " + decim.format(Double.parseDouble(listItemOrder.get(position).getTotal())) + " " + getString(R.string.da));
                RecyclerView recyclerViewParcelTracking = dialog.findViewById(R.id.recyclerViewParcelTracking);
                recyclerViewParcelTracking.setHasFixedSize(true);
                recyclerViewParcelTracking.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));
                // A new list per sheet. The activity field now points to it, and this sheet's
                // adapter keeps its own reference.
                listItemParcelTracking = new ArrayList<>();
                RecyclerViewAdapterListParcelTracking recyclerViewAdapterListParcelTracking = new RecyclerViewAdapterListParcelTracking(listItemParcelTracking, DashboardActivity.this);
                recyclerViewParcelTracking.setAdapter(recyclerViewAdapterListParcelTracking);
                // Tracking is skipped when the number reads NULL, ignoring case, which leaves the
                // code view and the tracking list as the layout sets them.
                if (!listItemOrder.get(position).getTracking_number().equalsIgnoreCase("NULL")) {
                    txtCodeTraking.setText(listItemOrder.get(position).getTracking_number());
                    txtCodeTraking.setVisibility(View.VISIBLE);
                    // Sent alongside the line-item request and answered independently of it.
                    StringRequest stringRequest2 = new StringRequest(Request.Method.POST, Config.ParcelTracking, respons -> {
                        recyclerViewParcelTracking.setVisibility(View.VISIBLE);
                        recyclerViewParcelTracking.setEnabled(true);
                        listItemParcelTracking.clear();
                        try {
                            // This endpoint answers a JSON object with a data array, not the
                            // all_data envelope used elsewhere.
                            JSONObject jsonObject = new JSONObject(respons);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                String date_status = object.getString("date_status");
                                String tracking = object.getString("tracking");
                                String status = object.getString("status");
                                String reason = object.getString("reason");
                                String wilaya_id = object.getString("wilaya_id");
                                String commune_id = object.getString("commune_id");
                                String wilaya_name = object.getString("wilaya_name");
                                String commune_name = object.getString("commune_name");
                                listItemParcelTracking.add(new ListItemParcelTracking(date_status, tracking, status, reason, wilaya_id, commune_id, wilaya_name,
                                        commune_name));
                            }
                            recyclerViewAdapterListParcelTracking.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }, error2 -> {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            params.put("TRACKING_ID", "" + listItemOrder.get(position).getTracking_number());
                            return params;
                        }
                    };
                    requestQueue.add(stringRequest2);
                }
                // The sheet shows at once; both lists fill in when their replies arrive.
                dialog.show();
            });

            previousPosition = position;
        }

        @Override
        public int getItemCount() {
            return listItemOrder != null ? listItemOrder.size() : 0;
        }

        /**
         * Holds every view of an order card, found once per inflated row.
         */
        @SuppressLint("Descriptor")
        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {

            ImageView imgClose;
            TextView txtClientName, txtOrderId, txtCopy, txtClientMobile, txtClientAddress, txtOrderState
                    , txtCommission, txtComment, txtDate,txtTitle;
            LinearLayout layOrder,layDelivery,laySubDelivery,layDeliveryTitle;
            TextView txtDelivery01,txtDelivery02,txtDelivery03,txtDelivery1,txtDelivery2,txtDelivery3,txtOpenOrder;
            public MenuItemViewHolder(View itemView) {
                super(itemView);
                imgClose = itemView.findViewById(R.id.imgClose);
                txtClientName = itemView.findViewById(R.id.txtClientName);
                txtOrderId = itemView.findViewById(R.id.txtOrderId);
                txtCopy = itemView.findViewById(R.id.txtCopy);
                txtClientMobile = itemView.findViewById(R.id.txtClientMobile);
                txtClientAddress = itemView.findViewById(R.id.txtClientAddress);
                txtOrderState = itemView.findViewById(R.id.txtOrderState);
                txtCommission = itemView.findViewById(R.id.txtCommission);
                txtComment = itemView.findViewById(R.id.txtComment);
                txtDate = itemView.findViewById(R.id.txtDate);
                txtTitle = itemView.findViewById(R.id.txtTitle);
                layOrder = itemView.findViewById(R.id.layOrder);
                layDelivery = itemView.findViewById(R.id.layDelivery);
                laySubDelivery = itemView.findViewById(R.id.laySubDelivery);
                layDeliveryTitle = itemView.findViewById(R.id.layDeliveryTitle);
                txtDelivery01 = itemView.findViewById(R.id.txtDelivery01);
                txtDelivery02 = itemView.findViewById(R.id.txtDelivery02);
                txtDelivery03 = itemView.findViewById(R.id.txtDelivery03);
                txtDelivery1 = itemView.findViewById(R.id.txtDelivery1);
                txtDelivery2 = itemView.findViewById(R.id.txtDelivery2);
                txtDelivery3 = itemView.findViewById(R.id.txtDelivery3);
                txtOpenOrder = itemView.findViewById(R.id.txtOpenOrder);
            }
        }
    }

    // Liste Command Items
    @SuppressLint("Descriptor")
    class RecyclerViewAdapterListCommand extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Lines of one order, filled by the detail sheet's request; this adapter only reads the
         * list and does not change it.
         */
        private List<ListItemListCommand> listItemListCommand;
        int previousPosition = 0;
        Context context;

        public RecyclerViewAdapterListCommand(List<ListItemListCommand> listItemListCommand, Context context) {
            this.listItemListCommand = listItemListCommand;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list_command, parent, false);
            return new RecyclerViewAdapterListCommand.MenuItemViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            final RecyclerViewAdapterListCommand.MenuItemViewHolder itemHolder = (RecyclerViewAdapterListCommand.MenuItemViewHolder) holder;

            // Loads IP_IMAGES/<image>.png through the sheet's context, keeping the downloaded
            // bytes on disk.
            Glide.with(context).
                    load(Config.IP_IMAGES + "/" + listItemListCommand.get(position).getImage() + ".png")
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .skipMemoryCache(false)
                    .into(itemHolder.imgProduct);
            itemHolder.txtProductName.setText(listItemListCommand.get(position).getName());
            itemHolder.txtCon.setText("Qté." + listItemListCommand.get(position).getQuantity());
            // price_total is a Double formatted with decim, so 3000 becomes 3,000.00 with English
            // separators.
            itemHolder.txtProductPrice.setText("" + decim.format(listItemListCommand.get(position).getPrice_total()));
            // A sub_commission of exactly 0 hides the commission block; other values print the way
            // Java formats a double, e.g. 150.0.
            if (listItemListCommand.get(position).getSub_commission() == 0) {
                itemHolder.layCommission.setVisibility(View.GONE);
            } else {
                itemHolder.txtCommission.setText("" + listItemListCommand.get(position).getSub_commission());
            }
            // A reference of NULL, ignoring case, hides the line; otherwise it is shown after the
            // Réf.: prefix.
            if (listItemListCommand.get(position).getReference().equalsIgnoreCase("NULL")) {
                itemHolder.txtReference.setVisibility(View.GONE);
            } else {
                itemHolder.txtReference.setText("Réf.:" + listItemListCommand.get(position).getReference());
            }

            // Both row areas open the same detail screen with the product id and the order id.
            itemHolder.layProduct1.setOnClickListener(v -> {
                Intent intent = new Intent(getApplicationContext(), DetailProduct2Activity.class);
                intent.putExtra("PRODUCT_ID", listItemListCommand.get(position).getProduct_id());
                intent.putExtra("COMMAND_ID", listItemListCommand.get(position).getCommand_id());
                startActivity(intent);
            });

            itemHolder.layProduct2.setOnClickListener(v -> {
                Intent intent = new Intent(getApplicationContext(), DetailProduct2Activity.class);
                intent.putExtra("PRODUCT_ID", listItemListCommand.get(position).getProduct_id());
                intent.putExtra("COMMAND_ID", listItemListCommand.get(position).getCommand_id());
                startActivity(intent);
            });

            previousPosition = position;
        }

        @Override
        public int getItemCount() {
            return listItemListCommand != null ? listItemListCommand.size() : 0;
        }

        @SuppressLint("Descriptor")
        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
            ImageView imgProduct;
            TextView txtProductName, txtProductPrice, txtReference, txtCon, txtCommission;
            RelativeLayout layAdd, layProduct1;
            LinearLayout layProduct2, layCommission;

            public MenuItemViewHolder(View itemView) {
                super(itemView);
                imgProduct = itemView.findViewById(R.id.imgProduct);
                txtProductName = itemView.findViewById(R.id.txtProductName);
                txtProductPrice = itemView.findViewById(R.id.txtProductPrice);
                txtReference = itemView.findViewById(R.id.txtReference);
                txtCon = itemView.findViewById(R.id.txtCon);
                txtCommission = itemView.findViewById(R.id.txtCommission);
                layAdd = itemView.findViewById(R.id.layAdd);
                layProduct1 = itemView.findViewById(R.id.layProduct1);
                layProduct2 = itemView.findViewById(R.id.layProduct2);
                layCommission = itemView.findViewById(R.id.layCommission);
            }
        }
    }

    // Liste Parcel Items
    @SuppressLint("Descriptor")
    class RecyclerViewAdapterListParcelTracking extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Points to the list created when the sheet opened; the tracking reply clears and refills
         * it before notifying.
         */
        private List<ListItemParcelTracking> listItemParcelTracking;
        int previousPosition = 0;
        Context context;

        public RecyclerViewAdapterListParcelTracking(List<ListItemParcelTracking> listItemParcelTracking, Context context) {
            this.listItemParcelTracking = listItemParcelTracking;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_order_reponse, parent, false);
            return new RecyclerViewAdapterListParcelTracking.MenuItemViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            final RecyclerViewAdapterListParcelTracking.MenuItemViewHolder itemHolder = (RecyclerViewAdapterListParcelTracking.MenuItemViewHolder) holder;
            // Each event shows its status, then the reason with wilaya :: commune on a second
            // line, and its date.
            itemHolder.txtOrderResponse.setText(listItemParcelTracking.get(position).getStatus());
            itemHolder.txtResponse.setText(listItemParcelTracking.get(position).getReason() + "\n"
                    + listItemParcelTracking.get(position).getWilaya_name() + " :: " + listItemParcelTracking.get(position).getCommune_name());
            itemHolder.txtDate.setText(listItemParcelTracking.get(position).getDate_status());
            previousPosition = position;
        }

        @Override
        public int getItemCount() {
            return listItemParcelTracking != null ? listItemParcelTracking.size() : 0;
        }

        @SuppressLint("Descriptor")
        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
            TextView txtOrderResponse, txtResponse, txtDate;

            public MenuItemViewHolder(View itemView) {
                super(itemView);
                txtOrderResponse = itemView.findViewById(R.id.txtOrderResponse);
                txtResponse = itemView.findViewById(R.id.txtResponse);
                txtDate = itemView.findViewById(R.id.txtDate);
            }
        }
    }
}
