/*
 * A PanelButton with two states, each shown by its own drawable. Setting the state swaps the
 * image, and PanelButton reapplies any stored tint to the new drawable.
 */
package ru.ixtelor.dubsteponlinepro.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint ("AppCompatCustomView") public class PlayStopButton extends
        PanelButton
{
    public static final int STATE_PLAY = 0;
    public static final int STATE_STOP = 1;

    private int state = STATE_PLAY;

    public PlayStopButton (Context context)
    {
        super (context);
        init ();
    }

    public PlayStopButton (Context context, AttributeSet attrs)
    {
        super (context, attrs);
        init ();
    }

    public PlayStopButton (Context context, AttributeSet attrs, int defStyleAttr)
    {
        super (context, attrs, defStyleAttr);
        init ();
    }

    private void updateImage ()
    {
        final int resId;

        switch (state)
        {
        case STATE_PLAY:
            resId = 2131165328;
            break;

        case STATE_STOP:
            resId = 2131165324;
            break;

        default:
            // An unknown state is still stored but leaves the image unchanged.
            return;
        }

        setImageResource (resId);
    }

    private void init ()
    {
        setScaleType (ImageView.ScaleType.CENTER);
        // Runs after PanelButton's own setup in the superclass constructor, so the play image is
        // shown from the start.
        setState (STATE_PLAY);
    }

    public int getState ()
    {
        return state;
    }

    public void setState (int state)
    {
        this.state = state;
        updateImage ();
    }
}
