/*
 * Lists up to 75 of the newest call-log entries and lets the user call or text one of them.
 * onCreate adds a banner ad, then calls calllog() to copy provider rows into string maps in
 * callLogEntries, and init() to load saved contacts and a default picture path from
 * SharedPreferences. CallLogAdapter renders those maps, and a tap records clickposition before
 * showActionDialog reads the same list. The LoaderCallbacks methods build the same list from a
 * CursorLoader query. The static calllogact field points at the running instance until it is
 * destroyed.
 */
package com.quavitec.fullscreen.hd.caller.screen.id;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi") public class Call_Log_Activity extends Activity implements
		LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * The only loader id for which onCreateLoader returns a loader.
	 */
	private static final int URL_LOADER = 1;
	private static final String TAG = "one";
	Cursor cursor;
	Uri defaultpath;
	/**
	 * Raw list of HashMaps keyed Name, Phone, Duration, Type and Time. calllog() and
	 * onLoadFinished replace it as a whole, and the adapter and dialog read it by row index.
	 */
	ArrayList callLogEntries = new ArrayList();
	private ListView list;
	public View vi;
	/**
	 * Set in onCreate; onDestroy clears it only while it still refers to the instance being
	 * destroyed.
	 */
	public static Activity calllogact;
	private ArrayList contactEntries = new ArrayList();
	/**
	 * Row index into callLogEntries, written by the item click listener just before
	 * showActionDialog reads it.
	 */
	int clickposition;
		AdView adView ;
	
	
	/**
	 * The phone number is read when the dialog is built, so a later change to clickposition does
	 * not affect an open dialog.
	 */
	private void showActionDialog() {

		final String phone = (String) ((Map) callLogEntries
				.get(clickposition)).get("Phone");

		final CharSequence[] items = { "Call", "Message", "Cancel" };

		AlertDialog.Builder builder = new AlertDialog.Builder(
				Call_Log_Activity.this);
		builder.setTitle("Function...!");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Choices are matched by their label text, so any label in items must be changed
				// here as well. Uri.encode escapes characters such as # and + inside the tel: and
				// smsto: URIs.
				if (items[which].equals("Call")) {

					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:"
							+ Uri.encode(phone)));
					callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(callIntent);
					finish();
				} else if (items[which].equals("Message")) {
					Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
					smsIntent.setData(Uri.parse("smsto:" + Uri.encode(phone)));
					startActivity(smsIntent);
					finish();
				}
					
				// Cancel is tested separately and only dismisses the dialog. Call and Message both
				// finish the activity after handing off to the dialer or messaging app.
				if (items[which].equals("Cancel")) {
					dialog.dismiss();
				}
			}
		});
		
				builder.show();
	}

	public void calllog() {

		// A fresh list replaces the old one, so a list reference held elsewhere is not changed.
		callLogEntries = new ArrayList();
		callLogEntries.clear();

		// The row cap is appended to the sort clause, for example "date DESC limit 75", so the
		// newest 75 calls come back.
		String sortOrder = String.format("%s limit %d", CallLog.Calls.DEFAULT_SORT_ORDER, 75);

		Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
				null, null, null, sortOrder);

		// Fixed column indexes are resolved once before the loop; CACHED_NAME is looked up again
		// on each row.
		int PHONE_NUMBER_COLUMN_INDEX = cursor
				.getColumnIndex(CallLog.Calls.NUMBER);
		int PHONE_TYPE_COLUMN_INDEX = cursor.getColumnIndex(CallLog.Calls.TYPE);
		int DATE_COLUMN_INDEX = cursor.getColumnIndex(CallLog.Calls.DATE);
		int DURATION_COLUMN_INDEX = cursor
				.getColumnIndex(CallLog.Calls.DURATION);

		while (cursor.moveToNext()) {

			int index = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
			// The cached name is null for numbers without a cached contact name, and the adapter
			// uses that null to show "Unknown".
			String Name = cursor.getString(index);

			final String PhoneNumber = cursor
					.getString(PHONE_NUMBER_COLUMN_INDEX);

			String type = cursor.getString(PHONE_TYPE_COLUMN_INDEX);

			// DATE holds milliseconds since the epoch. It is read as a string, parsed to a long,
			// and stored below as the text of Date.toString().
			Date date = new Date(Long.valueOf(cursor
					.getString(DATE_COLUMN_INDEX)));

			String Duration = cursor.getString(DURATION_COLUMN_INDEX);

			String dir = null;
			// Type codes other than outgoing, incoming and missed leave dir null, so that row's
			// Type is null.
			int dircode = Integer.parseInt(type);

			switch (dircode) {
			case CallLog.Calls.OUTGOING_TYPE:
				dir = "Outgoing";
				break;

			case CallLog.Calls.INCOMING_TYPE:
				dir = "Incoming";
				break;

			case CallLog.Calls.MISSED_TYPE:
				dir = "Missed";
				break;
			}

			final HashMap calllog_map = new HashMap();

			calllog_map.put("Name", Name);
			calllog_map.put("Phone", PhoneNumber);
			// Duration is in seconds, for example 42 becomes "42 Sec".
			calllog_map.put("Duration", Duration + " " + "Sec");
			calllog_map.put("Type", dir);
			calllog_map.put("Time", date + "");
			callLogEntries.add(calllog_map);

		}
		cursor.close();
	}

	/**
	 * Reads the count stored under contactname_size, then the indexed keys contactname_i,
	 * contactnumber_i and picturepath_i, from a preference file named after the app_name string. A
	 * missing key gives null.
	 */
	public void init(Context context) {
		SharedPreferences contactlist_preferences = context
				.getSharedPreferences(
						context.getResources().getString(R.string.app_name),
						Context.MODE_PRIVATE);

		// With no stored count, size is 0 and contactEntries ends up empty.
		int size = contactlist_preferences.getInt("contactname_size", 0);

		contactEntries.clear();
		contactEntries = new ArrayList(size);

		for (int i = 0; i < size; i++) {

			final HashMap contactlist_map = new HashMap();
			contactlist_map.put("Name", contactlist_preferences.getString(
					"contactname_" + i, null));
			contactlist_map.put("Phone", contactlist_preferences.getString(
					"contactnumber_" + i, null));

			contactlist_map.put("Image", contactlist_preferences.getString("picturepath_" + i, null));

			contactEntries.add(contactlist_map);
		}
		
				defaultpath = Uri.parse(contactlist_preferences.getString("defaultpath", null));

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A closed call log is not kept alive; the receivers' catch covers the null.
		if (calllogact == this) calllogact = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.calllogadasdsad);
		
				adView = new AdView(this);
				
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(DataHoler.getAdmob_banner());

		LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayout);
		ll.addView(adView);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		calllogact = Call_Log_Activity.this;
		list = (ListView) findViewById(R.id.listview_calllog);

		// Both lists and defaultpath must be filled before the adapter is attached, because
		// getView reads all of them.
		calllog();
		init(getApplicationContext());
		list.setAdapter(new CallLogAdapter(getApplicationContext()));
		
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,

			long id) {

				// The position equals the index in callLogEntries, because getCount returns that
				// list's size.
				clickposition = position;

				showActionDialog();

			}

		});
	}

	/**
	 * Reads the outer callLogEntries field directly. getItem returns null and getItemId returns 0,
	 * so position is the only key to a row.
	 */
	public class CallLogAdapter extends BaseAdapter {
		private Context mContext;

		public CallLogAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			return callLogEntries.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View child, ViewGroup parent) {

			// Any exception while binding is swallowed, and the method then returns the field vi
			// as it stands.
			try {

				LayoutInflater mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

				// A new row view is inflated on every call, and the recycled child view is not
				// used.
				vi = mInflater.inflate(R.layout.custocoglists, null);
				TextView name = (TextView)vi.findViewById(R.id.contact_Title);
				TextView phone_number = (TextView)vi.findViewById(R.id.contact_number);
				TextView time = (TextView)vi.findViewById(R.id.call_time);
				TextView type = (TextView)vi.findViewById(R.id.call_type);
				TextView dur = (TextView)vi.findViewById(R.id.call_dur);
				ImageView image = (ImageView)vi.findViewById(R.id.image_calllog);

				final Map callLogMap = (Map) callLogEntries.get(position);
				phone_number.setText((String) callLogMap.get("Phone"));
				time.setText((String) callLogMap.get("Time"));
				String dur_value = (String) callLogMap.get("Duration");
				String type_value = (String) callLogMap.get("Type");
				type.setText(type_value);

				if (!"Missed".equals(type_value)) {
					type.setTextColor(Color.BLUE);
				}
				
				
				String caller_name = (String) callLogMap.get("Name");
				
				// Rows with no cached name show "Unknown" with the default picture and return
				// early.
				if(caller_name==null)
				{
					
					
					caller_name = "Unknown";
					image.setImageBitmap(Contacts_List_Activity.getThumbnail(defaultpath, mContext));
				name.setText(caller_name);
				dur.setText(dur_value);
				return vi;
				}
				else
				{
					
					if("Outgoing".equals(type_value))
					{
						type.setTextColor(Color.BLUE);
						
					}
					
					dur.setText(dur_value);
					
					name.setText(caller_name);
					
					
					try {
						// The default picture is set first, so rows with no matching saved contact
						// still show an image.
						image.setImageBitmap(Contacts_List_Activity.getThumbnail(defaultpath, mContext));

					}

					catch (Exception ex) {
						ex.printStackTrace();
					}
					
					type.setTextColor(Color.GREEN);
					int k=0;
					// Use the stored contact picture when a saved contact has this name
					for(k=0;k<contactEntries.size();k++)
					{
						
						final Map contactlist_map2 = (Map) contactEntries.get(k);
						
						String contact_name = (String) contactlist_map2.get("Name");
						
						// The match is on the exact, case-sensitive name only, and the phone
						// number is not compared. The break means the first matching saved contact
						// supplies the picture.
						if(caller_name.equals(contact_name))
						{
							// The picture path saved in preferences is turned back into a Uri for
							// getThumbnail.
							Uri contactimage = Uri.parse((String) contactlist_map2.get("Image"));

							try {
								image.setImageBitmap(Contacts_List_Activity.getThumbnail(contactimage, mContext));

							}

							catch (Exception ex) {
								ex.printStackTrace();
							}
							break;
						}
					
					}
					
					
				
				}
			} catch (Exception ex) {

			}

			return vi;

		}

	}

	/**
	 * Any id other than URL_LOADER returns null, so no loader is created for it.
	 */
	@Override
	public Loader onCreateLoader(int loaderId, Bundle args) {
		Log.d(TAG, "onCreateLoader() >> loaderID : " + loaderId);

		CursorLoader cursorLoader = null;

		// Uses the same newest-first, 75-row cap as calllog().
		String sortOrder = String.format("%s limit %d", CallLog.Calls.DEFAULT_SORT_ORDER, 75);

		switch (loaderId) {
		case URL_LOADER:
			// Returns a new CursorLoader
			cursorLoader = new CursorLoader(this,
			// Parent activity context
					CallLog.Calls.CONTENT_URI, // URI
					null, // All columns
					null, // No selection clause
					null, // No selection arguments
					sortOrder); // Newest first, at most 75 rows

			break;
		default:
			// An invalid id was passed in
			return null;
		}

		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader loader, Cursor cursor) {
		Log.d(TAG, "onLoadFinished()");

		// Builds the same maps as calllog(). The adapter reads the callLogEntries field on each
		// getCount and getView call, so it picks up the new list on its next redraw.
		callLogEntries = new ArrayList();
		callLogEntries.clear();

		int PHONE_NUMBER_COLUMN_INDEX = cursor
				.getColumnIndex(CallLog.Calls.NUMBER);
		int PHONE_TYPE_COLUMN_INDEX = cursor.getColumnIndex(CallLog.Calls.TYPE);
		int DATE_COLUMN_INDEX = cursor.getColumnIndex(CallLog.Calls.DATE);
		int DURATION_COLUMN_INDEX = cursor
				.getColumnIndex(CallLog.Calls.DURATION);

		while (cursor.moveToNext()) {

			int index = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
			String Name = cursor.getString(index);

			final String PhoneNumber = cursor
					.getString(PHONE_NUMBER_COLUMN_INDEX);

			String type = cursor.getString(PHONE_TYPE_COLUMN_INDEX);

			Date date = new Date(Long.valueOf(cursor
					.getString(DATE_COLUMN_INDEX)));

			String Duration = cursor.getString(DURATION_COLUMN_INDEX);

			String dir = null;
			int dircode = Integer.parseInt(type);

			switch (dircode) {
			case CallLog.Calls.OUTGOING_TYPE:
				dir = "Outgoing";
				break;

			case CallLog.Calls.INCOMING_TYPE:
				dir = "Incoming";
				break;

			case CallLog.Calls.MISSED_TYPE:
				dir = "Missed";
				break;
			}

			final HashMap calllog_map = new HashMap();

			calllog_map.put("Name", Name);
			calllog_map.put("Phone", PhoneNumber);
			calllog_map.put("Duration", Duration + " " + "Sec");
			calllog_map.put("Type", dir);
			calllog_map.put("Time", date + "");
			callLogEntries.add(calllog_map);

		}
		cursor.close();

	}

	/**
	 * Only logs. No cursor reference is kept, because onLoadFinished copies every row into maps.
	 */
	@Override
	public void onLoaderReset(Loader loader) {
		Log.d(TAG, "onLoaderReset()");
	}
}
