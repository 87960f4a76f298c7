/*
 * Fetches a list of servers from a remote API, shows them as rows, and stores the one the user
 * taps in the "connection_data" preferences. onCreate points Retrofit at the stored API URL and
 * starts ServersList.Load, either directly or through ServersRefresh, which first shows a busy
 * icon. Load calls getFileDetails on a worker thread. That method runs GetServers with Basic auth,
 * blocks until it finishes, fills the shared countryList field and stores a default selection when
 * none exists. Load then builds Server rows on the UI thread, sorts them and hands them to
 * ServerAdapter, whose row click saves the chosen server and closes the screen.
 */
package com.talbelor.cvpn;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import de.blinkt.openvpn.core.App;
import de.blinkt.openvpn.core.ProfileManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServerActivity extends Activity {
    ListView listView_light,listView_dark;
    ImageView iv_server_refresh;

    String AppDetails =  "NULL";
    String FileDetails =  "NULL";
    String[][] ServerArray = new String[40][8];
    ProfileManager pm;
    SharedPreferences SharedAppDetails;
    private FirebaseAnalytics mFirebaseAnalytics;

    String baseUrl = "https://vpn-backend.example/android/";
    /**
     * The builder is kept as a field so that onCreate can set a new base URL on it and build
     * again.
     */
    Retrofit.Builder builder = new Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create());
    Retrofit retrofit = builder.build();

    /**
     * Read from "settings_data" in onCreate and used by ServerAdapter for row colours. It is set
     * after Load starts, but that is early enough: Load's UI work is posted from a worker thread,
     * so it runs only after onCreate returns.
     */
    String DarkMode = "false";
    /**
     * Written by getFileDetails on Load's worker thread and read on the UI thread only after that
     * thread posts its work. It stays null when the request fails.
     */
    CountryList countryList = null;

    /**
     * Closes the screen without calling super, then applies the same slide-out animation as the
     * back button in the layout.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servers);
        // Replaces the Retrofit instance built at field setup. The URL comes from "API_URL" in
        // "remote_data", with baseUrl as the fallback when the key is missing. GetServers reads
        // this field when it runs, so it uses this URL.
        retrofit = builder.baseUrl(getSharedPreferences("remote_data", MODE_PRIVATE).getString("API_URL", baseUrl)).build();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        pm = ProfileManager.getInstance(this);
        iv_server_refresh = findViewById(R.id.iv_server_refresh);

        SharedPreferences sp = getSharedPreferences("app_values", Context.MODE_PRIVATE);
        EncryptData encryptData = new EncryptData();
        // Both branches end in ServersList.Load. The refresh branch also shows the busy icon
        // first, and it is taken when the decrypted "app_details" value is empty.
        if(encryptData.decrypt(sp.getString("app_details", "SAFE_PARCELABLE_NULL_STRING")).isEmpty()){
            ServersRefresh refresh = new ServersRefresh();
            refresh.Refresh();
        } else {
            ServersList sl = new ServersList();
            sl.Load();
        }

        Typeface roboto_font2 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        TextView tv_servers_title = findViewById(R.id.tv_servers_title);
        tv_servers_title.setTypeface(roboto_font2);

        LinearLayout ll_server_back = findViewById(R.id.ll_server_back);
        ll_server_back.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
        });

        LinearLayout ll_server_refresh = findViewById(R.id.ll_server_refresh);
        // Each tap starts a new fetch and replaces the adapter once the fetch completes.
        ll_server_refresh.setOnClickListener(v -> {
            ServersRefresh refresh = new ServersRefresh();
            refresh.Refresh();
        });


        LinearLayout constraintLayoutServer = findViewById(R.id.constraintLayoutServers);
        ImageView iv_servers_go_back = findViewById(R.id.iv_servers_go_back);

        SharedPreferences SharedPrefs = this.getSharedPreferences("settings_data", Context.MODE_PRIVATE);
        DarkMode = SharedPrefs.getString("dark_mode", "false");
        // Only the exact string "true" selects dark colours. Any other stored value gives the
        // light theme.
        if(DarkMode.equals("true")){
            constraintLayoutServer.setBackgroundColor(getResources().getColor(R.color.colorDarkBackground));
            tv_servers_title.setTextColor(getResources().getColor(R.color.colorDarkText));
            iv_servers_go_back.setImageResource(R.drawable.ic_go_back_white);
        } else {
            constraintLayoutServer.setBackgroundColor(getResources().getColor(R.color.colorLightBackground));
            tv_servers_title.setTextColor(getResources().getColor(R.color.colorLightText));
            iv_servers_go_back.setImageResource(R.drawable.ic_go_back);
        }

    }


    /**
     * Each Load builds a new adapter from a fresh request, so the rows reflect the latest
     * response.
     */
    class ServersList{

        private ServerAdapter adapter;

        /**
         * getFileDetails runs first, on a worker thread, so that countryList is filled before the
         * rows are built on the UI thread. If the fetch fails, countryList stays null and the list
         * shows no rows. Then the refresh icon shows the cloud again.
         */
        void Load(){
            new Thread(() -> {
                getFileDetails();
                runOnUiThread(() -> {
                    List<Server> serverList = new ArrayList<>();
                    listView_light = findViewById(R.id.ls_servers_list_light);
                    listView_dark = findViewById(R.id.ls_servers_list_dark);

                    if (countryList != null) {
                        // String.valueOf turns a null field into the text "null". ServerAdapter
                        // relies on this: a row whose city is "null" shows only the country.
                        for (int i = 0; i < countryList.response.size(); i++) {
                            Server s = new Server();
                            s.SetID(String.valueOf(countryList.response.get(i).id));
                            s.SetCity(String.valueOf(countryList.response.get(i).city));
                            s.SetCountry(String.valueOf(countryList.response.get(i).country));
                            s.SetImage(String.valueOf(countryList.response.get(i).countryCode));
                            // Every row gets IP "1" and signal "a". In ServerAdapter, "a" shows
                            // the full-signal icon.
                            s.SetIP("1");
                            s.SetActive(countryList.response.get(i).type);
                            s.SetSignal("a");
                            serverList.add(s);
                        }
                    }

                    // Rows are ordered by their type string in ascending order, so "free" comes
                    // before "paid" because 'f' < 'p'. Collections.sort is stable, so rows of the
                    // same type keep the order of the response.
                    Collections.sort(serverList, (o1, o2) -> o1.GetActive().compareTo(o2.GetActive()));

                    SharedPreferences SharedPrefs = getSharedPreferences("settings_data", Context.MODE_PRIVATE);
                    String DarkMode = SharedPrefs.getString("dark_mode", "false");

                    adapter= new ServerAdapter(serverList, ServerActivity.this);

                    // Only one of the two list views is shown. It gets the adapter, and the other
                    // is hidden with GONE, so it takes no space.
                    if(DarkMode.equals("true")){
                        listView_dark.setAdapter(adapter);

                        listView_dark.setVisibility(View.VISIBLE);
                        listView_light.setVisibility(View.GONE);
                    } else {
                        listView_light.setAdapter(adapter);

                        listView_light.setVisibility(View.VISIBLE);
                        listView_dark.setVisibility(View.GONE);

                    }
                    iv_server_refresh.setBackground(getDrawable(R.drawable.ic_servers_cloud));
                });
            }).start();
        }
    }

    /**
     * The busy icon shows while the list is fetched; Load puts the cloud icon back once the rows
     * are built.
     */
    private class ServersRefresh{
        private void Refresh(){
            iv_server_refresh.setBackground(getDrawable(R.drawable.ic_servers_process));
            new ServersList().Load();
        }
    }

    /**
     * Called on Load's worker thread. getServers.get() waits there until the HTTP request finishes or
     * fails. The credentials are the ones that Remote Config serves.
     */
    void getFileDetails(){
        SharedPreferences remoteData = getSharedPreferences("remote_data", MODE_PRIVATE);
        GetServers getServers = new GetServers(remoteData.getString("API_USERNAME", ""), remoteData.getString("API_PASSWORD", ""));
        getServers.execute();
        try {
            countryList = getServers.get();
            // The first city is logged only when the list has at least one entry, so get(0) is
            // never called on an empty response.
            if (countryList != null && !countryList.response.isEmpty()) {
                System.out.println(countryList.response.get(0).city);
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // While no server is chosen, each pass overwrites the same keys in "connection_data". After
        // the loop, only the last server in the response is stored as the current selection.
        if(countryList != null && !getSharedPreferences("connection_data", MODE_PRIVATE).contains("id")){
            for (int i = 0; i < countryList.response.size(); i++) {

                String id = String.valueOf(countryList.response.get(i).id);
                String city = String.valueOf(countryList.response.get(i).city);
                String country = String.valueOf(countryList.response.get(i).country);
                String countryCode = String.valueOf(countryList.response.get(i).countryCode);
                String type = String.valueOf(countryList.response.get(i).type);
                try {
                    SharedAppDetails = getSharedPreferences("connection_data", MODE_PRIVATE);
                    SharedPreferences.Editor editor = SharedAppDetails.edit();
                    editor.putString("id", id);
                    editor.putString("city", city);
                    editor.putString("country", country);
                    editor.putString("image", countryCode);
                    editor.putString("ip", "NULL");
                    editor.putString("active", type);
                    editor.putString("signal", "NULL");
                    editor.apply();
                }
                catch (Exception e){
                    // A failure while writing is sent to Firebase Analytics as "app_param_error",
                    // together with the device id and the exception text.
                    Bundle bun = new Bundle();
                    bun.putString("device_id" , App.device_id);
                    bun.putString("exception" , "WA8"+e.toString());
                    mFirebaseAnalytics.logEvent("app_param_error", bun);
                }
            }
        }
    }

    /**
     * Holds one row's values as strings. The keys in "connection_data" match these fields one for
     * one.
     */
    private class Server {
        private String ID;
        private String City;
        private String Country;
        private String Image;
        private String IP;
        private String Active;
        private String Signal;

        private String GetID() { return ID;}
        private void SetID(String value) {this.ID=value;}

        private String GetCity() {return City;}
        private void SetCity(String value) {this.City=value;}

        private String GetCountry() {return Country;}
        private void SetCountry(String value) {this.Country=value;}

        private String GetImage() {return Image;}
        private void SetImage(String value) {this.Image=value;}

        private String GetIP() {return IP;}
        private void SetIP(String value) {this.IP=value;}

        private String GetActive() { return Active; }
        private void SetActive(String value) {this.Active=value;}

        private String GetSignal() {return Signal;}
        private void SetSignal(String value) {this.Signal=value;}

    }

    /**
     * Binds each Server to a server_list_item row: label, flag, signal icon, premium animation and
     * highlight.
     */
    public class ServerAdapter extends ArrayAdapter<Server> {

        private List<Server> dataSet;
        /**
         * One tv_country field is shared by the adapter while it binds a row. Each click listener
         * recolors the tv_country of its own row.
         */
        TextView tv_country;

        /**
         * The list is also passed to super, so the row count follows its size.
         */
        private ServerAdapter(List<Server> data, Context context) {
            super(context, R.layout.server_list_item, data);
            this.dataSet = data;
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View listItem = convertView;
            // Rows are reused through convertView. Every branch below therefore sets each view's
            // state, so a recycled row doesn't keep values from its last server.
            if (listItem == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                listItem = layoutInflater.inflate(R.layout.server_list_item, null);
            }

            final Server server = dataSet.get(position);

            if(server != null) {

                tv_country = listItem.findViewById(R.id.tv_country);
                ImageView iv_flag = listItem.findViewById(R.id.iv_flag);
                ImageView iv_signal = listItem.findViewById(R.id.iv_signal_strength);
                LottieAnimationView iv_premium = listItem.findViewById(R.id.premium);

                LinearLayout item_main = listItem.findViewById(R.id.ll_item);
                Typeface roboto_font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

                // Example: country "Germany" with city "Berlin" shows "Germany - Berlin". A null
                // city stored as "null" shows just "Germany".
                if(!(server.GetCity().equals("null"))) {
                    tv_country.setText(server.GetCountry() + " - " + server.GetCity());
                    tv_country.setTypeface(roboto_font);
                } else {
                    tv_country.setText(""+server.GetCountry());
                }
                if(DarkMode.equals("true")) {
                    tv_country.setTextColor(getResources().getColor(R.color.colorDarkText));
                } else {
                    tv_country.setTextColor(getResources().getColor(R.color.colorLightText));
                }

                String countryCode = server.GetImage();
                if(countryCode.equals("IN"))
                    countryCode = "in";
                // Drawable names are lower case, so "DE" becomes "de" and is looked up as a
                // drawable named "de" in the app package. getIdentifier returns 0 when no drawable
                // has that name.
                countryCode = countryCode.toLowerCase();
                System.out.println("Country code is: "+countryCode);
                Resources res = getApplicationContext().getResources();
                iv_flag.setImageDrawable(res.getDrawable(res.getIdentifier(countryCode, "drawable", getApplicationContext().getPackageName())));

                // Tapping a row highlights it and saves all seven fields under the same keys that
                // getFileDetails writes. It sets the App flags hasFile and abortConnection, then
                // closes the screen with the slide animation.
                item_main.setOnClickListener(v -> {
                    item_main.setBackgroundColor(getResources().getColor(R.color.colorSelectItem));
                    ((TextView) v.findViewById(R.id.tv_country)).setTextColor(getResources().getColor(R.color.colorDarkText));

                    try {
                        SharedPreferences SharedAppDetails = getSharedPreferences("connection_data", MODE_PRIVATE);
                        SharedPreferences.Editor editor = SharedAppDetails.edit();
                        editor.putString("id", server.GetID());
                        editor.putString("city", server.GetCity());
                        editor.putString("country", server.GetCountry());
                        editor.putString("image", server.GetImage());
                        editor.putString("ip", server.GetIP());
                        editor.putString("active", server.GetActive());
                        editor.putString("signal", server.GetSignal());
                        editor.apply();

                        App.hasFile = true;

                        App.abortConnection = true;
                    }
                    catch (Exception e){
                        Bundle bun = new Bundle();
                        bun.putString("device_id" , App.device_id);
                        bun.putString("exception" , "SA6"+e.toString());
                        mFirebaseAnalytics.logEvent("app_param_error", bun);
                    }

                    finish();
                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
                });

                // Signal letters map to icons: "a" full, "b" normal, "c" medium, and any other
                // value low.
                if(server.GetSignal().equals(null)){
                    iv_signal.setBackgroundResource(R.drawable.ic_signal_low);
                } else if(server.GetSignal().equals("a")){
                    iv_signal.setBackgroundResource(R.drawable.ic_signal_full);
                } else if(server.GetSignal().equals("b")){
                    iv_signal.setBackgroundResource(R.drawable.ic_signal_normal);
                } else if(server.GetSignal().equals("c")){
                    iv_signal.setBackgroundResource(R.drawable.ic_signal_medium);
                } else if(server.GetSignal().equals("d")){
                    iv_signal.setBackgroundResource(R.drawable.ic_signal_low);
                } else {
                    iv_signal.setBackgroundResource(R.drawable.ic_signal_low);
                }

                System.out.println(server.GetCountry()+" - "+server.GetActive());
                // Only the type "paid" plays the premium animation. Other rows cancel it, so a
                // recycled row stops an animation left over from a paid server.
                if(server.GetActive().equals("paid")){
                    iv_premium.cancelAnimation();
                    iv_premium.setAnimation(R.raw.premiumico);
                    iv_premium.playAnimation();
                } else {
                    iv_premium.cancelAnimation();
                }
                if(DarkMode.equals("true")) {
                    iv_premium.setBackgroundColor(getResources().getColor(R.color.colorDarkBackground));
                } else {
                    iv_premium.setBackgroundColor(getResources().getColor(R.color.colorLightBackground));
                }
            }

            // Compares the row's own server id with the stored server id.
            if(server.GetID().equals(getSharedPreferences("connection_data", MODE_PRIVATE).getString("id", "1"))){
                listItem.setBackgroundColor(getResources().getColor(R.color.colorSelectItem));
            } else {
                if(DarkMode.equals("true")) {
                    listItem.setBackgroundColor(getResources().getColor(R.color.colorDarkBackground));
                } else {
                    listItem.setBackgroundColor(getResources().getColor(R.color.colorLightBackground));
                }
            }

            return listItem;
        }
    }


    /**
     * Runs the server-list request off the UI thread. getFileDetails calls execute and then get,
     * so the calling worker waits for the result.
     */
    class GetServers extends AsyncTask<Void, Void, CountryList> {
        private String username, password;
        GetServers(String username, String password) {
            this.username = username;
            this.password = password;
        }
        @Override
        protected CountryList doInBackground(Void... voids) {
            // Stays null on a non-2xx status or an IOException, which the callers treat as an
            // empty list.
            CountryList countryList = null;
            Api api = retrofit.create(Api.class);

            String string = username + ":" + password;
            // Builds an HTTP Basic header from "username:password". NO_WRAP keeps the Base64 text
            // on a single line with no newline: "a:b" gives "Basic YTpi".
            String header = "Basic " + Base64.encodeToString(string.getBytes(), Base64.NO_WRAP);

            Call<CountryList> call = api.getServers(header);
            try{

                Response<CountryList> response =call.execute();

                if (response.isSuccessful()){
                    countryList = response.body();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return countryList;
        }
    }
}
