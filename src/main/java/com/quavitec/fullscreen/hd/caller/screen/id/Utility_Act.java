package com.quavitec.fullscreen.hd.caller.screen.id;

/**
 * Formats a call's length for the running timer.
 */
public class Utility_Act {

    /**
     * 65,000 ms gives "1:05"; an hour and more shows the hours too, as in "1:01:05".
     */
    public String milliSecondsToTimer(long milliseconds) {
        long hours = milliseconds / (1000 * 60 * 60);
        long minutes = milliseconds % (1000 * 60 * 60) / (1000 * 60);
        long seconds = milliseconds % (1000 * 60) / 1000;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }
}
