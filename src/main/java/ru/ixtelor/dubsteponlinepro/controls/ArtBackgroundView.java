/*
 * Cross-fades cover art on two stacked ImageViews, the front one drawn over the back one, both
 * center-cropped to fill the frame. A new image goes to the front and fades in over the previous
 * one, which is kept on the back until the fade ends. Clearing the art fades the front out and
 * then empties both views. The static accessors let the animation listener reach the views and the
 * stop routine of the enclosing instance.
 */
package ru.ixtelor.dubsteponlinepro.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import unnamed.Logger;

public class ArtBackgroundView extends FrameLayout
{
    private static final String TAG = "ArtBackgroundView";
    private ImageView backView;
    private ImageView frontView;

    public ArtBackgroundView(Context context)
    {
        super(context);
        initViews(context);
    }

    public ArtBackgroundView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context);
    }

    public ArtBackgroundView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public static ImageView getFrontView(ArtBackgroundView view)
    {
        return view.frontView;
    }

    public static void stopViewAnimation(ArtBackgroundView view, View animatedView)
    {
        view.stopAnimation(animatedView);
    }

    public static ImageView getBackView(ArtBackgroundView view)
    {
        return view.backView;
    }

    /**
     * The listener is removed before clearing, so the end handler of an earlier animation cannot
     * run later and empty views that a newer call has just filled.
     */
    private void stopAnimation(View view)
    {
        Animation animation = view.getAnimation();

        if (animation != null)
        {
            animation.setAnimationListener(null);
        }

        view.clearAnimation();
    }

    private void initViews(Context context)
    {
        this.backView = new ImageView(context);
        this.frontView = new ImageView(context);
        this.backView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.frontView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        this.addView(this.backView, layoutParams);
        // Added second, so frontView draws above backView.
        this.addView(this.frontView, layoutParams);
    }

    public void setArt(Bitmap art, final boolean instantly)
    {
        Logger.log(TAG, "Setting art " + art + " instantly " + instantly);

        String status;
        Drawable currentDrawable = this.frontView.getDrawable();

        // Nothing is shown and there is nothing to show, so the views are left unchanged.
        if (currentDrawable == null && art == null)
        {
            status = "Getting off";
        }
        else
        {
            // A null art means fading the current front image out instead of fading new art in.
            final boolean fadeIn = art != null;
            Logger.log(TAG, "Fade in = " + fadeIn);
            this.stopAnimation(this.frontView);

            if (instantly)
            {
                // The instant path skips animation: the front shows the new art, or nothing when
                // art is null, and the back is emptied.
                this.frontView.setImageBitmap(art);
                this.backView.setImageDrawable(null);
                status = "Instant. Returning.";
                Logger.log(TAG, status);
                return;
            }

            if (fadeIn)
            {
                this.frontView.setImageBitmap(art);
                // The old image stays visible behind the front while the new image's alpha rises
                // from 0.
                this.backView.setImageDrawable(currentDrawable);
                status = "Old moved back. New set to front.";
                Logger.log(TAG, status);
            }

            Animation animation;

            if (fadeIn)
            {
                animation = new AlphaAnimation(0.0F, 1.0F);
            }
            else
            {
                animation = new AlphaAnimation(1.0F, 0.0F);
            }

            animation.setInterpolator(new DecelerateInterpolator());
            // Each fade takes 1.5 s and slows toward its end.
            animation.setDuration(1500L);
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // After a fade-in only the back needs emptying; after a fade-out, where the
                    // front still holds the old image, the front is emptied too so the view ends
                    // blank.
                    Logger.log(TAG, "Animation end");
                    ArtBackgroundView.stopViewAnimation(ArtBackgroundView.this,
                            ArtBackgroundView.getFrontView(ArtBackgroundView.this));
                    ArtBackgroundView.getBackView(ArtBackgroundView.this).setImageDrawable(null);

                    if (!fadeIn)
                    {
                        ArtBackgroundView.getFrontView(ArtBackgroundView.this).setImageDrawable(null);
                        Logger.log(TAG, "Front cleared");
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });
            this.frontView.startAnimation(animation);
            status = "Animation started";
        }

        Logger.log(TAG, status);
    }
}
