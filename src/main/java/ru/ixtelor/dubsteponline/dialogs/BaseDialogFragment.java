/*
 * Base for the app's dialog fragments: it applies a frameless style and a 300 dp window width,
 * fades the content in on a fresh creation, and routes player events to onDialogEvent. A subclass
 * picks its events by calling setEventIds before super.onCreate. onCreate then registers one
 * listener, which drops events once the fragment is destroyed and is removed in onDestroy.
 * Lifecycle flags track pause, save and restore, so callers can ask isStoppedAfterSave.
 */
package ru.ixtelor.dubsteponline.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

import unnamed.AppFiles;
import unnamed.PlayerEvents;
import unnamed.Resources2;

public class BaseDialogFragment extends DialogFragment {

	public static final String TAG = "BaseDialogFragment";

	public boolean destroyed = false;
	public boolean restored = false;
	public boolean paused = false;
	public boolean stoppedAfterSave = false;
	public boolean savingState = false;
	/**
	 * This is set only on a creation without saved state and is cleared on the first onStart, so
	 * the fade-in runs once and never after a restore.
	 */
	public boolean animateOnStart = false;

	public PlayerEvents.PlayerEventListener receiver;
	public int[] eventIds;

	public void onDialogEvent(int what, Object... data) {

	}

	public void setEventIds(int ... eventIds) {
		this.eventIds = eventIds;
	}

	public final void registerEvents() {
		// Dialogs that set no ids get no listener, and onDestroy then skips removal because
		// receiver stays null.
		if (eventIds == null || eventIds.length == 0) {
			return;
		}

		receiver = new PlayerEvents.PlayerEventListener() {
			@Override
			public void onEvent(int what, Object... data) {
				if (destroyed) {
					return;
				}
				onDialogEvent(what, data);
			}
		};
		PlayerEvents.addListener(receiver, eventIds);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			restored = true;
		} else {
			animateOnStart = true;
		}
		registerEvents();

		setStyle(DialogFragment.STYLE_NO_FRAME, Resources2.Style.DialogTheme);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;

		if (receiver != null) {
			PlayerEvents.removeListener(receiver);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		stoppedAfterSave = false;
		savingState = false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		savingState = true;
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();

		Dialog dialog = getDialog();
		dialog.setCanceledOnTouchOutside(true);
		// Subclasses that change these values do so after calling super.onStart, so their values
		// win.
		dialog.getWindow().setLayout(AppFiles.dpToPx(300), WindowManager.LayoutParams.WRAP_CONTENT);

		// Show fade in animation
		if (animateOnStart) {
			animateOnStart = false;
			View view = getView();
			if (view != null) {
				// Only the child with id activity_root is faded; if the layout lacks that child,
				// no animation runs.
				view = view.findViewById(Resources2.Id.activity_root);
			}
			if (view != null) {
				AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
				alphaAnim.setInterpolator(new DecelerateInterpolator());
				alphaAnim.setDuration(700);
				alphaAnim.setFillBefore(true);
				view.startAnimation(alphaAnim);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// savingState is set in onSaveInstanceState and cleared in onResume, so this flag becomes
		// true only when the stop follows a state save made since the last resume.
		if (savingState) {
			stoppedAfterSave = true;
		}
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		stoppedAfterSave = false;
	}


	public boolean isStoppedAfterSave() {
		return stoppedAfterSave;
	}
}
