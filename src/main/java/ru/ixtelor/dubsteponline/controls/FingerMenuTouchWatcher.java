/*
 * Watches every touch that passes through this layout on its way to the children and turns a long
 * press into a FingerMenu gesture. A down event posts a long-press task if the menu is dismissed,
 * and moving past the touch slop first removes that task and locks the gesture. When the task
 * runs, the menu opens at the last touch point and the children receive a synthetic cancel. After
 * that, moves update the menu selection, up dismisses with animation and reports the item, and
 * cancel dismisses instantly, and none of these events reach the children.
 */
package ru.ixtelor.dubsteponline.controls;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import ru.ixtelor.dubsteponline.multithreading.MT;

import unnamed.Log;
import unnamed.Resources2;
import unnamed.TaskBody;

public class FingerMenuTouchWatcher extends FrameLayout {
    
    public static final String TAG = "FingerMenuTouchWatcher";
    
    /**
     * Found by id among the descendants on the first touch; while it is absent, events go straight
     * to the children.
     */
    public FingerMenu menu; // fetched lazy
    
    public int longPressTimeout, touchSlop;
    /**
     * Posted on down, and removed on up, on cancel, or on a move past the slop.
     */
    public TaskBody longPressRunnable = new TaskBody() {
        @Override
        public void run() {
            handleLongPress(FingerMenuTouchWatcher.this);
        }
    };
    public int
            downX = 0,
            downY = 0,
            lastX = 0,
            lastY = 0;
    /**
     * Set once a move exceeds the slop before the long press. The rest of the gesture then skips
     * the slop test and goes to the children, until up or cancel clears the flag.
     */
    public boolean locked = false;

    public FingerMenuTouchWatcher(Context context) {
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

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FingerMenuTouchWatcher(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readTouchConfig(context);
    }

    public static void handleLongPress(FingerMenuTouchWatcher instance) {
        instance.openMenuAtLastTouch();
    }
    
    public final void dismissMenu(boolean instantly) {
        menu.dismiss(instantly);
    }
    public final void showMenu(int x, int y) {
        menu.show(x, y);
    }
    public final void updateMenuSelection(int x, int y) {
        menu.updateSelection(x, y);
    }

    /**
     * True while openMenuAtLastTouch dispatches its synthetic cancel, so that event reaches the
     * children without going through the menu logic.
     */
    public boolean dispatchingCancel = false;
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        findMenu();
        if (menu == null || dispatchingCancel) {
            super.dispatchTouchEvent(event);
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        lastX = (int)x;
        lastY = (int)y;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = lastX;
                downY = lastY;
                if (menu.getState() == FingerMenu.State.DISMISSED) {
                    MT.postToUiDelayed(longPressRunnable, longPressTimeout);
                    Log.debug(TAG, "Posting long tap task");
                } else {
                    Log.debug(TAG, "Menu is not dismissed yet");
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (locked) break;
                // Once the menu has left DISMISSED, moves are consumed here; updateSelection
                // ignores them until the appear animation ends.
                if (menu.getState() != FingerMenu.State.DISMISSED) {
                    updateMenuSelection(lastX, lastY);
                    return true;
                }
                float dx = Math.abs((float)downX - x);
                float dy = Math.abs((float)downY - y);
                Log.debug(TAG, "Motion diff is " + dx + "x" + dy);
                // The slop is tested on each axis separately, not on the diagonal distance.
                if (dx > touchSlop || dy > touchSlop) {
                    MT.removeFromUi(longPressRunnable);
                    locked = true;
                    Log.debug(TAG, "Locked");
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                locked = false;
                MT.removeFromUi(longPressRunnable);
                // A non-instant dismiss lets the menu post the selected item's callback.
                if (menu.getState() != FingerMenu.State.DISMISSED) {
                    dismissMenu(false);
                    return true;
                } else {
                    Log.debug(TAG, "State is dismissed. How?");
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                locked = false;
                MT.removeFromUi(longPressRunnable);
                if (menu.getState() != FingerMenu.State.DISMISSED) {
                    dismissMenu(true);
                    return true;
                } else {
                    Log.debug(TAG, "State is dismissed. How?");
                }
                break;
            }
        }
        super.dispatchTouchEvent(event);
        return true;
    }
    
    
    public final void findMenu() {
        if (menu != null) return;
        menu = (FingerMenu)findViewById(Resources2.Id.finger_menu_overlay);
    }
    
    /**
     * Runs from the posted long-press task. lastX and lastY are in this layout's coordinates and
     * are passed to show unchanged.
     */
    public final void openMenuAtLastTouch() {

        if (menu.getState() == FingerMenu.State.SHOWING) return;
        showMenu(lastX, lastY);
        dispatchingCancel = true;

        // Cancel the gesture for the children, bypassing the menu handling
        MotionEvent cancel = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0);
        dispatchTouchEvent(cancel);
        cancel.recycle();
        dispatchingCancel = false;
    }

    /**
     * Uses the platform long-press timeout and the density-scaled touch slop.
     */
    public final void readTouchConfig(Context context) {
        ViewConfiguration vc = ViewConfiguration.get(context);
        longPressTimeout = vc.getLongPressTimeout();
        touchSlop = vc.getScaledTouchSlop();
    }

}
