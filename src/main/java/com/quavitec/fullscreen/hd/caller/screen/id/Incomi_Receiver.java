/*
 * Reacts to call-state broadcasts when both the sfsdfsdfs_mode and incoming_mode preferences are
 * on, each defaulting to true. It saves the incoming_number extra under IncomingNumber, where
 * Incomi_Activity reads it. The static phoneListener field lets the next broadcast unregister the
 * current listener. On ringing the listener rereads both flags; if they are still on, a background
 * thread waits 750 ms and launches Incomi_Activity as a new task, and on Honeycomb or later it
 * first closes any open Call_Log_Activity. Idle and off-hook only log.
 */
package com.quavitec.fullscreen.hd.caller.screen.id;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Triggered by call-state broadcasts. It stores the incoming number and registers a listener that
 * opens the caller screen while ringing, in place of the one that an earlier broadcast registered.
 */
public class Incomi_Receiver  extends BroadcastReceiver {
	/**
	 * Static so it outlives this receiver instance, which lasts one onReceive call, and can still
	 * be unregistered later.
	 */
	public static CallerIdListener phoneListener = null;
	public Boolean enabled_mode;
	public TelephonyManager telephony = null;
	public String callerIdModeKey = "sfsdfsdfs_mode";
	
	@Override  
	public void onReceive(Context ctx, Intent intent) {
		SharedPreferences sp1=ctx.getSharedPreferences(ctx.getResources().getString(R.string.app_name),Context.MODE_PRIVATE);
		boolean callerIdModeEnabled = sp1.getBoolean(callerIdModeKey, true);
		enabled_mode=sp1.getBoolean("incoming_mode", true);
		if(callerIdModeEnabled && enabled_mode)
		{
			telephony = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			// A new listener is registered on every matching broadcast, and the previous one removed.
			if (phoneListener != null) telephony.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			phoneListener = new CallerIdListener(ctx);
			telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

			// A missing extras bundle throws here; a null number makes putString act as a removal,
			// so Incomi_Activity reads its default and closes.
			Bundle extra = intent.getExtras();
			SharedPreferences.Editor editor1 = sp1.edit();
			// commit writes synchronously, so the number is stored before the listener can launch
			// the caller screen.
			editor1.remove("IncomingNumber");
			editor1.putString("IncomingNumber", extra.getString("incoming_number"));
			editor1.commit();
			Log.d("PhoneStateReceiver::onReceive", "set PhoneStateListener");
		}
	}  
/**
 * Keeps the receiver's context for launching; the flags are reread on each state change, so
 * turning the screen off takes effect without a new broadcast.
 */
private class CallerIdListener extends PhoneStateListener {
	private Context context;
	private boolean enabled_mode;
	private boolean outgoing_mode;
	private boolean caller_mode;
	private CallerIdListener(Context context) {
		Log.i("CallRecorder", "PhoneListener constructor");
		this.context = context;
	}
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		Log.d("CallRecorder", "PhoneListener::onCallStateChanged state:"
				+ state + " incomingNumber:" + incomingNumber);
		SharedPreferences sp1=context.getSharedPreferences(context.getResources().getString(R.string.app_name),Context.MODE_PRIVATE);
		// The key read next for caller_mode is the same one as callerIdModeKey.
		enabled_mode=sp1.getBoolean("incoming_mode", true);
		caller_mode=sp1.getBoolean("sfsdfsdfs_mode", true);
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			Log.d("CallRecorder", "CALL_STATE_IDLE");
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			Log.d("CallRecorder", "CALL_STATE_RINGING");
			if (caller_mode && enabled_mode) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					// The 750 ms wait runs off the main thread; FLAG_ACTIVITY_NEW_TASK lets the
					// launch work from a context that is not an Activity.
					new Thread() {
						@Override
						public void run() {
							try	{
								// A null calllogact makes this throw, so the catch repeats the
								// steps and, if they fail again, launches without closing it.
								Call_Log_Activity.calllogact.finish();
								Thread.sleep(750);
								Intent intent = new Intent(context,Incomi_Activity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							} catch (Exception e) {
								try	{
									e.printStackTrace();
									Call_Log_Activity.calllogact.finish();
									Thread.sleep(750);
									Intent intent = new Intent(context,Incomi_Activity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intent);
								} catch (Exception e1) {
									e1.printStackTrace();
									try{
										Thread.sleep(750);
										Intent intent = new Intent(context,Incomi_Activity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(intent);
									} catch (Exception e11) {
										e11.printStackTrace();
									}
								}
							}
						}
					}.start();
				}else{
					new Thread(){
						@Override
						public void run() {
							try	{
								Thread.sleep(750);
								Intent intent = new Intent(context,Incomi_Activity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							}
							catch (Exception e) {
								// If the sleep is interrupted, the screen is launched at once
								// without the wait.
								try	{
									Intent intent = new Intent(context,Incomi_Activity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intent);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						}
					}.start();
				}
				break;
			}
			// falls through when the caller screen is turned off
		case TelephonyManager.CALL_STATE_OFFHOOK:
			Log.d("CallRecorder", "CALL_STATE_OFFHOOK starting recording");
			break;
		}
	}
}
}
