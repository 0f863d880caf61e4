package one.sarlvalleycom.worketplace;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ablanco.zoomy.Zoomy;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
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

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import one.sarlvalleycom.worketplace.Classes.CheckInternetConnection;
import one.sarlvalleycom.worketplace.Listitem.ListItemProduct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import one.sarlvalleycom.worketplace.Classes.Config;

/**
 * Every network callback below updates views directly, and the requests all go through the queue
 * returned by SingletonRequestQueue, so replies from different requests can arrive in any order;
 * the code orders its steps by starting each dependent request only from inside the reply it
 * depends on.
 */
public class DetailProductActivity extends AppCompatActivity {

    /**
     * Raw strings copied from the product reply. A missing value arrives as the text "NULL" in
     * some letter case, and the code tests for that text rather than for a JSON null; price and
     * commission must parse as doubles and state_stock as an int.
     */
    String name,reference,marker,family,detail,detail_1, detail_2, detail_3, document, fb_link, commission, price,image,image_1,image_2,image_3,state_stock;
    TextView txtProductName,txtProductReference,txtProductMarker,txtProductMainCharacteristics,txtProductSoldWithProduct,
            txtProductTechnicalDescription,txtProductPriceMain,txtMarker,txtProductDetail,txtAbout,txtSoldWithProduct,txtMainCharacteristics,
            txtTechnicalDescription,txtProductState,txtSubProduct,txtDa,txtInfo,txtCommission,txtBalance,txtDa2;
    Button btnAddToCard,btnConfirm;
    /**
     * Unit price kept from the product reply; every total shown is priceCC times the quantity, so
     * it has to be set before the quantity buttons or the text watcher compute anything.
     */
    String priceCC;
    ImageView imgAdd,imgMinus,imgFacebook;
    /**
     * editCon holds the quantity as text; it is the source for the cart QUANTITY parameter and for
     * every price recomputation.
     */
    EditText editCon,editClientName,editClientMob,editAddress,editClientComment;
    int productId;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    GridLayoutManager gridLayoutManagerProduct;
    RecyclerView recyclerViewProduct;
    ProgressDialog progressDialog;
    CheckInternetConnection checkInternetConnection;
    /**
     * layPro stays visible until the product reply, which hides it and shows layProduct in its
     * place.
     */
    RelativeLayout layPro,layDownload;
    LinearLayout layProduct,layInfo,layReview,layAttachment;
    RecyclerViewAdapterSubProduct recyclerViewAdapterSubProduct;
    /**
     * The sub-product adapter holds this same list object, so clearing and refilling it followed
     * by notifyDataSetChanged is enough to update the rows.
     */
    List<ListItemProduct> listItemProduct  = new ArrayList<ListItemProduct>();
    /**
     * Formats prices, commissions and fees with grouping and at most two decimals, using the
     * default locale's symbols: 4500.0 becomes "4,500" and 12.5 becomes "12.5" in an English
     * locale.
     */
    DecimalFormat decim = new DecimalFormat("#,###.##");
    NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
    /**
     * Receives the same image URLs, in the same order, as the first entries the product reply puts
     * into listItemMedia.
     */
    List<String> imageUrls = new ArrayList<>();
    boolean  open_detail = false, open_detail_1 = false,open_detail_2 = false,open_detail_3 = false;
    /**
     * nbr_sub_product comes from the product reply; above zero the screen is treated as a range
     * and hides its single-product price and order parts.
     */
    int nbr_sub_product ,positionDelivery;
    /**
     * Delivery choices built from the product reply: id 0 is the placeholder, 1 a fixed pickup
     * entry, 2 the Alger entry, 3 the entry for other wilayas and 4 a general free-delivery entry;
     * ids 3 and 4 appear only for some fee values.
     */
    List<ListDelivery> listDelivery = new ArrayList<>();
    /**
     * max caps the plus button and comes from the stock, at most 10; it stays 0 until the product
     * reply, so the plus button does nothing before then. state is overwritten by the company-info
     * reply, and type is 0 while the main button adds to the cart and 1 once it opens the cart.
     */
    int max,min,state=1,type=0;
    String cl_commune;
    /**
     * The wilaya and commune spinners are looked up inside the bottom sheet built in onCreate, not
     * in the activity layout.
     */
    Spinner spinnerWilaya, spinnerCommune ,spinnerDelivery;
    /**
     * Index 0 of listWilaya and listCommune always holds a prompt string, so a selection at
     * position 0 means nothing real was chosen.
     */
    List<String> listWilaya, listCommune;
    ArrayAdapter<String> arrayAdapterWilaya, arrayAdapterCommune;
    ArrayAdapter<ListDelivery> arrayAdapterDelivery;
    Chronometer chronometer ;
    /**
     * Coordinates returned by the location picker, kept as decimal strings.
     */
    String latitude,longitude;
    Boolean connecting;
    /**
     * Gallery entries shared by the pager adapter, the dots and the downloads; type 0 is an image.
     * The product reply adds up to four images first and the gallery reply appends the rest after
     * them.
     */
    List<ListItemMedia> listItemMedia = new ArrayList<>();
    //--------- Variables utilisées pour afficher et gerer le coulissement(slide) des images dans ViewPager
    ViewPager viewPager;
    MyViewPagerAdapter myViewPagerAdapter;
    /**
     * One bullet view per gallery entry, rebuilt from scratch on every page change.
     */
    TextView[] dots;
    LinearLayout dotsLayout;
    /**
     * A single animator reused for every balance update; Sum removes its old update listener
     * before adding a new one so only one listener writes txtBalance.
     */
    ValueAnimator animator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        // Forces left-to-right layout on the whole window, so the screen keeps the same
        // arrangement under right-to-left locales.
        decorView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        setContentView(R.layout.activity_detail_product);


        // Locked to portrait, so turning the device does not recreate the activity and restart the
        // request chain launched at the end of onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // DataSaved holds CLIENT_ID, LAST_COMMAND_ID (rewritten by getCurrentCommandId on each
        // load) and the LANGUAGE value read by the sub-product adapter.
        sharedPreferences = getSharedPreferences("DataSaved", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // The timer's base is set at creation; onPause measures the time elapsed since this base.
        chronometer = new Chronometer(getApplicationContext());
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
        checkInternetConnection = new CheckInternetConnection(getApplicationContext());
        // The connection state is read once here and not refreshed later.
        connecting = checkInternetConnection.isConnectingToInternet();

        // getInt returns 0 when the PRODUCT_ID key is absent, and that 0 would then be sent as
        // PRODUCT_ID by every product request.
        productId = getIntent().getExtras().getInt("PRODUCT_ID");

        // The add-to-cart handler replaces this dialog with a fresh one on every tap, so the one
        // built here is only the initial value of the field.
        progressDialog = new ProgressDialog(DetailProductActivity.this);
        progressDialog.setMessage(getString(R.string.response));
        progressDialog.setTitle(getString(R.string.in_progress));
        progressDialog.setCancelable(false);

        recyclerViewProduct = (RecyclerView) findViewById(R.id.recyclerViewProduct);
        recyclerViewProduct.setHasFixedSize(true);
        // A one-column grid, so sub-products appear as a single vertical list.
        gridLayoutManagerProduct = new GridLayoutManager(getApplicationContext(),1);
        recyclerViewProduct.setLayoutManager(gridLayoutManagerProduct);

        txtProductName = (TextView)findViewById(R.id.txtProductName);
        txtProductReference = (TextView)findViewById(R.id.txtProductReference);
        txtProductMarker     = (TextView)findViewById(R.id.txtProductMarker);
        txtProductPriceMain = (TextView)findViewById(R.id.txtProductPriceMain);
        txtMarker = (TextView)findViewById(R.id.txtMarker);
        txtProductDetail     = (TextView)findViewById(R.id.txtProductDetail);
        txtAbout = (TextView)findViewById(R.id.txtAbout);
        txtSoldWithProduct = (TextView)findViewById(R.id.txtSoldWithProduct);
        txtProductSoldWithProduct = (TextView)findViewById(R.id.txtProductSoldWithProduct);
        txtMainCharacteristics = (TextView)findViewById(R.id.txtMainCharacteristics);
        txtProductMainCharacteristics = (TextView)findViewById(R.id.txtProductMainCharacteristics);
        txtTechnicalDescription = (TextView)findViewById(R.id.txtTechnicalDescription);
        txtProductTechnicalDescription = (TextView)findViewById(R.id.txtProductTechnicalDescription);
        txtProductState = (TextView)findViewById(R.id.txtProductState);
        txtSubProduct = (TextView)findViewById(R.id.txtSubProduct);
        txtDa = (TextView)findViewById(R.id.txtDa);
        txtInfo = (TextView)findViewById(R.id.txtInfo);
        txtCommission = (TextView)findViewById(R.id.txtCommission);
        txtBalance = (TextView)findViewById(R.id.txtBalance);
        txtDa2 = (TextView)findViewById(R.id.txtDa2);
        btnAddToCard = (Button) findViewById(R.id.btnAddToCard);

        layPro = (RelativeLayout)findViewById(R.id.layPro);
        layDownload = (RelativeLayout)findViewById(R.id.layDownload);
        layProduct = (LinearLayout)findViewById(R.id.layProduct);
        layAttachment = (LinearLayout)findViewById(R.id.layAttachment);
        layInfo = (LinearLayout)findViewById(R.id.layInfo);
        layReview = (LinearLayout)findViewById(R.id.layReview);
        imgAdd = (ImageView)findViewById(R.id.imgAdd);
        imgMinus = (ImageView)findViewById(R.id.imgMinus);
        imgFacebook= (ImageView) findViewById(R.id.imgFacebook);
        editCon = (EditText) findViewById(R.id.editCon);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // The adapter receives listItemMedia itself rather than a copy, so entries added later by
        // the product and gallery replies are visible once getImage attaches the adapter.
        myViewPagerAdapter = new MyViewPagerAdapter(getApplicationContext(),listItemMedia);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);

        // Holds the order form; it is built here, but only its spinners are wired in this method.
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(DetailProductActivity.this);

        mBottomSheetDialog.setContentView(R.layout.dialog_fin_command);
        mBottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Keeps the soft keyboard hidden when the sheet's window gains focus, so it does not cover
        // the spinners.
        mBottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // design_bottom_sheet is the frame the Material dialog wraps its content in;
        // BottomSheetBehavior.from needs that frame to control the sheet, which is set fully
        // expanded.
        FrameLayout bottomSheet = (FrameLayout) mBottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        listWilaya = new ArrayList<>();
        listCommune = new ArrayList<>();

        spinnerCommune = (Spinner) bottomSheet.findViewById(R.id.spinnerCommune);
        spinnerWilaya = (Spinner) bottomSheet.findViewById(R.id.spinnerWilaya);

        listWilaya.add(0,getString(R.string.thing_wilaya));

        // Drop-down rows are drawn in black whatever their position, so the list stays readable on
        // the dropdown background.
        arrayAdapterCommune = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, listCommune) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position %2 ==1)
                {
                    tv.setTextColor(Color.BLACK);
                }
                else
                {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };
        arrayAdapterCommune.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Records the chosen commune text, the prompt included, and rechecks whether the order can
        // be confirmed.
        spinnerCommune.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //------------ APRES SELECTION D'UNE COMMUNE VOICI SON TEXTE
                cl_commune = spinnerCommune.getItemAtPosition(position).toString();

                valid();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        arrayAdapterWilaya = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, listWilaya) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position %2 ==1)
                {
                    tv.setTextColor(Color.BLACK);
                }
                else
                {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };
        arrayAdapterWilaya.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Each wilaya selection reloads the commune list: it is cut back to the prompt at once and
        // filled when the reply arrives, after which the adapter is attached and the spinner
        // shown. A Spinner also reports its initial selection, so this also runs for the prompt at
        // position 0.
        spinnerWilaya.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //------------ APRES SELECTION D'UNE WILAYA, CHARGER SES COMMUNES
                listCommune.clear();

                // A wilaya named "alger" in any case sends the fixed code "16"; any other wilaya
                // sends its spinner position, which matches its place in the server list because
                // the prompt takes index 0. When getProduct cuts the list to the prompt and Alger,
                // Alger sits at position 1, and this branch keeps its code independent of that
                // position.
                if(spinnerWilaya.getSelectedItem().toString().equalsIgnoreCase("alger"))
                {
                    listCommune.add(0,getString(R.string.thing_common));
                    StringRequest stringRequest = new StringRequest(
                            Request.Method.POST,
                            Config.selectListBaladiya,
                            new Response.Listener<String>() {

                                @Override
                                public void onResponse(String str) {
                                    try {
                                        JSONArray jsonArray;
                                        JSONObject obj;
                                        // The reply is an array whose first object holds the
                                        // entries under all_data; each entry's name_fr becomes one
                                        // commune. A malformed reply only logs the JSONException,
                                        // and the spinner is then neither shown nor given its
                                        // adapter.
                                        JSONArray jsonArrayResponse = new JSONArray(str);
                                        obj = jsonArrayResponse.getJSONObject(0);
                                        jsonArray = obj.getJSONArray("all_data");

                                        for(int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            String name_commune    = jsonObject.getString("name_fr");
                                            listCommune.add(name_commune);
                                        }

                                        spinnerCommune.setVisibility(View.VISIBLE);
                                        spinnerCommune.setAdapter(arrayAdapterCommune);
                                    }
                                    catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A network failure only shows a message; the commune list
                                    // keeps just the prompt.
                                    Toast.makeText(getApplicationContext(),getString(R.string.lowConnection),Toast.LENGTH_LONG).show();
                                }
                            }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();

                            params.put("WILAYA_CODE","16");

                            return params;
                        }
                    };

                    //Getting the shared Request Queue//
                    RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
                    //Adding request to the queue//
                    requestQueue.add(stringRequest);
                }
                else
                {
                    listCommune.add(0,getString(R.string.thing_common));

                    StringRequest stringRequest = new StringRequest(
                            Request.Method.POST,
                            Config.selectListBaladiya,
                            new Response.Listener<String>() {

                                @Override
                                public void onResponse(String str) {
                                    try {
                                        JSONArray jsonArray;
                                        JSONObject obj;
                                        JSONArray jsonArrayResponse = new JSONArray(str);
                                        obj = jsonArrayResponse.getJSONObject(0);
                                        jsonArray = obj.getJSONArray("all_data");

                                        for(int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            String name_commune    = jsonObject.getString("name_fr");
                                            listCommune.add(name_commune);
                                        }

                                        spinnerCommune.setVisibility(View.VISIBLE);
                                        spinnerCommune.setAdapter(arrayAdapterCommune);
                                    }
                                    catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Toast.makeText(getApplicationContext(),getString(R.string.lowConnection),Toast.LENGTH_LONG).show();
                                }
                            }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();

                            // Example: the third name the server returned sits at position 3 and
                            // is sent as "3".
                            params.put("WILAYA_CODE",""+position);

                            return params;
                        }
                    };

                    //Getting the shared Request Queue//
                    RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
                    //Adding request to the queue//
                    requestQueue.add(stringRequest);
                }

                // valid() runs at once, before the commune reply arrives, so the confirm button
                // follows the new wilaya position immediately.
                valid();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Three independent requests start here; only getCurrentCommandId leads on to the product
        // itself, through getSubProduct, so the detail view fills in only after the command id
        // reply arrives.
        getListWilaya();
        getStateApp();
        getCurrentCommandId();

        layDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // From API 23 storage access is asked for at run time through setPermission(2); on
                // older versions the manifest grants it and every gallery entry is queued for
                // download directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setPermission(2);
                } else {
                    for(int i = 0; i<listItemMedia.size(); i++)
                    {
                        DownloadFile(listItemMedia.get(i).getMedia(),listItemMedia.get(i).getMedia_type());
                    }
                    Toast.makeText(getApplicationContext(), "Téléchargement EN COURS", Toast.LENGTH_LONG).show();
                }

            }
        });
        btnAddToCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // type becomes 1 after a successful add or update, which turns this button into a
                // shortcut to the cart.
                if(type == 1)
                {
                    startActivity(new Intent(getApplicationContext(),CartActivity.class));
                }
                else
                {
                    // A fresh non-cancelable dialog for each tap; every reply path below, success
                    // or error, dismisses it.
                    progressDialog = new ProgressDialog(DetailProductActivity.this);
                    progressDialog.setTitle(getString(R.string.response));
                    progressDialog.setMessage(getString(R.string.in_progress));
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    final StringRequest stringRequest = new StringRequest(
                            Request.Method.POST,
                            Config.insertProductCart,
                            new Response.Listener<String>() {

                                @Override
                                public void onResponse(String str) {
                                    // The server answers with plain text: SUCCESS for a new line,
                                    // UPDATED when the product was already in the command, and
                                    // anything else means nothing changed. Both good answers
                                    // relabel the button, set type to 1 and refresh the total for
                                    // the stored LAST_COMMAND_ID.
                                    if(str.trim().equalsIgnoreCase("SUCCESS"))
                                    {
                                        progressDialog.dismiss();

                                        btnAddToCard.setText(getString(R.string.openCart));
                                        type = 1;
                                        Sum(sharedPreferences.getInt("LAST_COMMAND_ID",0));

                                        Toast.makeText(getApplicationContext(), getString(R.string.addToCartProductMessSuccess), Toast.LENGTH_LONG).show();
                                    }
                                    else if(str.trim().equalsIgnoreCase("UPDATED"))
                                    {
                                        progressDialog.dismiss();

                                        btnAddToCard.setText(getString(R.string.openCart));
                                        type = 1;
                                        Sum(sharedPreferences.getInt("LAST_COMMAND_ID",0));
                                        Toast.makeText(getApplicationContext(), getString(R.string.addToCartProductMessUpdatedSuccess), Toast.LENGTH_LONG).show();
                                    }
                                    else
                                    {
                                        progressDialog.dismiss();
                                        btnAddToCard.setEnabled(true);
                                        Toast.makeText(getApplicationContext(), getString(R.string.no_change_has_been_made), Toast.LENGTH_LONG).show();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    progressDialog.dismiss();
                                    btnAddToCard.setEnabled(true);
                                    Toast.makeText(getApplicationContext(), getString(R.string.lowConnection) , Toast.LENGTH_LONG).show();
                                }
                            }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            // QUANTITY is the quantity field's text as it stands, sent without
                            // parsing; LAST_COMMAND_ID is 0 when the client has no open command.
                            params.put("CLIENT_ID",""+sharedPreferences.getInt("CLIENT_ID",0));
                            params.put("LAST_COMMAND_ID",""+sharedPreferences.getInt("LAST_COMMAND_ID", 0));
                            params.put("PRODUCT_ID",""+productId);
                            params.put("QUANTITY",""+editCon.getText().toString());
                            return params;
                        }
                    };

                    //Getting the shared Request Queue//
                    RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();

                    // No timeout and no retry, so the cart insert is never sent twice
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                            0,
                            -1,
                            1.0F));

                    //Adding request to the queue//
                    requestQueue.add(stringRequest);

                }

            }
        });

        animator = new ValueAnimator();
        // Raises the quantity by one while it is below max and recomputes both totals. Example:
        // priceCC "1500", commission "200", quantity 2 and max 10 give 3, a price of "4,500" and a
        // commission of "600" in an English locale. A non-numeric field is only logged.
        imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if(Integer.parseInt(editCon.getText().toString().trim())<max)
                    {
                        int i = Integer.parseInt(editCon.getText().toString().trim())+1;

                        editCon.setText(""+i);

                        // Setting editCon also fires the watcher added by editLunch, which writes
                        // the same price again, so the two values agree.
                        txtProductPriceMain.setText(""+decim.format(Double.parseDouble(priceCC)*i));

                        txtCommission.setText(""+decim.format(i*Double.parseDouble(commission)));

                    }
                } catch (NumberFormatException n)
                {
                    n.printStackTrace();
                }

            }
        });
        // Lowers the quantity by one but never below 1, since it acts only from 2 upward. Example:
        // 2 becomes 1 and the totals fall back to one unit price and one commission.
        imgMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(Integer.parseInt(editCon.getText().toString().trim())>=2)
                    {
                        int i = Integer.parseInt(editCon.getText().toString().trim())-1;

                        editCon.setText(""+i);

                        txtProductPriceMain.setText(""+decim.format(Double.parseDouble(priceCC)*i));

                        txtCommission.setText(""+decim.format(i*Double.parseDouble(commission)));
                    }
                } catch (NumberFormatException n)
                {
                    n.printStackTrace();
                }

            }
        });



    }


    /**
     * Fetches the wilaya names and appends them after the prompt, then attaches the adapter, which
     * makes the spinner report its first selection. On any error the request is issued again at
     * once, with no delay and no limit on attempts.
     */
    private void getListWilaya() {

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                Config.selectListWilaya,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String str) {

                        try {

                            JSONArray jsonArray;
                            JSONObject obj;
                            JSONArray jsonArrayResponse = new JSONArray(str);
                            obj = jsonArrayResponse.getJSONObject(0);
                            jsonArray = obj.getJSONArray("all_data");

                            for(int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String name_wilaya    = jsonObject.getString("name_fr");

                                listWilaya.add(name_wilaya);


                            }
                            // The adapter is attached only after the list is filled, so this path
                            // never shows a list that holds just the prompt.
                            spinnerWilaya.setAdapter(arrayAdapterWilaya);

                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getListWilaya();
                    }
                });

        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);

    }

    /**
     * Loads one product and fills the screen from it: text fields, stock cap, quantity filter,
     * delivery choices, the first gallery entries and section visibility. The reply is parsed like
     * the others (first object, all_data); each element runs the whole block, and after the loop
     * the loading layout is swapped for the product layout.
     */
    void getProduct(int productId) {


        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                Config.selectProductId,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String str) {
                        try {

                            JSONArray jsonArray;
                            JSONObject obj;
                            JSONArray jsonArrayResponse = new JSONArray(str);
                            obj = jsonArrayResponse.getJSONObject(0);
                            jsonArray = obj.getJSONArray("all_data");

                            for(int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                nbr_sub_product = jsonObject.getInt("nbr_sub_product");
                                name = jsonObject.getString("name");
                                reference = jsonObject.getString("reference");
                                marker = jsonObject.getString("marker");
                                family = jsonObject.getString("family");
                                detail = jsonObject.getString("detail");
                                detail_1 = jsonObject.getString("detail_1");
                                detail_2 = jsonObject.getString("detail_2");
                                detail_3 = jsonObject.getString("detail_3");
                                document = jsonObject.getString("document");
                                fb_link = jsonObject.getString("fb_link");
                                commission = jsonObject.getString("commission");
                                price  = jsonObject.getString("price");
                                image  = jsonObject.getString("image");
                                image_1  = jsonObject.getString("image_1");
                                image_2  = jsonObject.getString("image_2");
                                image_3  = jsonObject.getString("image_3");
                                state_stock  = jsonObject.getString("state_stock");

                                // The delivery labels built below treat delivery_1 as the Alger
                                // fee and delivery_2 as the fee for other wilayas; "NULL" or "0"
                                // means free, and delivery_2 "1" means delivery to Alger only.
                                String delivery_1 = jsonObject.getString("delivery_1");
                                String delivery_2 = jsonObject.getString("delivery_2");

                                // The quantity filter allows 1 up to the stock, capped at 10.
                                // Example: stock "4" gives a range of 1 to 4 and stock "25" a
                                // range of 1 to 10.
                                if (Integer.parseInt(state_stock)>=10){

                                    editCon.setFilters(new InputFilter[]{new InputFilterMinMax("1", "10")});
                                }

                                else {
                                    editCon.setFilters(new InputFilter[]{new InputFilterMinMax("1", state_stock)});
                                }

                                // These two entries are added before any fee-based ones, so
                                // position 0 is the placeholder that valid() treats as no choice.
                                listDelivery.add(new ListDelivery(0,"Sélectionnez wilaya de reception",0.0));
                                listDelivery.add(new ListDelivery(1,"Siège de société 1 rue de l'Exemple, Ville Exemple",0.0));

                                // imgFacebook is hidden when fb_link holds the "NULL" text.
                                if(fb_link.equalsIgnoreCase("NULL"))
                                {
                                    imgFacebook.setVisibility(View.GONE);
                                }
                                // ------------ image principale
                                listItemMedia.add(new ListItemMedia(Config.IP_IMAGES + "/" + image+".png",0));

                                if(!image_1.trim().equalsIgnoreCase("NULL"))
                                {
                                    // ------------ image n°2
                                    listItemMedia.add(new ListItemMedia(Config.IP_IMAGES + "/" + image_1+".png",0));

                                }

                                if(!image_2.trim().equalsIgnoreCase("NULL"))
                                {
                                    // ------------ image n°3
                                    listItemMedia.add(new ListItemMedia(Config.IP_IMAGES + "/" + image_2+".png",0));

                                }

                                if(!image_3.trim().equalsIgnoreCase("NULL"))
                                {
                                    // ------------ image n°4
                                    listItemMedia.add(new ListItemMedia(Config.IP_IMAGES + "/" + image_3+".png",0));

                                }

                                // The gallery request starts only here, so its extra images land
                                // after the product's own ones and the pager is set up once the
                                // list holds them.
                                getImage(productId);

                                // Example: delivery_1 "400" adds "Wilaya d'alger - 400 DA" priced
                                // 400.0, while "0" or "NULL" adds a free Alger entry priced 0.0;
                                // any other value must parse as a double.
                                if(delivery_1.equalsIgnoreCase("NULL") || delivery_1.equalsIgnoreCase("0"))
                                {
                                    listDelivery.add(new ListDelivery(2,"Livraison gratuite sur alger",0.0));
                                }else
                                    {
                                    listDelivery.add(new ListDelivery(2,"Wilaya d'alger - "+delivery_1+" DA",Double.parseDouble(delivery_1)));
                                }

                                // delivery_2 "1" limits delivery to Alger: the wilaya list is cut
                                // to the prompt and Alger, and no entry with id 3 is added.
                                if(delivery_2.trim().equalsIgnoreCase("1"))
                                {
                                    listWilaya.clear();
                                    listWilaya.add(getString(R.string.thing_wilaya));
                                    listWilaya.add("Alger");
                                }
                                else if(delivery_2.equalsIgnoreCase("NULL") || delivery_2.equalsIgnoreCase("0"))
                                {
                                    listDelivery.add(new ListDelivery(3,"Livraison gratuite autres wilayas",0.0));
                                }
                                else
                                {
                                    listDelivery.add(new ListDelivery(3,"Autres wilayas - "+delivery_2+" DA",Double.parseDouble(delivery_2)));
                                }

                                // Id 4 is added only when both fees are free; delivery_2 "1" does
                                // not count as free here, so an Alger-only product never gets it.
                                if((delivery_1.equalsIgnoreCase("NULL") || delivery_1.equalsIgnoreCase("0")) && (delivery_2.equalsIgnoreCase("NULL") || delivery_2.equalsIgnoreCase("0")))
                                {
                                    listDelivery.add(new ListDelivery(4,"Livraison gratuite",0.0));
                                }

                                // Example: stock "7" gives max 7, stock "40" gives max 10,
                                // matching the filter range set above.
                                if(Integer.parseInt(state_stock) < 10)
                                {
                                    max = Integer.parseInt(state_stock);
                                }
                                else
                                {
                                    max = 10;
                                }


                                txtProductName.setText(name);
                                // The single-unit commission and price are shown first; the
                                // quantity buttons and the watcher later scale them by the
                                // quantity.
                                txtCommission.setText(""+decim.format(Double.parseDouble(commission)));
                                txtProductPriceMain.setText(""+decim.format(Double.parseDouble(price)));
                                priceCC = price;
                                if(reference.trim().equalsIgnoreCase("null"))
                                {
                                    txtProductReference.setVisibility(View.GONE);
                                }
                                else
                                {
                                    txtProductReference.setText(reference);
                                }
                                if(document.trim().equalsIgnoreCase("NULL"))
                                {
                                    layAttachment.setVisibility(View.GONE);
                                }
                                txtProductMarker.setText(marker);
                                imageUrls.add(Config.IP_IMAGES + "/" + image+".png");
                                if(!image_1.trim().equalsIgnoreCase("NULL"))
                                {
                                    imageUrls.add(Config.IP_IMAGES + "/" + image_1+".png");
                                }
                                if(!image_2.trim().equalsIgnoreCase("NULL"))
                                {
                                    imageUrls.add(Config.IP_IMAGES + "/" + image_2+".png");
                                }
                                if(!image_3.trim().equalsIgnoreCase("NULL"))
                                {
                                    imageUrls.add(Config.IP_IMAGES + "/" + image_3+".png");
                                }
                                // For a product with sub-products, the price, currency, review,
                                // info and order parts are hidden and the about heading switches
                                // to the range wording.
                                if(nbr_sub_product> 0)
                                {
                                    txtAbout.setText(getString(R.string.about_gamme));
                                    txtProductPriceMain.setVisibility(View.GONE);
                                    txtDa.setVisibility(View.GONE);
                                    layReview.setVisibility(View.GONE);
                                    txtInfo.setVisibility(View.GONE);
                                    layInfo.setVisibility(View.GONE);
                                }
                                // A missing main detail shows a placeholder text chosen by whether
                                // the product is a range or a single product.
                                if(detail.trim().equalsIgnoreCase("null"))
                                {
                                    if(nbr_sub_product > 0)
                                    {
                                        txtProductDetail.setText(getString(R.string.without_gamme_detail));
                                    }
                                    else
                                    {
                                        txtProductDetail.setText(getString(R.string.without_detail));
                                    }
                                }
                                else
                                {
                                    txtProductDetail.setText(detail);
                                }

                                // Each of the three optional sections is hidden together with its
                                // heading when its text is "null", and filled otherwise.
                                if(detail_1.trim().equalsIgnoreCase("null"))
                                {
                                    txtMainCharacteristics.setVisibility(View.GONE);
                                    txtProductMainCharacteristics.setVisibility(View.GONE);
                                }
                                else
                                {
                                    txtProductMainCharacteristics.setText(detail_1);
                                }

                                if(detail_2.trim().equalsIgnoreCase("null"))
                                {
                                    txtTechnicalDescription.setVisibility(View.GONE);
                                    txtProductTechnicalDescription.setVisibility(View.GONE);
                                }
                                else
                                {
                                    txtProductTechnicalDescription.setText(detail_2);
                                }

                                if(detail_3.trim().equalsIgnoreCase("null"))
                                {
                                    txtSoldWithProduct.setVisibility(View.GONE);
                                    txtProductSoldWithProduct.setVisibility(View.GONE);
                                }
                                else
                                {
                                    txtProductSoldWithProduct.setText(detail_3);
                                }

                                // Out of stock hides the review section and the add button; the
                                // unavailable label appears only for a single product, because a
                                // range shows availability on each sub-product row.
                                if(Integer.parseInt(state_stock.trim())==0)
                                {
                                    if(nbr_sub_product == 0)
                                    {
                                        txtProductState.setVisibility(View.VISIBLE);
                                    }
                                    layReview.setVisibility(View.GONE);
                                    btnAddToCard.setVisibility(View.GONE);
                                }
                            }
                            // Runs after the loop even when all_data is empty, swapping the
                            // loading layout for the product layout.
                            layPro.setVisibility(View.GONE);
                            layProduct.setVisibility(View.VISIBLE);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }},
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failure only shows a message; there is no retry, so the loading layout
                        // stays in place.
                        Toast.makeText(getApplicationContext(),getString(R.string.no_internet_connection),Toast.LENGTH_SHORT).show();

                    }}) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("PRODUCT_ID",""+productId);
                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);

        layAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String url = ""+document;
                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                    url = "http://" + url;
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(browserIntent);
                } catch (ActivityNotFoundException e){
                    Toast.makeText(getApplicationContext(),getString(R.string.url_invalid) , Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Takes a View so it can serve as a click handler; it goes back exactly as the system back key
     * does.
     */
    public void layBack(View v) {

        onBackPressed();

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Shares plain text made of name, marker and reference, a blank line and the app's store page
     * address built from the package name. Before the product reply the three fields are still
     * null and appear as "null" in the text.
     */
    public void layShare(View v) {

        String shareText = name+" "+marker+"\nRéférence : "+reference;

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText+"\n"+"\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(shareIntent);

    }

    /**
     * Tells the server this client opened the product; reply and error are both ignored, so a
     * failure has no visible effect.
     */
    private void viewProduct(int productId){

        final StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                Config.viewProduct,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String str) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("CLIENT_ID",""+sharedPreferences.getInt("CLIENT_ID",0));
                params.put("PRODUCT_ID",""+productId);

                return params;
            }
        };

        //Getting the shared Request Queue//
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        //Adding request to the queue//


        requestQueue.add(stringRequest);
    }
    /**
     * Asks for the product's sub-products. The text "no_data" marks a single product; anything
     * else is parsed, the sub-product list is shown and the add button hidden. In both cases the
     * product, view and quantity requests follow.
     */
    private void getSubProduct(){

        // The adapter is bound to the still-empty list before the request, so rows appear as soon
        // as notifyDataSetChanged runs on the filled list.
        recyclerViewAdapterSubProduct = new RecyclerViewAdapterSubProduct(listItemProduct,this);
        recyclerViewProduct.setAdapter(recyclerViewAdapterSubProduct);

        final StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                Config.selectSubProduct,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String str) {

                        if(str.trim().equalsIgnoreCase("no_data"))
                        {
                            viewProduct(productId);
                            getProduct(productId);
                            getQuantityProduct(productId);
                        }
                        else
                        {
                            txtSubProduct.setVisibility(View.VISIBLE);
                            recyclerViewProduct.setVisibility(View.VISIBLE);
                            recyclerViewProduct.setEnabled(true);
                            btnAddToCard.setVisibility(View.GONE);

                            // Clearing first keeps a repeated call from duplicating rows.
                            listItemProduct.clear();
                            try {

                                JSONArray jsonArray;
                                JSONObject obj;

                                JSONArray jsonArrayResponse = new JSONArray(str);
                                obj = jsonArrayResponse.getJSONObject(0);
                                jsonArray = obj.getJSONArray("all_data");

                                for(int i = 0; i < jsonArray.length(); i++)
                                {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    int family_id    = jsonObject.getInt("family_id");
                                    int marker_id = jsonObject.getInt("marker_id");
                                    int product_id    = jsonObject.getInt("product_id");
                                    String sub_product_id    = jsonObject.getString("sub_product_id");
                                    String name = jsonObject.getString("name");
                                    String reference    = jsonObject.getString("reference");
                                    String marker    = jsonObject.getString("marker");
                                    String family = jsonObject.getString("family");
                                    String price = jsonObject.getString("price");
                                    String image  = jsonObject.getString("image");
                                    String image_1  = jsonObject.getString("image_1");
                                    String image_2  = jsonObject.getString("image_2");
                                    String image_3  = jsonObject.getString("image_3");
                                    String detail = jsonObject.getString("detail");
                                    String detail_1 = jsonObject.getString("detail_1");
                                    String detail_2 = jsonObject.getString("detail_2");
                                    String detail_3    = jsonObject.getString("detail_3");
                                    String commission    = jsonObject.getString("commission");
                                    String delivery_1    = jsonObject.getString("delivery_1");
                                    String delivery_2    = jsonObject.getString("delivery_2");
                                    String fb_link = jsonObject.getString("fb_link");
                                    String state_stock = jsonObject.getString("state_stock");
                                    int nbr_sub_product =  jsonObject.getInt("nbr_sub_product");
                                    String updated_at = jsonObject.getString("updated_at");
                                    String created_at = jsonObject.getString("created_at");

                                    int product_destroyed = jsonObject.getInt("pd");

                                    // Only rows whose pd is 0 reach the list; any other value
                                    // drops the row.
                                    if(product_destroyed == 0)
                                    {
                                        listItemProduct.add(new ListItemProduct(product_id,family_id,marker_id,nbr_sub_product,sub_product_id,name,reference,marker,family,detail,detail_1,detail_2,detail_3,price,commission,delivery_1,delivery_2,fb_link,image,state_stock,updated_at,created_at));
                                    }

                                }
                                recyclerViewAdapterSubProduct.notifyDataSetChanged();
                                // These follow-up requests run only after a successful parse; a
                                // JSONException stops the chain here and the loading layout stays
                                // up.
                                getProduct(productId);
                                viewProduct(productId);
                                getQuantityProduct(productId);



                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failure only shows a message and nothing retries, so the product itself
                        // is not requested.
                        Toast.makeText(getApplicationContext(),getString(R.string.lowConnection),Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("PRODUCT_ID",""+productId);

                return params;
            }
        };

        //Getting the shared Request Queue//
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        //Adding request to the queue//
        requestQueue.add(stringRequest);
    }

    public void facebook(View v)
    {
        try {
            String url = ""+fb_link;
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://" + url;
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        } catch (ActivityNotFoundException e){
            Toast.makeText(getApplicationContext(),getString(R.string.url_invalid) , Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds the dot row: one bullet in the black_8 colour per gallery entry, then the bullet at
     * currentPage in the accent colour. The length check skips the highlight when the gallery is
     * empty; otherwise currentPage must be below the entry count.
     */
    private void addBottomDots(int currentPage) {
        dots = new TextView[listItemMedia.size()];
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(22);
            dots[i].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_8));
            dotsLayout.addView(dots[i]);
        }

        if (dots.length > 0)
            dots[currentPage].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color));
    }


    /**
     * View pager'dan bilgi getirmek. (Daha önceki sayfa bilgisi, Önümüzdeki sayfa bilgisi)
     */
    private int getItem(int i) {
        // Example: on page 2, getItem(1) gives 3 and getItem(-1) gives 1; no bounds check is made.
        return viewPager.getCurrentItem() + i;
    }


    /**
     * Asks how many of this product the open command already holds. A non-empty reply goes into
     * the quantity field and relabels the button for updating; an empty reply or an error resets
     * the field to 1. Either way the price watcher is attached only afterwards, so this first
     * setText does not pass through it.
     */
    private void getQuantityProduct(final int productId) {


        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                Config.selectQuantityProduct,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String str) {

                        if(!str.trim().equalsIgnoreCase(""))
                        {
                            btnAddToCard.setText(getString(R.string.update));
                            editCon.setText(""+str);
                            editLunch();
                        }
                        else
                        {
                            editCon.setText("1");
                            editLunch();
                        }

                    }},
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        editCon.setText("1");
                        editLunch();

                    }}) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("CLIENT_ID",""+sharedPreferences.getInt("CLIENT_ID",0));
                params.put("LAST_COMMAND_ID",""+sharedPreferences.getInt("LAST_COMMAND_ID", 0));
                params.put("PRODUCT_ID",""+productId);
                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Attaches a watcher that rewrites the displayed price as quantity times priceCC on each
     * change; an empty field is skipped and keeps the last price. Every call adds another watcher,
     * and getQuantityProduct calls it once per reply.
     */
    void editLunch()
    {
        editCon.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3)
            {
                if (!charSequence.toString().trim().isEmpty()) {

                    // Example: "3" with priceCC "1500" shows "4,500" in an English locale; the
                    // field must hold a plain integer, which the range filter helps keep.
                    txtProductPriceMain.setText(""+decim.format(Integer.parseInt(editCon.getText().toString().trim())*Double.parseDouble(priceCC)));
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * type 1 needs both location permissions and then opens LocationActivity for a result; type 2
     * needs both storage permissions and then queues every gallery entry for download. Each check
     * applies only to its own type, being skipped when type differs. A missing permission starts a
     * request whose code equals the type, and onRequestPermissionsResult finishes the job.
     */
    public void setPermission(int type)
    {
        if ( ((ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) || type != 1)
        {
            if ( ((ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) || type != 2)
            {

                if(type == 1)
                {
                    startActivityForResult(new Intent(getApplicationContext(),LocationActivity.class),1);
                }

                else if(type == 2)
                {
                    Toast.makeText(getApplicationContext(), "Vous trouvere les photos :\nTéléchargement/Worketplace/images", Toast.LENGTH_LONG).show();

                    for(int i = 0; i<listItemMedia.size(); i++)
                    {
                        DownloadFile(listItemMedia.get(i).getMedia(),listItemMedia.get(i).getMedia_type());
                    }
                }
            }
            else
            {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }

        } else {

            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }
    /**
     * Continues setPermission after the system dialog: code 1 opens the location picker and any
     * other code downloads the gallery. Both paths need exactly two results, both granted; a
     * denial does nothing further.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&  grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(getApplicationContext(),LocationActivity.class),1);
                }
                break;
            default:

                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&  grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "Vous trouvere les photos :\nTéléchargement/Worketplace/images", Toast.LENGTH_LONG).show();

                    for(int i = 0; i<listItemMedia.size(); i++)
                    {
                        DownloadFile(listItemMedia.get(i).getMedia(),listItemMedia.get(i).getMedia_type());
                    }
                }
                break;
        }
    }
    /**
     * Fetches the client's open command id; its reply starts the whole product load through
     * getSubProduct and refreshes the cart total. An error reissues the request at once, with no
     * delay and no limit on attempts.
     */
    private void getCurrentCommandId(){

        final StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                Config.selectCurrentCommandId,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String str) {

                        // getSubProduct only queues a request here; the quantity request it later
                        // leads to reads LAST_COMMAND_ID when that request is built, which happens
                        // in a later reply, after putInt below has already stored the new id.
                        getSubProduct();

                          // The reply is an integer such as "57", or "NULL" when there is no
                          // open command, stored as 0.
                          editor.putInt("LAST_COMMAND_ID", str.trim().equalsIgnoreCase("NULL") ? 0 : Integer.parseInt(str.trim())).apply();

                          Sum(sharedPreferences.getInt("LAST_COMMAND_ID",0));


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                            getCurrentCommandId();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("CLIENT_ID",""+sharedPreferences.getInt("CLIENT_ID",0));
                return params;
            }
        };

        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        //Adding request to the queue//
        requestQueue.add(stringRequest);
    }

    /**
     * Handles the LocationActivity reply for request 1: the Address in the "result" extra supplies
     * the coordinates, and "fullAddress" fills the address field. Cancelled results and other
     * request codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK)
        {

            switch (requestCode) {
                case 1:

                    Address location = (Address) data.getExtras().get("result");
                    String fulAddress = data.getExtras().getString("fullAddress");

                        latitude = String.valueOf(location.getLatitude());
                        longitude = String.valueOf(location.getLongitude());

                    valid();
                    editAddress.setText(fulAddress);

                    break;
            }

        }
    }
    /**
     * Enables the confirm button only when the client name and mobile are non-blank and both the
     * delivery and wilaya spinners are past their position-0 prompt; otherwise it is disabled and
     * drawn greyed out. The commune is not part of this check.
     */
    private void valid() {

        if(editClientName.getText().toString().trim().isEmpty() || editClientMob.getText().toString().trim().isEmpty() || spinnerDelivery.getSelectedItemPosition() == 0 || spinnerWilaya.getSelectedItemPosition() == 0)
        {
            btnConfirm.setEnabled(false);
            btnConfirm.setBackground(getResources().getDrawable(R.drawable.round_button_disenabed));
            btnConfirm.setTextColor(Color.GRAY);
        }
        else
        {
            btnConfirm.setEnabled(true);
            btnConfirm.setBackground(getResources().getDrawable(R.drawable.round_button_enabled));
            btnConfirm.setTextColor(Color.WHITE);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        long elapsedMillis = SystemClock.elapsedRealtime() - chronometer.getBase();
    }

    /**
     * Posts a value and a state for the current client; reply and error are both ignored.
     */
    private void setSession(long value, String state){

        final StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                Config.sessionClient,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String str) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("CLIENT_ID",""+sharedPreferences.getInt("CLIENT_ID",0));
                params.put("VALUE",""+value);
                params.put("STATE",""+state);

                return params;
            }
        };

        //Getting the shared Request Queue//
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        //Adding request to the queue//
        requestQueue.add(stringRequest);
    }

    /**
     * Reads the company info and keeps the state of the last element in all_data; state stays 1
     * until a reply sets it. An error reissues the request at once.
     */
    private void getStateApp(){

        final StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                Config.selectCompanyInfo,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String str) {

                        try {

                            JSONArray jsonArray;
                            JSONObject obj;

                            JSONArray jsonArrayResponse = new JSONArray(str);
                            obj = jsonArrayResponse.getJSONObject(0);
                            jsonArray = obj.getJSONArray("all_data");

                            for(int i = 0; i < jsonArray.length(); i++)
                            {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                state = jsonObject.getInt("state");

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getStateApp();
                    }
                });

        //Getting the shared Request Queue//
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        //Adding request to the queue//
        requestQueue.add(stringRequest);
    }

    /**
     * One delivery choice: its id, the label shown to the client and its fee, 0.0 when free.
     */
    private class ListDelivery{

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
     * Rejects any edit that would put the field's number outside the range: it appends the
     * inserted text to the current text, parses the result and checks it. Returning null keeps the
     * edit and returning "" drops the inserted characters. Example with 1 to 10: typing 0 after 1
     * gives 10 and is kept, typing 5 after 1 gives 15 and is dropped.
     */
    class InputFilterMinMax implements InputFilter {

        private int min, max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        /**
         * Both strings must parse as ints; a stock text such as "4" becomes the maximum.
         */
        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                int input = Integer.parseInt(dest.toString() + source.toString());
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException nfe) { }
            // Reached for an out-of-range or non-numeric result, such as a lone minus sign; the
            // empty string cancels the insert.
            return "";
        }

        private boolean isInRange(int a, int b, int c) {
            // Inclusive test that accepts the bounds in either order: (1, 10, 7) and (10, 1, 7)
            // are both true. With bounds 1 and 0, as a stock of "0" gives, both 0 and 1 pass.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }

    /**
     * Opens the cart screen; takes a View so it can serve as a click handler.
     */
    public void CartMove(View view){
        startActivity(new Intent(getApplicationContext(), CartActivity.class));
    }

    /**
     * Binds each sub-product into a row_sub_product row: image from IP_IMAGES, name, reference,
     * availability and price. Tapping the image or the add area opens another
     * DetailProductActivity for that sub-product's id, so each level stacks as a new screen.
     */
    class RecyclerViewAdapterSubProduct extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        private List<ListItemProduct> listItemProduct;

        Context context;
        int previousPosition = 0;

        public RecyclerViewAdapterSubProduct(List<ListItemProduct> listItemProduct, Context context) {
            this.listItemProduct = listItemProduct;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sub_product, parent, false);
            RecyclerView.ViewHolder holder = new MenuItemViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;
            // Returning false from both callbacks lets Glide put the image or error into the view
            // itself; the row's progress bar is hidden only on success, so it stays visible when
            // loading fails. DATA caching keeps the downloaded original on disk.
            Glide.with(getApplicationContext()).load(Config.IP_IMAGES + "/" + listItemProduct.get(position).getImage()+".png").listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    menuItemHolder.progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(false).into(menuItemHolder.imgProduct);

            if (sharedPreferences.getString("LANGUAGE",getString(R.string.fr)).equalsIgnoreCase("fr")) {
                menuItemHolder.txtProductName.setText(listItemProduct.get(position).getName());
            }else {
                menuItemHolder.txtProductName.setText(listItemProduct.get(position).getName());
            }

            // A "NULL" reference hides the line; otherwise it is set and made visible again,
            // because a recycled row may arrive hidden from an earlier binding.
            if(listItemProduct.get(position).getReference().equalsIgnoreCase("NULL"))
            {
                menuItemHolder.txtReference.setVisibility(View.GONE);
            }
            else
            {
                menuItemHolder.txtReference.setText(listItemProduct.get(position).getReference());
                menuItemHolder.txtReference.setVisibility(View.VISIBLE);
            }

            // Stock "0" shows the unavailable label in color_14 and any other count the available
            // label in color_13; the stock text must parse as an int.
            if(Integer.parseInt(listItemProduct.get(position).getState_stock())==0)
            {
                menuItemHolder.txtState.setText(getString(R.string.indisponible));
                menuItemHolder.txtState.setTextColor(getResources().getColor(R.color.color_14));
            }
            else
            {
                menuItemHolder.txtState.setText(getString(R.string.disponible));
                menuItemHolder.txtState.setTextColor(getResources().getColor(R.color.color_13));
            }

            // The row price uses the same grouping format as the main price, e.g. "1500" shows as
            // "1,500" in an English locale.
            menuItemHolder.txtProductPrice.setText(""+decim.format(Double.parseDouble(listItemProduct.get(position).getPrice())));

            menuItemHolder.imgProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getApplicationContext(),DetailProductActivity.class);
                    intent.putExtra("PRODUCT_ID",listItemProduct.get(position).getProduct_id());
                    startActivity(intent);

                }
            });

            menuItemHolder.layAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(),DetailProductActivity.class);
                    intent.putExtra("PRODUCT_ID",listItemProduct.get(position).getProduct_id());
                    startActivity(intent);

                }
            });

            previousPosition = position;

        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return (null != listItemProduct ? listItemProduct.size() : 0);
        }

        protected class MenuItemViewHolder extends RecyclerView.ViewHolder{

            ProgressBar progressBar;
            ImageView imgProduct;
            TextView txtProductName, txtProductPrice, txtReference, txtState;
            RelativeLayout layAdd;
            LinearLayout layProduct;

            /**
             * Looks up the row's views once per created row, so binding only has to set values.
             */
            public MenuItemViewHolder(View itemView) {
                super(itemView);

                progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
                imgProduct = (ImageView) itemView.findViewById(R.id.imgProduct);
                txtProductName     = (TextView)itemView.findViewById(R.id.txtProductName);
                txtProductPrice     = (TextView)itemView.findViewById(R.id.txtProductPrice);
                txtReference     = (TextView)itemView.findViewById(R.id.txtReference);
                txtState     = (TextView)itemView.findViewById(R.id.txtState);
                layAdd = (RelativeLayout) itemView.findViewById(R.id.layAdd);

            }
        }
    }

    /**
     * Files go below a subfolder of Downloads named after the app, in Image/ or Video/. The name
     * is the MD5 hex of the media's URL. Types other than 0 and 1 are ignored.
     */
    void DownloadFile(String url, int type)
    {
        // type 0 = image, type 1 = video

        if(type == 0)
        {
            // The file lands under Downloads/WORKETPLACE, then the app_name string, then Image/,
            // named by the MD5 of the URL plus ".png", so downloading the same URL again targets
            // the same name. Parent folders are created before queuing so the destination path
            // exists.
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/WORKETPLACE").getAbsolutePath() + "/" + getString(R.string.app_name) + "/Image/" + md5(url) + ".png";
            File file = new File(path);
            file.getParentFile().mkdirs();

            DownloadManager downloadmanager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle("Image de produit "+name);//title in Notification bar for image
            request.setDescription("Téléchargement");// description in Notification bar for image
            // The system notification stays visible during the download and after it completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationUri(Uri.fromFile(file));
            downloadmanager.enqueue(request);
        }

        else if(type == 1)
        {
            // Same steps as for images, with Video/ as the folder and ".mp4" as the extension.
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/WORKETPLACE").getAbsolutePath() + "/" + getString(R.string.app_name) + "/Video/" + md5(url) + ".mp4";
            File file = new File(path);
            file.getParentFile().mkdirs();

            DownloadManager downloadmanager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle("Video de produit "+name);//title in Notification bar for video
            request.setDescription("Téléchargement");// description in Notification bar for video
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationUri(Uri.fromFile(file));
            downloadmanager.enqueue(request);
        }
    }
    /**
     * Turns the string into a 32-character lowercase hex digest by formatting each of the 16 MD5
     * bytes as two digits; byte 0x0a gives "a", padded to "0a". Returns null only when MD5 is
     * unavailable.
     */
    private String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            // getBytes uses the default charset; the media URLs are ASCII, so the bytes are
            // the same on every device.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF keeps negative bytes from widening into eight hex digits: byte
                // -1 gives "ff", not "ffffffff".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Fetches the product's extra gallery images and appends them to listItemMedia as type 0
     * entries. With "no_data" or a parsed list, the dots are drawn for page 0, the adapter
     * attached and the page listener added; a parse error or network error skips all three,
     * leaving the pager without an adapter.
     */
    private void getImage(final int productId){

        final StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                Config.selectImage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String str) {

                        if(str.trim().equalsIgnoreCase("no_data"))
                        {
                            addBottomDots(0);
                            // The adapter is attached only now, so the pager reads its count after
                            // every known image is in the list.
                            viewPager.setAdapter(myViewPagerAdapter);
                            viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
                        }

                        else
                        {

                            try {
                                JSONArray jsonArray;
                                JSONObject obj;
                                JSONArray jsonArrayResponse = new JSONArray(str);
                                obj = jsonArrayResponse.getJSONObject(0);
                                jsonArray = obj.getJSONArray("all_data");

                                for(int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String image    = jsonObject.getString("image");

                                    listItemMedia.add(new ListItemMedia(Config.IP_IMAGES + "/"+ image+".png",0));

                                }

                                addBottomDots(0);
                                viewPager.setAdapter(myViewPagerAdapter);
                                viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }},
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }}) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("PRODUCT_ID",""+productId);

                return params;
            }
        };

        //Getting the shared Request Queue//
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        //Adding request to the queue//
        requestQueue.add(stringRequest);
    }

    //--------------- Définissez l'adaptateur des image de pager
    /**
     * View Pager Adapter
     */
    public class MyViewPagerAdapter extends PagerAdapter {

        private Context context;

        private List<ListItemMedia> mediaItems;
        /**
         * Keeps the list passed in, which is listItemMedia itself; getCount reads listItemMedia
         * directly, so both refer to the same entries.
         */
        public MyViewPagerAdapter(Context context,List<ListItemMedia> mediaItems) {
            this.context = context;
            this.mediaItems = mediaItems;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {


            // Only type 0 entries get a page: a centre-cropped ImageView registered with Zoomy and
            // filled by Glide. Any other type returns null, which isViewFromObject matches to no
            // view.
            if(mediaItems.get(position).getMedia_type()==0)
            {
                final ImageView view = new ImageView(context);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                new Zoomy.Builder(DetailProductActivity.this)
                        .target(view)
                        .register();


                Glide.with(getApplicationContext()).load(mediaItems.get(position).getMedia()).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(false).into(view);
                container.addView(view);

                return view;
            }

            return  null;

        }

        @Override
        public int getCount() {
            return listItemMedia.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // The page object is the view itself, so an identity comparison decides which view
            // belongs to a page.
            return view == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added for this page.
            container.removeView((View) object);
        }

    }

    /**
     * ViewPager Sayfa Değiştirme Dinleyicisi
     */

    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Redraws the dots with the newly selected page highlighted.
            addBottomDots(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };


    /**
     * Copies the product's main detail text to the clipboard under the label shown, then confirms
     * with a toast.
     */
    public void CopyText(View v)
    {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        ClipData clip = ClipData.newPlainText("PRODUIT WORKETPLACE",detail);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(getApplicationContext(), getString(R.string.copyMess), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen, for example from the cart, refreshes the total because the
        // command may have changed meanwhile.
        Sum(sharedPreferences.getInt("LAST_COMMAND_ID",0));
    }

    /**
     * Shows the total of the given command. A "NULL" reply sets the balance to "0"; any other
     * reply sends a second identical request, whose reply is animated into txtBalance. Example:
     * balance "0" and reply "2500.75" animate from 0 to 2500 over one second, the int cast
     * dropping the fraction.
     */
    private void Sum(final int command_id){

        final StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.SumCommand,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(final String str) {

                        if(str.trim().equalsIgnoreCase("NULL"))
                        {
                            txtBalance.setText("0");
                        }
                        else
                        {
                            StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.SumCommand,
                                    new Response.Listener<String>() {

                                        @Override
                                        public void onResponse(String response) {

                                            if(!response.trim().equalsIgnoreCase("NULL") && !response.trim().isEmpty()) {
                                                // txtBalance must hold a plain integer here because
                                                // its text is parsed as the start value; the values
                                                // given are Integers, so each frame writes another
                                                // plain integer and the next call can parse it
                                                // again.
                                                animator.setObjectValues(Integer.parseInt(txtBalance.getText().toString()), (int) Double.parseDouble(response));

                                                txtDa2.setText(getString(R.string.da));

                                                // Old listeners are removed first because the same
                                                // animator is reused across calls, and a leftover
                                                // one would keep writing the balance.
                                                animator.removeAllUpdateListeners();
                                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                    @Override
                                                    public void onAnimationUpdate(ValueAnimator animation) {
                                                        txtBalance.setText(String.valueOf(animation.getAnimatedValue()));
                                                    }
                                                });

                                                animator.setDuration(1000);
                                                animator.start();
                                            }
                                            else
                                            {
                                                // An empty or "NULL" second reply resets the balance
                                                // to 0 with no animation.
                                                txtBalance.setText("0");
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            Toast.makeText(getApplicationContext(),getString(R.string.lowConnection),Toast.LENGTH_LONG).show();

                                        }
                                    }) {
                                @Override
                                protected Map<String, String> getParams() throws AuthFailureError {
                                    Map<String, String> params = new HashMap<>();

                                    params.put("COMMAND_ID",""+command_id);

                                    return params;
                                }
                            };

                            //Getting the shared Request Queue//
                            RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
                            //Adding request to the queue//
                            requestQueue.add(stringRequest);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Toast.makeText(getApplicationContext(),getString(R.string.lowConnection),Toast.LENGTH_LONG).show();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("COMMAND_ID",""+command_id);

                return params;
            }
        };

        //Getting the shared Request Queue//
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        //Adding request to the queue//
        requestQueue.add(stringRequest);
    }

}
