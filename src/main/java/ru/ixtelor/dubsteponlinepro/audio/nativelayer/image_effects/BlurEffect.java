/*
 * Blurs bitmaps in place with a RenderScript intrinsic blur kept in static fields, so init must
 * run once before any blur call, and every call shares the same engine.
 */
package ru.ixtelor.dubsteponlinepro.audio.nativelayer.image_effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import androidx.annotation.Keep;

import unnamed.Logger;
import androidx.annotation.NonNull;

@Keep
public class BlurEffect
{
    private static ScriptIntrinsicBlur mBlurEngine;
    private static RenderScript mRenderScript;
    private static final String TAG = "BlurEffect";

    private static final Object SYNC = new Object();

    public static synchronized void blur(Bitmap bitmap, int radius)
    {
        // The lock keeps another thread from changing the shared engine's radius or input between
        // setRadius and forEach.
        synchronized (SYNC)
        {
            if (Looper.myLooper() == Looper.getMainLooper())
            {
                Logger.log(TAG, "Blurring on the main thread!");
            }
            Allocation input = Allocation.createFromBitmap(mRenderScript, bitmap);
            Allocation output = Allocation.createTyped(mRenderScript, input.getType());
            // ScriptIntrinsicBlur accepts only radii greater than 0 and at most 25.
            mBlurEngine.setRadius(radius);
            mBlurEngine.setInput(input);
            mBlurEngine.forEach(output);
            // Writes the blurred pixels back over the caller's bitmap, so nothing new is returned.
            output.copyTo(bitmap);
            input.destroy();
            output.destroy();
        }
    }

    public static void init(@NonNull Context context)
    {
        mRenderScript = RenderScript.create(context);
        mBlurEngine = ScriptIntrinsicBlur.create(mRenderScript, Element.U8_4(mRenderScript));
    }
}
