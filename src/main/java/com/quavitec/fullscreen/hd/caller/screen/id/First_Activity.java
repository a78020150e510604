/*
 * Shows the app's menu screen, and on start checks for a network connection; with none it offers
 * to open system settings and closes itself. Otherwise it starts LoadTask and points the menu
 * tiles at other screens and the toggle at a stored flag. LoadTask shows a spinner and fetches an
 * XML config on a worker thread to get ad unit ids. It then calls get(), which syncs device
 * contacts with the numbered entries in the SharedPreferences file named after the app and loads
 * the mode flags. onPostExecute then sets the toggle and loads banner and interstitial ads, and
 * the back key toggles an exit popup through back_mode.
 */
package com.quavitec.fullscreen.hd.caller.screen.id;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class First_Activity extends Activity {

    /**
     * Exit popup built by onBackPressed; the next back press dismisses it.
     */
    public PopupWindow popupWindow;
    /**
     * Loaded by get() from the "sfsdfsdfs_mode" key, default true, and read by onPostExecute to
     * set the toggle.
     */
    public boolean callerid_mode;
    /**
     * Static, so other classes see the last values get() loaded; each is null until get() has run
     * once.
     */
    public static Boolean incoming_mode, message_mode,
            calllog_mode, outgoing_mode;
    /**
     * Set true when onBackPressed shows the popup and false when the following back press
     * dismisses it.
     */
    public boolean back_mode = false;
    private HandleXML xmlHandler;
    private InterstitialAd interstitial;
    /**
     * Device contacts rebuilt by contactsList(): one map per phone number with Name, Phone and
     * Type.
     */
    private ArrayList contactList = new ArrayList();
    /**
     * File URI of the default image, set by converturi(); save() reads it, so converturi() must
     * run first.
     */
    Uri imageuri = null;
    /**
     * Merged list built by get() when the counts differ, then written by saveupdate().
     */
    private ArrayList updatedContacts = new ArrayList();
    /**
     * Contacts read back from preferences, or on the first run taken from the device by
     * populateContactsList().
     */
    private ArrayList savedContacts = new ArrayList();
    ToggleButton togglebt;
    AdView adView;
    LinearLayout themes, settings, call_log, editcontacts, rate;
    ProgressDialog dialog;
    ProgressBar progress;

    ConnectionDetect connection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.firstact);

        connection = new ConnectionDetect(getApplicationContext());
        if (connection.isConnectingToInternet() == false) {
            AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
            builder2.setMessage("This App Requires Internet Connection. Please Connect to Working Internet Connection!");
            builder2.setCancelable(false).setPositiveButton("OK",

                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int id) {

                            dialog.dismiss();
                            // This screen finishes right after, so the app has to be relaunched
                            // once a connection is available.
                            startActivityForResult(new Intent(

                                    Settings.ACTION_SETTINGS), 0);
                            finish();

                        }
                    }).setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            finish();
                        }
                    });
            AlertDialog alertdialog2 = builder2.create();
            alertdialog2.show();
        } else {

            // onPostExecute runs on the UI thread, so it cannot run before onCreate finishes
            // assigning togglebt below.
            new LoadTask().execute();

            togglebt = (ToggleButton) findViewById(R.id.togle_bt);
            themes = (LinearLayout) findViewById(R.id.themes);
            settings = (LinearLayout) findViewById(R.id.settings);
            editcontacts = (LinearLayout) findViewById(R.id.contacts);
            rate = (LinearLayout) findViewById(R.id.rate);
            call_log = (LinearLayout) findViewById(R.id.call_log);
            call_log.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    startActivity(new Intent(First_Activity.this, Call_Log_Activity.class));

                }
            });

            rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.ratelink)));
                    startActivity(intent2);

                }
            });

            editcontacts.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent in = new Intent(First_Activity.this, Contacts_List_Activity.class);
                    startActivity(in);
                }
            });

            themes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent in = new Intent(First_Activity.this, The_Activity.class);
                    startActivity(in);
                }
            });

            settings.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(First_Activity.this, Setting.class));
                }
            });
            // Persists the checked state under the same key get() reads into callerid_mode. It
            // also fires when onPostExecute's setChecked changes the state, so the loaded value is
            // written back and the background redrawn.
            togglebt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    SharedPreferences pre = getApplicationContext()
                            .getSharedPreferences(
                                    getResources().getString(R.string.app_name),
                                    MODE_PRIVATE);
                    android.content.SharedPreferences.Editor edy = pre.edit();
                    if (togglebt.isChecked()) {
                        togglebt.setBackgroundResource(R.drawable.on);
                    } else {
                        togglebt.setBackgroundResource(R.drawable.off);
                    }
                    edy.remove("sfsdfsdfs_mode");
                    edy.putBoolean("sfsdfsdfs_mode", isChecked);
                    // commit writes synchronously, so the flag is stored before the handler
                    // returns.
                    edy.commit();

                }
            });
        }
    }

    /**
     * Runs on the task's worker thread. The key "contactname_size" being present means contacts
     * were stored before, even if none.
     */
    public void get(Context con) {
        // Used only for its row count, as the capacity of the new contactList.
        Cursor cursor = getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        SharedPreferences pre = con.getSharedPreferences(con.getResources()
                .getString(R.string.app_name), MODE_PRIVATE);
        // The size key only exists after save() has run, so its absence marks the first run.
        if (pre.contains("contactname_size")) {
            // Entries are read by index 0..size-1, so leftover keys at higher indexes are ignored.
            int size = pre.getInt("contactname_size", 0);
            savedContacts.clear();
            savedContacts = new ArrayList(size);
            for (int i = 0; i < size; i++) {
                HashMap contactMap = new HashMap();
                contactMap.put("Name", pre.getString("contactname_" + i, null));
                contactMap.put("Phone", pre.getString("contactnumber_" + i, null));
                contactMap.put("Image", pre.getString("picturepath_" + i, null));
                savedContacts.add(contactMap);
            }

            contactList.clear();
            contactList = new ArrayList(cursor.getCount());
            contactsList();
            // defaultpath is written by save() on the first run, so it exists whenever
            // contactname_size does.
            Uri uri = Uri.parse(pre.getString("defaultpath", null));
            Boolean found = false;
            updatedContacts.clear();
            updatedContacts = new ArrayList(contactList.size());

            // Merges only when the counts differ. For example, with 3 saved numbers and 4 on the
            // device, the one number not among the saved ones is added with the default image,
            // then the 3 saved entries follow, and 4 entries are stored. A deletion paired with an
            // addition keeps the counts equal and stores nothing new.
            if (contactList.size() != savedContacts.size()) {

                for (int i1 = 0; i1 < contactList.size(); i1++) {
                    found = false;
                    Map map = (Map) contactList.get(i1);
                    String ph = (String) map.get("Phone");
                    for (int i2 = 0; i2 < savedContacts.size(); i2++) {
                        Map map2 = (Map) savedContacts.get(i2);
                        String ph1 = (String) map2.get("Phone");
                        // Matches on phone number only; names are not compared.
                        if (ph.equals(ph1)) {
                            found = true;
                        }
                    }

                    if (!found) {
                        HashMap hash = new HashMap();
                        hash.put("Name", map.get("Name"));
                        hash.put("Phone", map.get("Phone"));
                        hash.put("Image", uri.toString());
                        updatedContacts.add(hash);
                    }
                }

                // Saved entries go after the new ones and keep their stored image paths, so new
                // contacts take the lowest indexes.
                for (int k1 = 0; k1 < savedContacts.size(); k1++) {
                    Map map4 = (Map) savedContacts.get(k1);
                    updatedContacts.add(map4);
                }
                saveupdate(con);
            }

        } else {
            // First run: every device number is stored with the default image and all flags set to
            // true.
            populateContactsList();
            save(con);
        }
        cursor.close();
        // Each flag defaults to true if missing; on the first run save() has just written true for
        // all of them.
        incoming_mode = pre.getBoolean("incoming_mode", true);
        message_mode = pre.getBoolean("message_mode", true);
        outgoing_mode = pre.getBoolean("outgoing_mode", true);
        calllog_mode = pre.getBoolean("calllog_mode", true);
        callerid_mode = pre.getBoolean("sfsdfsdfs_mode", true);
    }

    /**
     * onPreExecute shows a spinner that cannot be cancelled, doInBackground loads ad ids and
     * contacts, and onPostExecute applies the results on the UI thread.
     */
    class LoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            xmlHandler = new HandleXML(Constant.url);
            xmlHandler.fetchXML();

            // Busy-waits on this worker thread for as long as xmlHandler.parsingComplete is true.
            while (xmlHandler.parsingComplete)
                ;
            // Both ids are trimmed and kept in DataHoler for onPostExecute to read.
            DataHoler.setAdmob_banner(xmlHandler.getAdmob_banner().trim());
            DataHoler.setAdmob_Intrestial(xmlHandler.getAdmob_Intrestial().trim());
            // The contact queries and preference writes run on this worker thread, not on the UI
            // thread.
            First_Activity.this.get(First_Activity.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Closes the spinner opened in onPreExecute.
            dialog.dismiss();
            // setChecked fires the toggle listener only when the state actually changes.
            if (callerid_mode) {
                togglebt.setChecked(callerid_mode);
            } else {
                togglebt.setChecked(callerid_mode);
            }
            // The banner is created in code and appended to linearLayout, using the id fetched in
            // doInBackground.
            adView = new AdView(First_Activity.this);

            adView.setAdSize(AdSize.BANNER);

            adView.setAdUnitId(DataHoler.getAdmob_banner());

            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
            linearLayout.addView(adView);

            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);

            interstitial = new InterstitialAd(First_Activity.this);
            interstitial.setAdUnitId(DataHoler.getAdmob_Intrestial());

            AdRequest adRequest1 = new AdRequest.Builder().build();

            interstitial.loadAd(adRequest1);
            // The interstitial is shown as soon as it loads, so it appears right after loading
            // finishes; a failed load does nothing.
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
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
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(First_Activity.this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setTitle("Loading..!");
            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Fills savedContacts with one map per phone number, so a contact with two numbers gives two
     * entries with the same name. Phone rows are queried per contact by CONTACT_ID, and only
     * contacts whose HAS_PHONE_NUMBER is above zero are queried.
     */
    public void populateContactsList() {
        savedContacts.clear();
        Cursor cursor = getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            String name = cursor
                    .getString(cursor
                            .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String id = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts._ID));
            if (Integer
                    .parseInt(cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                Cursor pCur = getContentResolver()
                        .query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                        + " = " + id, null, null);

                while (pCur.moveToNext()) {
                    String phoneNo = pCur
                            .getString(pCur
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    HashMap map = new HashMap();
                    map.put("Name", name);
                    map.put("Phone", phoneNo);
                    savedContacts.add(map);
                }
                pCur.close();
            }
        }
        // The activity manages the outer cursor from here on; only the per-contact cursors are
        // closed explicitly.
        startManagingCursor(cursor);
    }

    /**
     * Writes savedContacts as numbered entries and resets every mode flag to true. It writes the
     * default image first, because imageuri must be set before the loop reads it.
     */
    public void save(Context con) {
        converturi(BitmapFactory.decodeResource(con.getResources(),
                R.drawable.bg0004));

        SharedPreferences pre = con.getSharedPreferences(con.getResources()
                .getString(R.string.app_name), MODE_PRIVATE);

        SharedPreferences.Editor edy = pre.edit();
        int kk = pre.getInt("contactname_size", 0);
        // Only the name keys are removed; number and picture keys at indexes below the new size
        // are overwritten, and the rest lie beyond the stored size.
        for (int i1 = 0; i1 < kk; i1++) {
            edy.remove("contactname_" + i1);
        }
        for (int i = 0; i < savedContacts.size(); i++) {
            Map map = (Map) savedContacts.get(i);
            String name = (String) map.get("Name");
            String number = (String) map.get("Phone");
            edy.putString("contactname_" + i, name);
            edy.putString("contactnumber_" + i, number);
            // Every contact starts with the same default image path.
            edy.putString("picturepath_" + i, imageuri.toString());
        }
        // get() reads this key as the image for contacts added later.
        edy.putString("defaultpath", imageuri.toString());
        edy.putInt("contactname_size", savedContacts.size());

        edy.putBoolean("incoming_mode", true);
        edy.putBoolean("message_mode", true);
        edy.putBoolean("outgoing_mode", true);
        edy.putBoolean("calllog_mode", true);
        edy.putBoolean("sfsdfsdfs_mode", true);

        edy.commit();

    }

    /**
     * Rewrites the numbered entries from updatedContacts, each keeping its own image path, and
     * leaves defaultpath and the mode flags unchanged.
     */
    public void saveupdate(Context con) {
        SharedPreferences pre = con.getSharedPreferences(con.getResources()
                .getString(R.string.app_name), MODE_PRIVATE);

        SharedPreferences.Editor edy = pre.edit();
        int k = pre.getInt("contactname_size", 0);
        for (int i1 = 0; i1 < k; i1++) {
            edy.remove("contactname_" + i1);
        }
        for (int i = 0; i < updatedContacts.size(); i++) {
            Map map = (Map) updatedContacts.get(i);
            String name = (String) map.get("Name");
            String number = (String) map.get("Phone");
            String pathh = (String) map.get("Image");
            edy.putString("contactname_" + i, name);
            edy.putString("contactnumber_" + i, number);
            edy.putString("picturepath_" + i, pathh);
        }
        edy.putInt("contactname_size", updatedContacts.size());
        edy.commit();
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 to temp.jpg, in a dot-prefixed folder named after
     * the app on external storage. Each call replaces the file.
     */
    public void converturi(Bitmap picture) {

        File directory = new File(Environment.getExternalStorageDirectory()
                .toString() + "/." + getResources().getString(R.string.app_name));
        directory.mkdirs();
        File fileDirectory = new File(directory, "temp.jpg");

        // imageuri is set before the write, so it holds the path even if writing fails.
        imageuri = Uri.fromFile(fileDirectory);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // On these older versions, this broadcast asks the system to rescan external storage.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                    + Environment.getExternalStorageDirectory())));
        }

        if (fileDirectory.exists())
            fileDirectory.delete();
        FileOutputStream out;
        try {
            out = new FileOutputStream(fileDirectory);
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same walk as populateContactsList(), but fills contactList and adds a Type label to each
     * map.
     */
    public void contactsList() {
        contactList.clear();
        Cursor cursor = getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        while (cursor.moveToNext()) {

            String name = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String id = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts._ID));

            if (Integer
                    .parseInt(cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                Cursor pCur = getContentResolver()
                        .query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                        + " = " + id, null, null);

                while (pCur.moveToNext()) {
                    String phoneNo = pCur
                            .getString(pCur
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String type = pCur
                            .getString(pCur
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    HashMap map = new HashMap();
                    map.put("Name", name);
                    map.put("Phone", phoneNo);

                    // Stored type codes 0, 1 and 2 get the labels Work, Home and Mobile; any other
                    // code becomes Other.
                    if (type.equals("0"))
                        map.put("Type", "Work");
                    else if (type.equals("1"))
                        map.put("Type", "Home");
                    else if (type.equals("2"))
                        map.put("Type", "Mobile");
                    else
                        map.put("Type", "Other");

                    contactList.add(map);
                }
                pCur.close();
            }
        }
        startManagingCursor(cursor);
    }

    @Override
    public void onBackPressed() {
        // The first back press shows the popup and the second dismisses it; only the Exit button
        // finishes the activity.
        if (!back_mode) {
            LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.popup2, null);
            popupWindow = new PopupWindow(popupView,
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            Button btnExit = (Button) popupView.findViewById(R.id.exit_bt);
            Button btnmore = (Button) popupView.findViewById(R.id.more_bt);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(false);
            Button btnDismiss = (Button) popupView
                    .findViewById(R.id.btn_dismiss);
            // A background drawable is set so touches outside can dismiss the popup.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            back_mode = true;
            btnDismiss.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {

                    popupWindow.dismiss();
                }
            });

            btnExit.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {

                    finish();
                }
            });
            btnmore.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.morelink)));
                    startActivity(intent2);
                    popupWindow.dismiss();
                }
            });

            // editcontacts only supplies the window to attach to; the popup is centred on screen.
            popupWindow.showAtLocation(editcontacts, Gravity.CENTER, 0, 0);

        } else {
            back_mode = false;
            popupWindow.dismiss();
        }
    }

    /**
     * Orders contact maps by Name, ignoring case.
     */
    private class SortBasedOnName implements Comparator {
        public int compare(Object o1, Object o2) {
            Map map1 = (Map) o1;
            Map map2 = (Map) o2;
            String name1 = (String) map1.get("Name");
            String name2 = (String) map2.get("Name");
            return name1.compareToIgnoreCase(name2);
        }
    }
}
