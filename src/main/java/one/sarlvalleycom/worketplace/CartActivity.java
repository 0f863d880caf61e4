/*
 * Shows the cart of the client whose id is stored under CLIENT_ID, for the order stored under
 * LAST_COMMAND_ID, lets the user change quantities or remove lines, and places the order through a
 * bottom-sheet form. When online, onCreate calls getStateApp, whose response starts
 * getCartProduct. That method fills listItemCart, collects per-line delivery prices into dAlger
 * and dOutAlger, sums CommissionTotal and then asks Sum for the server total shown in txtTotal.
 * The order button builds listDelivery from the maxima of those two lists, and the wilaya spinner
 * reads txtTotal back to price delivery, so the cart must be loaded before the sheet is used.
 * Confirming posts the form, then getCurrentCommandId stores the next order id and reloads the
 * cart, while valid() gates the confirm button after every field or spinner change.
 */
package one.sarlvalleycom.worketplace;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import one.sarlvalleycom.worketplace.Service.SingletonRequestQueue;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import one.sarlvalleycom.worketplace.Classes.CheckInternetConnection;
import one.sarlvalleycom.worketplace.Listitem.ListItemCart;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import one.sarlvalleycom.worketplace.Classes.Config;

/**
 * All screen state lives in package-private fields so the anonymous Volley listeners, spinner
 * listeners and the inner RecyclerViewAdapterCart can read and change it directly.
 */
public class CartActivity extends AppCompatActivity {

    /**
     * connecting is refreshed from checkInternetConnection right before each decision, so it
     * reflects the latest check rather than the value taken at creation.
     */
    CheckInternetConnection checkInternetConnection;
    Boolean connecting;

    RecyclerView recyclerViewCart;
    GridLayoutManager gridLayoutManagerCart;
    /**
     * layProCart, layCheckCart, layNoDataCart and recyclerViewCart are four alternative states:
     * loading, offline or failed with a tap to retry, empty cart, and the list. Each branch below
     * shows one and hides the others.
     */
    LinearLayout layCheckCart, layNoDataCart, layTotalPrice;
    RelativeLayout layProCart;
    TextView txtCheckCart, txtTotal;
    Button btnCommander;
    RecyclerViewAdapterCart recyclerViewAdapterCart;
    /**
     * The same list instance is handed to RecyclerViewAdapterCart, and getCartProduct clears and
     * refills it in place, so the adapter sees new rows without being given a new list.
     */
    List<ListItemCart> listItemCart = new ArrayList<>();

    /**
     * Built once in onCreate and reused for every order attempt; getCurrentCommandId dismisses it
     * after an order has been accepted.
     */
    BottomSheetDialog bottomSheetDialog;
    Button btnConfirm;
    EditText editClientName, editClientMob, editClientComment, editAddress;
    /**
     * latitude and longitude are set only by onActivityResult from LocationActivity; if no
     * location was picked, the order request sends the text "null", because "" + null concatenates
     * that word. cl_commune holds the text of the last commune chosen.
     */
    String latitude, longitude, cl_commune;
    /**
     * Index 0 of listWilaya and listCommune is always a placeholder added in onCreate, so a
     * spinner position equals the list index, and position 0 means nothing chosen.
     */
    List<ListWilaya> listWilaya;
    List<String> listCommune;
    // Créer un objet ArrayAdapter
    ArrayAdapter<String> arrayAdapterCommune;
    /**
     * Adapter over listWilaya; its dropdown rows are given the French name explicitly because
     * ListWilaya has no toString override.
     */
    ArrayAdapter<ListWilaya> arrayAdapterWilaya;
    Spinner spinnerWilaya, spinnerCommune;

    /**
     * Pattern with at most two decimals and no forced zeros, using the default locale's symbols:
     * in an English locale 1234.567 becomes "1,234.57" and 900 becomes "900". Used for prices, the
     * cart total and the delivery cost.
     */
    DecimalFormat decimalFormat = new DecimalFormat("#,###.##");
    /**
     * The "DataSaved" store supplies CLIENT_ID and LAST_COMMAND_ID (both defaulting to 0) to every
     * request; the editor is written only by getCurrentCommandId.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    /**
     * Sets up the layout, the list, the order bottom sheet and its two spinners, then starts the
     * wilaya load and, depending on connectivity, either shows the retry panel or starts
     * getStateApp, which in turn loads the cart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces left-to-right layout whatever the device language, so the screen does not mirror.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        setContentView(R.layout.activity_cart);
        // Locks the screen to portrait so the activity is not recreated by rotation while requests
        // are pending.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        sharedPreferences = getSharedPreferences("DataSaved", MODE_PRIVATE);
        editor = sharedPreferences.edit();

        checkInternetConnection = new CheckInternetConnection(getApplicationContext());
        connecting = checkInternetConnection.isConnectingToInternet();

        layCheckCart = (LinearLayout) findViewById(R.id.layCheckCart);
        layNoDataCart = (LinearLayout) findViewById(R.id.layNoDataCart);
        layTotalPrice = (LinearLayout) findViewById(R.id.layTotalPrice);
        layProCart = (RelativeLayout) findViewById(R.id.layProCart);
        txtCheckCart = (TextView) findViewById(R.id.txtCheckCart);
        txtTotal = (TextView) findViewById(R.id.txtTotal);
        btnCommander = (Button) findViewById(R.id.btnCommander);

        recyclerViewCart = (RecyclerView) findViewById(R.id.recyclerViewCart);
        recyclerViewCart.setHasFixedSize(true);
        // A grid with one span, which lays the cart rows out as a single column.
        gridLayoutManagerCart = new GridLayoutManager(getApplicationContext(), 1);
        recyclerViewCart.setLayoutManager(gridLayoutManagerCart);

        // The sheet's child views are looked up here once and captured by the listeners below, so
        // these listeners always work on the same sheet instance.
        bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(R.layout.dialog_fin_command);
        bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Keeps the keyboard hidden when the sheet opens; it appears only when the user taps a
        // field.
        bottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //////////Get BottomSheet behavior
        FrameLayout bottomSheet = (FrameLayout) bottomSheetDialog.findViewById(R.id.design_bottom_sheet); // Get the bottomsheet view
        // design_bottom_sheet is the Material container that wraps the content view; its behavior
        // controls how far the sheet is open.
        BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

        // Starting expanded shows the whole form without the user dragging the sheet up.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED); // Make the state expanded

        // These are effectively final locals, which is what lets the lambdas and anonymous
        // listeners below use them.
        TextView txtCommission = (TextView) bottomSheet.findViewById(R.id.txtCommission);
        TextView txtEdit = (TextView) bottomSheet.findViewById(R.id.txtEdit);
        TextView txtSubTotal = (TextView) bottomSheet.findViewById(R.id.txtSubTotal);
        LinearLayout layAddress = (LinearLayout) bottomSheet.findViewById(R.id.layAddress);
        TextView txtCostDelivery = (TextView) bottomSheet.findViewById(R.id.txtCostDelivery);
        TextView txtFinalTotal = (TextView) bottomSheet.findViewById(R.id.txtFinalTotal);

        // The lists are created before getListWilaya and getCartProduct run, since both append to
        // them from network callbacks.
        listWilaya = new ArrayList<ListWilaya>();
        listCommune = new ArrayList<String>();
        dAlger = new ArrayList<Double>();
        dOutAlger = new ArrayList<Double>();
        spinnerCommune = (Spinner) bottomSheet.findViewById(R.id.spinnerCommune);
        spinnerWilaya = (Spinner) bottomSheet.findViewById(R.id.spinnerWilaya);
        // Placeholder wilaya with code 0 at index 0; valid() treats position 0 as no wilaya
        // chosen.
        listWilaya.add(new ListWilaya(0, getString(R.string.thing_wilaya)));
        // Commune placeholder at index 0; the wilaya listener clears the list and re-adds this
        // placeholder each time, so index 0 is never a real commune.
        listCommune.add(0, getString(R.string.thing_common));

        // Shown only while an order is being sent; made non-cancelable there so the user cannot
        // leave it during the request.
        progressDialog = new ProgressDialog(this);
        ////////// Spinner
        arrayAdapterCommune = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, listCommune) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Get the view of the dropdown item
                View view = super.getDropDownView(position, convertView, parent);

                // Set the custom layout or TextView properties here
                TextView textView = (TextView) view;
                textView.setTextColor(Color.BLACK);

                return view;
            }
        };
        arrayAdapterCommune.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Remembers the chosen commune and re-evaluates the confirm button, since position 0 keeps
        // it disabled.
        spinnerCommune.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // The items are the Strings from listCommune, so toString returns the commune name
                // itself.
                cl_commune = spinnerCommune.getItemAtPosition(i).toString();
                valid();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Because ListWilaya does not override toString, the default views would show the object's
        // default string; both getDropDownView here and the selection listener replace it with
        // getName_fr.
        arrayAdapterWilaya = new ArrayAdapter<ListWilaya>(getApplicationContext(), android.R.layout.simple_spinner_item, listWilaya) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Get the view of the dropdown item
                View view = super.getDropDownView(position, convertView, parent);

                // Set the custom layout or TextView properties here
                TextView textView = (TextView) view;
                textView.setTextColor(Color.BLACK);
                textView.setText(listWilaya.get(position).getName_fr());

                return view;
            }
        };
        arrayAdapterWilaya.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Choosing a wilaya resets the commune list, prices delivery from the spinner position,
        // shows the new final total and fetches the communes of that wilaya.
        spinnerWilaya.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The selected view comes from simple_spinner_item, which is a TextView, so the
                // cast lets its colour and text be set.
                TextView textView = (TextView) view;
                textView.setTextColor(Color.BLACK);
                // Clearing and re-adding the placeholder drops the communes of the previously
                // chosen wilaya; the spinner shows the new list when its adapter is set again in
                // the response.
                listCommune.clear();
                listCommune.add(0, getString(R.string.thing_common));
                // The subtotal is read back from the text of txtTotal with the default-locale
                // NumberFormat; parse reads from the start and stops at the first character it
                // cannot use, so in an English locale "12,345.5 " plus the currency suffix gives
                // 12345.5.
                Number montant = null;
                try {
                    montant = format.parse(txtTotal.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                double montant1 = montant.doubleValue();
                // Placeholder chosen: delivery is zero and positionDelivery 0 keeps valid() from
                // enabling confirm.
                if (position == 0) {
                    positionDelivery = 0;
                    txtCostDelivery.setText(decimalFormat.format(0.0));
                    txtFinalTotal.setText("" + decimalFormat.format(montant1 + 0));
                    cost_delivery = 0.0;

                } else if (position == 16) {
                    positionDelivery = 1;
                    txtCostDelivery.setText(decimalFormat.format(listDelivery.get(1).getDelivery_price()));
                    txtFinalTotal.setText("" + decimalFormat.format(montant1 + listDelivery.get(1).getDelivery_price()));
                    cost_delivery = listDelivery.get(1).getDelivery_price();

                } else if (position == 1 || position == 8 || position == 11 || position == 33 || position == 37) {
                    positionDelivery = 2;
                    txtCostDelivery.setText(decimalFormat.format(900));
                    txtFinalTotal.setText("" + decimalFormat.format(montant1 + 900));
                    cost_delivery = 900.0;
                } else {
                    positionDelivery = 2;
                    txtCostDelivery.setText(decimalFormat.format(listDelivery.get(2).getDelivery_price()));
                    txtFinalTotal.setText("" + decimalFormat.format(montant1 + listDelivery.get(2).getDelivery_price()));
                    cost_delivery = listDelivery.get(2).getDelivery_price();
                }
                // Replaces the default object text of the selected view with the wilaya's French
                // name.
                textView.setText(listWilaya.get(position).getName_fr());
                ///////////////////////////////////////////////////////
                StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.selectListCommunes,
                        new com.android.volley.Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // Créer un objet JSONArray à partir de la réponse
                                    JSONArray jsonArrayResponse = new JSONArray(response);
                                    // Obtenir l'objet JSON à l'indice 0
                                    JSONObject jsonResponse = jsonArrayResponse.getJSONObject(0);
                                    // Obtenir le tableau JSON "all_data" de l'objet JSON
                                    JSONArray jsonArray = jsonResponse.getJSONArray("all_data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Recevoir les valeurs
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        String commune = jsonObject.getString("commune");
                                        listCommune.add(commune);
                                    }
                                    // Setting the adapter again, after the list has been refilled,
                                    // makes the spinner show the new communes.
                                    spinnerCommune.setVisibility(View.VISIBLE);
                                    spinnerCommune.setAdapter(arrayAdapterCommune);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On failure only a toast appears; the commune list keeps just the
                                // placeholder, so valid() leaves confirm disabled until another
                                // wilaya selection succeeds.
                                Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        // The commune request sends the server code stored in ListWilaya, whereas
                        // the order request sends the spinner position under the same key.
                        params.put("WILAYA_CODE", "" + listWilaya.get(position).getCode());
                        return params;
                    }
                };
                RequestQueue queue1 = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
                queue1.add(stringRequest);
                ///////////////////////////////////////////////////////
                valid();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Fills the wilaya spinner asynchronously; the sheet is not shown until the order button
        // is pressed, so the list usually has time to arrive.
        getListWilaya();

        // state 0, as reported by getStateApp, blocks ordering with a message; state starts at 1,
        // so ordering is allowed if that request has not answered yet or was skipped by the
        // offline retry path.
        btnCommander.setOnClickListener(v -> {
            if (state == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.stateApp), Toast.LENGTH_LONG).show();
            } else {
                // The form views and their listeners are set up on every press of the order
                // button, and they must exist before valid() can read them.
                editClientName = (EditText) bottomSheet.findViewById(R.id.editClientName);
                editClientMob = (EditText) bottomSheet.findViewById(R.id.editClientMob);
                editClientComment = (EditText) bottomSheet.findViewById(R.id.editClientComment);
                editAddress = (EditText) bottomSheet.findViewById(R.id.editAddress);
                btnConfirm = (Button) bottomSheet.findViewById(R.id.btnConfirm);

                // txtCommission shows the raw Double, e.g. 170.0, while the subtotal is txtTotal
                // with the R.string.da suffix removed, leaving the formatted amount and its
                // trailing space.
                txtCommission.setText("" + CommissionTotal);
                txtSubTotal.setText("" + txtTotal.getText().toString().replace(getString(R.string.da), ""));

                // Each change to a field re-runs valid(); the comment and address watchers also
                // trigger it, though only name and mobile are checked.
                editClientName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        valid();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                editClientMob.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        valid();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                editClientComment.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        valid();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                editAddress.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        valid();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                // Rebuilds the three delivery options each time: entry 0 is the placeholder at
                // 0.0, entry 1 is the highest dAlger value and entry 2 the highest dOutAlger
                // value, so one delivery fee per order is charged at the dearest line. With line
                // prices 400, 600 and "NULL" the list [400.0, 600.0, 0.0] gives 600.0.
                // Collections.max throws NoSuchElementException on an empty list, so the cart must
                // have been loaded first.
                listDelivery.clear();
                listDelivery.add(new ListDelivery(0, "Sélectionnez wilaya de reception",
                        0.0));
                listDelivery.add(new ListDelivery(1, "Wilaya d'alger" + " - " + Collections.max(dAlger) + " DA",
                        Collections.max(dAlger)));
                listDelivery.add(new ListDelivery(2, "Autres wilayas" + " - " + Collections.max(dOutAlger) + " DA",
                        Collections.max(dOutAlger)));
                // Shows zero delivery until a wilaya is picked, matching cost_delivery before any
                // selection.
                txtCostDelivery.setText("0,00");

                // Opens LocationActivity with request code 1 to pick an address; from Android 6
                // the runtime location permission is checked first through setPermission, and
                // onActivityResult handles the result.
                txtEdit.setOnClickListener(v1 -> {
                    ///////////Get GPS
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        setPermission(1);
                    } else {
                        startActivityForResult(new Intent(getApplicationContext(), LocationActivity.class), 1);
                    }
                });
                // Places the order: a non-cancelable progress dialog covers the screen while the
                // form is posted to insertCommend.
                btnConfirm.setOnClickListener(v1 -> {

                    progressDialog.setTitle(getString(R.string.response));
                    progressDialog.setMessage(getString(R.string.in_progress));
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    // The field values are read once at tap time; getParams, which Volley calls
                    // later, uses these captured copies.
                    String clientAddress = editAddress.getText().toString().trim();
                    String clientComment = editClientComment.getText().toString().trim();
                    String clientName = editClientName.getText().toString().trim();
                    String clientMob = editClientMob.getText().toString().trim();

                    final StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.insertCommend,
                            new com.android.volley.Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // Only the trimmed, case-insensitive text "SUCCESS" counts as
                                    // accepted; then getCurrentCommandId fetches the new order id
                                    // before the cart is reloaded.
                                    if (response.trim().equalsIgnoreCase("SUCCESS")) {
                                        progressDialog.dismiss();
                                        getCurrentCommandId();
                                    } else {
                                        progressDialog.dismiss();
                                        btnCommander.setEnabled(true);
                                        Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_LONG).show();
                                    }
                                }
                            },
                            new com.android.volley.Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    progressDialog.dismiss();
                                    btnCommander.setEnabled(true);
                                    Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();
                                }
                            }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            // The order is tied to the stored client and current command id; both
                            // fall back to 0 when nothing was stored.
                            params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                            params.put("LAST_COMMAND_ID", "" + sharedPreferences.getInt("LAST_COMMAND_ID", 0));
                            params.put("CLIENT_NAME", "" + clientName);
                            params.put("CLIENT_MOB", "" + clientMob);
                            // WILAYA_CODE here is the spinner position, and CLIENT_WILAYA is the
                            // French name at that same index in listWilaya.
                            params.put("WILAYA_CODE", "" + spinnerWilaya.getSelectedItemPosition());
                            params.put("CLIENT_COMMUNE", "" + spinnerCommune.getSelectedItem());
                            params.put("CLIENT_WILAYA", "" + listWilaya.get(spinnerWilaya.getSelectedItemPosition()).getName_fr());
                            params.put("CLIENT_COMMENT", "" + clientComment);
                            params.put("CLIENT_ADDRESS", "" + clientAddress);
                            params.put("LATITUDE_ADDRESS", "" + latitude);
                            params.put("LONGITUDE_ADDRESS", "" + longitude);
                            // DELIVERY_ID is positionDelivery (0, 1 or 2) and PRICE_DELIVERY the
                            // cost worked out in the wilaya listener, so both depend on the last
                            // wilaya selection.
                            params.put("DELIVERY_ID", "" + positionDelivery);
                            params.put("PRICE_DELIVERY", "" + cost_delivery);
                            // COMMISSION is the running CommissionTotal, including any changes
                            // made with the row plus and minus buttons since the last cart load.
                            params.put("COMMISSION", "" + CommissionTotal);
                            return params;
                        }
                    };
                    // Set timeout 0
                    RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
                    // A zero timeout, which HttpURLConnection treats as no limit, and a negative
                    // retry count so Volley reports a failure without resending the POST.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
                    // Add the request to the RequestQueue.
                    requestQueue.add(stringRequest);
                });
                // Shows the form; the confirm button stays disabled until valid() finds name,
                // mobile, delivery, wilaya and commune all set.
                bottomSheetDialog.show();
            }
        });
        // Offline at start: the retry panel's tap re-checks the connection and loads the cart
        // directly, skipping getStateApp, so state keeps its default of 1 on that path.
        connecting = checkInternetConnection.isConnectingToInternet();
        if (!connecting) {
            layProCart.setVisibility(View.GONE);
            layNoDataCart.setVisibility(View.GONE);
            layCheckCart.setVisibility(View.VISIBLE);
            recyclerViewCart.setVisibility(View.GONE);
            recyclerViewCart.setEnabled(false);
            txtCheckCart.setOnClickListener(v -> {
                connecting = checkInternetConnection.isConnectingToInternet();
                if (connecting) {
                    layCheckCart.setVisibility(View.GONE);
                    layNoDataCart.setVisibility(View.GONE);
                    recyclerViewCart.setVisibility(View.GONE);
                    layProCart.setVisibility(View.VISIBLE);
                    getCartProduct();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Online: getStateApp runs first, and its response starts the cart load.
            getStateApp();
        }
    }

    /**
     * Loads the cart lines of the current command for the stored client and switches between the
     * loading, retry, empty and list states. Delete, order placement and getStateApp all call it
     * to refresh, so it resets its accumulated values before refilling.
     */
    private void getCartProduct() {
        // A fresh adapter is attached on every load, over the same listItemCart instance.
        recyclerViewAdapterCart = new RecyclerViewAdapterCart(listItemCart, this);
        recyclerViewCart.setAdapter(recyclerViewAdapterCart);

        // Connectivity is checked again here because the method is also reached from retry taps
        // and from other requests' callbacks.
        connecting = checkInternetConnection.isConnectingToInternet();
        if (!connecting) {
            layProCart.setVisibility(View.GONE);
            layCheckCart.setVisibility(View.VISIBLE);
            layNoDataCart.setVisibility(View.GONE);
            recyclerViewCart.setVisibility(View.GONE);
            recyclerViewCart.setEnabled(false);
            txtCheckCart.setOnClickListener(v -> {
                connecting = checkInternetConnection.isConnectingToInternet();
                if (connecting) {
                    layCheckCart.setVisibility(View.GONE);
                    layNoDataCart.setVisibility(View.GONE);
                    layProCart.setVisibility(View.VISIBLE);
                    recyclerViewCart.setVisibility(View.GONE);
                    getCartProduct();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            final StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.selectCart,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The server answers the plain text "no_data" for an empty cart; the
                            // order button and total are hidden so no order can start from an
                            // empty cart.
                            if (response.trim().equalsIgnoreCase("no_data")) {
                                layProCart.setVisibility(View.GONE);
                                layCheckCart.setVisibility(View.GONE);
                                layNoDataCart.setVisibility(View.VISIBLE);
                                recyclerViewCart.setVisibility(View.GONE);
                                recyclerViewCart.setEnabled(false);
                                btnCommander.setVisibility(View.GONE);
                                layTotalPrice.setVisibility(View.GONE);
                            } else {
                                layProCart.setVisibility(View.GONE);
                                layCheckCart.setVisibility(View.GONE);
                                layNoDataCart.setVisibility(View.GONE);
                                recyclerViewCart.setVisibility(View.VISIBLE);
                                recyclerViewCart.setEnabled(true);
                                layTotalPrice.setVisibility(View.VISIBLE);
                                btnCommander.setVisibility(View.VISIBLE);

                                // The lists and CommissionTotal are reset before parsing so
                                // repeated loads do not accumulate rows, delivery prices or
                                // commission.
                                listItemCart.clear();
                                dAlger.clear();
                                dOutAlger.clear();
                                CommissionTotal = 0.0;
                                try {
                                    // Créer un objet JSONArray à partir de la réponse
                                    JSONArray jsonArrayResponse = new JSONArray(response);
                                    // Obtenir l'objet JSON à l'indice 0
                                    JSONObject jsonResponse = jsonArrayResponse.getJSONObject(0);
                                    // Obtenir le tableau JSON "all_data" de l'objet JSON
                                    JSONArray jsonArray = jsonResponse.getJSONArray("all_data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Recevoir les valeurs
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        // Every key is read with a strict getter, so a missing key
                                        // or a non-numeric int or double field throws
                                        // JSONException and ends parsing at that row.
                                        int cart_id = jsonObject.getInt("cart_id");
                                        int client_id = jsonObject.getInt("client_id");
                                        int command_id = jsonObject.getInt("command_id");
                                        int product_id = jsonObject.getInt("product_id");
                                        int family_id = jsonObject.getInt("family_id");
                                        String marker_id = jsonObject.getString("marker_id");
                                        String name = jsonObject.getString("name");
                                        String reference = jsonObject.getString("reference");
                                        String marker = jsonObject.getString("marker");
                                        String family = jsonObject.getString("family");
                                        String detail = jsonObject.getString("detail");
                                        String price = jsonObject.getString("price");
                                        String image = jsonObject.getString("image");
                                        String delivery_1 = jsonObject.getString("delivery_1");
                                        String delivery_2 = jsonObject.getString("delivery_2");
                                        String state_stock = jsonObject.getString("state_stock");
                                        int quantity = jsonObject.getInt("quantity");
                                        double price_total = jsonObject.getDouble("price_total");
                                        double commission = jsonObject.getDouble("commission");
                                        double sub_commission = jsonObject.getDouble("sub_commission");
                                        String updated_at = jsonObject.getString("updated_at");
                                        String created_at = jsonObject.getString("created_at");

                                        // Calcul livraison
                                        if (delivery_1.equalsIgnoreCase("NULL")) {
                                            dAlger.add((double) 0);
                                        } else {
                                            dAlger.add(Double.parseDouble(delivery_1));
                                        }
                                        if (delivery_2.equalsIgnoreCase("NULL")) {
                                            dOutAlger.add((double) 0);
                                        } else {
                                            dOutAlger.add(Double.parseDouble(delivery_2));
                                        }

                                        // CommissionTotal is the sum of each line's
                                        // sub_commission, e.g. lines of 50 and 120 give 170.0.
                                        CommissionTotal = CommissionTotal + sub_commission;
                                        listItemCart.add(new ListItemCart(cart_id, command_id, client_id, product_id,
                                                family_id, marker_id, name, reference, marker, family, detail, price, image,
                                                state_stock, quantity, commission, price_total, sub_commission, updated_at, created_at));
                                    }
                                    // On a JSONException the catch skips this call, so rows added
                                    // before the failure are in the list but the adapter is not
                                    // told.
                                    recyclerViewAdapterCart.notifyDataSetChanged();// Ajout pour rafraîchir la liste
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The server total is requested whether or not parsing succeeded,
                                // keeping txtTotal in step with the server rather than with the
                                // parsed rows.
                                Sum(sharedPreferences.getInt("LAST_COMMAND_ID", 0));
                            }

                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network error shows the retry panel; its tap re-checks
                            // connectivity and calls getCartProduct again.
                            layProCart.setVisibility(View.GONE);
                            layCheckCart.setVisibility(View.VISIBLE);
                            layNoDataCart.setVisibility(View.GONE);
                            recyclerViewCart.setVisibility(View.GONE);
                            recyclerViewCart.setEnabled(false);
                            txtCheckCart.setOnClickListener(v -> {
                                connecting = checkInternetConnection.isConnectingToInternet();
                                if (connecting) {
                                    layCheckCart.setVisibility(View.GONE);
                                    layNoDataCart.setVisibility(View.GONE);
                                    recyclerViewCart.setVisibility(View.GONE);
                                    layProCart.setVisibility(View.VISIBLE);
                                    getCartProduct();
                                } else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // The cart is selected by client and by the command id stored under
                    // LAST_COMMAND_ID.
                    params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                    params.put("COMMAND_ID", "" + sharedPreferences.getInt("LAST_COMMAND_ID", 0));
                    return params;
                }
            };
            RequestQueue queue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
            queue.add(stringRequest);
        }
    }

    // Update quantité
    private void updateQuantityProduct(int proId, int qut) {
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.updateQuantityProduct,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Sum(sharedPreferences.getInt("LAST_COMMAND_ID", 0));
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                params.put("LAST_COMMAND_ID", "" + sharedPreferences.getInt("LAST_COMMAND_ID", 0));
                params.put("PRODUCT_ID", "" + proId);
                params.put("QUANTITY", "" + qut);
                return params;
            }
        };
        // Set timeout 0
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        // Same policy as the order request: no time limit and no automatic resend of the update.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
        // Add the request to the RequestQueue.
        requestQueue.add(stringRequest);
    }

    // Get list wilaya
    private void getListWilaya() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.selectListWilaya,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Créer un objet JSONArray à partir de la réponse
                            JSONArray jsonArrayResponse = new JSONArray(response);
                            // Obtenir l'objet JSON à l'indice 0
                            JSONObject jsonResponse = jsonArrayResponse.getJSONObject(0);
                            // Obtenir le tableau JSON "all_data" de l'objet JSON
                            JSONArray jsonArray = jsonResponse.getJSONArray("all_data");

                            // Entries keep the server order, so a spinner position is the server
                            // index plus one because of the placeholder.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Recevoir les valeurs
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                int code = jsonObject.getInt("code");
                                String name_fr = jsonObject.getString("name_fr");
                                listWilaya.add(new ListWilaya(code, name_fr));
                            }
                            spinnerWilaya.setAdapter(arrayAdapterWilaya);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getListWilaya();
                    }
                });
        RequestQueue queue1 = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        queue1.add(stringRequest);
    }

    /**
     * Shows the server's total for a command in txtTotal. The first response is only tested for
     * the text "NULL", which shows zero; otherwise a second, identical request is sent and its
     * body is the value displayed.
     */
    private void Sum(int command_id) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.SumCommand,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.trim().equalsIgnoreCase("NULL")) {
                            // The zero amount is written as a fixed "0.00" string, not through
                            // decimalFormat.
                            txtTotal.setText("0.00 " + getString(R.string.da));
                        } else {
                            StringRequest sumRequest = new StringRequest(Request.Method.POST, Config.SumCommand,
                                    new com.android.volley.Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String res) {
                                            if (res.trim().equalsIgnoreCase("NULL")) {
                                                txtTotal.setText("0.00 " + getString(R.string.da));
                                            } else {
                                                // The body is parsed as a double and formatted, e.g.
                                                // "1250.5" shows as "1,250.5 " plus the R.string.da
                                                // text in an English locale; the wilaya listener
                                                // later parses this same text back. A body that is
                                                // neither "NULL" nor a number makes parseDouble
                                                // throw inside the listener.
                                                txtTotal.setText(decimalFormat.format(Double.parseDouble(res)) + " " + getString(R.string.da));
                                            }
                                        }
                                    },
                                    new com.android.volley.Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();
                                        }
                                    }) {
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("COMMAND_ID", "" + command_id);
                                    return params;
                                }
                            };
                            RequestQueue queue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
                            queue.add(sumRequest);
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("COMMAND_ID", "" + command_id);
                return params;
            }
        };
        RequestQueue queue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        queue.add(stringRequest);
    }

    /**
     * Opens the dashboard on top of this screen without finishing it.
     */
    public void MoveToDash(View view) {
        startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
    }

    /**
     * Receives the address picked in LocationActivity under request code 1: an Address in the
     * "result" extra and a text form in "fullAddress". Coordinates are kept as strings for the
     * order request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((resultCode == RESULT_OK) && (requestCode == 1)) {
            Address address = (Address) data.getExtras().get("result");
            String fullAddress = data.getExtras().getString("fullAddress");
            latitude = String.valueOf(address.getLatitude());
            longitude = String.valueOf(address.getLongitude());
            // setText on the next step also fires the address watcher, which calls valid() once
            // more with the address in place.
            valid();
            editAddress.setText(fullAddress);
        }
    }

    /**
     * Enables confirm only when name and mobile are non-blank after trimming, a delivery option
     * was priced and both spinners are past their placeholder; comment and address are optional.
     * The button background and text colour change with the enabled state.
     */
    private void valid() {
        if (editClientName.getText().toString().trim().isEmpty() || editClientMob.getText().toString().trim().isEmpty()
                || (positionDelivery == 0) || (spinnerWilaya.getSelectedItemPosition() == 0) ||
                (spinnerCommune.getSelectedItemPosition() == 0)) {
            btnConfirm.setEnabled(false);
            btnConfirm.setBackground(getResources().getDrawable(R.drawable.round_button_disenabed));
            btnConfirm.setTextColor(Color.GRAY);
        } else {
            btnConfirm.setEnabled(true);
            btnConfirm.setBackground(getResources().getDrawable(R.drawable.round_button_enabled));
            btnConfirm.setTextColor(Color.WHITE);
        }
    }

    /**
     * Only type 1 does anything: with both fine and coarse location granted it opens
     * LocationActivity, otherwise it requests both with request code 1, answered in
     * onRequestPermissionsResult. Activity.requestPermissions exists from API 23, which matches
     * the caller's SDK check.
     */
    public void setPermission(int type) {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            if (type == 1) {
                startActivityForResult(new Intent(getApplicationContext(), LocationActivity.class), 1);
            }
        } else {
            if (type == 1) {
                requestPermissions(new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }
        }
    }

    /**
     * Opens the location picker only when both requested permissions came back granted; a denial
     * does nothing, so the user must tap again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(getApplicationContext(), LocationActivity.class), 1);
            }
        }
    }

    /**
     * Pairs the server code of a wilaya with its French name. The code is sent when fetching
     * communes and the name is shown in the spinner; the one-argument constructor leaves name_fr
     * null.
     */
    private class ListWilaya {
        int code;
        String name_fr;

        public ListWilaya(int code, String name_fr) {
            this.code = code;
            this.name_fr = name_fr;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public ListWilaya(int code) {
            this.code = code;
        }

        public String getName_fr() {
            return name_fr;
        }

        public void setName_fr(String name_fr) {
            this.name_fr = name_fr;
        }
    }

    /**
     * dAlger and dOutAlger hold each cart line's two delivery prices, parallel to listItemCart.
     * positionDelivery is 0 until a wilaya is priced, then 1 or 2, and is sent as DELIVERY_ID;
     * cost_delivery is the fee sent as PRICE_DELIVERY.
     */
    List<Double> dAlger, dOutAlger;
    int positionDelivery = 0;
    double cost_delivery = 0;
    /**
     * One delivery option: its id equals its index in listDelivery, a label with the price, and
     * the price that the wilaya listener adds to the subtotal.
     */
    private class ListDelivery {
        int delivery_id;
        String delivery_address;
        double delivery_price;

        public ListDelivery(int delivery_id, String delivery_address, double delivery_price) {
            this.delivery_id = delivery_id;
            this.delivery_address = delivery_address;
            this.delivery_price = delivery_price;
        }

        public int getDelivery_id() {
            return delivery_id;
        }

        public void setDelivery_id(int delivery_id) {
            this.delivery_id = delivery_id;
        }

        public String getDelivery_address() {
            return delivery_address;
        }

        public void setDelivery_address(String delivery_address) {
            this.delivery_address = delivery_address;
        }

        public double getDelivery_price() {
            return delivery_price;
        }

        public void setDelivery_price(double delivery_price) {
            this.delivery_price = delivery_price;
        }
    }

    /**
     * Filled only by the order button, with exactly three entries; the wilaya listener reads
     * entries 1 and 2 by index.
     */
    List<ListDelivery> listDelivery = new ArrayList<>();

    /**
     * Used only to turn the displayed total back into a number, with the same default locale as
     * decimalFormat.
     */
    NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
    /**
     * Running commission for the whole cart: reset and summed on each cart load, then moved up or
     * down by one unit's commission by the row plus and minus buttons.
     */
    Double CommissionTotal = 0.0;
    ProgressDialog progressDialog;

    /**
     * Inner class rather than static, so row actions can call the activity's
     * updateQuantityProduct, getCartProduct and startActivity and share decimalFormat and
     * CommissionTotal.
     */
    class RecyclerViewAdapterCart extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ListItemCart> listItemCart;
        Context context;
        int previousPosition = 0;

        public RecyclerViewAdapterCart(List<ListItemCart> listItemCart, Context context) {
            this.listItemCart = listItemCart;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
            View item = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_cart, parent, false);
            return new MenuItemViewHolder(item);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;
            // Loads the product picture from Config.IP_IMAGES plus the image name and ".png". The
            // row spinner hides once the picture is ready; returning false lets Glide carry on
            // with its normal display or error handling. DATA keeps the downloaded bytes in the
            // disk cache.
            Glide.with(getApplicationContext())
                    .load(Config.IP_IMAGES + "/" + listItemCart.get(position).getImage() + ".png")
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model,
                                                       Target<Drawable> target,
                                                       DataSource dataSource, boolean isFirstResource) {
                            menuItemHolder.progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model,
                                                    Target<Drawable> target,
                                                    boolean isFirstResource) {
                            return false;
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .skipMemoryCache(false)
                    .into(menuItemHolder.imgProduct);
            menuItemHolder.txtProductName.setText(listItemCart.get(position).getName());
            // The quantity text doubles as the row's state: the plus and minus handlers read it
            // back to compute the next quantity.
            menuItemHolder.txtCon.setText("" + listItemCart.get(position).getQuantity());
            menuItemHolder.txtCommission.setText("" + listItemCart.get(position).getSub_commission());
            // The line total comes from the server's price_total; the plus and minus handlers
            // later recompute it locally as quantity times unit price.
            menuItemHolder.txtProductPrice.setText("" + decimalFormat.format(listItemCart.get(position).getPrice_total()));
            // The server sends the text "NULL" for a product without a reference, which hides the
            // reference line.
            if (listItemCart.get(position).getReference().equalsIgnoreCase("NULL")) {
                menuItemHolder.txtReference.setVisibility(View.GONE);
            } else {
                menuItemHolder.txtReference.setText("Réf.:" + listItemCart.get(position).getReference());
            }

            // Both product areas of a row open the product detail with its PRODUCT_ID.
            menuItemHolder.layProduct1.setOnClickListener(V -> {
                Intent move = new Intent(getApplicationContext(), DetailProductActivity.class);
                move.putExtra("PRODUCT_ID", listItemCart.get(position).getProduct_id());
                startActivity(move);
            });
            menuItemHolder.layProduct2.setOnClickListener(V -> {
                Intent move = new Intent(getApplicationContext(), DetailProductActivity.class);
                move.putExtra("PRODUCT_ID", listItemCart.get(position).getProduct_id());
                startActivity(move);
            });
            //////////////// Click delete product of cart
            menuItemHolder.layDelete.setOnClickListener(V -> {
                // Deleting asks for confirmation first, naming the product in the message.
                AlertDialog.Builder builder = new AlertDialog.Builder(CartActivity.this);
                builder.setTitle(getString(R.string.deletion));
                builder.setMessage(getString(R.string.delete_product) + " " +  listItemCart.get(position).getName() + " ?");
                builder.setCancelable(true);
                builder.setPositiveButton(getString(R.string.delete), (dialog, which) -> {
                    // Removes one cart line by CART_ID. Any response reloads the cart, which also
                    // recomputes the totals, and only the toast differs between "SUCCESS" and
                    // other replies; a network error only shows a toast.
                    final StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.deleteProductCart,
                            new com.android.volley.Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    if (response.trim().equalsIgnoreCase("SUCCESS")) {
                                        dialog.dismiss();
                                        getCartProduct();// Ajout pour rafraîchir la liste
                                        Toast.makeText(getApplicationContext(), getString(R.string.editing), Toast.LENGTH_LONG).show();
                                    } else {
                                        dialog.dismiss();
                                        getCartProduct();// Ajout pour rafraîchir la liste
                                        Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();
                                    }
                                }
                            },
                            new com.android.volley.Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();
                                }
                            }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("CART_ID", "" + listItemCart.get(position).getCart_id());
                            return params;
                        }
                    };
                    // Set timeout 0
                    RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
                    // No time limit and no automatic resend of the delete.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
                    // Add the request to the RequestQueue.
                    requestQueue.add(stringRequest);
                });

                // Cancelling closes the dialog without contacting the server.
                builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                    dialog.cancel();
                });
                AlertDialog alert = builder.create();
                alert.show();
            });
            // Adds one unit unless the shown quantity already equals state_stock, read as an
            // integer. For a count of 2, unit price "1500", commission 50 and stock "5", the row
            // shows 3, commission 150 and price "4,500", and CommissionTotal gains 50. The
            // quantity is sent to the server even when it was capped at stock.
            menuItemHolder.imgAdd.setOnClickListener(V -> {
                if (Integer.parseInt(menuItemHolder.txtCon.getText().toString().trim()) == (Integer.parseInt(listItemCart.get(position).getState_stock()))) {

                    menuItemHolder.txtCon.setText("" + listItemCart.get(position).getState_stock());
                } else {
                    int quantity = Integer.parseInt(menuItemHolder.txtCon.getText().toString().trim()) + 1;
                    menuItemHolder.txtCon.setText("" + quantity);
                    CommissionTotal += listItemCart.get(position).getCommission();
                }
                menuItemHolder.txtCommission.setText("" + decimalFormat.format(Integer.parseInt(menuItemHolder.txtCon.getText()
                        .toString().trim()) * listItemCart.get(position).getCommission()));
                menuItemHolder.txtProductPrice.setText("" + decimalFormat.format(Integer.parseInt(menuItemHolder.txtCon.getText()
                        .toString().trim()) * Double.parseDouble(listItemCart.get(position).getPrice())));
                ////////////////////////////////////////////////////////////
                updateQuantityProduct(listItemCart.get(position).getProduct_id(), Integer.parseInt(menuItemHolder.txtCon.getText()
                        .toString().trim()));
            });
            // Removes one unit but never goes below 1; from 3 the row shows 2 and CommissionTotal
            // loses one unit's commission. The resulting quantity is always sent, so the server
            // total is refreshed through Sum.
            menuItemHolder.imgMinus.setOnClickListener(V -> {
                if (Integer.parseInt(menuItemHolder.txtCon.getText().toString().trim()) == 1) {

                    menuItemHolder.txtCon.setText("" + 1);
                } else {
                    int quantity = Integer.parseInt(menuItemHolder.txtCon.getText().toString().trim()) - 1;
                    menuItemHolder.txtCon.setText("" + quantity);
                    CommissionTotal -= listItemCart.get(position).getCommission();
                }
                menuItemHolder.txtCommission.setText("" + decimalFormat.format(Integer.parseInt(menuItemHolder.txtCon.getText()
                        .toString().trim()) * listItemCart.get(position).getCommission()));
                menuItemHolder.txtProductPrice.setText("" + decimalFormat.format(Integer.parseInt(menuItemHolder.txtCon.getText()
                        .toString().trim()) * Double.parseDouble(listItemCart.get(position).getPrice())));
                ////////////////////////////////////////////////////////////
                updateQuantityProduct(listItemCart.get(position).getProduct_id(), Integer.parseInt(menuItemHolder.txtCon.getText()
                        .toString().trim()));
            });
            previousPosition = position;
        }

        /**
         * Returns 0 when no list was supplied, so an adapter without data shows no rows.
         */
        @Override
        public int getItemCount() {
            // getItemCount() - to get the size of your dataset
            return (listItemCart != null) ? listItemCart.size() : 0;
        }

        /**
         * Holds the views of one row_cart row, looked up once per created holder and reused on
         * every bind.
         */
        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
            ProgressBar progressBar;
            ImageView imgProduct, imgAdd, imgMinus;
            TextView txtProductName, txtProductPrice, txtReference, txtCon, txtCommission;
            RelativeLayout layAdd, layProduct1;
            LinearLayout layProduct2, layDelete;

            public MenuItemViewHolder(View itemView) {
                super(itemView);
                progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
                imgProduct = (ImageView) itemView.findViewById(R.id.imgProduct);
                imgAdd = (ImageView) itemView.findViewById(R.id.imgAdd);
                imgMinus = (ImageView) itemView.findViewById(R.id.imgMinus);
                txtProductName = (TextView) itemView.findViewById(R.id.txtProductName);
                txtProductPrice = (TextView) itemView.findViewById(R.id.txtProductPrice);
                txtReference = (TextView) itemView.findViewById(R.id.txtReference);
                txtCon = (TextView) itemView.findViewById(R.id.txtCon);
                txtCommission = (TextView) itemView.findViewById(R.id.txtCommission);
                layAdd = (RelativeLayout) itemView.findViewById(R.id.layAdd);
                layProduct1 = (RelativeLayout) itemView.findViewById(R.id.layProduct1);
                layProduct2 = (LinearLayout) itemView.findViewById(R.id.layProduct2);
                layDelete = (LinearLayout) itemView.findViewById(R.id.layDelete);

            }
        }
    }

    /**
     * Layout click target that behaves like the system back button.
     */
    public void layBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Asks the server for the client's current command id after an order was accepted, stores it
     * under LAST_COMMAND_ID and reloads the cart for it. It then closes the order sheet and shows
     * a closing dialog whose button opens the dashboard. A failed request calls the method again
     * at once, with no delay.
     */
    private void getCurrentCommandId() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.selectCurrentCommandId,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // "NULL" is stored as 0 and anything else is parsed as an int, e.g. "57"
                        // becomes 57; a non-numeric body makes parseInt throw. apply() writes in
                        // the background, but the in-memory value is already updated when
                        // getCartProduct reads it.
                        editor.putInt("LAST_COMMAND_ID", response.trim().equalsIgnoreCase("NULL") ? 0 : Integer.parseInt(response.trim()));
                        editor.apply();
                        getCartProduct();
                        //////////////////////////////////////////////////////////////////////////////////////////
                        final Dialog dialog = new Dialog(CartActivity.this, R.style.dailog);
                        dialog.setContentView(R.layout.dialog_send_commend);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        // The dialog cannot be dismissed by back or outside taps, so its button is
                        // the only way out.
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        bottomSheetDialog.dismiss();
                        Button btnSend = (Button) dialog.findViewById(R.id.btnSend);
                        // The button label is set in code and overrides the text in the layout.
                        btnSend.setText("Merci");
                        ///////////// move to Dashboard
                        btnSend.setOnClickListener(V -> {
                            startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
                        });
                        dialog.show();
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getCurrentCommandId();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                return params;
            }
        };
        RequestQueue queue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        queue.add(stringRequest);
    }

    /**
     * 0 blocks ordering; the default 1 lets the order button work until getStateApp reports
     * otherwise.
     */
    int state = 1;
    /**
     * Fetches the company info and keeps its state value, then the cart load runs. getCartProduct
     * is started before parsing, so the cart appears even if the body is malformed. On error the
     * method calls itself at once, so the cart is not loaded until this request succeeds.
     */
    private void getStateApp() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.selectCompanyInfo,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        getCartProduct();
                        try {
                            // Créer un objet JSONArray à partir de la réponse
                            JSONArray jsonArrayResponse = new JSONArray(response);
                            // Obtenir l'objet JSON à l'indice 0
                            JSONObject jsonResponse = jsonArrayResponse.getJSONObject(0);
                            // Obtenir le tableau JSON "all_data" de l'objet JSON
                            JSONArray jsonArray = jsonResponse.getJSONArray("all_data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Recevoir les valeurs
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Each entry overwrites state, so when "all_data" has several
                                // entries the last one wins, and an empty array keeps the previous
                                // value.
                                state = jsonObject.getInt("state");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getStateApp();
                    }
                });
        RequestQueue queue1 = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        queue1.add(stringRequest);
    }

}
