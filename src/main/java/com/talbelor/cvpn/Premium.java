/*
 * Sells and restores three subscription plans ("weekly", "monthly", "yearly") through a
 * BillingProcessor and keeps the active plan in the "premium_data" preferences under the keys
 * productID, orderID, date and token. onCreate themes the screen and starts billing.
 * onBillingInitialized then shows prices and marks the owned plan. Purchases arrive in
 * onProductPurchased, restores run through reStore, and both write the same four keys. isPremium
 * and getSku read those keys back to decide what each plan card's click does.
 */
package com.talbelor.cvpn;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.anjlab.android.iab.v3.BillingCommunicationException;
import com.anjlab.android.iab.v3.BillingHistoryRecord;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Premium extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    TextView back,weeklyPriceText,monthlyPriceText,yearlyPriceText;
    CardView week,month,year;
    BillingProcessor bp;
    SharedPreferences SharedAppDetails;
    LinearLayout firstLayout,secondLayout;
    ScrollView scrollView;

    /**
     * License key handed to the BillingProcessor constructor in onCreate.
     */
    String key = "YOUR_GOOGLE_PLAY_LICENSE_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);

        // Design hazırlama
        firstLayout = findViewById(R.id.l1);
        secondLayout = findViewById(R.id.l2);
        scrollView = findViewById(R.id.s1);

        // The dark mode flag is stored as the string "true" or "false", not a boolean, and it
        // defaults to "false". So any missing or other value selects the light background.
        SharedPreferences sharedPref = getSharedPreferences("settings_data", Context.MODE_PRIVATE);
        String dark_mode = sharedPref.getString("dark_mode","false");

        if (dark_mode.equals("true")) {
            firstLayout.setBackgroundColor(getResources().getColor(R.color.colorDarkBackground));
            secondLayout.setBackgroundColor(getResources().getColor(R.color.colorDarkBackground));
            scrollView.setBackgroundColor(getResources().getColor(R.color.colorDarkBackground));
        }else{
            firstLayout.setBackgroundColor(getResources().getColor(R.color.colorLightBackground));
            secondLayout.setBackgroundColor(getResources().getColor(R.color.colorLightBackground));
            scrollView.setBackgroundColor(getResources().getColor(R.color.colorLightBackground));
        }

        back = findViewById(R.id.back);
        week = findViewById(R.id.week);
        month = findViewById(R.id.month);
        year = findViewById(R.id.year);
        weeklyPriceText = findViewById(R.id.fiyat1);
        monthlyPriceText = findViewById(R.id.fiyat2);
        yearlyPriceText = findViewById(R.id.fiyat3);

        // The listeners below and onBillingInitialized rely on bp, so it is created and
        // initialized before any click can reach it. Prices are filled in later, when the library
        // calls onBillingInitialized.
        bp = new BillingProcessor(Premium.this,key,this);
        bp.initialize();

        // Each plan card follows the same three-way rule. An owner of this plan gets an info
        // dialog only. An owner of another plan gets a non-cancelable warning whose OK still
        // starts this plan's subscription. A non-owner goes straight to the purchase flow.
        week.setOnClickListener(v -> {
            // Eğer premium'a sahipse
            if(isPremium()){

                if (getSku().equals("weekly")){

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Premium.this);
                    alertDialog.setTitle("Attention");
                    alertDialog.setMessage("Is Already Available");
                    alertDialog.setPositiveButton("OK",null);
                    alertDialog.show();

                }else{
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Premium.this);
                    alertDialog.setTitle("Attention");
                    alertDialog.setMessage("You Already Have Premium. Please First Unsubscribe Other Plan on Google Play");
                    alertDialog.setPositiveButton("OK", (dialog, which) -> bp.subscribe(Premium.this, "weekly"));
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
                // Eğer premium'a sahip değilse
            }else{
                bp.subscribe(Premium.this,"weekly");
            }

        });

        month.setOnClickListener(v -> {
            // Eğer premium'a sahipse
            if(isPremium()){

                if (getSku().equals("monthly")){

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Premium.this);
                    alertDialog.setTitle("Attention");
                    alertDialog.setMessage("Is Already Available");
                    alertDialog.setPositiveButton("OK",null);
                    alertDialog.show();

                }else{
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Premium.this);
                    alertDialog.setTitle("Attention");
                    alertDialog.setMessage("You Already Have Premium. Please First Unsubscribe Other Plan on Google Play");
                    alertDialog.setPositiveButton("OK", (dialog, which) -> bp.subscribe(Premium.this, "monthly"));
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
                // Eğer premium'a sahip değilse
            }else{
                bp.subscribe(Premium.this,"monthly");
            }

        });

        year.setOnClickListener(v -> {
            // Eğer premium'a sahipse
            if(isPremium()){

                if (getSku().equals("yearly")){

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Premium.this);
                    alertDialog.setTitle("Attention");
                    alertDialog.setMessage("Is Already Available");
                    alertDialog.setPositiveButton("OK",null);
                    alertDialog.show();

                }else{
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Premium.this);
                    alertDialog.setTitle("Attention");
                    alertDialog.setMessage("You Already Have Premium. Please First Unsubscribe Other Plan on Google Play");
                    alertDialog.setPositiveButton("OK", (dialog, which) -> bp.subscribe(Premium.this, "yearly"));
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
                // Eğer premium'a sahip değilse
            }else{
                bp.subscribe(Premium.this,"yearly");
            }
        });

        // Restore is offered only when no valid premium is stored; otherwise the user just sees a
        // toast.
        back.setOnClickListener(v -> {

            if(!isPremium()){
                reStore();
            } else{
                Toast.makeText(Premium.this, "You Already Premium", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Premium means a productID other than the "null" default, plus a stored date that is less
     * than one full day behind now. The difference in milliseconds is divided as a long by
     * 86,400,000 (the int product), which truncates toward zero before the float conversion.
     */
    public boolean isPremium() {

        SharedPreferences sharedPref = getSharedPreferences("premium_data",Context.MODE_PRIVATE);
        String product = sharedPref.getString("date","null");
        String skuNow = sharedPref.getString("productID","null");
            if(skuNow.equals("null")){
                return false;
            }else{
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date2 = Calendar.getInstance().getTime();
                Date date1 = null;
                try {
                    date1 = sdf.parse(product);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Example: the stored date parses to local midnight today and it is now 15:00, so
                // the difference is -54,000,000 ms, which truncates to 0 and gives true. With
                // yesterday's date it is -140,400,000, which truncates to -1 and gives false.
                long difference = date1.getTime() - date2.getTime();

                float daysBetween = (difference / (1000 * 60 * 60 * 24));

                boolean status;
                if(daysBetween > -1){
                    status = true;
                }else{
                    status = false;
                }
                return status;
            }

    }

    /**
     * Returns the literal string "null" when nothing is stored, which is the same sentinel that
     * isPremium checks.
     */
    public String getSku() {
        SharedPreferences sharedPref = getSharedPreferences("premium_data",Context.MODE_PRIVATE);
        return sharedPref.getString("productID","null");
    }

    /**
     * Replaces the price label of the owned plan; a SKU outside the three known names changes
     * nothing.
     */
    public void setAvailable(String sku){
        switch (sku) {
            case "weekly":
                weeklyPriceText.setText("Is Available");
                break;
            case "monthly":
                monthlyPriceText.setText("Is Available");
                break;
            case "yearly":
                yearlyPriceText.setText("Is Available");
                break;
        }
    }

    /**
     * Each label shows the store's formatted price for its SKU, and the appended "" turns
     * priceText into a String for setText. It must run before setAvailable, or the owned plan's
     * "Is Available" label would be overwritten.
     */
    public void setPrice(){

        SkuDetails details1 = bp.getSubscriptionListingDetails("weekly");
        weeklyPriceText.setText(details1.priceText + "");

        SkuDetails details2 = bp.getSubscriptionListingDetails("monthly");
        monthlyPriceText.setText(details2.priceText + "");

        SkuDetails details3 = bp.getSubscriptionListingDetails("yearly");
        yearlyPriceText.setText(details3.priceText + "");

    }

    /**
     * Runs synchronously on the calling thread. Whether subscription history is supported is only
     * printed, not used to branch.
     */
    public void reStore(){

        try {
            System.out.println("Deneme: " + bp.isRequestBillingHistorySupported("subs"));
        } catch (BillingCommunicationException e) {
            e.printStackTrace();
        }

        // The progress dialog is dismissed on all three outcomes below: restored, expired, or
        // nothing found.
        ProgressDialog deneme = new ProgressDialog(this);
        deneme.setTitle("Processing");
        deneme.setMessage("Please Wait..");
        deneme.show();

        // Refreshes the library's owned-purchase data from Google before the purchase history is
        // read.
        bp.loadOwnedPurchasesFromGoogle();

        List<BillingHistoryRecord> records = null;
        try {
            records = bp.getPurchaseHistory("subs", null);
        } catch (BillingCommunicationException e) {
            e.printStackTrace();
        }
        // Both a failed history call, which leaves records null, and an empty list end in
        // "Purchase Not Found".
        if (records != null && !records.isEmpty()) {
            for (int i = 0; i < records.size(); i++){

                System.out.println(i + ": " + records.get(i).productId );
                System.out.println(i + ": " + records.get(i).purchaseTime );
                System.out.println(i + ": " + records.get(i).purchaseToken );
                System.out.println("------------------------");
            }

            // Only the first record is used. Its epoch-millisecond purchase time is formatted as a
            // local yyyy-MM-dd string, which is the same format isPremium parses later.
            String epochTime = String.valueOf(records.get(0).purchaseTime);
            long epoch = Long.parseLong(epochTime);
            String date = DateFormat.format("yyyy-MM-dd", new Date(epoch)).toString();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date2 = Calendar.getInstance().getTime();
            Date date1 = null;
            try {
                // Parsing the formatted string back gives midnight of the purchase day. The test
                // below therefore matches isPremium: the truncated day count must be 0 or more, so
                // only a purchase dated today passes.
                date1 = sdf.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            long difference = date1.getTime() - date2.getTime();

            float daysBetween = (difference / (1000 * 60 * 60 * 24));

            if(daysBetween >= 0){
                SharedAppDetails = getSharedPreferences("premium_data",Context.MODE_PRIVATE);
                SharedPreferences.Editor saveData = SharedAppDetails.edit();
                saveData.putString("productID", records.get(0).productId);
                // Unlike onProductPurchased, this stores the record's signature under the orderID
                // key.
                saveData.putString("orderID", records.get(0).signature);
                saveData.putString("date", date);
                saveData.putString("token", records.get(0).purchaseToken);
                saveData.apply();

                deneme.dismiss();

                Toast.makeText(this, "Your " + records.get(0).productId + " Product Restored." , Toast.LENGTH_LONG).show();
            }else{
                deneme.dismiss();
                Toast.makeText(Premium.this, "Purchase Not Found", Toast.LENGTH_LONG).show();
            }

        }else{
            deneme.dismiss();
            Toast.makeText(Premium.this, "Purchase Not Found", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * The slide animations are applied right after finish so that closing plays them in place of
     * the default transition.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    @Override
    public void onDestroy() {

        // Releases the billing connection before the activity is torn down; the null check covers
        // a destroy that happens before onCreate assigned bp.
        if (bp != null)
            bp.release();

        super.onDestroy();
    }

    /**
     * Called by the library after a successful purchase. It replaces the stored plan with the new
     * productId, and the purchase time is reduced to a yyyy-MM-dd day so isPremium can read it.
     */
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {

        String orderID = details.purchaseInfo.purchaseData.orderId;
        Date date = details.purchaseInfo.purchaseData.purchaseTime;
        String purchaseDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
        String token = details.purchaseInfo.purchaseData.purchaseToken;

        SharedAppDetails = getSharedPreferences("premium_data",Context.MODE_PRIVATE);
        SharedPreferences.Editor saveData = SharedAppDetails.edit();
        saveData.putString("productID", productId);
        saveData.putString("orderID", orderID);
        saveData.putString("date", purchaseDate);
        saveData.putString("token", token);
        saveData.apply();

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    /**
     * Runs once billing is ready. Prices are set first so that the owned plan's label can then be
     * replaced with "Is Available".
     */
    @Override
    public void onBillingInitialized() {
        setPrice();

        if (isPremium()){
            setAvailable(getSku());
        }

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    /**
     * The BillingProcessor gets the purchase result first, and the superclass handles the request
     * only if the library does not claim it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


}
