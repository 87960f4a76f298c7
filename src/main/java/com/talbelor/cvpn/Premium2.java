/*
 * Shows three subscription plans (weekly, monthly and yearly), lets the user pick one, and
 * subscribes or restores a past subscription through the anjlab BillingProcessor. Tapping a plan's
 * container, button or price label sets the shared field pID, and the start button passes pID to
 * buy. Purchase and restore both write a product ID, order ID, start date and token into the
 * "premium_data" preferences, which isPremium and getSku read back. Prices can only be filled in
 * once the processor has finished initializing, so setPrice runs from onBillingInitialized, and
 * the processor is released in onDestroy.
 */
package com.talbelor.cvpn;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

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

public class Premium2 extends AppCompatActivity implements BillingProcessor.IBillingHandler{

    /**
     * Created and initialized in onCreate. Every purchase, price and history call goes through it,
     * and onActivityResult forwards results to it.
     */
    BillingProcessor bp;
    /**
     * Reused for two different preference files: "premium_data" in onProductPurchased and reStore,
     * and "remote_data" in setPrice.
     */
    SharedPreferences SharedAppDetails;

    /**
     * Paired labels for each plan: when that plan is owned, setAvailable sets the first to "Is
     * Available" and clears the second.
     */
    TextView week1,week2,month1,month2,year1,year2;
    /**
     * Price labels filled in by setPrice; they are also clickable and select their plan.
     */
    Button p1,p2,p3;
    ConstraintLayout cl1,cl2,cl3;
    Button btn_started,btn1,btn2,btn3;
    LinearLayout restore;

    String key="YOUR_GOOGLE_PLAY_LICENSE_KEY";
    /**
     * Product ID of the selected plan. It stays "monthly" until the user taps another plan, and
     * the start button passes it to buy.
     */
    String pID="monthly";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_layout);

        cl1=findViewById(R.id.constly);
        cl2=findViewById(R.id.constly2);
        cl3=findViewById(R.id.constly3);

        btn_started=findViewById(R.id.started);

        btn1=findViewById(R.id.btn_weekly);
        btn2=findViewById(R.id.btn_monthly);
        btn3=findViewById(R.id.btn_months);

        restore=findViewById(R.id.restore);

        week1=findViewById(R.id.txt_weekly);
        week2=findViewById(R.id.txt2_weekly);
        month1=findViewById(R.id.txt_monthly);
        month2=findViewById(R.id.txt2_monthly);
        year1=findViewById(R.id.txt_months);
        year2=findViewById(R.id.txt2_months);
        p1=findViewById(R.id.txt3_weekly);
        p2=findViewById(R.id.txt3_monthly);
        p3=findViewById(R.id.txt3_months);

        // The activity is both the context and the IBillingHandler, so the callbacks below fire on
        // this instance once initialize completes.
        bp = new BillingProcessor(Premium2.this, key,Premium2.this);
        bp.initialize();

        // Toolbar Geri
        LinearLayout toolbar_go_back = findViewById(R.id.ll_faq_go_back);
        toolbar_go_back.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.anim_slide_in_left,R.anim.anim_slide_out_right);
        });

        // Each plan has three tap targets (container, plan button and price label) with identical
        // handlers: the chosen plan's button gets its selected drawable, the other two get
        // btn_bg3, and pID is set to that plan's product ID.
        cl1.setOnClickListener(v -> {

            btn1.setBackground(getResources().getDrawable(R.drawable.btn_bg));
            btn2.setBackground(getResources().getDrawable(R.drawable.btn_bg3));
            btn3.setBackground(getResources().getDrawable(R.drawable.btn_bg3));
            pID="weekly";
        });


        btn1.setOnClickListener(v -> {
            btn1.setBackground(getResources().getDrawable(R.drawable.btn_bg));
            btn2.setBackground(getResources().getDrawable(R.drawable.btn_bg3));
            btn3.setBackground(getResources().getDrawable(R.drawable.btn_bg3));
            pID="weekly";
        });


        p1.setOnClickListener(v -> {
            btn1.setBackground(getResources().getDrawable(R.drawable.btn_bg));
            btn2.setBackground(getResources().getDrawable(R.drawable.btn_bg3));
            btn3.setBackground(getResources().getDrawable(R.drawable.btn_bg3));
            pID="weekly";
        });


        cl2.setOnClickListener(v -> {

            btn1.setBackground(getResources().getDrawable(R.drawable.btn_bg3));
            // The monthly plan uses btn_bg2 as its selected look, while weekly and yearly use
            // btn_bg.
            btn2.setBackground(getResources().getDrawable(R.drawable.btn_bg2));
            btn3.setBackground(getResources().getDrawable(R.drawable.btn_bg3));
            pID="monthly";
        });


        btn2.setOnClickListener(v -> {
            btn1.setBackground(getResources().getDrawable(R.drawable.btn_bg3));
            btn2.setBackground(getResources().getDrawable(R.drawable.btn_bg2));
            btn3.setBackground(getResources().getDrawable(R.drawable.btn_bg3));
            pID="monthly";
        });


        p2.setOnClickListener(v -> {
            btn1.setBackground(getResources().getDrawable(R.drawable.btn_bg3));
            btn2.setBackground(getResources().getDrawable(R.drawable.btn_bg2));
            btn3.setBackground(getResources().getDrawable(R.drawable.btn_bg3));
            pID="monthly";
        });


        cl3.setOnClickListener(v -> {
            btn1.setBackground(getResources().getDrawable(R.drawable.btn_bg3));
            btn2.setBackground(getResources().getDrawable(R.drawable.btn_bg3));
            btn3.setBackground(getResources().getDrawable(R.drawable.btn_bg));
            pID="yearly";
        });


        btn3.setOnClickListener(v -> {
            btn1.setBackground(getResources().getDrawable(R.drawable.btn_bg3));
            btn2.setBackground(getResources().getDrawable(R.drawable.btn_bg3));
            btn3.setBackground(getResources().getDrawable(R.drawable.btn_bg));
            pID="yearly";
        });


        p3.setOnClickListener(v -> {
            btn1.setBackground(getResources().getDrawable(R.drawable.btn_bg3));
            btn2.setBackground(getResources().getDrawable(R.drawable.btn_bg3));
            btn3.setBackground(getResources().getDrawable(R.drawable.btn_bg));
            pID="yearly";
        });


        // Restore only runs when isPremium does not count a stored subscription as still active.
        restore.setOnClickListener(v -> {

            if(!isPremium()){
                reStore();
            }
            else{
                Toast.makeText(Premium2.this,"You Already Premium",Toast.LENGTH_LONG).show();
            }

        });


        btn_started.setOnClickListener(v -> {
            buy(pID);
        });

    }


    // Buy SUBS
    public void buy(String productID){

        // With an active stored subscription the user is told first. For the same product nothing
        // is bought; for a different product the dialog can only be closed with OK, which then
        // starts the subscription anyway. Without an active stored subscription the purchase flow
        // starts directly.
        if(isPremium()){

            // Already Purchased
            if(getSku().equals(productID)){

                AlertDialog.Builder builder = new AlertDialog.Builder(Premium2.this);
                builder.setTitle("Attention");
                builder.setMessage("Is Already Available");
                builder.setPositiveButton("OK", null);
                builder.show();
            }

            // Different Product
            else{

                AlertDialog.Builder builder = new AlertDialog.Builder(Premium2.this);
                builder.setTitle("Attention");
                builder.setMessage("You Already Have Premium. Please First Unsubscribe Other Plan on Google Play");
                builder.setPositiveButton("OK", (dialog, which) -> bp.subscribe(Premium2.this,productID));
                builder.setCancelable(false);
                builder.show();
            }
        }
        else{
            bp.subscribe(Premium2.this,productID);
        }

    }


    // Buy
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {

        // Purchase data from the billing library is copied into "premium_data". The start date
        // keeps only yyyy-MM-dd, so the time of day is dropped and isPremium later compares
        // against midnight of that day.
        String orderID=details.purchaseInfo.purchaseData.orderId;
        Date time=details.purchaseInfo.purchaseData.purchaseTime;

        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
        String d1 = dt.format(time); // Start Date

        String token=details.purchaseInfo.purchaseData.purchaseToken;

        SharedAppDetails=getSharedPreferences("premium_data", 0);
        SharedPreferences.Editor editor = SharedAppDetails.edit();

        editor.putString("productID",productId);
        editor.putString("orderID",orderID);
        editor.putString("date",d1);
        editor.putString("token",token);
        editor.apply();

        startActivity(new Intent(Premium2.this, MainActivity.class));
        finish();

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    @Override
    public void onBillingInitialized() {

        // Listing details are only read after the processor is initialized, so prices are set here
        // rather than in onCreate; the owned plan, if any, is then marked.
        setPrice();

        if(isPremium()){
            setAvailable(getSku());
        }

    }


    // Premium Or Not
    public boolean isPremium(){

        // Reads the values written by onProductPurchased or reStore. The default "null" is a
        // literal string, so the check below compares text, not a null reference.
        SharedPreferences getSharedData=getSharedPreferences("premium_data", 0);
        String date=getSharedData.getString("date","null");
        String product=getSharedData.getString("productID","null");

        if(product.equals("null")){
            return false;
        }
        else{

            // Stored date - current date, in whole days

            SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd");
            Date currentData = Calendar.getInstance().getTime();
            Date startDate = null;
            try {
                startDate = dates.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }


            // Milliseconds to days
            long timediff=(startDate.getTime()-currentData.getTime())/1000/60/60/24;

            return timediff > -1;
        }

    }


    // Get Premium SKU
    public String getSku(){

        SharedPreferences getSharedData=getSharedPreferences("premium_data", 0);
        // Returns the string "null" when no purchase has been stored; buy only calls this after
        // isPremium has ruled that case out.
        return getSharedData.getString("productID","null");
    }


    // SetAvailable
    public void setAvailable(String pID){

        // Any other product ID falls through the switch and leaves all labels unchanged.
        switch(pID){
            case "weekly":
                week1.setText("Is Available");
                week2.setText("");
                break;

            case "monthly":
                month1.setText("Is Available");
                month2.setText("");
                break;

            case "yearly":
                year1.setText("Is Available");
                year2.setText("");
                break;
        }

    }


    // Set Price
    public void setPrice(){

        SkuDetails weekly = bp.getSubscriptionListingDetails("weekly");
        p1.setText(weekly.priceText+"  / week");

        // Check Ad Only Or Premium with 3 Days Free Trial
        SharedAppDetails=getSharedPreferences("remote_data", 0);
        // A "priceSetting" of "all" in the "remote_data" preferences replaces the monthly price
        // with a free-trial label; any other value, or none, shows the monthly listing price.
        String priceSetting=SharedAppDetails.getString("priceSetting","ad_only");

        if(priceSetting.equals("all")){
            p2.setText("3 Days Free");
        }
        else{
            SkuDetails monthly = bp.getSubscriptionListingDetails("monthly");
            p2.setText(monthly.priceText+" / month");
        }

        SkuDetails yearly = bp.getSubscriptionListingDetails("yearly");
        p3.setText(yearly.priceText+"  / year");

    }



    // ReStore
    public void reStore(){

        try {
            // The result is only printed; restore goes ahead whether or not history is reported as
            // supported.
            boolean history=bp.isRequestBillingHistorySupported("subs");
            System.out.println("Deneme: "+history);
        } catch (BillingCommunicationException e) {
            e.printStackTrace();
        }


        ProgressDialog dialog=new ProgressDialog(Premium2.this);
        dialog.setTitle("Processing");
        dialog.setMessage("Please Wait..");
        dialog.show();

        // Refreshes the library's owned purchases before the subscription history is requested.
        bp.loadOwnedPurchasesFromGoogle();
        List<BillingHistoryRecord> listHistory = null;

        try {
            listHistory = bp.getPurchaseHistory("subs",null);
        } catch (BillingCommunicationException e) {
            e.printStackTrace();
        }

        // After all records are printed, only the first history record is used. An empty or
        // unavailable history ends in "Purchase Not Found".
        if(listHistory!=null && !listHistory.isEmpty()){
            for(int i = 0; i< listHistory.size(); i++)
            {

                System.out.println(i+": "+listHistory.get(i).productId);
                System.out.println(i+": "+listHistory.get(i).purchaseTime);
                System.out.println(i+": "+listHistory.get(i).purchaseToken);
                System.out.println("------------------------");
            }

            long timemillis=Long.parseLong(String.valueOf(listHistory.get(0).purchaseTime));

            // Formatting to yyyy-MM-dd and parsing back drops the time of day, giving the same
            // midnight-based difference as isPremium; here, though, the check is timediff >= 0.
            String dateUp = DateFormat.format("yyyy-MM-dd", new Date(timemillis)).toString();
            SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd");
            Date currentData = Calendar.getInstance().getTime();
            Date startDate = null;
            try {
                startDate = dates.parse(dateUp);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Milliseconds to days
            long timediff=(startDate.getTime()-currentData.getTime())/1000/60/60/24;

            if(timediff>=0){
                SharedAppDetails=getSharedPreferences("premium_data", 0);
                SharedPreferences.Editor editor = SharedAppDetails.edit();
                editor.putString("productID",listHistory.get(0).productId);
                // Stores the record's signature under the "orderID" key, alongside the productID,
                // date and token keys that isPremium and getSku read.
                editor.putString("orderID",listHistory.get(0).signature);
                editor.putString("date",dateUp);
                editor.putString("token",listHistory.get(0).purchaseToken);
                editor.apply();

                // The progress dialog is dismissed on each branch before the toast is shown.
                dialog.dismiss();

                Toast.makeText(Premium2.this,"Your "+ listHistory.get(0).productId+" Product Restored.",Toast.LENGTH_LONG).show();
                startActivity(new Intent(Premium2.this, MainActivity.class));
                finish();
            }
            else{
                dialog.dismiss();
                Toast.makeText(Premium2.this,"Purchase Not Found",Toast.LENGTH_LONG).show();
            }

        }
        else{
            dialog.dismiss();
            Toast.makeText(Premium2.this,"Purchase Not Found",Toast.LENGTH_LONG).show();
        }

    }


    @Override
    public void onBackPressed() {
        // Leaves with the same slide animation as the toolbar back button.
        finish();
        overridePendingTransition(R.anim.anim_slide_in_left,R.anim.anim_slide_out_right);

    }


    @Override
    public void onDestroy() {
        // Releases the billing connection held by the processor; the null check covers a processor
        // that was never created.
        if (bp != null)
            bp.release();
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The billing processor gets the first chance at the result of its purchase flow; only
        // results it does not handle reach the superclass.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }


}
