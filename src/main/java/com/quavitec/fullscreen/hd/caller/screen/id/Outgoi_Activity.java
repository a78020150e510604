/*
 * Shows a full-screen call screen for the number passed in the "number" extra. The name and
 * picture come from contacts saved in the app's preferences, and buttons let the user hang up,
 * toggle the speaker or leave. onCreate loads the saved contacts through get, matches the number,
 * registers EndCallListener for call-state changes and wires the buttons; onDestroy undoes the
 * keyguard, wake lock and listener set up there. The screen closes after the end-call button or
 * after the listener sees the line go idle. With calllog_mode on, either path opens
 * Call_Log_Activity after a 2 s wait on HONEYCOMB and later.
 */
package com.quavitec.fullscreen.hd.caller.screen.id;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Outgoi_Activity extends Activity {
    String contact;
    TextView number, name;
    ImageView endcall, speaker, imageviewout, menu;
    /**
     * Speakerphone state toggled by the speaker button; it starts off.
     */
    public boolean speakerOn = false;
    /**
     * Set when any saved contact's phone matches the dialed number; if it stays false the default
     * picture is shown.
     */
    public boolean contact_found = false;
    public int count = 0;
    public ArrayList mPeopleList = new ArrayList();
    public Uri defaulturi = null;
    public int duration;
    public Cursor managedCursor;
    EndCallListener callListener;
    TelephonyManager mTM;
    public boolean calllog;
    KeyguardManager.KeyguardLock mLock;
    PowerManager.WakeLock wl;

    // Ends the current call through the hidden ITelephony interface via reflection
    public void endCall() {
        // ServiceManagerNative.asInterface wraps a local Binder to reach the service manager, and
        // getService("phone") on it returns the phone binder. asInterface on the first nested
        // class listed by getClasses then turns that binder into an object on which endCall is
        // invoked. Any failure along this chain is caught and reported with a long toast, so
        // callers never receive an exception.
        try {
            Class c = Class.forName("com.android.internal.telephony.ITelephony");
            Class[] classes = c.getClasses();
            Class c2 = classes[0];

            Class serviceManagerFactory = Class.forName("android.os.ServiceManager");
// "getService(String)" method required
            Method getService = serviceManagerFactory.getMethod("getService", String.class);
            Class c2_serviceManagerNative = Class.forName("android.os.ServiceManagerNative");
// "asInterface(IBinder)" method required
            Method asInterface = c2_serviceManagerNative.getMethod("asInterface", IBinder.class);

            Binder tmpBinder = new Binder();
            tmpBinder.attachInterface(null, "fake");
            Object serviceManagerObject = asInterface.invoke(null, tmpBinder);
            IBinder retbinder = (IBinder) getService.invoke(serviceManagerObject, "phone");

            Method serviceMethod = c2.getMethod("asInterface", IBinder.class);
            Object telephonyObject = serviceMethod.invoke(null, retbinder);
            Method telephonyEndCall = c.getMethod("endCall");
            telephonyEndCall.invoke(telephonyObject);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "FATAL ERROR: could not connect to telephony subsystem", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Rebuilds the contact list from indexed keys contactname_i, contactnumber_i and
     * picturepath_i, for i from 0 to contactname_size - 1. If the size key is missing the list is
     * empty. calllog defaults to false, and a missing defaultpath gives an empty Uri, which shows
     * no picture.
     */
    public void get(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        int size = sharedPref.getInt("contactname_size", 0);
        mPeopleList.clear();
        mPeopleList = new ArrayList(size);

        for (int i = 0; i < size; i++) {
            Map data = new HashMap();
            data.put("Name", sharedPref.getString("contactname_" + i, null));
            data.put("Phone", sharedPref.getString("contactnumber_" + i, null));
            data.put("Image", sharedPref.getString("picturepath_" + i, null));
            mPeopleList.add(data);
        }
        defaulturi = Uri.parse(sharedPref.getString("defaultpath", ""));
        calllog = sharedPref.getBoolean("calllog_mode", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // This must come before setContentView, which follows, or the platform rejects the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ooingllsa);

        // The keyguard is disabled and a bright-screen wake lock is taken so the call screen shows
        // over the lock screen and stays lit. onDestroy gives both back.
        KeyguardManager mKeyGuardManager = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);
        mLock = mKeyGuardManager.newKeyguardLock("MyKeyguardLock");
        mLock.disableKeyguard();
        //on power
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MyWakeLock");
        wl.acquire();
        System.gc();


        get(getApplicationContext());
        number = (TextView) findViewById(R.id.contacno);
        name = (TextView) findViewById(R.id.contactname);
        imageviewout = (ImageView) findViewById(R.id.outgoingimage);
        speaker = (ImageView) findViewById(R.id.speaker);
        endcall = (ImageView) findViewById(R.id.end_call);
        menu = (ImageView) findViewById(R.id.menu);
        contact = null;
        // The dialed number is handed over as the "number" extra by Outgo_Receiver; getExtras
        // assumes the activity was started with extras.
        contact = getIntent().getExtras().getString("number");
        //number value
        number.setText(contact);

//Contact name and image

        for (int i = 0; i < mPeopleList.size(); i++) {

            // The loop does not stop at the first hit, so when several saved contacts match, the
            // last one's name and picture are shown. PhoneNumberUtils.compare also matches numbers
            // that differ only in formatting.
            Map data = (Map) mPeopleList.get(i);
            String phone = (String) data.get("Phone");

            if (PhoneNumberUtils.compare(contact, phone) == true)

            {
                Uri imagepath2 = Uri.parse((String) data.get("Image"));
                String contactname = (String) data.get("Name");
                name.setText(contactname);
                imageviewout.setImageURI(imagepath2);
                contact_found = true;
            }

        }

        if (contact_found == false) {
            imageviewout.setImageURI(defaulturi);

        }

//for call end
        callListener = new EndCallListener();
        mTM = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Listening starts here and stops in onDestroy; the listener decides when the screen
        // closes after the call ends.
        mTM.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);


        endcall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = "Call was ended";
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                // With calllog_mode on, the call is ended. Then, on HONEYCOMB and later, the UI
                // thread waits 2 s before opening Call_Log_Activity in a new task and closing this
                // screen, and an interrupted wait opens it just the same. Without calllog_mode the
                // screen closes and endCall still runs, because finish only schedules the close.
                if (calllog) {
                    endCall();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        try {
                            Thread.sleep(2000);
                            Intent intent4 = new Intent(Outgoi_Activity.this, Call_Log_Activity.class);
                            intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent4);
                            finish();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Intent intent4 = new Intent(Outgoi_Activity.this, Call_Log_Activity.class);
                            intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent4);
                            finish();
                        }

                    } else {
                        finish();
                    }
                } else {
                    finish();
                    endCall();
                }
            }
        });
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Outgoi_Activity.this.finish();
            }
        });
        speaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (speakerOn == false) {

                    // Both branches put audio into in-call mode before switching the speakerphone,
                    // then swap the button icon to match.
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                    audioManager.setSpeakerphoneOn(true);
                    speaker.setBackgroundDrawable(getResources().getDrawable(R.drawable.speaker));
                    speakerOn = true;

                } else {
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                    audioManager.setSpeakerphoneOn(false);
                    speaker.setBackgroundDrawable(getResources().getDrawable(R.drawable.speakermute));
                    speakerOn = false;
                }
            }
        });
    }

    /**
     * Back is swallowed, so the screen leaves only through its buttons or at the end of the call.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        // Each release here pairs with an acquire in onCreate. Skipping one would leave the
        // keyguard off, the screen held bright or the listener alive after the screen is gone.
        super.onDestroy();
        mTM.listen(callListener, PhoneStateListener.LISTEN_NONE);
        mLock.reenableKeyguard();
        wl.release();
        callListener = null;
        mTM = null;

    }

    /**
     * Watches the call state and, once a call that went off-hook returns to idle, closes the
     * screen or moves to the call log.
     */
    private class EndCallListener extends PhoneStateListener {

        /**
         * Time in ms of the last OFFHOOK. It stays 0 until one arrives, so an IDLE reported before
         * any OFFHOOK is ignored.
         */
        long previoustime = 0;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // IDLE acts only when more than 10 ms have passed since the last OFFHOOK. With
                    // OFFHOOK at 1000, an IDLE at 1008 is ignored and one at 1011 proceeds.
                    if (previoustime != 0 && (previoustime + 10) < System.currentTimeMillis()) {

                        if (calllog) {
                            // This follows the end-call button's flow: on HONEYCOMB and later,
                            // wait 2 s, open Call_Log_Activity in a new task and close; otherwise
                            // just close.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                try {
                                    Thread.sleep(2000);
                                    Intent intent4 = new Intent(Outgoi_Activity.this, Call_Log_Activity.class);
                                    intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent4);
                                    finish();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    Intent intent4 = new Intent(Outgoi_Activity.this, Call_Log_Activity.class);
                                    intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent4);
                                    finish();
                                }
                            } else {
                                finish();
                            }
                        } else {
                            finish();
                        }

                    }
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    previoustime = System.currentTimeMillis();
                    break;
            }
        }
    }

}
