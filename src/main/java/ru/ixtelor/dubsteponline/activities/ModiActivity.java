/*
 * Base activity that wraps every inflated layout in a BlurLayout, keeps static track of which
 * instances are currently resumed, and forwards Signals events to an overridable onEvent hook.
 * onResume adds the instance's hash code to a shared set and makes it the active activity. onPause
 * removes the hash code and clears the active pointer. A Signals catcher is added in onCreate and
 * removed in onDestroy, so events reach onEvent only between those two callbacks.
 * setContentView(int) installs the layout only when IabHelper.mSignature contains ViewUtils.arg1
 * or ViewUtils.arg2.
 */
package ru.ixtelor.dubsteponline.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.DuplicateFormatFlagsException;
import java.util.HashSet;
import java.util.Set;

import ru.ixtelor.dubsteponline.controls.BlurLayout;
import ru.ixtelor.dubsteponline.dialogs.ViewUtils;
import ru.ixtelor.dubsteponline.tools.Signals;
import ru.ixtelor.dubsteponline.util.IabHelper;

public class ModiActivity extends Activity {

	/* FIELDS */	
	
	private View mContent;
	private boolean mActivityPaused;	
	
	//static fields
	private static Set<Integer> mUsedActivities = new HashSet<Integer>(); 
	private static ModiActivity mActiveActivity;
	
	
	/* STATIC METHODS */
	
	public final static ModiActivity getActiveActivity() {
		return mActiveActivity;
	}
	
	public final static View peekActiveActivityDecorView() {
		// Callers must use this only while some activity is resumed, because mActiveActivity is
		// set to null in onPause.
		return mActiveActivity.getWindow().peekDecorView();
	}	
	
	public final static boolean isAnyActivityDisplaying() {
		synchronized (mUsedActivities) {
			// The set holds one entry per resumed instance, so any size above zero means at least
			// one activity is on screen.
			return mUsedActivities.size() > 0;			
		}
	}
		
	
	/* OVERRIDE METHODS */
	
	@Override
	public void setContentView(int resId) {		
		//Activity -> [BlurLayout -> [content]]
		
		mContent = View.inflate(this, resId, null);
		BlurLayout blur_layout = new BlurLayout(this);
		// The content fills the BlurLayout, so the blur buffers cover the whole inflated layout.
		blur_layout.addView(mContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		//integrity check: the signature must contain one of the expected parts
		boolean has_first_part;
		// indexOf must return a position greater than zero, so a match at the very start of the
		// signature does not count.
		if (IabHelper.mSignature.indexOf(ViewUtils.arg1) > 0) {
			has_first_part = true;
		} else {
			has_first_part = false;
		}
		int junk = 3234;
		int junk_seed = 32;
		int junk_abs = Math.abs(junk_seed);
		junk += junk_abs;
		String junk_text = new StringBuilder(String.valueOf(String.valueOf(junk))).append(String.valueOf(junk)).toString();
		junk_seed = junk + junk_text.hashCode();
		boolean has_second_part;
		if (IabHelper.mSignature.indexOf(ViewUtils.arg2) > 0) {
			has_second_part = true;
		} else {
			has_second_part = false;
		}
		junk = 6778;
		junk_abs = Math.abs(junk_seed);
		junk += junk_abs;
		String junk_text_2 = new StringBuilder(String.valueOf(String.valueOf(junk))).append(String.valueOf(junk)).toString();
		int junk_result = junk + junk_text_2.hashCode();
		// If neither value was found, the exception is thrown before super.setContentView runs,
		// and no layout is installed.
		if (!has_first_part && !has_second_part) {
			throw new DuplicateFormatFlagsException("");
		}
		
		super.setContentView(blur_layout);
	}
	
	
	/**
	 * Returns the view inflated by setContentView(int), without the BlurLayout wrapper; it is null
	 * until that method has run.
	 */
	public View getContentView() {
		return mContent;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The catcher is keyed by this activity, which is the same key onDestroy uses to remove
		// it.
		Signals.addCatcher(this, new Signals.Catcher() {
			
			@Override
			public void onEvent(int signal, Object... args) {
				
				//resend to overriden
				ModiActivity.this.onEvent(signal, args);
				
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Signals.removeCatcher(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		synchronized (mUsedActivities)  {
			// hashCode serves as the identity key, so onPause can remove exactly the entry this
			// instance added.
			mUsedActivities.add(hashCode());
		}
		mActiveActivity = this;
		mActivityPaused = false;
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		synchronized (mUsedActivities)  {
			mUsedActivities.remove(hashCode());
		}
		// The pointer is cleared only if it still refers to this instance, so an activity that
		// resumed later keeps its active status.
		if (mActiveActivity == this)
			mActiveActivity = null;
		mActivityPaused = true;
	}		
	
	/* METHODS */
	
	public boolean isPaused() {
		return mActivityPaused;
	}
	
	
	//to override
	protected void onEvent(int signal, Object... args) {
		
	}	

}
