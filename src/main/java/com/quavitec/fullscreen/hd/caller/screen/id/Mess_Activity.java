/*
 * Shows an incoming text message full screen, taking the sender and body from the MsgAddrs and
 * MsgBody extras. The sender is matched against the contacts saved in shared preferences to add a
 * name and picture, and the time shown is when the screen opened. Close only finishes; reply opens
 * an SMS compose screen addressed to the sender and then finishes.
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

public class Mess_Activity extends Activity 
{
	ImageView close,reply,imagemessage;
	TextView msgbody,msgaddrs,time;
	public boolean contact_found=false;
	String number,msg;
	Context ctx;
	public ArrayList contactlist= new ArrayList();
	public Uri defaulturi;
	
	/**
	 * Reads the same stored layout as Incomi_Activity: contactname_, contactnumber_ and
	 * picturepath_ keys indexed up to contactname_size. An absent defaultpath parses to an empty
	 * Uri, which shows no picture.
	 */
	public void get(Context ctx1)
	{
		SharedPreferences sp1=ctx1.getSharedPreferences(ctx1.getResources().getString(R.string.app_name),Context.MODE_PRIVATE);
		int size = sp1.getInt("contactname_size", 0);
		contactlist.clear();
		contactlist=new ArrayList(size);
		for(int i = 0; i < size; i++) 
		{
			HashMap contact = new HashMap();
			contact.put("Name", sp1.getString("contactname_"+i, null));
			contact.put("Phone",sp1.getString("contactnumber_"+i,null));
			contact.put("Image", sp1.getString("picturepath_"+i,null));
			contactlist.add(contact);  
        }
		defaulturi = Uri.parse(sp1.getString("defaultpath",""));
	}
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Both window settings come before setContentView, which requestWindowFeature needs.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.megeat);
		msgbody = (TextView) findViewById(R.id.msg);
		msgaddrs = (TextView) findViewById(R.id.number);
		time = (TextView) findViewById(R.id.time);
		close = (ImageView) findViewById(R.id.close_button);
		reply = (ImageView) findViewById(R.id.replyl);
		imagemessage=(ImageView)findViewById(R.id.imagemessage);
		ctx=getApplicationContext();
		get(ctx);
		// Throws if the activity is started without extras.
		number=getIntent().getExtras().getString("MsgAddrs");
		msg=getIntent().getExtras().getString("MsgBody");
		for (int i = 0; i < contactlist.size(); i++) 
		{
			Map contact = (Map)contactlist.get(i);
			String phone = (String)contact.get("Phone");
			// Each match overwrites the label, so the last matching contact is shown, formatted as
			// the number followed by the name in parentheses.
			if(PhoneNumberUtils.compare(number, phone)) 
			{
				Uri myUri = Uri.parse((String)contact.get("Image"));
				String contactname = (String)contact.get("Name");
				msgaddrs.setText(number+"("+contactname+")");
				msgbody.setText(msg);
				imagemessage.setImageURI(myUri);
				contact_found=true;
			}
		}
		if(contact_found==false)
		{
			imagemessage.setImageURI(defaulturi);
			msgaddrs.setText(number);
			msgbody.setText(msg);
		}
		// This is the time the screen opened, not when the message was received; the %k in the
		// format below pads the hour with a space, not a zero.
		Time now = new Time(Time.getCurrentTimezone());
	    now.setToNow();
	    // Time.month is zero-based
	    String date=now.format("%k:%M:%S")+" "+now.monthDay+"/"+(now.month+1)+"/"+now.year;
	    time.setText(date);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		reply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent(Intent.ACTION_SENDTO);
				// Uri.encode escapes characters such as + so that the smsto URI carries the whole
				// number.
				intent1.setData(Uri.parse("smsto:" + Uri.encode(number)));
				startActivity(intent1);
				finish();
			}
		});
	}
}
