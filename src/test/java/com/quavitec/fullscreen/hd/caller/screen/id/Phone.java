package com.quavitec.fullscreen.hd.caller.screen.id;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import standin.ConfigServer;
import standin.PhoneProvider;

/**
 * The phone around the app: its contacts and call log in the stand-in provider, the served XML,
 * and the home screen's start, which stores the contacts as every other screen reads them.
 */
public final class Phone {

    private Phone() {
    }

    public static void setUp() throws Exception {
        Robolectric.setupContentProvider(PhoneProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(PhoneProvider.class, CallLog.AUTHORITY);
        Constant.url = ConfigServer.start();
    }

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void addContact(String name, String number) {
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        contact.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, 1);
        long id = Long.parseLong(context().getContentResolver()
                .insert(ContactsContract.Contacts.CONTENT_URI, contact).getLastPathSegment());
        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
        phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        phone.put(ContactsContract.CommonDataKinds.Phone.TYPE, 2);
        context().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
    }

    public static void addCall(String number, String name, int type, long date, int duration) {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, number);
        call.put(CallLog.Calls.CACHED_NAME, name);
        call.put(CallLog.Calls.TYPE, type);
        call.put(CallLog.Calls.DATE, date);
        call.put(CallLog.Calls.DURATION, duration);
        context().getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the launcher activity as the phone does and waits until its start-up work is done. */
    public static First_Activity startHome() throws Exception {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        ActivityController<First_Activity> controller = Robolectric.buildActivity(First_Activity.class, launch).setup();
        First_Activity home = controller.get();
        waitFor(() -> home.dialog != null && !home.dialog.isShowing());
        return home;
    }

    /** The next activity that the app started, waiting for it as the receivers start theirs late. */
    public static Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(context()).getNextStartedActivity()) != null);
        return next[0];
    }

    public static TelephonyManager telephony() {
        return (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** A call from the number rings: the phone-state broadcast, then the telephony service's state. */
    public static void ring(String number) {
        context().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
    }

    /** Rings and returns the caller screen that the app opens for it. */
    public static Incomi_Activity ringAndOpen(String number) throws InterruptedException {
        ring(number);
        return Robolectric.buildActivity(Incomi_Activity.class, nextStarted()).setup().get();
    }

    /** A one-colour image file, as a picture on the phone. */
    public static File imageFile(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(context().getCacheDir(), "picture" + color + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Asserts that the image view shows a picture of about this colour (JPEG shifts it a little). */
    public static void assertShows(int color, ImageView view) {
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        if (Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
                + Math.abs(Color.blue(pixel) - Color.blue(color)) > 24) {
            throw new AssertionError("shows " + Integer.toHexString(pixel) + ", not " + Integer.toHexString(color));
        }
    }
}
