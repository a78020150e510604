/*
 * Holds a bitmap and raw image bytes in static fields, shared process-wide.
 */
package com.quavitec.fullscreen.hd.caller.screen.id;

import android.graphics.Bitmap;

public class Image_Constant {
 public static   Bitmap bitmap=null;
 public static byte[] image =null;
}
