/*
 * Checks when a FadeScrollingLabel too narrow for its text scrolls. After the text is set and the
 * label is laid out 30 px wide, waiting RESTART_DELAY_MS should start the scroll. A later layout
 * pass with the same bounds and text must leave the scroll on, while new text must stop it so the
 * scroll starts over.
 */
package ru.ixtelor.dubsteponline.controls;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FadeScrollingLabelTest {
    @Test
    public void aLaterLayoutKeepsTheScrollGoingAndNewTextStartsItOver() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FadeScrollingLabel label = new FadeScrollingLabel(activity);
        label.setText("A title far too long for the thirty pixels of this label", false);
        // The 30 px width makes the text overflow, which is the case in which the label is
        // expected to scroll.
        activity.setContentView(label, new ViewGroup.LayoutParams(30, ViewGroup.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FadeScrollingLabel.RESTART_DELAY_MS));
        assertTrue(label.scrolling);

        // a layout pass of the window with the same bounds and text
        label.requestLayout();
        // Idling runs the requested layout pass before scrolling is checked again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(label.scrolling);

        label.setText("Another title far too long for the thirty pixels", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(label.scrolling);
    }
}
