package ru.ixtelor.dubsteponline.tools;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;

import ru.ixtelor.dubsteponline.R;

// A StateListDrawable wrapper class, which give you an ability to dynamically
// change BG drawable according to current View state.

public class StateListDrawableWrap extends StateListDrawable
{
	private OnStateChangedListener mCallback;
	
	/**
	 * Both states use the same empty drawable; the point is to get setState callbacks on press
	 * changes. callback must be non-null.
	 */
	public StateListDrawableWrap(Context context, OnStateChangedListener callback)
	{
		mCallback = callback;
		// The pressed entry must precede the empty catch-all, because the first matching state set
		// wins.
		addState(new int[] {android.R.attr.state_pressed}, 
				context.getResources().getDrawable(R.drawable.empty)); // pressed
		addState(new int[] {}, 
				context.getResources().getDrawable(R.drawable.empty)); // !pressed
	}
	
	@Override
	public boolean setState(int[] stateSet)
	{
		boolean changed = super.setState(stateSet);
		// The listener fires only when the parent reports an actual state change.
		if (changed)
			mCallback.onStateChanged();
		return changed;
	}
	
	
	public interface OnStateChangedListener
	{
		public void onStateChanged();
	}
}
