/*
 * Hands a Bitmap and radius to a native blur routine.
 */
package ru.gartavio.graphiceffects;

import android.graphics.Bitmap;

public class NativeEffects {
    static {
        // Runs once on class initialization; a missing library throws UnsatisfiedLinkError.
        System.loadLibrary("effects");
    }
    public static native void applyBlur(Bitmap bitmap, int radius);
}
