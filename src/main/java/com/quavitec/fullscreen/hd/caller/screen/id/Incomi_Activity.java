/*
 * Shows a full-screen incoming-call screen over the lock screen, filled from contacts saved in
 * shared preferences. The number saved under IncomingNumber is matched against each saved contact
 * with PhoneNumberUtils.compare. A match sets the name and picture; otherwise the default picture
 * is shown. An EndCallListener registered in onCreate follows the call: off-hook stamps
 * totalDuration and starts a timer task that redraws the elapsed time every 100 ms, and an
 * unanswered idle opens MissdCa_Activity. The answer button sends a headset-hook broadcast, the
 * end button ends the call by reflection, and onDestroy undoes the listener, timer, keyguard and
 * wake lock that onCreate set up.
 */
package com.quavitec.fullscreen.hd.caller.screen.id;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Incomi_Activity extends Activity {
	TextView callduration, textnumber, textname;
	private EndCallListener callListener = null;
	private String number;
	ImageView receivecallin,endcallin,imageviewincoming;
	Utility_Act utils;
	/**
	 * Epoch milliseconds when the call went off-hook, used as the timer's base; 0 means no
	 * off-hook since the last ringing, which the idle case reads as a missed call.
	 */
	long totalDuration;
	public boolean contact_found=false;
	int count=0,lastState=TelephonyManager.CALL_STATE_IDLE;
	public boolean calllog;
	public static String laststate;
	Handler mHandler = new Handler();
	public ArrayList contactlist= new ArrayList();
	public Uri defaulturi;
	private TelephonyManager mTM = null;
	KeyguardManager.KeyguardLock keyguardLock;
	PowerManager.WakeLock wl;
	
	/**
	 * Tracks one call through its states; previoustime holds when ringing was last seen and stays
	 * 0 until then.
	 */
	private class EndCallListener extends PhoneStateListener {
		long previoustime=0;
		
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				// An idle before any ringing has previoustime 0, skips this block and only stamps
				// the time below. For example, ringing at time t sets previoustime to t and
				// totalDuration to 0; an idle more than 10 ms later with no off-hook between finds
				// totalDuration 0 and opens the missed-call screen.
				if(previoustime!=0 && previoustime+10<System.currentTimeMillis()){
					if(totalDuration==0){
						try {
							// Closes a missed-call screen still open from an earlier call through
							// its static reference; when that is null the call throws, and the
							// catch opens the new screen anyway.
							MissdCa_Activity.missedcallact.finish();
							System.gc();
							Intent intent = new Intent(getApplicationContext(),MissdCa_Activity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// MissdCa_Activity reads the number back from the Missed extra.
							intent.putExtra("Missed", textnumber.getText().toString());
							getApplicationContext().startActivity(intent);
							finish();
						} catch (Exception e) {
							e.printStackTrace();
							Intent intent = new Intent(getApplicationContext(),MissdCa_Activity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("Missed", textnumber.getText().toString());
							getApplicationContext().startActivity(intent);
							finish();
						}
					}else{
						finish();
					}
					// lastState is IDLE from its declaration and is not assigned in this class, so
					// inside this block the test holds and break skips the ringing reset.
					if(lastState==state)
					{
							finish();
							break;
					}
				}
				// falls through and resets the ringing state
			case TelephonyManager.CALL_STATE_RINGING:
				// Ringing, or an idle outside the block above, restarts the stamp and clears
				// totalDuration, so the next idle can tell whether the call was answered.
				previoustime=System.currentTimeMillis();
				totalDuration=0;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// The answer time becomes the base for every timer tick; startTimer only posts the
				// first tick.
				totalDuration = System.currentTimeMillis();
				startTimer();
				callduration.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};


	// Ends the current call through the hidden ITelephony interface
	public void endCall() {
		// Asks ServiceManager, reached through ServiceManagerNative.asInterface, for the phone
		// binder, wraps it with the nested stub's asInterface and invokes endCall on the result.
		// Any failure in lookup or invocation is caught and shown as a toast, and the call then
		// stays up.
		try	{
			Class<?> clazz = Class.forName("com.android.internal.telephony.ITelephony");
			// Takes the first nested class of ITelephony as the stub; if that class has no
			// asInterface, getMethod throws into the catch.
			Class<?> clazz2 = clazz.getClasses()[0];
			Class<?> serviceMgrClazz = Class.forName("android.os.ServiceManager");
			Class<?> serviceMgrStubClazz = Class.forName("android.os.ServiceManagerNative");
			Method getService = serviceMgrClazz.getMethod("getService", String.class);
			Method tempInterfaceMethod = serviceMgrStubClazz.getMethod("asInterface", IBinder.class);
			Binder tmpBinder = new Binder();
			tmpBinder.attachInterface(null, "fake");
			Object serviceMgrObj = tempInterfaceMethod.invoke(null, tmpBinder);
			IBinder retbinder = (IBinder) getService.invoke(serviceMgrObj,
					"phone");
			Method serviceMethod = clazz2.getMethod("asInterface",
					IBinder.class);
			Object phoneObj = serviceMethod.invoke(null, retbinder);
			Method m = clazz.getMethod("endCall");
			m.invoke(phoneObj);
		} 
		catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "FATAL ERROR: could not connect to telephony subsystem", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Loads the saved contacts from indexed keys such as contactname_0 and contactnumber_0, plus
	 * the fallback picture and the call-log flag. A stored size of 0 gives an empty list, and no
	 * stored fallback picture an empty Uri, which shows none.
	 */
	public void get(Context ctx)	{
		SharedPreferences sp1 = ctx.getSharedPreferences(ctx.getResources().getString(R.string.app_name),Context.MODE_PRIVATE);
		int size = sp1.getInt("contactname_size", 0);
		contactlist.clear();
		// The list is rebuilt with the stored count; a missing indexed key leaves a null value in
		// that entry.
		contactlist = new ArrayList(size);
		for (int i = 0; i < size; i++)
		{
            HashMap contact = new HashMap();
            contact.put("Name", sp1.getString("contactname_" + i, null));
            contact.put("Phone", sp1.getString("contactnumber_" + i, null));
            contact.put("Image", sp1.getString("picturepath_" + i, null));
            contactlist.add(contact);  
        }
		defaulturi = Uri.parse(sp1.getString("defaultpath",""));
		calllog = sp1.getBoolean("calllog_mode", false);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fullscreen flag and the no-title request come before setContentView, because a
		// window feature must be requested before content is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		get(getApplicationContext());
		setContentView(R.layout.inmingllst);
		// Disables the keyguard and holds a bright-screen wake lock, so the caller screen appears
		// and stays lit over the lock screen. onDestroy gives both back.
		keyguardLock = ((KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE)).newKeyguardLock("MyKeyguardLock");
		keyguardLock.disableKeyguard();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MyWakeLock");
		wl.acquire();
		System.gc();
		receivecallin = (ImageView) findViewById(R.id.receive_callin);
		endcallin = (ImageView) findViewById(R.id.end_callin);
		textnumber= (TextView) findViewById(R.id.contacno_in);
		textname = (TextView) findViewById(R.id.contactname_in);
		callduration= (TextView) findViewById(R.id.callduration_in);
		imageviewincoming=(ImageView) findViewById(R.id.imageincoming);
		// With no stored number the default 222 comes back and the screen closes; finish only
		// schedules the close, so the rest of onCreate still runs.
		number = getApplicationContext().getSharedPreferences(getApplicationContext().getResources().getString(R.string.app_name),Context.MODE_PRIVATE).getString("IncomingNumber", "222");
		if(number.equals("222"))
		{
			finish();
		}
		// Every match overwrites the last, so with duplicate numbers the last saved contact wins;
		// compare also tolerates formatting differences between the two numbers.
		for (int i = 0; i < contactlist.size(); i++) {
            Map contact = (Map) contactlist.get(i);
			String phone = (String) contact.get("Phone");
			if (PhoneNumberUtils.compare(number, phone)) {
				Uri myUri = Uri.parse((String) contact.get("Image"));
				String contactname = (String)contact.get("Name");
				textname.setText(contactname);
				imageviewincoming.setImageURI(myUri);
				contact_found=true;
			}
		}
		if(!contact_found)
		{
			imageviewincoming.setImageURI(defaulturi);
		}
		textnumber.setText(number);
		utils = new Utility_Act();
		callListener = new EndCallListener();
		mTM = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// From here the listener drives the missed-call and timer behaviour until onDestroy or the
		// end button unregisters it.
		mTM.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
		endcallin.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)	{
				// Unregisters first, so the idle that ending the call produces does not also open
				// the missed-call screen.
				mTM.listen(callListener,
						PhoneStateListener.LISTEN_NONE);
				// With calllog mode on, the call is ended and, on Honeycomb or later,
				// Call_Log_Activity opens after a 2 s pause; otherwise only this screen closes and
				// the call is not ended.
				if(calllog)
				{
					endCall();
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					{
						try	{
							// This sleep runs on the UI thread, so the screen does not respond for
							// those 2 seconds.
							Thread.sleep(2000);
							Intent intent = new Intent(Incomi_Activity.this,Call_Log_Activity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Incomi_Activity.this.startActivity(intent);
							finish();
						} 
						catch (InterruptedException e) {
							e.printStackTrace();
							Intent intent = new Intent(Incomi_Activity.this,Call_Log_Activity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Incomi_Activity.this.startActivity(intent);
							finish();
						}
					}
					else{
						finish();
					}
				}
				else{
					finish();
				}
			}
		});
		receivecallin.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Simulates a headset button release; the ordered broadcast only reaches receivers
			// that hold CALL_PRIVILEGED.
			Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON );
			intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_HEADSETHOOK));
			Incomi_Activity.this.getApplicationContext().sendOrderedBroadcast(intent, "android.permission.CALL_PRIVILEGED");
		}
		});
	}
	/**
	 * The empty body keeps Back from dismissing the screen during a call.
	 */
	@Override
	public void onBackPressed() {
	}
	@Override
	protected void onDestroy() {
		// Releases what onCreate took; mTM and callListener are used here before they are nulled.
		super.onDestroy();
		number=null;
		mTM.listen(callListener,PhoneStateListener.LISTEN_NONE);
		// Stops the timer loop, which otherwise reposts itself indefinitely.
		mHandler.removeCallbacks(mUpdateTimeTask);
		keyguardLock.reenableKeyguard();
		wl.release();
		callListener=null;
		mTM=null;
	}
	/**
	 * Starts the timer. The task then reschedules itself every 100 ms until onDestroy.
	 */
	public void startTimer() {
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}
	/**
	 * Each tick passes now minus the off-hook stamp; for example, 65 seconds after answering it
	 * formats 65000 ms.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			long currentDuration = System.currentTimeMillis();
			callduration.setText(utils.milliSecondsToTimer(currentDuration- totalDuration));
			mHandler.postDelayed(this, 100);
		}
	};
}
