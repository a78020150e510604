package com.quavitec.fullscreen.hd.caller.screen.id;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a phone would, with Robolectric as the phone: the served XML, a few contacts in
 * the stand-in provider, then the manifest's launcher activity. Prints what the home screen shows.
 * Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Phone.setUp();
        Phone.addContact("Alice", "555 0101");
        Phone.addContact("Bob", "555 0102");
        Phone.addContact("Carol", "555 0103");
        First_Activity home = Phone.startHome();
        System.out.println("Home screen of " + home.getString(R.string.app_name) + ":");
        print(home.getWindow().getDecorView());
        System.out.println("Caller screen switch: " + (home.togglebt.isChecked() ? "on" : "off"));
        System.out.println("Contacts stored: " + home.getSharedPreferences(home.getString(R.string.app_name), 0)
                .getInt("contactname_size", 0));
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
