/*
 * Base for the app's dialogs: it sets a frameless transparent style, a 300 dp width, dismissal on
 * outside touch and a one-time fade-in of the dialog content. Subclasses call setEventIds before
 * super.onCreate, which then registers an Analytics listener that forwards those events to onEvent
 * until onDestroy unregisters it. Lifecycle flags record whether state was saved before the stop,
 * and onDestroy notifies the activity through notifyResumed only when no such save-then-stop came
 * first.
 */
package ru.ixtelor.dubsteponlinepro.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

import ru.ixtelor.dubsteponlinepro.R;
import ru.ixtelor.dubsteponlinepro.activities.BaseActivity;
import ru.ixtelor.dubsteponlinepro.utils.Analytics;

import unnamed.DensityUtils;
import unnamed.FragmentTracker;

public class BaseDialogFragment extends DialogFragment {
	private static final String TAG = "BaseDialogFragment";

	private boolean destroyed = false;

	public static boolean isDestroyed(BaseDialogFragment fragment) {
		return fragment.destroyed;
	}

	private boolean restored = false;

	private int[] eventIds;
	private Analytics.EventListener eventListener;

	private void setupEventListener() {
		// Without ids no listener is created, and onDestroy then has nothing to unregister.
		if (eventIds == null || eventIds.length == 0) return;

		this.eventListener = new Analytics.EventListener() {
			public void onEvent(int eventId, Object... eventArgs) {
				// Events arriving after onDestroy are dropped, so subclasses never handle them on
				// a destroyed fragment.
				if (isDestroyed(BaseDialogFragment.this)) return;
				BaseDialogFragment.this.onEvent(eventId, eventArgs);
			}
		};
		Analytics.register(eventListener, eventIds);
	}

	// Receives the events registered through setEventIds while the fragment is alive.
	public void onEvent(int eventId, Object... eventArgs) {}

	public void setEventIds(int... ids) {
		eventIds = ids;
	}

	private boolean freshlyCreated = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// freshlyCreated is set only when there is no saved state, so a restored dialog skips the
		// fade-in.
		if (savedInstanceState != null) restored = true;
		else freshlyCreated = true;

		setupEventListener();

		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.TransparentDialog);
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setLayout(DensityUtils.dp(300), ViewGroup.LayoutParams.WRAP_CONTENT);

		if (freshlyCreated) {
			freshlyCreated = false;
			View view = getView();
			// Looks for a child with id dialog_content; a layout without it gets no fade.
			if (view != null) view = view.findViewById(R.id.dialog_content);

			if (view != null) {
				AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
				fadeIn.setInterpolator(new DecelerateInterpolator());
				fadeIn.setDuration(700);
				fadeIn.setFillBefore(true);
				view.startAnimation(fadeIn);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;

		if (eventListener != null)
			Analytics.unregister(eventListener);

		// A destroy that follows onSaveInstanceState and then onStop skips the notification; any
		// other destroy notifies the activity, which must be a BaseActivity for this cast.
		if (!isStoppedAfterSave())
			((BaseActivity)getActivity()).notifyResumed();
	}

	private boolean paused = false;

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
	}

	private boolean stoppedAfterSave = false;
	private boolean stateSaved = false;

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		// Resuming clears both flags, so only a save followed by a stop with no resume in between
		// counts.
		stoppedAfterSave = false;
		stateSaved = false;
		FragmentTracker.track(getActivity(), this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		stateSaved = true;
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();

		if (stateSaved)
			stoppedAfterSave = true;
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Restoring view state also clears the flag.
		stoppedAfterSave = false;
	}

	public boolean isStoppedAfterSave() {
		return stoppedAfterSave;
	}
}
