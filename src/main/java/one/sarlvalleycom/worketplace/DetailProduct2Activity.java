/*
 * Shows one product's details, fetched from the server using the id in the launching intent.
 * onCreate binds the views and builds the pager adapter over the still-empty imageUrls list, then
 * calls getProduct. getProduct posts the id with Volley. Its response listener fills the text
 * views and imageUrls, then attaches the adapter and page listener and swaps the loading layout
 * for the product layout. Because the adapter holds the same list object as the activity, the URLs
 * added before setAdapter show up without copying. The dot row under the pager is rebuilt from
 * imageUrls on every page selection, and the attachment and fb_link buttons open their URLs
 * through openLink.
 */
package one.sarlvalleycom.worketplace;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ablanco.zoomy.Zoomy;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.sarlvalleycom.worketplace.Classes.CheckInternetConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import one.sarlvalleycom.worketplace.Classes.Config;

public class DetailProduct2Activity extends AppCompatActivity {

    RelativeLayout layPro;
    /**
     * Groups thousands and keeps at most two decimals, dropping trailing zeros; with an English
     * default locale, 2500 formats as "2,500" and 1234.5 as "1,234.5". The separators come from
     * the default locale.
     */
    DecimalFormat decim = new DecimalFormat("#,###.##");
    Boolean connecting;
    CheckInternetConnection checkInternetConnection;
    ProgressDialog progressDialog;
   /**
    * Read once in onCreate from the "PRODUCT_ID" extra and posted as the request parameter.
    */
   int productId;
    LinearLayout layProduct,dotsLayout;
    TextView txtProductName, txtProductMainCharacteristics, txtProductTechnicalDescription,
            txtProductSoldWithProduct, txtProductPriceMain,
            txtProductReference, txtProductDetail, txtProductMarker, txtProductState,
            txtAbout, txtTechnicalDescription, txtSubProduct, txtMainCharacteristics, txtMarker, txtSoldWithProduct;

    ImageView imgFacebook;
    ViewPager viewPager;
    LinearLayout layAttachment;
    /**
     * Rebuilt by addBottomDots with one bullet per image URL, so its length always equals
     * imageUrls.size() at the last rebuild.
     */
    TextView[] dots;
    MyViewPagerAdapter myViewPagerAdapter;

    /**
     * The same list object is handed to MyViewPagerAdapter, so additions made here are what the
     * pager shows; it is filled only inside the response listener.
     */
    List<String> imageUrls = new ArrayList<>();

    /**
     * Raw server fields, overwritten on each parsed product object; absent values arrive as the
     * text "null", which later checks compare against ignoring case.
     */
    String name, reference, price, priceCC, image, image_1, image_2, image_3, state_stock, document, fb_link;
    String family, marker, detail, detail_1, detail_2, detail_3;
    int nbr_sub_product;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;



    Chronometer chronometer;
    boolean open_detail = false, open_detail_1 = false, open_detail_2 = false, open_detail_3 = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces left-to-right layout so the pager and dot row keep their order even under a
        // right-to-left locale.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        setContentView(R.layout.activity_detail_product2);

        // Set screen orientation to portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The launching intent must carry extras; getInt returns 0 when the PRODUCT_ID key is
        // absent.
        productId = getIntent().getExtras().getInt("PRODUCT_ID");

        // Start a stopwatch timer
        chronometer = new Chronometer(getApplicationContext());
        // The base is the current elapsedRealtime, so elapsed time is later computed as now minus
        // base in onPause; the chronometer is never added to a layout.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();

        // Initialize shared preferences for saving data
        sharedPreferences = getSharedPreferences("DataSaved", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // Check if the device is connected to the internet
        checkInternetConnection = new CheckInternetConnection(getApplicationContext());
        connecting = checkInternetConnection.isConnectingToInternet();

        // Initialize and configure a progress dialog with a custom message and title
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.response));
        progressDialog.setTitle(getString(R.string.in_progress));
        progressDialog.setCancelable(false);

        // Initialize various UI components by finding their respective views by ID
        txtProductName = (TextView) findViewById(R.id.txtProductName);
        txtProductReference = (TextView) findViewById(R.id.txtProductReference);
        txtProductMarker = (TextView) findViewById(R.id.txtProductMarker);
        txtProductPriceMain = (TextView) findViewById(R.id.txtProductPriceMain);
        txtMarker = (TextView) findViewById(R.id.txtMarker);
        txtProductDetail = (TextView) findViewById(R.id.txtProductDetail);
        txtAbout = (TextView) findViewById(R.id.txtAbout);
        txtSoldWithProduct = (TextView) findViewById(R.id.txtSoldWithProduct);
        txtProductSoldWithProduct = (TextView) findViewById(R.id.txtProductSoldWithProduct);
        txtMainCharacteristics = (TextView) findViewById(R.id.txtMainCharacteristics);
        txtProductMainCharacteristics = (TextView) findViewById(R.id.txtProductMainCharacteristics);
        txtTechnicalDescription = (TextView) findViewById(R.id.txtTechnicalDescription);
        txtProductTechnicalDescription = (TextView) findViewById(R.id.txtProductTechnicalDescription);
        txtProductState = (TextView) findViewById(R.id.txtProductState);
        txtSubProduct = (TextView) findViewById(R.id.txtSubProduct);

        // Initialize layouts and views related to the product details
        layPro = (RelativeLayout) findViewById(R.id.layPro);
        layProduct = (LinearLayout) findViewById(R.id.layProduct);
        layAttachment = (LinearLayout) findViewById(R.id.layAttachment);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        // Initialize a MyViewPagerAdapter for the image slider using a list of image URLs
        myViewPagerAdapter = new MyViewPagerAdapter(getApplicationContext(), imageUrls);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        imgFacebook = (ImageView) findViewById(R.id.imgFacebook);

        // Fetch product data from the server based on the provided product ID
        getProduct(productId);
    }


    /**
     * Posts PRODUCT_ID to Config.selectProductId and expects a JSON array whose first element
     * holds an "all_data" array of product objects. Each object overwrites the same fields, so
     * with several objects the last one wins for text, while image URLs accumulate across all of
     * them. The attachment click listener is registered right away, before any response arrives.
     */
    void getProduct(int productId) {
        // Create a POST request to retrieve product details from the server.

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.selectProductId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Parse the JSON response and extract product data.
                            JSONArray jsonArray = new JSONArray(response);
                            // An empty outer array or a missing "all_data" key throws
                            // JSONException, which skips the rest and leaves the loading layout
                            // showing.
                            jsonArray = jsonArray.getJSONObject(0).getJSONArray("all_data");

                            // Process the product data and update the UI.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                // Extract various product details from the JSON object.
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
                                price = jsonObject.getString("price");
                                image = jsonObject.getString("image");
                                image_1 = jsonObject.getString("image_1");
                                image_2 = jsonObject.getString("image_2");
                                image_3 = jsonObject.getString("image_3");
                                state_stock = jsonObject.getString("state_stock");
                                fb_link = jsonObject.getString("fb_link");


                                // Add the main image URL to the list of image URLs.
                                imageUrls.add(Config.IP_IMAGES + "/" + image + ".png");


                                // Display product information in the UI.
                                txtProductName.setText(name);
                                // price must be numeric text. parseDouble throws
                                // NumberFormatException otherwise, and that exception is not a
                                // JSONException. For "2500", the view shows "2,500" followed by
                                // the R.string.da text.
                                double value = Double.parseDouble(price);
                                txtProductPriceMain.setText(decim.format(value) + " " + getString(R.string.da));
                                priceCC = price;


                                // This comparison does not trim, unlike the others, so a value
                                // padded with spaces keeps the icon visible.
                                if (fb_link.equalsIgnoreCase("NULL")) {
                                    imgFacebook.setVisibility(View.GONE);
                                }


                                // Display the product reference, if available.
                                if (reference.trim().equalsIgnoreCase("null")) {
                                    txtProductReference.setVisibility(View.GONE);
                                } else {
                                    txtProductReference.setText(reference);
                                }


                                // Add additional images to the list if they are not null.
                                if (!image_1.trim().equalsIgnoreCase("NULL")) {
                                    imageUrls.add(Config.IP_IMAGES + "/" + image_1 + ".png");
                                }


                                // Handle the presence and hiding of attachments.
                                if (document.trim().equalsIgnoreCase("NULL")) {
                                    layAttachment.setVisibility(View.GONE);
                                }

                                // Display the product marker information.
                                txtProductMarker.setText(marker);

                                // Add additional images to the list if they are not null.
                                if (!image_2.trim().equalsIgnoreCase("NULL")) {
                                    imageUrls.add(Config.IP_IMAGES + "/" + image_2 + ".png");
                                }

                                // Add additional images to the list if they are not null.
                                if (!image_3.trim().equalsIgnoreCase("NULL")) {
                                    imageUrls.add(Config.IP_IMAGES + "/" + image_3 + ".png");
                                }

                                // Handle product details based on subproducts and their availability.
                                if (detail.trim().equalsIgnoreCase("null")) {
                                    if(nbr_sub_product>0) {
                                        txtProductDetail.setText(getString(R.string.without_gamme_detail));
                                    }
                                    else{
                                        txtProductDetail.setText(getString(R.string.without_detail));
                                    }
                                } else {
                                    txtProductDetail.setText(detail);
                                }


                                // Handle optional product details sections.
                                if (detail_1.trim().equalsIgnoreCase("null")) {
                                    txtMainCharacteristics.setVisibility(View.GONE);
                                    txtProductMainCharacteristics.setVisibility(View.GONE);
                                } else {
                                    txtProductMainCharacteristics.setText(detail_1);
                                }

                                if (detail_2.trim().equalsIgnoreCase("null")) {
                                    txtTechnicalDescription.setVisibility(View.GONE);
                                    txtProductTechnicalDescription.setVisibility(View.GONE);
                                } else {
                                    txtProductTechnicalDescription.setText(detail_2);
                                }

                                if (detail_3.trim().equalsIgnoreCase("null")) {
                                    txtSoldWithProduct.setVisibility(View.GONE);
                                    txtProductSoldWithProduct.setVisibility(View.GONE);
                                } else {
                                    txtProductSoldWithProduct.setText(detail_3);
                                }
                            }

                            // Configure and display image slider, layout updates, and product details.
                            addBottomDots(0);

                            // Setting a custom adapter for a ViewPager.
                            viewPager.setAdapter(myViewPagerAdapter);

                            // Adding a page change listener to the ViewPager.
                            viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

                            // Hide layPro view and show layProduct view.
                            layPro.setVisibility(View.GONE);
                            layProduct.setVisibility(View.VISIBLE);


                        } catch (JSONException e) {
                            // Parse failures are only logged, so the screen stays in its loading
                            // state with no message.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley failure, whether a timeout, a server error or no network, shows the
                // same no-connection toast.
                Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // The id is sent as decimal text, so 42 is posted as "42".
                map.put("PRODUCT_ID", productId + "");
                return map;
            }
        };

        // Adding a StringRequest to a Volley RequestQueue and adding an OnClickListener to a layAttachment view.
        SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue().add(stringRequest);
        layAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // document is read at click time, so the value from the last parsed response is
                // used. The string concatenation turns a null field into the text "null".
                openLink("" + document);

            }
        });
    }

    /** Opens the link over http when it has no scheme; one that no app can open is refused. */
    private void openLink(String url) {
        try {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), getString(R.string.url_invalid), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }


    /**
     * Has the public void (View) form used by click handlers declared in a layout, and simply
     * delegates to the back action.
     */
    public void layBack(View view) {
        onBackPressed();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    public void layShare(View view) {
        // Built from the fields of the last response. Before a response arrives these fields are
        // null, and concatenation prints them as "null".
        String message = name + " " + marker + "\n" +
                "Référence" + " : " + reference;

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        // Appends a store link built from getPackageName() after a blank line, and lets the
        // chooser pick the receiving app.
        i.putExtra(Intent.EXTRA_TEXT, message + "\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(i);
    }


    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // Redraws the whole dot row so that exactly one dot, the selected page's, carries the
            // highlight color.
            addBottomDots(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * Clears the row, then adds one grey bullet per URL and recolors the one at currentPage.
     * currentPage must be below imageUrls.size(); only the empty case is guarded. With three
     * images and page 1, the second of three dots is highlighted.
     */
    private void addBottomDots(int currentPage) {
        dots = new TextView[imageUrls.size()];

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_8));
            dotsLayout.addView(dots[i]);
        }

        if (dots.length > 0)
            dots[currentPage].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color));
    }

    /**
     * Offsets the pager's current position without bounds checks; at page 2, getItem(1) returns 3.
     */
    private int getItem(int i) {
        return viewPager.getCurrentItem() + i;
    }

    /**
     * Creates one zoomable ImageView per URL, built fresh for each page the ViewPager requests and
     * removed again when the pager discards it.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private List<String> urls;
        private Context context;

        public MyViewPagerAdapter(Context context, List<String> urls) {
            this.context = context;
            this.urls = urls;
        }

        @Override
        public int getCount() {
            // This reads the outer imageUrls rather than urls. Both refer to the same list
            // because the activity passes imageUrls to the constructor.
            return imageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Created from the context passed to the constructor, which here is the application
            // context.
            ImageView imgPager = new ImageView(this.context);
            imgPager.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Configure ImageView for zooming and initialize Zoomy Builder
            new Zoomy.Builder(DetailProduct2Activity.this).target(imgPager).register();

            // Use Glide to load the image from a URL
            Glide.with(getApplicationContext()).load(urls.get(position)).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(false).into(imgPager);

            // Add the customized ImageView to the container and return it
            container.addView(imgPager);
            // The view itself is the page key, which is why isViewFromObject compares by identity.
            return imgPager;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added for this position.
            View v = (View) object;
            container.removeView(v);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    public void facebook(View view) {
        // Same scheme rule as the attachment link. The icon is hidden when the server sends
        // "null".
        openLink("" + fb_link);
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Milliseconds since the chronometer base set in onCreate; a minute and a half on screen
        // gives about 90000.
        long elapsedMillis = SystemClock.elapsedRealtime() - chronometer.getBase();
    }


    /**
     * Posts CLIENT_ID from the "DataSaved" preferences along with VALUE and STATE to
     * Config.sessionClient. CLIENT_ID falls back to 0 when it was never stored. Both listeners are
     * empty, so neither success nor failure has any visible effect.
     */
    private void setSession(final long value, final String state) {
        // Create a POST request to the server to save a client session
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
                // Prepare the data to be sent to the server
                Map<String, String> map = new HashMap<String, String>();
                map.put("CLIENT_ID", sharedPreferences.getInt("CLIENT_ID", 0) + "");
                map.put("VALUE", value + "");
                map.put("STATE", state + "");
                return map;
            }
        };

        // Add the request to the request queue
        SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue().add(stringRequest);
    }

}
