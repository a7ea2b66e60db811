/*
 * Holds one Bitmap in a static field shared app-wide, null until assigned.
 */
package com.dalbefen.healthyhost;

import android.graphics.Bitmap;

public class Utils {
    public static Bitmap bitmap=null;
}
