/*
 * Shows a missed-call screen for the number in the Missed extra, which Incomi_Activity passes when
 * a call goes idle unanswered. It publishes itself in the static missedcallact, so the next
 * Incomi_Activity can close it before opening another, and clears that field in onDestroy. The
 * number is matched against the saved contacts for a name and picture, falling back to the default
 * picture. Call dials the number and finishes, and close only finishes.
 */
package com.quavitec.fullscreen.hd.caller.screen.id;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.format.Time;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MissdCa_Activity extends Activity
{
	ImageView close,call,imageviewmissed;
	TextView textnumber,textname,time;
	int count=0;
	public boolean contact_found=false;
	/**
	 * Set in onCreate and read by Incomi_Activity to close an earlier missed-call screen; this
	 * holds at most one instance.
	 */
	public static Activity missedcallact;
	public Uri defaulturi;
	public ArrayList contactlist= new ArrayList();
	
	public void get(Context ctx1){
		SharedPreferences sp1=ctx1.getSharedPreferences(ctx1.getResources().getString(R.string.app_name),Context.MODE_PRIVATE);
		int size = sp1.getInt("contactname_size", 0);
		contactlist.clear();
		contactlist=new ArrayList(size);
		for(int i = 0; i < size; i++){
			HashMap contact = new HashMap();
			contact.put("Name", sp1.getString("contactname_"+i, null));
			contact.put("Phone",sp1.getString("contactnumber_"+i,null));
			contact.put("Image", sp1.getString("picturepath_"+i,null));
			contactlist.add(contact);  
        }
		defaulturi = Uri.parse(sp1.getString("defaultpath",""));
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msedllsa);
		System.gc();
		// Published before the views are set up, so a new incoming call can close this screen even
		// while it is still loading.
		missedcallact = this;
		get(getApplicationContext());
		call = (ImageView) findViewById(R.id.call_bt);
		close = (ImageView) findViewById(R.id.close_bt);
		textnumber = (TextView) findViewById(R.id.contacno);
		textname = (TextView) findViewById(R.id.contactname);
		imageviewmissed=(ImageView)findViewById(R.id.imagemissed);
		time = (TextView) findViewById(R.id.time);
		// The current time when the screen opens; the format below puts the date on a second line.
		Time now = new Time(Time.getCurrentTimezone());
	    now.setToNow();
	    // Time.month is zero-based
	    String date=now.format("%k:%M:%S")+"\n"+now.monthDay+"/"+(now.month+1)+"/"+now.year;
		time.setText(date);
		textnumber.setText(getIntent().getExtras().getString("Missed"));
		for (int i = 0; i < contactlist.size(); i++) 
		{
			Map contact = (Map)contactlist.get(i);
			String phone = (String)contact.get("Phone");
			// The extra is read again on each pass; every match overwrites the last, so the last
			// matching contact wins.
			if(PhoneNumberUtils.compare(getIntent().getExtras().getString("Missed"), phone)) 
			{
				Uri myUri = Uri.parse((String)contact.get("Image"));
				String contactname = (String)contact.get("Name");
				textname.setText(contactname);
				imageviewmissed.setImageURI(myUri);
				contact_found=true;
			}
		}
		if(!contact_found)
		{	imageviewmissed.setImageURI(defaulturi);	}
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		call.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_CALL);
				// Dials the trimmed number shown on screen; ACTION_CALL places the call directly
				// instead of opening the dialer.
				intent.setData(Uri.parse("tel:" + Uri.encode(textnumber.getText().toString().trim())));
				MissdCa_Activity.this.startActivity(intent);
				finish();
			}
		});
	}
	/**
	 * Back is ignored, so only the two buttons close the screen.
	 */
	@Override
	public void onBackPressed() {
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A closed screen is not kept alive; Incomi_Activity's catch covers the null.
		if (missedcallact == this) missedcallact = null;
	}
}
