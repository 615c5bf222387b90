/*
 * Blurs a bitmap in place with one RenderScript intrinsic blur kernel that every caller shares.
 * init must run before blur, because blur uses the static RenderScript context and kernel that
 * init creates. blur copies the bitmap into an input allocation, runs the kernel into a second
 * allocation of the same type, and copies the result back into the same bitmap.
 */
package ru.ixtelor.dubsteponline.audio.nativelayer.image_effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import androidx.annotation.Keep;
import unnamed.Log;
import androidx.annotation.NonNull;

@Keep
public class BlurEffect {
	private static final String TAG = "BlurEffect";
	private static RenderScript mRenderScript;
	private static ScriptIntrinsicBlur mBlurEngine;
	private static final Object SYNC = new Object();

	/**
	 * Both the class monitor and SYNC are held, so only one blur at a time sets the shared
	 * kernel's radius and input.
	 */
	public static synchronized void blur(Bitmap bmp, int blurRadius) {
		synchronized (SYNC) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				Log.log(TAG, "Blurring on the main thread!");
			}
			Allocation input = Allocation.createFromBitmap(mRenderScript, bmp);
			Allocation output = Allocation.createTyped(mRenderScript, input.getType());

			mBlurEngine.setRadius(blurRadius);
			mBlurEngine.setInput(input);
			mBlurEngine.forEach(output);
			output.copyTo(bmp);
			// Both allocations are destroyed after copyTo, so each call frees the native buffers
			// it created.
			input.destroy();
			output.destroy();
		}
	}

	public static void init(@NonNull Context context) {
		mRenderScript = RenderScript.create(context);
		mBlurEngine = ScriptIntrinsicBlur.create(mRenderScript, Element.U8_4(mRenderScript));
	}
}
