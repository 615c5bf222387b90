/*
 * Panel button that shows either the play or the pause image. setState stores the state and swaps
 * the image through setImageResource, so a tint stored by PanelButton is reapplied to the new
 * image. Each constructor calls configure after PanelButton has finished its own setup, so the
 * button starts centered and in the stopped state.
 */
package ru.ixtelor.dubsteponline.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import unnamed.Resources2;

@SuppressLint("AppCompatCustomView")
public class PlayStopButton extends PanelButton {
    public final static int STATE_STOPPED = 0;
    public final static int STATE_PLAYING = 1;

    /**
     * Holds STATE_STOPPED or STATE_PLAYING; only these two values change the image.
     */
    public int state = STATE_STOPPED;

    public final void updateImage() {
        switch (this.state) {
            case STATE_PLAYING: {
                setImageResource(Resources2.Drawable2.img_pause_button);
                break;
            }

            case STATE_STOPPED: {
                setImageResource(Resources2.Drawable2.img_play_button);
                break;
            }

            // Any other state value leaves the current image unchanged.
            default: {
                break;
            }
        }
    }

    public final void configure() {
        setScaleType(ScaleType.CENTER);
        // Calling setState, rather than just setting the field, loads the play image as well.
        setState(STATE_STOPPED);
    }

    public PlayStopButton(Context context) {
        super(context);
        configure();
    }

    public PlayStopButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    public PlayStopButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configure();
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
        updateImage();
    }
}
