/*
 * Hosts one spectrum visual at a time and switches to the next one in a fixed list on each tap.
 * The selected index is static, so it is shared by every container, and it is saved by class name
 * in default shared preferences so the choice survives restarts. Each visual is built by
 * reflection and receives the container's padding and last tint. Its start and stop calls are
 * forwarded from the activity, and while the container is attached a repeating task invalidates it
 * every 500 ms.
 */
package ru.ixtelor.dubsteponlinepro.controls.visuals;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import ru.ixtelor.dubsteponlinepro.NoiseApp;
import ru.ixtelor.dubsteponlinepro.multithreading.MT;
import ru.ixtelor.dubsteponlinepro.utils.ColorUtils;

import unnamed.Logger;
import unnamed.Task;

@Keep
public class VisualsSwitchContainer extends FrameLayout implements ColorUtils.TintListener2 {
    private static final int LAZY_INVALIDATOR_DELAY = 500;
    /**
     * Cycle order of the visuals, all of which are built through a public constructor taking only
     * a Context.
     */
    private static final List<Class<? extends View>> BUILT_IN_VISUALS = new ArrayList<>();
    private static final String TAG = "VisualsSwitchContainer";
    private static final String SETTING_ID_VISUAL = "_selected_visual_effect";
    /**
     * Stays 0 when nothing is stored or the stored class name is no longer in the list.
     */
    private static int mCurrentVisualsIndex;
    private static SharedPreferences mPreferences;
    private boolean mActivityStopped;
    private int mLastTintColor;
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

        // Runs when the class loads, so NoiseApp.appContext must already be set by then.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(NoiseApp.appContext);

        String selectedVisualEffectName = mPreferences.getString(SETTING_ID_VISUAL, null);
        if(selectedVisualEffectName != null){
            int i = 0;
            boolean found = false;
            while (i < BUILT_IN_VISUALS.size()){
                if(BUILT_IN_VISUALS.get(i).getName().equals(selectedVisualEffectName)) {
                    mCurrentVisualsIndex = i;
                    found = true;
                    break;
                }
                i++;
            }
            if(!found)
                mCurrentVisualsIndex = 0;
        }
    }

    /**
     * Repeats every LAZY_INVALIDATOR_DELAY ms while attached, which restarts a child's draw loop
     * even if the child stopped invalidating itself.
     */
    private Task mLazyInvalidator = new Task() {
        @Override
        public void refreshAndReschedule() {
            if(getChildCount() != 0)
                getChildAt(0).invalidate();

            MT.postDelayed(this, LAZY_INVALIDATOR_DELAY);
        }
    };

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

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VisualsSwitchContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void dispatchActivityStopped(){
        final View child = getChildAt(0);
        if(child == null)
            return;

        // Every child was already cast to LifecycleHandler before setVisuals added it.
        final LifecycleHandler visualsComponent = (LifecycleHandler) child;
        visualsComponent.onActivityStop();
    }

    private void init(Context context) {
        // The container's XML padding is stored and then cleared, so it is applied to the child
        // instead and the child's own drawing area excludes it.
        mPadding = new Rect(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        setPadding(0, 0, 0, 0);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setVisuals(true);
            }
        });
        if (!isInEditMode())
            setVisuals(false);
    }

    /**
     * Replaces the current child: a tap advances the index and wraps past the end, for example
     * from 7 back to 0 with eight visuals.
     */
    private void setVisuals(boolean isUserSelect) {
        if(isUserSelect)
            mCurrentVisualsIndex ++;

        if(mCurrentVisualsIndex >= BUILT_IN_VISUALS.size())
            mCurrentVisualsIndex = 0;

        dispatchActivityStopped();

        // The old child is stopped and removed before the new one is built, so if building fails
        // the container is left empty and the error is only logged.
        removeAllViews();
        Class<? extends View> child = BUILT_IN_VISUALS.get(mCurrentVisualsIndex);

        try {
            Constructor<? extends View> ctor = child.getConstructor(Context.class);
            View visuals = ctor.newInstance(getContext());
            if(visuals instanceof ColorUtils.TintListener2)
                ((ColorUtils.TintListener2) visuals).setTint(mLastTintColor);

            Rect p = mPadding;
            visuals.setPadding(p.left, p.top, p.right, p.bottom);

            // A class that does not implement LifecycleHandler throws here, is not added, and its
            // name is not saved.
            LifecycleHandler visualsComponent = (LifecycleHandler) visuals;
            // Brings the new child into the same lifecycle state as the activity, so a visual
            // chosen while stopped does not start listening.
            if(mActivityStopped)
                visualsComponent.onActivityStop();
            else
                visualsComponent.onActivityStart();

            addView(visuals, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // The selection is saved only after the new child has been added.
            mPreferences.edit().putString(SETTING_ID_VISUAL, child.getName()).apply();
        }catch (Exception e){
            Logger.error(TAG, "Couldn't load visuals for " + child.getCanonicalName(), e);
        }
    }

    public void onActivityStart(){
        mActivityStopped = false;

        final View child = getChildAt(0);
        if(child == null)
            return;

        final LifecycleHandler visualsComponent = (LifecycleHandler) child;
        visualsComponent.onActivityStart();
    }

    public void onActivityStop(){
        mActivityStopped = true;
        dispatchActivityStopped();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Cancelling before posting keeps a single repeating chain when the view is attached
        // again.
        MT.cancel(mLazyInvalidator);
        MT.post(mLazyInvalidator);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MT.cancel(mLazyInvalidator);
    }

    @Override
    public void setTint(int color) {
        // Kept so that visuals created later by setVisuals start with the current tint.
        mLastTintColor = color;

        View child = null;
        if(getChildCount() != 0)
            child = getChildAt(0);

        if(child != null && child instanceof ColorUtils.TintListener2)
            ((ColorUtils.TintListener2)child).setTint(mLastTintColor);
    }


    public interface LifecycleHandler{
        void onActivityStart();
        void onActivityStop();
    }
}
