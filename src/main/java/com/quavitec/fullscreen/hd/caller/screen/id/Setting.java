/*
 * Settings screen showing a banner ad, a full-screen ad and four checkboxes that turn the
 * incoming, outgoing, message and call-log screens on or off. Each box starts from the matching
 * static flag on First_Activity. Each change writes that flag, commits the same value to the app's
 * preferences file under incoming_mode, outgoing_mode, message_mode or calllog_mode, and updates
 * the label beside the box. Outgo_Receiver, SmsCa_Receiver and Outgoi_Activity read outgoing_mode,
 * message_mode and calllog_mode respectively, so a change applies from the next call or message.
 */
package com.quavitec.fullscreen.hd.caller.screen.id;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Setting extends Activity {
    CheckBox incoming, outgoing, messaging, calllog;
    private InterstitialAd interstitial;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.singsa);

        // Create an ad.
        adView = new AdView(this);
        // The banner is created in code and appended to the linearLayout container; its unit id
        // comes from DataHoler.
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(DataHoler.getAdmob_banner());
        // Add the AdView to the view hierarchy.
        LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
        layout.addView(adView);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);

        // The interstitial starts loading here, and its listener shows it as soon as a load
        // completes, with no user action needed. A failed load is ignored and the screen works
        // without it.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(DataHoler.getAdmob_Intrestial());
        AdRequest adRequest1 = new AdRequest.Builder()
                .build();

        interstitial.loadAd(adRequest1);

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // isLoaded is checked again before show; if the ad is not ready, only a debug log
                // line is written.
                if (interstitial.isLoaded()) {
                    interstitial.show();
                } else {
                    Log.d("errorrrrrrrrr", "Interstitial ad was not ready to be shown.");
                }
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
        });
        incoming = (CheckBox) findViewById(R.id.incoming_mode);
        outgoing = (CheckBox) findViewById(R.id.outgoing_mode);
        messaging = (CheckBox) findViewById(R.id.message_mode);
        calllog=(CheckBox) findViewById(R.id.calllog_mode);
        final TextView incomingText = (TextView) findViewById(R.id.incomingtext);
        final TextView outgoingText = (TextView) findViewById(R.id.outgoingtext);
        final TextView messageText = (TextView) findViewById(R.id.messagetext);
        final TextView calllogText = (TextView) findViewById(R.id.calllogtext);
        if(First_Activity.message_mode){
            messageText.setText("Message Screen on");
        }else{
            messageText.setText("Message Screen off");
        }

        // setChecked runs before the listeners are attached further down, so filling the boxes
        // from First_Activity does not write back to preferences.
        incoming.setChecked(First_Activity.incoming_mode);
        if(First_Activity.incoming_mode){
            incomingText.setText("Incomingcall Screen on");
        }else{
            incomingText.setText("Incomingcall Screen off");
        }
        outgoing.setChecked(First_Activity.outgoing_mode);
        if(First_Activity.outgoing_mode){
            outgoingText.setText("outgoingcall Screen on");
        }else{
            outgoingText.setText("outgoingcall Screen off");
        }
        messaging.setChecked(First_Activity.message_mode);
        if(First_Activity.outgoing_mode){
            outgoingText.setText("outgoingcall Screen on");
        }else{
            outgoingText.setText("outgoingcall Screen off");
        }
        calllog.setChecked(First_Activity.calllog_mode);
        if(First_Activity.calllog_mode){
            calllogText.setText("Calllogscreen Screen on");
        }else{
            calllogText.setText("Calllogscreen Screen off");
        }


        incoming.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeps the static flag in step with the value stored just below.
                First_Activity.incoming_mode=isChecked;

                // The file is named after the app_name string, the same file the receivers open.
                // commit writes it synchronously, so a broadcast arriving right after sees the new
                // value.
                SharedPreferences sharedPrefsettings = getApplicationContext().getSharedPreferences(getApplicationContext().getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPrefsettings.edit();
                editor.putBoolean("incoming_mode", isChecked);
                editor.commit();

                if(isChecked){
                    incomingText.setText("Incomingcall Screen on");
                }else{
                    incomingText.setText("Incomingcall Screen off");
                }
            }
        });
        // Same pattern as incoming; outgoing_mode gates whether Outgo_Receiver opens the call
        // screen.
        outgoing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                First_Activity.outgoing_mode=isChecked;
                SharedPreferences sharedPrefsettings = getApplicationContext().getSharedPreferences(getApplicationContext().getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPrefsettings.edit();
                editor.putBoolean("outgoing_mode", isChecked);
                editor.commit();
                if(isChecked){
                    outgoingText.setText("outgoingcall Screen on");
                }else{
                    outgoingText.setText("outgoingcall Screen off");
                }
            }
        });
        // message_mode gates SmsCa_Receiver, which treats a missing value as on.
        messaging.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                First_Activity.message_mode=isChecked;
                SharedPreferences sharedPrefsettings = getApplicationContext().getSharedPreferences(getApplicationContext().getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPrefsettings.edit();
                editor.putBoolean("message_mode",isChecked);
                editor.commit();
                if(isChecked){
                    messageText.setText("Message Screen on");
                }else{
                    messageText.setText("Message Screen off");
                }


            }
        });
        // calllog_mode decides whether Outgoi_Activity moves to the call log after the call ends.
        // That activity reads the value in onCreate, so a call screen already open keeps the old
        // setting.
        calllog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                First_Activity.calllog_mode=isChecked;
                SharedPreferences sharedPrefsettings = getApplicationContext().getSharedPreferences(getApplicationContext().getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPrefsettings.edit();
                editor.putBoolean("calllog_mode",isChecked);
                editor.commit();
                if(isChecked){
                    calllogText.setText("Calllog Screen on");
                }else{
                    calllogText.setText("Calllog Screen off");
                }


            }
        });

    }
}
