/*
 * Hosts one spectrum visual at a time, chosen from a fixed list and cycled by tapping the
 * container. The chosen index is static: it is restored from shared preferences by class name when
 * the class loads and saved after each successful switch, so every container in the process shows
 * the same choice. setVisuals builds the child by reflection and hands it the stored tint, the
 * container's padding, and the current start or stop state. onActivityStart, onActivityStop and
 * setTint forward later changes to that child, and while attached, a task redraws the child every
 * 500 ms.
 */
package ru.ixtelor.dubsteponline.controls.visuals;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import ru.ixtelor.dubsteponline.NoiseApp;
import ru.ixtelor.dubsteponline.multithreading.MT;

import androidx.annotation.Keep;
import unnamed.Log;
import unnamed.TaskBody;
import unnamed.TintUtils;

@Keep
public class VisualsSwitchContainer extends FrameLayout implements TintUtils.TintListener {

    private static final String TAG = "VisualsSwitchContainer";

    /**
     * The list order sets the tap cycle. Each class needs a public (Context) constructor and must
     * implement LifecycleHandler, or setVisuals fails on it.
     */
    private static final List<Class<? extends View>> BUILT_IN_VISUALS = new ArrayList<>();

    private static SharedPreferences mPreferences;

    private static int mCurrentVisualsIndex;

    private static final String SETTING_ID_VISUAL = "_selected_visual_effect";

    /**
     * Remembered so a newly created child receives the latest tint; it stays 0 until setTint is
     * first called.
     */
    private int mLastTintColor;

    // FrameLayout's padding is used for offsetting its contents. Since we inflate a visualizer of
    // choice inside it, they're not required. We keep them with us, but keep an empty padding on
    // the container itself.

    private Rect mPadding;

    static {
        BUILT_IN_VISUALS.add(MainBarsSpectrumViewMany.class);
        BUILT_IN_VISUALS.add(MainBarsSpectrumViewManyX2.class);
        BUILT_IN_VISUALS.add(MainSmoothSpectrumView.class);
        BUILT_IN_VISUALS.add(GLBarsSpectrumView.class);
        BUILT_IN_VISUALS.add(GLBarsSpectrumViewALot.class);
        BUILT_IN_VISUALS.add(GLBarsSpectrumViewALotX2.class);
        BUILT_IN_VISUALS.add(GLBarsSpectrumViewFullSticked.class);
        BUILT_IN_VISUALS.add(MainBarsSpectrumViewFew.class);

        mPreferences = PreferenceManager.getDefaultSharedPreferences(NoiseApp.instance);

        String storedSelection = mPreferences.getString(SETTING_ID_VISUAL, null);

        // A stored name that matches no listed class leaves the index at its default of 0.
        if (storedSelection != null) {
            for (int i = 0; i < BUILT_IN_VISUALS.size(); i++) {
                Class<? extends View> clazz = BUILT_IN_VISUALS.get(i);
                if (clazz.getName().equals(storedSelection)) {
                    mCurrentVisualsIndex = i;
                    break;
                }
            }
        } else {
            mCurrentVisualsIndex = 0;
        }
    }

    public VisualsSwitchContainer(Context context) {
        super(context);
        init(context);
    }

    public VisualsSwitchContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VisualsSwitchContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public VisualsSwitchContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public static void switchVisuals(VisualsSwitchContainer container, boolean next) {
        container.setVisuals(next);
    }

    /**
     * Implemented by every visual hosted in the container; receives the activity's start and stop events.
     */
    public interface LifecycleHandler {
        void onActivityStart();

        void onActivityStop();
    }

    /**
     * Starts false, so children created before any lifecycle call are started.
     */
    private boolean mActivityStopped;

    private void dispatchActivityStopped() {
        View v = getChildAt(0);
        if (v == null) {
            return;
        }
        ((LifecycleHandler) v).onActivityStop();
    }

    /**
     * Moves the padding into mPadding, clears it on the container, and then loads the current
     * visual without advancing; in the layout editor no child is created.
     */
    private void init(Context context) {
        mPadding = new Rect(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        setPadding(0, 0, 0, 0);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchVisuals(VisualsSwitchContainer.this, true);
            }
        });
        if (!isInEditMode()) {
            setVisuals(false);
        }
    }

    /**
     * With next set, advances the index and wraps to 0 past the last entry; otherwise reloads the
     * current index. The old child is stopped before removal so it unregisters its listeners. A
     * failure during creation is logged and leaves the container empty, and the preference is
     * written only after the new child has been added.
     */
    private void setVisuals(boolean next) {
        if (next) {
            mCurrentVisualsIndex++;
        }
        if (mCurrentVisualsIndex >= BUILT_IN_VISUALS.size()) {
            mCurrentVisualsIndex = 0;
        }

        dispatchActivityStopped();

        removeAllViews();

        Class<?> viewClass = BUILT_IN_VISUALS.get(mCurrentVisualsIndex);
        try {
            View v = (View) viewClass.getConstructor(Context.class).newInstance(getContext());

            if (v instanceof TintUtils.TintListener) {
                ((TintUtils.TintListener) v).setTint(mLastTintColor);
            }
            v.setPadding(mPadding.left, mPadding.top, mPadding.right, mPadding.bottom);
            LifecycleHandler handler = (LifecycleHandler) v;
            // While the activity is stopped, the new child gets stop instead of start, so a switch
            // at that time does not start its updates.
            if (mActivityStopped) {
                handler.onActivityStop();
            } else {
                handler.onActivityStart();
            }

            addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            mPreferences.edit().putString(SETTING_ID_VISUAL, viewClass.getName()).apply();
        } catch (Exception e) {
            Log.error(TAG, "Couldn't load visuals for " + viewClass.getCanonicalName(), e);
        }
    }

    public void onActivityStart() {
        mActivityStopped = false;
        View v = getChildAt(0);
        if (v == null) {
            return;
        }
        ((LifecycleHandler) v).onActivityStart();
    }

    public void onActivityStop() {
        mActivityStopped = true;
        dispatchActivityStopped();
    }

    private static final int LAZY_INVALIDATOR_DELAY = 500;

    /**
     * Redraws the child and reposts itself every 500 ms, so a child whose own draw loop has
     * stopped is still refreshed from time to time.
     */
    private TaskBody mLazyInvalidator = new TaskBody() {

        @Override
        public void run() {
            if (getChildCount() != 0) {
                getChildAt(0).invalidate();
            }
            MT.postToUiDelayed(this, LAZY_INVALIDATOR_DELAY);
        }
    };

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before posting keeps a single chain running when the view is attached again.
        MT.removeFromUi(mLazyInvalidator);
        MT.postToUi(mLazyInvalidator);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the chain; it restarts on the next attach.
        MT.removeFromUi(mLazyInvalidator);
    }

    @Override
    public void setTint(int tint) {
        // Stored even when there is no child yet, so setVisuals can apply it later.
        mLastTintColor = tint;
        View child = null;
        if (getChildCount() != 0) {
            child = getChildAt(0);
        }
        if (child != null) {
            if (child instanceof TintUtils.TintListener) {
                ((TintUtils.TintListener) child).setTint(mLastTintColor);
            }
        }
    }
}
