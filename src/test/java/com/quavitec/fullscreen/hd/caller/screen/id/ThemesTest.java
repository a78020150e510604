/*
 * Checks that picking a theme changes the default picture on the caller screen, by ringing once
 * before the pick and once after it.
 */
package com.quavitec.fullscreen.hd.caller.screen.id;

import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemesTest {

    @Test
    public void chosenThemeBecomesTheDefaultPictureOnCallScreens() throws Exception {
        Phone.setUp();
        Phone.addContact("Alice", "5550001");
        Phone.startHome();
        // bg0004, the first default picture, then bg0002, the chosen one
        Phone.assertShows(0xFF2C3E90, Phone.ringAndOpen("5550001").imageviewincoming);

        // Clicking the second row of the themes list picks it, and the activity must then be
        // finishing.
        The_Activity themes = Robolectric.buildActivity(The_Activity.class).setup().get();
        ((LinearLayout) themes.findViewById(R.id.themes_list)).getChildAt(1).performClick();
        assertTrue(themes.isFinishing());
        Phone.assertShows(0xFF27AE60, Phone.ringAndOpen("5550001").imageviewincoming);
    }
}
