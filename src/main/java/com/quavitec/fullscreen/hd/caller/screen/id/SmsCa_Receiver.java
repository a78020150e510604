/*
 * On each incoming SMS broadcast, when message_mode is on, joins the message parts and opens
 * Mess_Activity with the text in "MsgBody" and the sender in "MsgAddrs". message_mode counts as on
 * when never saved, and Setting writes it. get refreshes the flag from preferences on every
 * broadcast, so onReceive calls it before testing the flag.
 */
package com.quavitec.fullscreen.hd.caller.screen.id;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class SmsCa_Receiver extends BroadcastReceiver {

    /**
     * Fixed once when the class loads, from the current time cut to int.
     */
    private static final int NOTIFY_ME_ID = (int) System.currentTimeMillis();
    Boolean smsModeEnabled;
    public void get(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        smsModeEnabled = sharedPref.getBoolean("message_mode", true);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String msg = "", phoneNumber = "";


        Bundle extras = intent.getExtras();
        get(context);
        if(smsModeEnabled) {
            // A broadcast without extras opens nothing.
            if (extras != null) {
                //---retrieve the SMS message received---
                Object[] pdus = (Object[]) extras.get("pdus");

                // A long SMS arrives as several PDUs. msg joins their bodies, and phoneNumber
                // holds the last PDU's sender.
                for (int i = 0; i < pdus.length; i++) {
                    SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    msg += sms.getMessageBody();
                    phoneNumber = sms.getOriginatingAddress();

                }

                Intent intent2 = new Intent(context, Mess_Activity.class);
                // NEW_TASK is required to start an activity from a receiver's context.
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.putExtra("MsgBody", msg);
                intent2.putExtra("MsgAddrs", phoneNumber);
                context.startActivity(intent2);
            }
        }


    }
}
