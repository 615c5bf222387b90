package ru.ixtelor.dubsteponlinepro.controls;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import ru.ixtelor.dubsteponlinepro.R;
import ru.ixtelor.dubsteponlinepro.multithreading.MT;

import unnamed.Logger;
import unnamed.Task;

/**
 * Touch interceptor that detects long presses and uses touch events
 * to operate a {@link FingerMenu}.
 */
public class FingerMenuTouchWatcher extends FrameLayout
{
	private static final String TAG = "FingerMenuTouchWatcher";

	private FingerMenu fingerMenu;
	/**
	 * Runs on MT after longPressTimeout unless cancelled by movement, up or cancel.
	 */
	private Task longPressTask = new Task()
	{
		@Override
		public void execute()
		{
			showMenuAtLastPosition();
		}
	};

	private int longPressTimeout;
	private int touchSlop;

	private int downX = 0;
	private int downY = 0;
	private int lastX = 0;
	private int lastY = 0;

	/**
	 * Set once movement exceeds touchSlop. Later moves of that gesture go straight to children
	 * until up or cancel.
	 */
	private boolean moveLocked = false;
	/**
	 * True only while this view re-enters itself with the synthetic cancel. It relies on that
	 * dispatch being synchronous.
	 */
	private boolean dispatchingSynthetic = false;

	public FingerMenuTouchWatcher(Context context)
	{
		super(context);
		readTouchConfig(context);
	}

	public FingerMenuTouchWatcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		readTouchConfig(context);
	}

	public FingerMenuTouchWatcher(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readTouchConfig(context);
	}

	@TargetApi (Build.VERSION_CODES.LOLLIPOP)
	public FingerMenuTouchWatcher(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		readTouchConfig(context);
	}

	private void dismissMenu(boolean instantly)
	{
		fingerMenu.dismiss(instantly);
	}

	/**
	 * Shows finger menu at given coords.
	 */
	private void showMenu(int cursorX, int cursorY)
	{
		fingerMenu.show(cursorX, cursorY);
	}

	/**
	 * Updates menu selection.
	 * Internally asks FingerMenu to show pie sector selected by hovered position.
	 * @param cursorX X coord of the hovered position.
	 * @param cursorY Y coord of the hovered position.
	 */
	private void updateMenuSelection(int cursorX, int cursorY)
	{
		fingerMenu.updateSelection(cursorX, cursorY);
	}

	/**
	 * Finds FingerMenu among the child views.
	 */
	private void findMenu()
	{
		if (fingerMenu != null)
		{
			return;
		}

		fingerMenu = (FingerMenu)findViewById(R.id.fingerMenu);
	}

	/**
	 * Shows menu at last known position. Called by long press detector.
	 */
	private void showMenuAtLastPosition()
	{
		if (fingerMenu.getState() == FingerMenu.State.SHOWING)
		{
			return;
		}

		// Show menu.
		showMenu(lastX, lastY);

		// Perform dispatching CANCEL event.
		dispatchingSynthetic = true;

		// Children get a cancel so they drop the press the menu has taken over. The flag routes it
		// past the cancel branch, which would otherwise dismiss the menu just shown.
		dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));

		dispatchingSynthetic = false;
	}

	/**
	 * Reads touch config for gesture detectors from current {@link Context}.
	 */
	private void readTouchConfig(Context context)
	{
		ViewConfiguration cfg = ViewConfiguration.get(context);

		// Long-press timeout comes from the static getter; the slop is scaled for this context.
		longPressTimeout = ViewConfiguration.getLongPressTimeout();
		touchSlop = cfg.getScaledTouchSlop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// Find menu if we don't have it yet.
		findMenu();

		// Always reports the event handled, with or without a menu.
		if (fingerMenu == null || dispatchingSynthetic)
		{
			// We don't have the menu to control, so just dispatch event.
			super.dispatchTouchEvent(event);
			return true;
		}

		// Handle touch motion.
		float x = event.getX();
		float y = event.getY();

		// The last position is updated for every event, so the long-press task opens the menu
		// where the finger is now.
		int cursorX = lastX = (int)x;
		int cursorY = lastY = (int)y;

		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
			{
				downX = cursorX;
				downY = cursorY;

				if (fingerMenu.getState() == FingerMenu.State.DISMISSED)
				{
					// A long press is armed only when no menu is showing or animating.
					MT.postDelayed(longPressTask, longPressTimeout);

					Logger.log(TAG, "Posting long tap task");
				}
				else
				{
					Logger.log(TAG, "Menu is not dismissed yet");
				}

				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				if (moveLocked)
				{
					break;
				}

				// While the menu is up, moves only update the selection and are not passed to
				// children.
				if (fingerMenu.getState() != FingerMenu.State.DISMISSED)
				{
					// Skip detection.
					updateMenuSelection(lastX, lastY);
					return true;
				}

				float diffX = Math.abs(downX - x);
				float diffY = Math.abs(downY - y);

				Logger.log(TAG, "Motion diff is " + diffX + "x" + diffY);

				// The slop is checked per axis, not by distance.
				if (diffX > touchSlop || diffY > touchSlop)
				{
					MT.cancel(longPressTask);
					moveLocked = true;

					Logger.log(TAG, "Locked");
				}

				break;
			}
			case MotionEvent.ACTION_CANCEL:
			{
				moveLocked = false;

				MT.cancel(longPressTask);

				// Cancel dismisses instantly, so no selection is delivered.
				if (fingerMenu.getState() != FingerMenu.State.DISMISSED)
				{
					// Skip detection.
					dismissMenu(true);
					return true;
				}
				else
				{
					Logger.log(TAG, "State is dismissed. How?");
				}

				break;
			}
			case MotionEvent.ACTION_UP:
			{
				moveLocked = false;

				MT.cancel(longPressTask);

				// Lift dismisses with animation, which is the path that delivers the selected
				// item.
				if (fingerMenu.getState() != FingerMenu.State.DISMISSED)
				{
					// Skip detection.
					dismissMenu(false);
					return true;
				}
				else
				{
					Logger.log(TAG, "State is dismissed. How?");
				}

				break;
			}
		}

		super.dispatchTouchEvent(event);
		return true;
	}
}
