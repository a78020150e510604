/*
 * Robolectric tests for the screens the app opens on phone events: an incoming call that is
 * answered and ended, an unanswered call, a dialled call, arriving SMS, and the Settings and
 * master switches that stop them. setUp stores Alice at 5550001 and starts the home screen. Each
 * test then sends broadcasts or sets the telephony call state, takes the next started intent,
 * builds the named activity from it and checks its views. Real sleeps followed by idling the main
 * looper are used wherever a screen is expected only after time has passed.
 */
package com.quavitec.fullscreen.hd.caller.screen.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    /**
     * Kept so a test can click the home screen's master switch, togglebt.
     */
    First_Activity home;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        Phone.addContact("Alice", "5550001");
        home = Phone.startHome();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Nothing opens: the receivers start their screens 600 to 750 ms after the event. */
    private static void assertNothingOpens() throws InterruptedException {
        // 1200 ms outlasts the whole delay window, and idle then runs whatever the receivers
        // posted, so an empty result means nothing opened rather than nothing yet.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(Phone.context()).getNextStartedActivity());
    }

    /** A closed call screen gave back what it took: the keyguard is on and the wake lock released. */
    private static void assertReleased() {
        KeyguardManager keyguard = (KeyguardManager) Phone.context().getSystemService(Context.KEYGUARD_SERVICE);
        // Asks the shadow keyguard lock whether the keyguard is enabled again, then checks that
        // the newest wake lock is no longer held.
        assertTrue(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** Clicks the check box on the Settings screen. */
    private void switchOff(int checkBox) {
        // Each call builds a fresh Settings screen that starts from the stored state, so one click
        // flips the box; two calls on the same box turn it off and then on again.
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        setting.findViewById(checkBox).performClick();
    }

    @Test
    public void incomingCallShowsCallerThenTimerAndEndOpensCallLog() throws Exception {
        Phone.ring("5550001");
        // Building the activity from the started intent gives it the extras the receiver put
        // there, such as the number.
        ActivityController<Incomi_Activity> call = Robolectric.buildActivity(Incomi_Activity.class, Phone.nextStarted()).setup();
        Incomi_Activity screen = call.get();
        assertEquals("Alice", text(screen, R.id.contactname_in));
        assertEquals("5550001", text(screen, R.id.contacno_in));

        screen.findViewById(R.id.receive_callin).performClick();
        // Answering is expected as an ACTION_MEDIA_BUTTON broadcast carrying a headset-hook key
        // event; the first such broadcast among all those sent so far is taken.
        Intent answer = shadowOf(Phone.context()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_BUTTON.equals(i.getAction())).findFirst().get();
        KeyEvent key = answer.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, key.getKeyCode());
        // Moving the call to OFFHOOK and advancing the looper by 1200 ms gives the screen time to
        // show callduration with a first time in minutes and seconds, from 0:00 to 0:09.
        shadowOf(Phone.telephony()).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(View.VISIBLE, screen.callduration.getVisibility());
        assertTrue(text(screen, R.id.callduration_in).matches("0:0[0-9]"));

        screen.findViewById(R.id.end_callin).performClick();
        // End must start the call log and finish the incoming screen.
        assertEquals(Call_Log_Activity.class.getName(), Phone.nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // Running the rest of the lifecycle is what lets assertReleased find the keyguard and wake
        // lock handed back.
        call.pause().stop().destroy();
        assertReleased();
        // The text is cleared and the clock advanced again; a timer still running would write a
        // new value, so an empty text shows that it stopped.
        screen.callduration.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals("the timer stopped", "", text(screen, R.id.callduration_in));
    }

    @Test
    public void everyRingOpensTheCallerScreenOnce() throws Exception {
        // Two rings in a row, each ended with an IDLE state and broadcast, check that one call
        // leaves nothing behind that suppresses or doubles the screen for the next.
        for (int call = 0; call < 2; call++) {
            Phone.ring("5550001");
            Thread.sleep(1200);
            shadowOf(Looper.getMainLooper()).idle();
            int opened = 0;
            // Draining every started activity counts duplicates as well; exactly one per ring is
            // expected.
            while (shadowOf(Phone.context()).getNextStartedActivity() != null) {
                opened++;
            }
            assertEquals("call " + call, 1, opened);
            shadowOf(Phone.telephony()).setCallState(TelephonyManager.CALL_STATE_IDLE);
            Phone.context().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void callScreensOpenBeforeTheHomeScreenStoredAnything() throws Exception {
        // Clearing every stored value leaves the preferences as they were before the home screen
        // saved anything, yet the incoming, missed, outgoing and message screens must still open
        // and show the number or text.
        Phone.context().getSharedPreferences(Phone.context().getString(R.string.app_name), 0).edit().clear().commit();
        Incomi_Activity screen = Phone.ringAndOpen("5550009");
        assertEquals("5550009", text(screen, R.id.contacno_in));
        Thread.sleep(20);
        // Going IDLE after a ring that was never answered makes it a missed call, so the missed
        // call screen is started next.
        shadowOf(Phone.telephony()).setCallState(TelephonyManager.CALL_STATE_IDLE);
        MissdCa_Activity missed = Robolectric.buildActivity(MissdCa_Activity.class, Phone.nextStarted()).setup().get();
        assertEquals("5550009", text(missed, R.id.contacno));
        // The same unsaved number is then dialled and sends an SMS, and each is expected to open
        // its own screen.
        dial("5550009");
        Outgoi_Activity outgoing = Robolectric.buildActivity(Outgoi_Activity.class, Phone.nextStarted()).setup().get();
        assertEquals("5550009", text(outgoing, R.id.contacno));
        receiveSms("5550009", "Hi");
        Mess_Activity message = Robolectric.buildActivity(Mess_Activity.class, Phone.nextStarted()).setup().get();
        assertEquals("Hi", text(message, R.id.msg));
    }

    @Test
    public void unansweredCallOpensMissedCallScreenWhoseCallBackDials() throws Exception {
        Incomi_Activity screen = Phone.ringAndOpen("5550009");
        assertEquals(Incomi_Activity.class.getName(), screen.getComponentName().getClassName());
        Thread.sleep(20);
        shadowOf(Phone.telephony()).setCallState(TelephonyManager.CALL_STATE_IDLE);
        Intent missed = Phone.nextStarted();
        // The missed call screen gets the number in the extra named Missed, and the incoming
        // screen must already be finishing.
        assertEquals("5550009", missed.getStringExtra("Missed"));
        assertTrue(screen.isFinishing());

        MissdCa_Activity missedScreen = Robolectric.buildActivity(MissdCa_Activity.class, missed).setup().get();
        assertEquals("5550009", text(missedScreen, R.id.contacno));
        // call_bt must start an ACTION_CALL intent whose data is tel: followed by the number.
        missedScreen.findViewById(R.id.call_bt).performClick();
        Intent call = shadowOf(missedScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550009", call.getDataString());
    }

    @Test
    public void callsOpenNothingWithIncomingOrMasterSwitchOff() throws Exception {
        switchOff(R.id.incoming_mode);
        Phone.ring("5550001");
        assertNothingOpens();

        switchOff(R.id.incoming_mode); // a second click turns it back on
        // With incoming switched on again, the master toggle alone must stop both the ring and a
        // dialled call.
        home.togglebt.performClick();
        Phone.ring("5550001");
        assertNothingOpens();
        dial("5550001");
        assertNothingOpens();
    }

    private static void dial(String number) {
        // ACTION_NEW_OUTGOING_CALL with EXTRA_PHONE_NUMBER is the broadcast sent when a call is
        // dialled; idling delivers it before the caller looks for a started screen.
        Phone.context().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void outgoingCallShowsCalleeWithSpeakerSwitchAndEndsInCallLog() throws Exception {
        dial("5550001");
        ActivityController<Outgoi_Activity> call = Robolectric.buildActivity(Outgoi_Activity.class, Phone.nextStarted()).setup();
        Outgoi_Activity screen = call.get();
        assertEquals("5550001", text(screen, R.id.contacno));
        assertEquals("Alice", text(screen, R.id.contactname));

        AudioManager audio = (AudioManager) Phone.context().getSystemService(Context.AUDIO_SERVICE);
        // Each click flips the AudioManager speakerphone state: on after the first click, off
        // after the second.
        screen.findViewById(R.id.speaker).performClick();
        assertTrue(audio.isSpeakerphoneOn());
        screen.findViewById(R.id.speaker).performClick();
        assertFalse(audio.isSpeakerphoneOn());
        // menu finishes the screen while the call goes on; OFFHOOK followed by IDLE then ends the
        // call, and the call log must open.
        screen.findViewById(R.id.menu).performClick();
        assertTrue(screen.isFinishing());
        shadowOf(Phone.telephony()).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        Thread.sleep(20);
        shadowOf(Phone.telephony()).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(Call_Log_Activity.class.getName(), Phone.nextStarted().getComponent().getClassName());
        call.pause().stop().destroy();
        assertReleased();

        // With the outgoing switch off, a dialled call must open nothing.
        switchOff(R.id.outgoing_mode);
        dial("5550001");
        assertNothingOpens();
    }

    /** A GSM SMS-DELIVER PDU with the text in UCS-2. */
    private static byte[] pdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);
        pdu.write(4);
        // The address length counts digits, 7 for 5550001, not the bytes that follow.
        pdu.write(from.length());
        pdu.write(0x81);
        // Digits are written in swapped pairs with an F pad for an odd count: 5550001 becomes
        // 5550001F and is written as 0x55, 0x05, 0x00, 0xF1.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0);
        pdu.write(8);
        pdu.writeBytes(new byte[] {0x62, 0x21, 0x61, 0x01, 0, 0, 0});
        // The length byte counts body bytes, two per character, so Hi writes 4 followed by 00 48
        // 00 69; one byte only holds counts up to 255.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.writeBytes(body);
        return pdu.toByteArray();
    }

    /** An SMS from the sender, arriving in as many parts as texts are given. */
    private static void receiveSms(String from, String... parts) {
        // Each part becomes its own PDU in the pdus extra, and format 3gpp marks them as GSM PDUs.
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            pdus[i] = pdu(from, parts[i]);
        }
        Phone.context().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", pdus).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void smsOpensMessageScreenWhoseReplyWritesToSender() throws Exception {
        receiveSms("5550001", "See you at six");
        Mess_Activity screen = Robolectric.buildActivity(Mess_Activity.class, Phone.nextStarted()).setup().get();
        // A sender that matches a stored contact is shown as the number followed by the name in
        // parentheses.
        assertEquals("5550001(Alice)", text(screen, R.id.number));
        assertEquals("See you at six", text(screen, R.id.msg));
        // reply must start ACTION_SENDTO with smsto: followed by the sender.
        screen.findViewById(R.id.replyl).performClick();
        Intent reply = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, reply.getAction());
        assertEquals("smsto:5550001", reply.getDataString());

        // Two PDUs in one broadcast must be joined, in order, into a single message text.
        receiveSms("5550001", "A long text arrives ", "in two parts");
        screen = Robolectric.buildActivity(Mess_Activity.class, Phone.nextStarted()).setup().get();
        assertEquals("A long text arrives in two parts", text(screen, R.id.msg));

        switchOff(R.id.message_mode);
        receiveSms("5550001", "Again");
        // With the message switch off, an SMS must start nothing.
        assertNull(shadowOf(Phone.context()).getNextStartedActivity());
    }

    @Test
    public void settingsStoreEachSwitchAndTheirLabelsFollow() throws Exception {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        SharedPreferences pre = Phone.context().getSharedPreferences(Phone.context().getString(R.string.app_name), 0);
        int[] boxes = {R.id.incoming_mode, R.id.outgoing_mode, R.id.message_mode, R.id.calllog_mode};
        int[] labels = {R.id.incomingtext, R.id.outgoingtext, R.id.messagetext, R.id.calllogtext};
        // The four arrays are paired by index: the box, its label, its preference key and the
        // label text shown when off.
        String[] keys = {"incoming_mode", "outgoing_mode", "message_mode", "calllog_mode"};
        String[] offLabels = {"Incomingcall Screen off", "outgoingcall Screen off", "Message Screen off", "Calllog Screen off"};
        for (int i = 0; i < boxes.length; i++) {
            assertTrue(((CheckBox) setting.findViewById(boxes[i])).isChecked());
            setting.findViewById(boxes[i]).performClick();
            // The default true means that a key which was never written would fail this check.
            assertFalse(pre.getBoolean(keys[i], true));
            assertEquals(offLabels[i], text(setting, labels[i]));
        }
    }
}
