/*
 * Robolectric tests for the call log screen. setUp stores one contact, gives it its own picture,
 * records three calls of different types and opens Call_Log_Activity. The first test lays out the
 * list and checks each row's name, number, type, duration, time and picture in order. The second
 * test taps a row, picks the first dialog item and expects a call intent to that row's number.
 */
package com.quavitec.fullscreen.hd.caller.screen.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CallLogTest {
    ListView list;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        Phone.addContact("Alice", "5550001");
        Phone.startHome();
        // Written after startHome, which stores the default path for every contact as HomeTest
        // shows, so this picture is the one Alice keeps.
        Phone.context().getSharedPreferences(Phone.context().getString(R.string.app_name), 0).edit()
                .putString("picturepath_0", Uri.fromFile(Phone.imageFile(Color.MAGENTA)).toString()).commit();
        // The calls are at times 3000, 2000 and 1000 and are expected newest first, which is why
        // row i shows new Date(3000 - 1000 * i).
        Phone.addCall("5550001", "Alice", CallLog.Calls.INCOMING_TYPE, 3000, 42);
        Phone.addCall("5550077", null, CallLog.Calls.OUTGOING_TYPE, 2000, 10);
        Phone.addCall("5550088", null, CallLog.Calls.MISSED_TYPE, 1000, 0);
        list = Robolectric.buildActivity(Call_Log_Activity.class).setup().get().findViewById(R.id.listview_calllog);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsOnScreenShowNameNumberTypeDurationAndPicture() {
        // Running pending main-looper work lets the list lay out its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getChildCount());
        String[][] expected = {{"Alice", "5550001", "Incoming", "42 Sec"}, {"Unknown", "5550077", "Outgoing", "10 Sec"},
                {"Unknown", "5550088", "Missed", "0 Sec"}};
        // Only Alice has a picture of her own; both unknown numbers are expected to show the same
        // other colour.
        int[] pictures = {Color.MAGENTA, 0xFF2C3E90, 0xFF2C3E90};
        for (int i = 0; i < expected.length; i++) {
            View row = list.getChildAt(i);
            // Each row must have a height and start inside the list, so it is really on screen and
            // not merely created.
            assertTrue(row.getHeight() > 0 && row.getTop() < list.getHeight());
            assertEquals(expected[i][0], text(row, R.id.contact_Title));
            assertEquals(expected[i][1], text(row, R.id.contact_number));
            assertEquals(expected[i][2], text(row, R.id.call_type));
            assertEquals(expected[i][3], text(row, R.id.call_dur));
            assertEquals(new Date(3000 - 1000 * i).toString(), text(row, R.id.call_time));
            Phone.assertShows(pictures[i], (ImageView) row.findViewById(R.id.image_calllog));
        }
    }

    @Test
    public void tappingARowAndChoosingCallDialsItsNumber() {
        // populateItems makes the list create its child views so performItemClick has a row to
        // click; row 1 is the outgoing call to 5550077.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent call = shadowOf(Phone.context()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550077", call.getDataString());
    }
}
