/*
 * Robolectric tests for choosing a contact picture. setUp stores Alice and Bob through the home
 * screen. The first test returns a picked image for row 1 and checks that only Bob's picturepath
 * moves away from the default and that his incoming call screen shows the picture. The second test
 * cancels the pick and checks that Alice keeps the default path.
 */
package com.quavitec.fullscreen.hd.caller.screen.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    SharedPreferences pre;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        Phone.addContact("Alice", "5550001");
        Phone.addContact("Bob", "5550002");
        Phone.startHome();
        pre = Phone.context().getSharedPreferences(Phone.context().getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    /**
     * Populates the list, taps the row and returns the intent that was started for a result,
     * checking that it is ACTION_PICK; receiveResult later answers that same intent.
     */
    private Intent pickFor(Contacts_List_Activity screen, int row) {
        ListView list = screen.findViewById(R.id.listview_contacts);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(row);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        return pick;
    }

    @Test
    public void chosenPictureIsStoredAndShownOnThatContactsCallScreen() throws Exception {
        Contacts_List_Activity screen = Robolectric.buildActivity(Contacts_List_Activity.class).setup().get();
        Uri picture = Uri.fromFile(Phone.imageFile(Color.MAGENTA));
        shadowOf(screen).receiveResult(pickFor(screen, 1), Activity.RESULT_OK, new Intent().setData(picture));

        String stored = pre.getString("picturepath_1", null);
        // Bob's stored path must differ from defaultpath while Alice's at row 0 still equals it,
        // so only the tapped row was written.
        assertNotEquals(pre.getString("defaultpath", null), stored);
        assertEquals(pre.getString("defaultpath", null), pre.getString("picturepath_0", null));
        // Ringing Bob's number opens the incoming screen, and its picture must be the chosen
        // magenta image.
        Phone.assertShows(Color.MAGENTA, Phone.ringAndOpen("5550002").imageviewincoming);
    }

    @Test
    public void cancelledChoiceChangesNothing() throws Exception {
        Contacts_List_Activity screen = Robolectric.buildActivity(Contacts_List_Activity.class).setup().get();
        shadowOf(screen).receiveResult(pickFor(screen, 0), Activity.RESULT_CANCELED, null);
        assertEquals(pre.getString("defaultpath", null), pre.getString("picturepath_0", null));
    }
}
