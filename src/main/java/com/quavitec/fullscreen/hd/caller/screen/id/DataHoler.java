package com.quavitec.fullscreen.hd.caller.screen.id;

/**
 * The ad unit ids read from the remote XML, shared by every screen that shows ads.
 */
public class DataHoler {
    private static String admob_banner;
    private static String admob_Intrestial;

    public static String getAdmob_banner() {
        return admob_banner;
    }

    public static void setAdmob_banner(String admob_banner) {
        DataHoler.admob_banner = admob_banner;
    }

    public static String getAdmob_Intrestial() {
        return admob_Intrestial;
    }

    public static void setAdmob_Intrestial(String admob_Intrestial) {
        DataHoler.admob_Intrestial = admob_Intrestial;
    }
}
