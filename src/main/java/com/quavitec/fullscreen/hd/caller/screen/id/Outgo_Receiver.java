/*
 * Reacts to the system's outgoing-call broadcast by opening the full-screen Outgoi_Activity for
 * the dialed number. Two flags in the app's private preferences file, which is named after the
 * app_name string, gate it: the one stored under callerIdModeKey and outgoing_mode, which Setting
 * writes. Both count as on when never saved. The number reaches the activity as the "number"
 * extra. The launch runs on a new thread after a 600 ms pause, so onReceive returns at once.
 */
package com.quavitec.fullscreen.hd.caller.screen.id;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

public class Outgo_Receiver extends BroadcastReceiver {
    public String phoneNumber = null;
    public Boolean incoming_mode, outgoing_mode;
    Context context;
    /**
     * Preference key for the master on/off switch that onReceive checks first; a missing value
     * counts as on.
     */
    String callerIdModeKey = "sfsdfsdfs_mode";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        System.gc();
        this.context = context;
        SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        Boolean callerIdModeEnabled = sharedPref.getBoolean(callerIdModeKey, true);
        outgoing_mode = sharedPref.getBoolean("outgoing_mode", true);
        if (callerIdModeEnabled) {
            // Any other action delivered to this receiver is ignored.
            if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {

                phoneNumber = null;
                // The dialed number is kept in a field because the launch threads read it after
                // onReceive has returned.
                phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                if (outgoing_mode) {
                    // Below HONEYCOMB the screen is launched directly. From HONEYCOMB on, the call
                    // log screen held in Call_Log_Activity.calllogact is closed first.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(600);
                                    Intent i = new Intent(context, Outgoi_Activity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    // NEW_TASK is needed to start an activity from a receiver's
                                    // context, and NO_HISTORY keeps the call screen out of the
                                    // back stack once it is left.
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    i.putExtra("number", phoneNumber);
                                    context.startActivity(i);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    } else {
                        try {
                            Call_Log_Activity.calllogact.finish();
                            new Thread() {
                                public void run() {
                                    try {
                                        Thread.sleep(600);
                                        Intent i = new Intent(context, Outgoi_Activity.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        i.putExtra("number", phoneNumber);
                                        context.startActivity(i);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                        } catch (Exception e) {
                            // If closing the call log screen throws, the same delayed launch still
                            // runs, so the call screen opens either way.
                            e.printStackTrace();
                            new Thread() {
                                public void run() {
                                    try {
                                        Thread.sleep(600);
                                        Intent i = new Intent(context, Outgoi_Activity.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        i.putExtra("number", phoneNumber);
                                        context.startActivity(i);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                        }
                    }
                }
            }
        }
    }
}
