/*
 * Robolectric tests for First_Activity, the home screen. They check what its first start stores
 * (contact names and numbers by index, picture paths and a default picture file) and the ad ids it
 * leaves in DataHoler. They also check how a later start merges a new contact while keeping
 * existing pictures, the two buttons of the no-connection dialog, the stored state of the master
 * switch, the menu items and the exit popup opened by back.
 */
package com.quavitec.fullscreen.hd.caller.screen.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        Phone.addContact("Alice", "5550001");
        Phone.addContact("Bob", "5550002");
    }

    @Test
    public void startStoresContactsWithDefaultPictureAndShowsSwitchOn() throws Exception {
        First_Activity home = Phone.startHome();
        SharedPreferences pre = home.getSharedPreferences(home.getString(R.string.app_name), Context.MODE_PRIVATE);
        // Contacts are stored by index with their count under contactname_size, and each new
        // contact's picturepath starts equal to defaultpath.
        assertEquals(2, pre.getInt("contactname_size", 0));
        assertEquals("Alice", pre.getString("contactname_0", null));
        assertEquals("5550002", pre.getString("contactnumber_1", null));
        String defaultpath = pre.getString("defaultpath", null);
        assertEquals(defaultpath, pre.getString("picturepath_1", null));
        // defaultpath must name a real file that already has content.
        assertTrue(new File(Uri.parse(defaultpath).getPath()).length() > 0);
        assertEquals("stand-in-banner-id", DataHoler.getAdmob_banner());
        assertEquals("stand-in-interstitial-id", DataHoler.getAdmob_Intrestial());
        assertTrue(home.togglebt.isChecked());
    }

    @Test
    public void laterStartMergesNewNumbersAndKeepsPictures() throws Exception {
        Phone.startHome();
        SharedPreferences pre = Phone.context().getSharedPreferences(
                Phone.context().getString(R.string.app_name), Context.MODE_PRIVATE);
        // Alice is index 0 after the first start, so this gives her a picture of her own.
        pre.edit().putString("picturepath_0", "file:///alice.jpg").commit();
        Phone.addContact("Carol", "5550003");
        Phone.startHome();
        // After Carol is added she is expected at index 0 with the default picture, and Alice
        // moves to 1 with her own path, so a picture follows its contact rather than its index.
        assertEquals(3, pre.getInt("contactname_size", 0));
        assertEquals("Carol", pre.getString("contactname_0", null));
        assertEquals(pre.getString("defaultpath", null), pre.getString("picturepath_0", null));
        assertEquals("Alice", pre.getString("contactname_1", null));
        assertEquals("file:///alice.jpg", pre.getString("picturepath_1", null));
    }

    @Test
    public void withoutConnectionADialogOffersSettingsOrClosing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) Phone.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the home screen is expected to show a dialog as soon as it is set
        // up.
        shadowOf(cm).setActiveNetworkInfo(null);
        First_Activity home = Robolectric.buildActivity(First_Activity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button must finish the home screen and open the system Settings screen;
        // waitFor is given isFinishing as the condition to wait on.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.waitFor(home::isFinishing);
        assertEquals(Settings.ACTION_SETTINGS, Phone.nextStarted().getAction());

        home = Robolectric.buildActivity(First_Activity.class).setup().get();
        // The negative button must finish the home screen without starting anything.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Phone.waitFor(home::isFinishing);
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void masterSwitchStoresItsState() throws Exception {
        First_Activity home = Phone.startHome();
        // One click must store false under sfsdfsdfs_mode, and a new start must then show the
        // switch unchecked.
        home.togglebt.performClick();
        assertFalse(Phone.context().getSharedPreferences(Phone.context().getString(R.string.app_name),
                Context.MODE_PRIVATE).getBoolean("sfsdfsdfs_mode", true));
        assertFalse(Phone.startHome().togglebt.isChecked());
    }

    @Test
    public void menuItemsOpenTheirScreens() throws Exception {
        First_Activity home = Phone.startHome();
        // Menu items and their expected screens are paired by index.
        int[] items = {R.id.call_log, R.id.contacts, R.id.themes, R.id.settings};
        Class<?>[] screens = {Call_Log_Activity.class, Contacts_List_Activity.class, The_Activity.class, Setting.class};
        for (int i = 0; i < items.length; i++) {
            home.findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        home.findViewById(R.id.rate).performClick();
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // rate must open the ratelink string through ACTION_VIEW.
        assertEquals(home.getString(R.string.ratelink), rate.getDataString());
    }

    @Test
    public void backShowsExitPopup() throws Exception {
        First_Activity home = Phone.startHome();
        // Each back press flips the exit popup: shown after the first press, hidden after the
        // second.
        home.onBackPressed();
        assertTrue(home.popupWindow.isShowing());
        home.onBackPressed();
        assertFalse(home.popupWindow.isShowing());

        home.onBackPressed();
        View popup = home.popupWindow.getContentView();
        // more_bt must open the morelink string and hide the popup.
        popup.findViewById(R.id.more_bt).performClick();
        assertEquals(home.getString(R.string.morelink), shadowOf(home).getNextStartedActivity().getDataString());
        assertFalse(home.popupWindow.isShowing());

        home.onBackPressed();
        home.onBackPressed();
        // btn_dismiss must leave the popup hidden, and exit_bt must finish the home screen.
        home.popupWindow.getContentView().findViewById(R.id.btn_dismiss).performClick();
        assertFalse(home.popupWindow.isShowing());
        home.popupWindow.getContentView().findViewById(R.id.exit_bt).performClick();
        assertTrue(home.isFinishing());
    }
}
