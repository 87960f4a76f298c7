/*
 * This thread wakes every 500 ms and posts one UI pass. Each pass handles an abort request from
 * App.abortConnection, shows the selected server's flag, and sets the button and message texts
 * from App.connection_status: 0 idle, 1 connecting, 2 connected, and 3 a warning about other VPN
 * apps. The one-shot flags ShowData and ShowAnimation limit the initial panel slide and Lottie
 * animation to the first pass. The loop ends when the thread stored in mainActivity.thread is
 * interrupted, which is this thread.
 */
package com.talbelor.cvpn;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.core.content.ContextCompat;

import de.blinkt.openvpn.core.App;
import de.blinkt.openvpn.core.VpnStatus;

/**
 * All its view work runs through mainActivity.runOnUiThread, since views can't be touched from
 * this thread.
 */
class StatusRefreshThread extends Thread {

    final MainActivity mainActivity;
    /**
     * True only until the first pass, which picks the panel to slide in from the status at that
     * moment.
     */
    boolean ShowData = true;
    /**
     * True only until the first pass that sees hasFile, which then chooses the starting Lottie
     * animation.
     */
    boolean ShowAnimation = true;

    StatusRefreshThread(MainActivity mainActivity){
        super();
        this.mainActivity = mainActivity;
    }

    public void run() {
        try {
            // onCreate stores this thread in mainActivity.thread, so this checks its own interrupt
            // flag. An interrupt during sleep throws instead and ends the loop through the catch
            // below.
            while (!mainActivity.thread.isInterrupted()){
                Thread.sleep(500);
                // Passes are posted regardless of whether the previous one has run, so a busy UI
                // thread may run several in a row.
                mainActivity.runOnUiThread(() -> {

                    // The flag is cleared before acting so each abort request is handled once.
                    if (App.abortConnection) {
                        App.abortConnection = false;
                        // While still connecting, setting CountDown to 1 makes the connection
                        // timer's next tick decrement it to 0 and take its timeout path, which
                        // stops the attempt.
                        if (App.connection_status != 2) {
                            App.CountDown = 1;
                        }
                        // When connected, this does the same stop and panel swap as a manual
                        // disconnect in conn(), without waiting for EnableConnectButton.
                        if (App.connection_status == 2) {
                            try {
                                mainActivity.stop_vpn();
                                try {
                                    mainActivity.ConnectionTimer.cancel();
                                } catch (Exception e){
                                    Bundle bundle = new Bundle();
                                    bundle.putString("device_id", App.device_id);
                                    bundle.putString("exception", "MA7"+e.toString());
                                    mainActivity.mFirebaseAnalytics.logEvent("app_param_error", bundle);
                                }


                                // The data panel goes out at 500 ms and the today panel comes in
                                // at 1000 ms, matching the other stop paths.
                                new Handler().postDelayed(() -> {
                                    mainActivity.startAnimation(mainActivity, R.id.ll_main_data, R.anim.slide_down_800, false);
                                    mainActivity.ll_main_data.setVisibility(View.INVISIBLE);
                                }, 500);

                                new Handler().postDelayed(() -> mainActivity.startAnimation(mainActivity, R.id.ll_main_today, R.anim.slide_up_800, true), 1000);

                                mainActivity.startAnimation(mainActivity, R.id.la_animation, R.anim.fade_in_1000, true);

                                mainActivity.la_animation.cancelAnimation();
                                mainActivity.la_animation.setAnimation(R.raw.loginvpn);
                                mainActivity.la_animation.playAnimation();

                                App.ShowDailyUsage = true;
                            } catch (Exception e) {
                                Bundle bundle = new Bundle();
                                bundle.putString("device_id", App.device_id);
                                bundle.putString("exception", "MA8"+e.toString());
                                mainActivity.mFirebaseAnalytics.logEvent("app_param_error", bundle);
                            }
                            // Set after the catch so the next connect tap takes the start branch
                            // even if the stop threw.
                            App.isStart = false;
                        }
                    }


                    if (mainActivity.Image.equals("IN")) {
                        mainActivity.Image = "in";
                    }
                    // Drawable resource names are lowercase, so a code such as "US" is looked up
                    // as the drawable "us".
                    mainActivity.Image = mainActivity.Image.toLowerCase();
                    Resources resources = mainActivity.getApplicationContext().getResources();

                    Drawable drawable = resources.getDrawable(
                            resources.
                                    getIdentifier(
                                            mainActivity.Image, // image name
                                            "drawable",          // type
                                            mainActivity.getApplicationContext().getPackageName() // package name
                                    )
                    );

                    // Replaces the forward-arrow icon that onResume set with the server's flag on
                    // every pass.
                    mainActivity.iv_servers.setImageDrawable(drawable);


                    // The button label tracks connection_status; in status 1 it reads "Cancel"
                    // only once EnableConnectButton is true, matching when conn() accepts a stop.
                    if (mainActivity.hasFile) {
                        if (App.connection_status == 0) {
                            mainActivity.btn_connection.setText("Connect");
                            mainActivity.btn_connection.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.button_connect));
                        } else if (App.connection_status == 1) {
                            if (mainActivity.EnableConnectButton) {
                                mainActivity.btn_connection.setText("Cancel");
                                mainActivity.btn_connection.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.button_retry));
                            } else {
                                mainActivity.btn_connection.setText("Connecting");
                                mainActivity.btn_connection.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.button_retry));
                            }

                        } else if (App.connection_status == 2) {
                            mainActivity.btn_connection.setText("Disconnect");
                            mainActivity.btn_connection.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.button_disconnect));
                        } else if (App.connection_status == 3) {
                            mainActivity.btn_connection.setText("Remove VPN Apps");
                            mainActivity.btn_connection.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.button_retry));
                        }
                    }


                    if (mainActivity.hasFile) {

                        // With no WIFI or MOBILE connection, the offline message replaces every
                        // status message; the network check runs on each pass.
                        if (mainActivity.hasInternetConnection()) {
                            if (App.connection_status == 0) {
                                mainActivity.tv_message_top_text.setText("The connection is ready");
                                mainActivity.tv_message_bottom_text.setText("Tap CONNECT to start :)");

                            } else if (App.connection_status == 1) {
                                mainActivity.tv_message_top_text.setText("Connecting " + mainActivity.City);
                                // While connecting, the bottom line shows the VPN library's latest
                                // log message.
                                mainActivity.tv_message_bottom_text.setText(VpnStatus.getLastCleanLogMessage(mainActivity));
                            } else if (App.connection_status == 2) {
                                mainActivity.tv_message_top_text.setText("Connected " + mainActivity.City);
                                // While connected, the bottom line shows the text held in
                                // Data.StringCountDown.
                                mainActivity.tv_message_bottom_text.setText(Data.StringCountDown);
                            } else if (App.connection_status == 3) {
                                mainActivity.tv_message_top_text.setText("Dangerous VPN apps found");
                                mainActivity.tv_message_bottom_text.setText("Your device at a risk, remove other VPN apps! potential dangerous VPN apps keep blocking internet connection");
                            }
                        } else {
                            mainActivity.tv_message_top_text.setText("Connection is not available");
                            mainActivity.tv_message_bottom_text.setText("Check your internet connection to continue");
                        }
                    }


                    // First pass only: status 2 slides in the data panel, and every other status
                    // slides in today's panel, each one second later.
                    if (ShowData) {
                        ShowData = false;
                        if (App.connection_status == 0) {
                            new Handler().postDelayed(new TodayPanelSlideRunnable(StatusRefreshThread.this), 1000);

                        } else if (App.connection_status == 1) {
                            new Handler().postDelayed(new TodayPanelSlideRunnable(StatusRefreshThread.this), 1000);

                        } else if (App.connection_status == 2) {
                            new Handler().postDelayed(new DataPanelSlideRunnable(StatusRefreshThread.this), 1000);

                        } else if (App.connection_status == 3) {
                            new Handler().postDelayed(new TodayPanelSlideRunnable(StatusRefreshThread.this), 1000);

                        }
                    }

                    if (mainActivity.hasFile) {
                        if (App.connection_status == 0) {
                            // ShowDailyUsage is set by each stop path, so today's total is read
                            // and shown once per disconnect. It uses the same thresholds as the
                            // live counter; for example, 450 bytes shows "1KB" and 3,200,000 shows
                            // "3MB".
                            if (App.ShowDailyUsage) {
                                App.ShowDailyUsage = false;
                                SharedPreferences daily_usage = mainActivity.getSharedPreferences("daily_usage", Context.MODE_PRIVATE);
                                long dataToday = daily_usage.getLong(mainActivity.TODAY, 0);
                                if (dataToday < 1000) {
                                    mainActivity.tv_data_today_text.setText("1KB");
                                } else if (dataToday >= 1000 && dataToday <= 1000000) {
                                    mainActivity.tv_data_today_text.setText(dataToday / 1000 + "KB");
                                } else {
                                    mainActivity.tv_data_today_text.setText(dataToday / 1000000 + "MB");
                                }

                            }

                        }

                        // Status 2 gets no animation here because updateState plays the connected
                        // animation when that state arrives.
                        if (ShowAnimation) {
                            ShowAnimation = false;
                            if (App.connection_status == 0) {
                                mainActivity.startAnimation(mainActivity, R.id.la_animation, R.anim.fade_in_1000, true);
                                mainActivity.la_animation.cancelAnimation();
                                mainActivity.la_animation.setAnimation(R.raw.loginvpn);
                                mainActivity.la_animation.playAnimation();
                            } else if (App.connection_status == 1) {

                                mainActivity.startAnimation(mainActivity, R.id.la_animation, R.anim.fade_in_1000, true);
                                mainActivity.la_animation.cancelAnimation();
                                mainActivity.la_animation.setAnimation(R.raw.vpnconnect);
                                mainActivity.la_animation.playAnimation();

                            } else if (App.connection_status == 3) {
                                mainActivity.startAnimation(mainActivity, R.id.la_animation, R.anim.fade_in_1000, true);
                                mainActivity.la_animation.cancelAnimation();
                                mainActivity.la_animation.setAnimation(R.raw.loginvpn);
                                mainActivity.la_animation.playAnimation();
                            }

                        }
                    }
                });//end of UI thread code

            }

        } catch (InterruptedException e) {
            // Reached when the thread is interrupted while sleeping; the loop ends here after the
            // error is logged.
            Bundle bundle = new Bundle();
            bundle.putString("device_id", App.device_id);
            bundle.putString("exception", "MA9"+e.toString());
            mainActivity.mFirebaseAnalytics.logEvent("app_param_error", bundle);
        }
    }
}
