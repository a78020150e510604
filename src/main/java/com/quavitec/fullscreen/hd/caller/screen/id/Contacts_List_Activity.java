/*
 * Loads the contacts kept in the app's SharedPreferences into a list of maps and shows each one
 * with its name, number and a downscaled picture. A tap records the row in clickposition and opens
 * the system image picker. onActivityResult then decodes the picked image, writes it as a JPEG
 * named after the contact's digits, stores its file Uri under that row's picturepath key and
 * refreshes the list. A list position and a preference index are the same number, so a row maps
 * straight to its keys. writeJpeg is also called from The_Activity.
 */
package com.quavitec.fullscreen.hd.caller.screen.id;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the saved contacts with their pictures. Tapping one lets the user pick a picture from the
 * phone's images; it is stored as a JPEG in the hidden app folder, one file per contact, and that
 * contact's picturepath_i points to it.
 */
public class Contacts_List_Activity extends Activity {
    /**
     * Request code for the picker; onActivityResult checks it so results of any other request are
     * ignored.
     */
    private static final int PICK_IMAGE = 1;
    /**
     * Target for the longer side in getThumbnail; the full size is divided by it to choose a
     * sample step.
     */
    private static final int THUMBNAIL_SIZE = 96;
    ListView list;
    ContactAdapter adapter;
    /**
     * Each element is a HashMap with the keys Name, Phone and Image, at the same index i as the
     * preference keys it came from.
     */
    public ArrayList contactlist = new ArrayList();
    /**
     * Set on a tap and read when the picker returns, so only the most recent tap is remembered.
     */
    int clickposition;

    /**
     * Rebuilds contactlist from contactname_i, contactnumber_i and picturepath_i for i from 0 to
     * contactname_size - 1. A missing size gives an empty list, and a missing key leaves null
     * under its map key.
     */
    public void get(Context ctx1) {
        SharedPreferences sp1 = ctx1.getSharedPreferences(ctx1.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        int size = sp1.getInt("contactname_size", 0);
        contactlist = new ArrayList(size);
        for (int i = 0; i < size; i++) {
            HashMap contact = new HashMap();
            contact.put("Name", sp1.getString("contactname_" + i, null));
            contact.put("Phone", sp1.getString("contactnumber_" + i, null));
            contact.put("Image", sp1.getString("picturepath_" + i, null));
            contactlist.add(contact);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contactslist);
        list = (ListView) findViewById(R.id.listview_contacts);
        get(getApplicationContext());
        adapter = new ContactAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored before the picker starts, because the result carries no row index and
                // onActivityResult uses this one to find the contact.
                clickposition = position;
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a null result returns here and changes neither
        // the preferences nor the list.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null) {
            return;
        }
        try {
            InputStream input = getContentResolver().openInputStream(data.getData());
            Bitmap picture = BitmapFactory.decodeStream(input);
            input.close();
            Map contact = (Map) contactlist.get(clickposition);
            String number = (String) contact.get("Phone");
            // The folder is a dot followed by the app name on external storage; mkdirs leaves an
            // existing folder as it is.
            File directory = new File(Environment.getExternalStorageDirectory()
                    .toString() + "/." + getResources().getString(R.string.app_name));
            directory.mkdirs();
            // Non-digits are removed from the number, so 555-0002 and 5550002 both give
            // contact_5550002.jpg, and a second pick for the same contact overwrites the same
            // file.
            File file = new File(directory, "contact_" + number.replaceAll("\\D", "") + ".jpg");
            writeJpeg(picture, file);
            // Stored as a file Uri string, the same form getThumbnail later turns back into a Uri
            // with Uri.parse; commit writes synchronously.
            String path = Uri.fromFile(file).toString();
            getApplicationContext().getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE)
                    .edit().putString("picturepath_" + clickposition, path).commit();
            // Updating the in-memory map as well lets the refreshed row show the new picture
            // without reading the preferences again.
            contact.put("Image", path);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the picture as a JPEG at quality 90 over the given file.
     */
    public static void writeJpeg(Bitmap picture, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /**
     * A small Bitmap of the image at the Uri, at most about THUMBNAIL_SIZE pixels on its longer side.
     */
    public static Bitmap getThumbnail(Uri uri, Context context) throws IOException {
        // The first pass sets inJustDecodeBounds, so it fills outWidth and outHeight without
        // decoding pixels; that stream is then spent, which is why a second one is opened for the
        // real decode.
        InputStream input = context.getContentResolver().openInputStream(uri);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(input, null, bounds);
        input.close();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A 1000x600 image gives 1000 / 96 = 10, so about every tenth pixel is kept; an image of
        // 96 pixels or less gives 0, which max raises to 1, meaning full size.
        options.inSampleSize = Math.max(1, Math.max(bounds.outWidth, bounds.outHeight) / THUMBNAIL_SIZE);
        input = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
        input.close();
        return bitmap;
    }

    /**
     * Reads contactlist through the outer activity on every call, so a list rebuilt by get or a
     * map changed before notifyDataSetChanged is what the rows show.
     */
    public class ContactAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return contactlist.size();
        }

        @Override
        public Object getItem(int position) {
            return contactlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View child, ViewGroup parent) {
            // A new row is inflated for each call instead of reusing child, so every bind reads
            // its picture again through getThumbnail.
            View vi = LayoutInflater.from(Contacts_List_Activity.this).inflate(R.layout.contactrow, parent, false);
            Map contact = (Map) contactlist.get(position);
            ((TextView) vi.findViewById(R.id.contact_name)).setText((String) contact.get("Name"));
            ((TextView) vi.findViewById(R.id.contact_phone)).setText((String) contact.get("Phone"));
            // A null or unreadable Image value makes this throw; the exception is printed and the
            // row keeps the image the layout gives it.
            try {
                ((ImageView) vi.findViewById(R.id.contact_image))
                        .setImageBitmap(getThumbnail(Uri.parse((String) contact.get("Image")), Contacts_List_Activity.this));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return vi;
        }
    }
}
