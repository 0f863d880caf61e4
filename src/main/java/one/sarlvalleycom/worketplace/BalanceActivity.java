/*
 * Shows a client's account balance and payout history, and lets the client ask for a payout once
 * the balance reaches a threshold. onCreate checks connectivity and either shows a retry panel or
 * calls getTransaction. getTransaction first calls getInfo, which posts the stored phone number
 * for the account data, and then posts the stored client id for the transaction list that feeds
 * the inner adapter. getInfo also wires the request panel: a balance below 2000 gets a notice
 * dialog, otherwise a bottom sheet opens whose radio buttons set mode_payment and whose fields
 * valid() checks before the payout request is posted. The fields balance, latitude, longitude,
 * mode_payment and the sheet's edit views are shared by these callbacks, and the request panel
 * stays disabled until getInfo has parsed an account record.
 */
package one.sarlvalleycom.worketplace;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import one.sarlvalleycom.worketplace.Service.SingletonRequestQueue;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.sarlvalleycom.worketplace.Classes.CheckInternetConnection;
import one.sarlvalleycom.worketplace.Listitem.ListItemTransaction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import one.sarlvalleycom.worketplace.Classes.Config;

public class BalanceActivity extends AppCompatActivity {

    /**
     * Preferences file read for the client id, phone number, saved CCP value, payment-mode flag
     * and saved address used by the requests and the payout sheet.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    TextView txtCheck, txtBalance, txtLastWeek, txtLastMonth, txtCommissionPaid, txtHistorical;

    RelativeLayout layPro, layStatistic, layRequest;
    LinearLayout layProfile, layNoDataTransaction, layCommissionPaid, layCheck;

    /**
     * Coordinates kept as text. They are loaded from preferences each time the sheet opens,
     * replaced after a map pick in onActivityResult, and sent with the payout request.
     */
    String latitude, longitude;
    /**
     * Bound each time the payout sheet opens, so valid() and onActivityResult always act on the
     * views of the most recently opened sheet.
     */
    EditText editClientCCP, editClientNameCCP, editAddress;
    Button btnConfirm;

    RecyclerViewAdapterTransaction recyclerViewAdapterTransaction;
    RecyclerView recyclerViewTransaction;
    GridLayoutManager gridLayoutManagerTransaction;
    /**
     * One list instance shared with every adapter that getTransaction creates; the response
     * handler clears and refills it in place and then notifies the adapter.
     */
    List<ListItemTransaction> listItemTransaction = new ArrayList<ListItemTransaction>();

    /**
     * Pattern with grouping and up to two decimals. onCreate also forces two fraction digits and a
     * visible separator, so 1234.5 formats as 1,234.50 where the locale uses comma grouping and a
     * dot decimal.
     */
    final DecimalFormat decim = new DecimalFormat("#,###.##");
    /**
     * Set from cl_balance on each account response and read by the request panel's click handler
     * and the payout parameters.
     */
    Double balance;
    /**
     * Stays 0 until a radio button is chosen: 1 selects the CCP fields and 2 selects the address.
     * valid() rejects every input while it is 0, and the value is sent as MODE_PAYMENT.
     */
    int mode_payment = 0;

    ProgressDialog progressDialog;
    /**
     * Created in code rather than taken from the layout, and used only as a time base so onPause
     * can measure how long the screen has been open.
     */
    Chronometer chronometer;

    /**
     * Last connectivity result, refreshed before each fetch and on each retry tap.
     */
    Boolean connecting;
    CheckInternetConnection checkInternetConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Forces left-to-right layout whatever the device locale is.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        setContentView(R.layout.activity_balance);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        chronometer = new Chronometer(getApplicationContext());
        // The base is the current elapsed-realtime clock, so elapsed time later is simply now
        // minus base.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();

        sharedPreferences = getSharedPreferences("DataSaved", MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // With both settings decim always prints two decimals, for example 50 becomes 50.00 rather
        // than 50.
        decim.setDecimalSeparatorAlwaysShown(true);
        decim.setMinimumFractionDigits(2);

        checkInternetConnection = new CheckInternetConnection(getApplicationContext());
        connecting = checkInternetConnection.isConnectingToInternet();

        layPro = (RelativeLayout) findViewById(R.id.layPro);
        layStatistic = (RelativeLayout) findViewById(R.id.layStatistic);
        layRequest = (RelativeLayout) findViewById(R.id.layRequest);
        // Taps on the request panel do nothing until getInfo has parsed an account record, so its
        // handler does not compare an unset balance.
        layRequest.setEnabled(false);

        layCheck = (LinearLayout) findViewById(R.id.layCheck);
        layProfile = (LinearLayout) findViewById(R.id.layProfile);
        layNoDataTransaction = (LinearLayout) findViewById(R.id.layNoData);
        layCommissionPaid = (LinearLayout) findViewById(R.id.layCommissionPaid);

        txtCheck = (TextView) findViewById(R.id.txtCheck);
        txtBalance = (TextView) findViewById(R.id.txtBalance);
        txtLastWeek = (TextView) findViewById(R.id.txtLastWeek);
        txtLastMonth = (TextView) findViewById(R.id.txtLastMonth);
        txtCommissionPaid = (TextView) findViewById(R.id.txtCommissionPaid);
        txtHistorical = (TextView) findViewById(R.id.txtHistorical);

        recyclerViewTransaction = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerViewTransaction.setHasFixedSize(true);

        // A span count of 1 makes the grid a single-column list.
        gridLayoutManagerTransaction = new GridLayoutManager(getApplicationContext(), 1);
        recyclerViewTransaction.setLayoutManager(gridLayoutManagerTransaction);

        // Progress dialog set up once here; the confirm handler replaces it with a fresh dialog on
        // each tap.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.response));
        progressDialog.setTitle(getString(R.string.in_progress));
        progressDialog.setCancelable(false);

        // When offline, the content and spinner are hidden and the retry panel is shown. Tapping
        // txtCheck checks again and, once online, shows the spinner and loads the data.
        if (!connecting) {
            layProfile.setVisibility(View.GONE);
            layPro.setVisibility(View.GONE);
            layCheck.setVisibility(View.VISIBLE);

            txtCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    connecting = checkInternetConnection.isConnectingToInternet();
                    if (connecting) {
                        layProfile.setVisibility(View.GONE);
                        layCheck.setVisibility(View.GONE);
                        layPro.setVisibility(View.VISIBLE);

                        getTransaction();
                    } else
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // When online, loading starts at once.
            getTransaction();
        }
    }

    /**
     * Posts the stored phone number (empty if none is saved) and expects a JSON array whose first
     * element holds an all_data array of account records. Each record must contain every key read
     * here, even those whose values are discarded, because getString and getDouble throw
     * JSONException on a missing key or a non-numeric value, which leads to the catch and its
     * toast. With several records the last one's balance and credit stay on screen. Each call also
     * reinstalls the click handlers of the statistic and request panels.
     */
    private void getInfo() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.selectInfoAccount,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response_data) {
                        try {
                            JSONArray jsonArray = new JSONArray(response_data);

                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            JSONArray jsonArray1 = jsonObject.getJSONArray("all_data");
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                JSONObject object = jsonArray1.getJSONObject(i);
                                object.getString("cl_logo");
                                object.getString("cl_name");
                                object.getString("cl_email");
                                object.getString("cl_address");
                                object.getString("cl_job");
                                object.getString("cl_ccp");
                                object.getString("cl_latitude");
                                object.getString("cl_longitude");
                                balance = object.getDouble("cl_balance");
                                object.getDouble("cl_payed");
                                Double cl_credit = object.getDouble("cl_credit");

                                // The balance is shown as raw Double text followed by the currency
                                // string, so 2500 appears as 2500.0 and is not formatted with
                                // decim.
                                txtBalance.setText(balance + getString(R.string.da));

                                // From here on, request-panel taps reach the handler, because
                                // balance now has a value.
                                layRequest.setEnabled(true);

                                // The credit goes through decim, so 1500 shows as 1,500.00.
                                txtCommissionPaid.setText("" + decim.format(cl_credit));
                            }
                        } catch (JSONException e) {
                            // A malformed body or a missing key gives the same toast as a network
                            // failure.
                            Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("PHONE_NUMBER", "" + sharedPreferences.getString("PHONE_NUMBER", ""));
                return params;
            }
        };

        // Uses the app-wide queue shared by every request in this screen.
        RequestQueue queue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        queue.add(stringRequest);

        layStatistic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        layRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Threshold check: a balance of 1999.99 gets the insufficient-credit dialog, while
                // 2000 or more opens the payout sheet.
                if (balance < 2000) {
                    // The notice dialog's only button cancels it; nothing else changes.
                    final Dialog dialog = new Dialog(BalanceActivity.this, R.style.dailog);
                    dialog.setContentView(R.layout.dialog_send_commend);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    TextView txtContant = (TextView) dialog.findViewById(R.id.txtContant);
                    TextView txt = (TextView) dialog.findViewById(R.id.txt);
                    ImageView img = (ImageView) dialog.findViewById(R.id.img);
                    txt.setText("Crédits insuffisants");
                    img.setImageDrawable(getResources().getDrawable(R.drawable.ic_purse));
                    txtContant.setText("Votre crédit est insuffisant pour pouvoir demander un paiement, voire les conditions d'utilisation");
                    Button btnSend = (Button) dialog.findViewById(R.id.btnSend);

                    btnSend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                } else {
                    BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(BalanceActivity.this);
                    bottomSheetDialog.setContentView(R.layout.dialog_request_payment);
                    bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    bottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    // design_bottom_sheet is the Material container inside the sheet. Taking it
                    // lets the behavior be forced to expanded, so the whole form is visible at
                    // once.
                    FrameLayout frameLayout = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                    BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(frameLayout);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    editClientCCP = frameLayout.findViewById(R.id.editClientCCP);
                    editClientNameCCP = frameLayout.findViewById(R.id.editClientNameCCP);
                    editAddress = frameLayout.findViewById(R.id.editAddress);
                    LinearLayout layModePayment = frameLayout.findViewById(R.id.layModePayment);
                    // The stored CCP value is prefilled unless it is the literal text NULL in any
                    // case. A missing key yields an empty string and leaves the field blank.
                    if (!sharedPreferences.getString("CCP", "").equalsIgnoreCase("NULL")) {
                        editClientCCP.setText(sharedPreferences.getString("CCP", ""));
                    }
                    // The payment-mode panel is shown only when the stored MODE_PAYMENT flag is 1;
                    // otherwise it keeps the visibility set by the layout.
                    if (sharedPreferences.getInt("MODE_PAYMENT", 0) == 1) {
                        layModePayment.setVisibility(View.VISIBLE);
                    }
                    // Address and coordinates start from the saved values; a later location pick
                    // overwrites both through onActivityResult.
                    editAddress.setText(sharedPreferences.getString("ADDRESS", ""));
                    latitude = sharedPreferences.getString("LATITUDE_ADDRESS", "");
                    longitude = sharedPreferences.getString("LONGITUDE_ADDRESS", "");

                    btnConfirm = frameLayout.findViewById(R.id.btnConfirm);

                    TextView txtTitle = frameLayout.findViewById(R.id.txtTitle);
                    TextView txtEdit = frameLayout.findViewById(R.id.txtEdit);
                    RadioButton radio1 = frameLayout.findViewById(R.id.radio1);
                    RadioButton radio2 = frameLayout.findViewById(R.id.radio2);

                    txtEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // On API 23 and above, location permission is requested at runtime
                            // through setPermission(1). Older versions grant it at install, so the
                            // map opens directly with request code 1, the code onActivityResult
                            // checks.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                setPermission(1);

                            else {
                                Intent map = new Intent(getApplicationContext(), LocationActivity.class);
                                startActivityForResult(map, 1);
                            }
                        }
                    });

                    // The two radios are kept exclusive by hand: checking one unchecks the other,
                    // enables its own field, disables the other's, records the mode and
                    // revalidates. For example, checking radio2 sets mode 2, makes the address
                    // editable and enables confirm only if the address is not blank.
                    radio1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                editClientCCP.setEnabled(true);
                                editAddress.setEnabled(false);
                                radio2.setChecked(false);
                                mode_payment = 1;
                                valid();
                            }
                        }
                    });

                    radio2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                editAddress.setEnabled(true);
                                editClientCCP.setEnabled(false);
                                radio1.setChecked(false);
                                mode_payment = 2;
                                valid();
                            }
                        }
                    });

                    // Concatenation runs left to right on a String, so the 0 is appended as text
                    // after the balance; 2500.0 therefore displays as 2500.00.
                    txtTitle.setText(Html.fromHtml("Vous pouvez retirer votre solde de : <b><font color=\"#f7313b\">  " + balance + 0 +
                            " DA " + "</font></font></b>"));

                    // A change in any of the three fields reruns valid(), so the confirm button
                    // always reflects the current inputs.
                    editClientCCP.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i2,
                                                      int i3) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start,
                                                  int before, int count) {
                            valid();
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }

                    });

                    editClientNameCCP.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i2,
                                                      int i3) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start,
                                                  int before, int count) {
                            valid();
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }

                    });

                    editAddress.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i2,
                                                      int i3) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start,
                                                  int before, int count) {
                            valid();
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }

                    });

                    btnConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A new progress dialog is created on each tap and stored in the
                            // shared field, so both response paths dismiss this one.
                            progressDialog = new ProgressDialog(BalanceActivity.this);
                            progressDialog.setTitle(getString(R.string.response));
                            progressDialog.setMessage(getString(R.string.in_progress));
                            progressDialog.setCancelable(false);
                            progressDialog.show();

                            // Trimmed values are captured as finals because getParams runs later,
                            // when Volley builds the request body.
                            final String ClientAddress = editAddress.getText().toString().trim();
                            final String ClientCCP = editClientCCP.getText().toString().trim();
                            final String ClientNameCCP = editClientNameCCP.getText().toString().trim();

                            StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.insertRequestPayment,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            // Only a body equal to SUCCESS after trimming, in any
                                            // case, counts as accepted. The list is then refreshed
                                            // and the sheet is replaced by a confirmation dialog.
                                            if (response.trim().equalsIgnoreCase("SUCCESS")) {
                                                progressDialog.dismiss();

                                                // getTransaction also calls getInfo, so the
                                                // displayed balance is reloaded along with the list.
                                                getTransaction();

                                                final Dialog dialog = new Dialog(BalanceActivity.this, R.style.dailog);
                                                dialog.setContentView(R.layout.dialog_send_commend);
                                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                                dialog.setCancelable(true);
                                                dialog.setCanceledOnTouchOutside(true);
                                                TextView txtContant = (TextView) dialog.findViewById(R.id.txtContant);
                                                String msg = "Nous vous remercions, votre demande de paiement est envoyée avec succès, vous serez contacté dans les prochaines 24 heures pour confirmer votre demande.";
                                                txtContant.setText(msg);

                                                bottomSheetDialog.dismiss();

                                                Button btnSend = (Button) dialog.findViewById(R.id.btnSend);

                                                btnSend.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog.cancel();
                                                    }
                                                });
                                                dialog.show();
                                            } else {
                                                // Any other body is a rejection: the progress dialog
                                                // closes, confirm is re-enabled and the sheet stays
                                                // open with its inputs so the user can try again.
                                                progressDialog.dismiss();
                                                btnConfirm.setEnabled(true);
                                                Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_LONG).show();

                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A network failure is handled like a rejection, but shows the
                                    // low-connection message instead.
                                    progressDialog.dismiss();
                                    btnConfirm.setEnabled(true);
                                    Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();
                                }
                            }) {
                                @Override
                                protected Map<String, String> getParams() throws AuthFailureError {
                                    Map<String, String> params = new HashMap<String, String>();

                                    // CLIENT_ID falls back to 0 when nothing is saved.
                                    params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                                    params.put("CLIENT_ADDRESS", "" + ClientAddress);
                                    params.put("CCP", "" + ClientCCP);
                                    params.put("NAME_CCP", "" + ClientNameCCP);
                                    // Sends the balance from the last account response, the same
                                    // figure shown in the sheet title.
                                    params.put("CLIENT_BALANCE", "" + balance);
                                    // Coordinates are either the saved ones from when the sheet
                                    // opened or the ones from the last map pick.
                                    params.put("LATITUDE_ADDRESS", "" + latitude);
                                    params.put("LONGITUDE_ADDRESS", "" + longitude);
                                    params.put("MODE_PAYMENT", "" + mode_payment);
                                    return params;
                                }
                            };

                            RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
                            // No timeout and no retries, so the payment request is never sent twice
                            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
                            requestQueue.add(stringRequest);
                        }
                    });

                    bottomSheetDialog.show();
                }
            }
        });

    }

    /**
     * Calls getInfo first on every run, even when offline, so the account request is always
     * queued. It then attaches a new adapter over the shared list before any response arrives, so
     * the later refill notifies the adapter that is on screen. Offline, it shows the retry panel;
     * online, it posts the client id and fills the list.
     */
    private void getTransaction() {
        getInfo();
        recyclerViewAdapterTransaction = new RecyclerViewAdapterTransaction(listItemTransaction, BalanceActivity.this);
        recyclerViewTransaction.setAdapter(recyclerViewAdapterTransaction);

        connecting = checkInternetConnection.isConnectingToInternet();

        if (!connecting) {
            layPro.setVisibility(View.GONE);
            layProfile.setVisibility(View.GONE);
            layCheck.setVisibility(View.VISIBLE);

            // The retry tap rechecks connectivity and, once online, calls getTransaction again,
            // repeating the whole load.
            txtCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    connecting = checkInternetConnection.isConnectingToInternet();
                    if (connecting) {
                        layPro.setVisibility(View.VISIBLE);
                        layProfile.setVisibility(View.GONE);
                        layCheck.setVisibility(View.GONE);

                        getTransaction();
                    } else
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.selectTransaction,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response_string) {
                            // The plain reply no_data switches to the empty-state panel and hides
                            // the list.
                            if (response_string.trim().equalsIgnoreCase("no_data")) {
                                layPro.setVisibility(View.GONE);
                                layProfile.setVisibility(View.VISIBLE);
                                layNoDataTransaction.setVisibility(View.VISIBLE);
                                recyclerViewTransaction.setVisibility(View.GONE);

                                layCheck.setVisibility(View.GONE);
                            } else {
                                // The list is cleared before parsing, so a reload replaces the
                                // rows instead of appending to them.
                                listItemTransaction.clear();
                                try {
                                    JSONArray jsonArray = new JSONArray(response_string);

                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    JSONArray jsonArray1 = jsonObject.getJSONArray("all_data");
                                    for (int i = 0; i < jsonArray1.length(); i++) {
                                        JSONObject object = jsonArray1.getJSONObject(i);
                                        int request_id = object.getInt("request_id");
                                        int client_id = object.getInt("client_id");
                                        double value = object.getDouble("value");
                                        int mode_payment = object.getInt("mode_payment");
                                        String ccp_account = object.getString("ccp_account");
                                        String address = object.getString("address");
                                        String latitude = object.getString("latitude");
                                        String longitude = object.getString("longitude");
                                        int payed = object.getInt("payed");
                                        String note = object.getString("note");
                                        String updated_at = object.getString("updated_at");
                                        // The creation date comes from the key cr.
                                        String created_at = object.getString("cr");

                                        listItemTransaction.add(new ListItemTransaction(request_id, client_id, value, mode_payment, ccp_account, address,
                                                latitude, longitude, payed, note, updated_at, created_at));
                                    }

                                    // The list sections are revealed only after every record has
                                    // parsed; a JSONException skips this block.
                                    layPro.setVisibility(View.GONE);
                                    layProfile.setVisibility(View.VISIBLE);
                                    layCommissionPaid.setVisibility(View.VISIBLE);
                                    txtHistorical.setVisibility(View.VISIBLE);
                                    recyclerViewTransaction.setVisibility(View.VISIBLE);
                                    layNoDataTransaction.setVisibility(View.GONE);
                                    layCheck.setVisibility(View.GONE);

                                    recyclerViewAdapterTransaction.notifyDataSetChanged();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error the list sections are hidden and the retry panel is
                    // shown. Tapping it rechecks connectivity and reloads when online.
                    layPro.setVisibility(View.GONE);
                    layProfile.setVisibility(View.VISIBLE);
                    layCommissionPaid.setVisibility(View.GONE);
                    txtHistorical.setVisibility(View.GONE);
                    recyclerViewTransaction.setVisibility(View.GONE);
                    layNoDataTransaction.setVisibility(View.GONE);

                    layCheck.setVisibility(View.VISIBLE);

                    txtCheck.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            connecting = checkInternetConnection.isConnectingToInternet();
                            if (connecting) {
                                layPro.setVisibility(View.VISIBLE);
                                layProfile.setVisibility(View.GONE);
                                layCheck.setVisibility(View.GONE);

                                getTransaction();
                            } else
                                Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();

                    // The list is requested by the stored client id, 0 if none is saved.
                    params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                    return params;
                }
            };

            RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
            requestQueue.add(stringRequest);
        }
    }


    /**
     * Opens a fixed web page through ACTION_VIEW in whatever app handles it. The View parameter
     * gives it the signature of a layout click handler.
     */
    public void layValleyCom(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.facebook.com/examplepage/"));
        startActivity(intent);
    }

    /**
     * Acts only when type is 1. If both fine and coarse location are granted, it opens
     * LocationActivity with request code 1. Otherwise it requests both with request code 1, and
     * the flow continues in onRequestPermissionsResult. Any other type does nothing.
     */
    public void setPermission(int type) {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (type == 1) {
                Intent map = new Intent(getApplicationContext(), LocationActivity.class);
                startActivityForResult(map, 1);
            }
        } else {
            if (type == 1) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 1) {
            // Requires both results granted, in the order they were requested. A denial, or an
            // empty result array from a cancelled request, leaves the user on the sheet without
            // opening the map.
            if ((grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                Intent map = new Intent(getApplicationContext(), LocationActivity.class);
                startActivityForResult(map, 1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful pick for request code 1.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {

                // LocationActivity returns an Address under result and the display text under
                // fullAddress. The coordinates are kept as decimal text, for example 36.75 becomes
                // "36.75".
                Address address = (Address) data.getExtras().get("result");
                String fullAddress = data.getExtras().getString("fullAddress");

                latitude = String.valueOf(address.getLatitude());
                longitude = String.valueOf(address.getLongitude());

                // valid() runs before the text is set, and setText then triggers the address
                // watcher, which runs valid() again, so the final button state reflects the new
                // address.
                valid();

                editAddress.setText(fullAddress);
            }
        }
    }

    /**
     * Mode 1 needs both the CCP and the name to be non-blank after trimming, and mode 2 needs a
     * non-blank address; every other case disables confirm. Example: mode 2 with an address of
     * only spaces gives a grey disabled button, while any real text gives a white enabled one.
     * Fields of the unselected mode are ignored.
     */
    private void valid() {
        if ((mode_payment == 1 && !editClientCCP.getText().toString().trim().isEmpty() && !editClientNameCCP.getText().toString().trim()
                .isEmpty()) || (mode_payment == 2 && !editAddress.getText().toString().trim().isEmpty())) {
            btnConfirm.setEnabled(true);
            btnConfirm.setBackground(getResources().getDrawable(R.drawable.round_button_enabled));
            btnConfirm.setTextColor(Color.WHITE);
        } else {
            btnConfirm.setEnabled(false);
            btnConfirm.setBackground(getResources().getDrawable(R.drawable.round_button_disenabed));
            btnConfirm.setTextColor(Color.GRAY);
        }
    }

    /**
     * Layout click handler that performs the normal back navigation.
     */
    public void layBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Layout click handler that opens WorketplaceActivity.
     */
    public void AboutUs(View v) {
        startActivity(new Intent(getApplicationContext(), WorketplaceActivity.class));
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Milliseconds since onCreate started the chronometer.
        long elapsedMillis = SystemClock.elapsedRealtime() - chronometer.getBase();
    }

    /**
     * Posts the client id, value and state to the session endpoint under the default retry policy.
     * The response and any error are ignored.
     */
    private void setSession(final long value, final String state) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.sessionClient,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                params.put("VALUE", "" + value);
                params.put("STATE", "" + state);
                return params;
            }
        };

        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Binds each ListItemTransaction to a row_transaction row. As an inner class it uses the
     * activity's decim and resources directly.
     */
    class RecyclerViewAdapterTransaction extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        Context context;
        int previousPosition = 0;

        private List<ListItemTransaction> listItemTransaction;

        /**
         * Keeps a reference to the activity's list rather than a copy, so the activity's clear and
         * add calls appear after notifyDataSetChanged.
         */
        public RecyclerViewAdapterTransaction(List<ListItemTransaction> listItemTransaction, Context context) {
            this.listItemTransaction = listItemTransaction;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_transaction, parent, false);
            return new MenuItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast always holds, because onCreateViewHolder only ever creates
            // MenuItemViewHolder.
            final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;

            // The shown transaction number is the request id scaled by a fixed factor
            menuItemHolder.txtTransactionId.setText("transaction N°" + (listItemTransaction.get(position).getRequest_id() * 2513));
            menuItemHolder.txtDate.setText(listItemTransaction.get(position).getCreated_at());

            // The payed value 0, 1 or -1 picks the icon file from the image server and the colour
            // of the amount. The note is shown only for 1 and -1, and only when it is not the
            // literal NULL. The amount is always prefixed with a plus sign and formatted with
            // decim, so 2000 shows as +2,000.00.
            if (listItemTransaction.get(position).getPayed() == 0) {
                // The DATA strategy caches the downloaded image on disk, and the memory cache
                // stays enabled, so rows reuse the three status icons without refetching them.
                Glide.with(getApplicationContext())
                        .load(Config.IP_IMAGES + "/payed_0.png")
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .skipMemoryCache(false)
                        .into(menuItemHolder.circleImageView);

                menuItemHolder.txtNote.setVisibility(View.GONE);

                menuItemHolder.txtBalance.setText("+" + decim.format(listItemTransaction.get(position).getValue()));
                menuItemHolder.txtBalance.setTextColor(getResources().getColor(R.color.color));

            } else if (listItemTransaction.get(position).getPayed() == 1) {
                Glide.with(getApplicationContext())
                        .load(Config.IP_IMAGES + "/payed_1.png")
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .skipMemoryCache(false)
                        .into(menuItemHolder.circleImageView);

                if (listItemTransaction.get(position).getNote().equalsIgnoreCase("NULL")) {
                    menuItemHolder.txtNote.setVisibility(View.GONE);
                } else {
                    menuItemHolder.txtNote.setText(listItemTransaction.get(position).getNote());
                    menuItemHolder.txtNote.setVisibility(View.VISIBLE);
                }

                menuItemHolder.txtBalance.setText("+" + decim.format(listItemTransaction.get(position).getValue()));
                menuItemHolder.txtBalance.setTextColor(getResources().getColor(R.color.color_13));

            } else if (listItemTransaction.get(position).getPayed() == (-1)) {
                Glide.with(getApplicationContext())
                        .load(Config.IP_IMAGES + "/payed_-1.png")
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .skipMemoryCache(false)
                        .into(menuItemHolder.circleImageView);

                if (listItemTransaction.get(position).getNote().equalsIgnoreCase("NULL")) {
                    menuItemHolder.txtNote.setVisibility(View.GONE);
                } else {
                    menuItemHolder.txtNote.setText(listItemTransaction.get(position).getNote());
                    menuItemHolder.txtNote.setVisibility(View.VISIBLE);
                }

                menuItemHolder.txtBalance.setText("+" + decim.format(listItemTransaction.get(position).getValue()));
                menuItemHolder.txtBalance.setTextColor(getResources().getColor(R.color.color_9));
            }

            previousPosition = position;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return (null != listItemTransaction ? listItemTransaction.size() : 0);
        }

        /**
         * Holds the row's views so that binding does not repeat the findViewById lookups.
         */
        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
            TextView txtTransactionId, txtNote, txtBalance, txtDate;
            CircleImageView circleImageView;

            public MenuItemViewHolder(View view) {
                super(view);
                circleImageView = view.findViewById(R.id.circleImageView);
                txtTransactionId = (TextView) view.findViewById(R.id.txtTransactionId);
                txtNote = (TextView) view.findViewById(R.id.txtNote);
                txtBalance = (TextView) view.findViewById(R.id.txtBalance);
                txtDate = (TextView) view.findViewById(R.id.txtDate);

            }
        }
    }
}
