/*
 * Switches cover art with a zoom-and-fade transition between two stacked ArtView layers, falling
 * back to a white logo whenever there is no art. On each change the current front content moves to
 * the back layer and the new content takes the front. The back then zooms out of view quickly
 * while the front grows in after a short delay. Art is drawn with a frame and normal blending; the
 * logo is drawn without a frame and with additive blending. The logo drawable is decoded once and
 * kept in a static field shared by all instances.
 */
package ru.ixtelor.dubsteponlinepro.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import ru.ixtelor.dubsteponlinepro.R;
import unnamed.Logger;

public class ArtSwitcher extends FrameLayout
{
    private static final String TAG = "ArtSwitcher";
    private ArtView backArt;
    private ArtView frontArt;
    /**
     * Shared by every instance; identity comparisons against it decide whether a layer currently
     * shows the logo.
     */
    private static Drawable logoDrawable;

    public ArtSwitcher(Context context)
    {
        super(context);
        initViews(context);
    }

    public ArtSwitcher(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context);
    }

    public ArtSwitcher(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public static ArtView getBackArt(ArtSwitcher switcher)
    {
        return switcher.backArt;
    }

    public static void stopViewAnimation(ArtSwitcher switcher, View animatedView)
    {
        switcher.stopAnimation(animatedView);
    }

    public static ArtView getFrontArt(ArtSwitcher switcher)
    {
        return switcher.frontArt;
    }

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
        // Decoded only on the first construction; later instances reuse the same drawable.
        if (logoDrawable == null)
        {
            BitmapFactory.Options options = new BitmapFactory.Options();

            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.whitelogo, options);
            logoDrawable = new BitmapDrawable(context.getResources(), bitmap);
        }

        this.backArt = new ArtView(context);
        this.frontArt = new ArtView(context);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        this.addView(this.backArt, layoutParams);
        this.addView(this.frontArt, layoutParams);
        // The back layer starts hidden, and the front shows the logo until art arrives.
        this.backArt.setVisibility(GONE);
        this.frontArt.setArt(logoDrawable, false);
        this.frontArt.setAdditiveBlending(true);
    }

    public void setArt(Bitmap art, final boolean instantly)
    {
        Logger.log(TAG, "Setting art " + art + " instantly " + instantly);

        Drawable frontArtDrawable = this.frontArt.getArt();

        // A reference comparison, so only the shared logo instance counts, not another drawable of
        // the same image.
        boolean frontIsLogo = (frontArtDrawable == logoDrawable);

        // The logo is already shown and no art is requested, so there is nothing to change.
        if (frontIsLogo && art == null)
        {
            return;
        }

        // The listeners on both layers are removed before clearing, so the end handlers of an
        // interrupted transition cannot hide or stop the layers this call sets up.
        this.stopAnimation(this.frontArt);
        this.stopAnimation(this.backArt);

        // The outgoing content keeps the styling it had on the front: unframed and additive for
        // the logo, framed and normal for art.
        if (frontArtDrawable == logoDrawable)
        {
           this.backArt.setArt(frontArtDrawable, false);
        }
        else
        {
            this.backArt.setArt(frontArtDrawable, true);
        }

        this.backArt.setAdditiveBlending(frontIsLogo);

        if (art == null)
        {
            this.frontArt.setArt(logoDrawable, false);
            this.frontArt.setAdditiveBlending(true);
            Logger.log(TAG, "Front art updated as logo");
        }
        else
        {
            this.frontArt.setArt(art, true);
            this.frontArt.setAdditiveBlending(false);
            Logger.log(TAG, "Front art updated as art");
        }

        if (instantly)
        {
            // The cast picks the Drawable overload, since a bare null would match both
            // setArt(Bitmap, boolean) and setArt(Drawable, boolean).
            this.backArt.setArt((Drawable)null, false);
            this.backArt.setVisibility(INVISIBLE);
            return;
        }

        // AnimationSet(true) makes each set's interpolator apply to its child alpha and scale
        // animations.
        AnimationSet animationBack = new AnimationSet(true);
        AnimationSet animationFront = new AnimationSet(true);
        animationBack.setInterpolator(new DecelerateInterpolator());
        animationFront.setInterpolator(new DecelerateInterpolator());
        AlphaAnimation alphaAnimationBack = new AlphaAnimation(1.0F, 0.0F);
        AlphaAnimation alphaAnimationFront = new AlphaAnimation(0.0F, 1.0F);
        alphaAnimationBack.setStartOffset(0L);
        alphaAnimationFront.setStartOffset(0L);
        animationBack.addAnimation(alphaAnimationBack);
        animationFront.addAnimation(alphaAnimationFront);
        // Pivots are relative to the view's own size. The back grows to 3x around (0.5, 0.6), and
        // the front grows from 0.3x around (0.5, 0.75).
        ScaleAnimation backScaleAnimation = new ScaleAnimation(1.0F, 3.0F, 1.0F, 3.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.6F);
        ScaleAnimation frontScaleAnimation = new ScaleAnimation(0.3F, 1.0F, 0.3F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.75F);
        backScaleAnimation.setStartOffset(0L);
        frontScaleAnimation.setStartOffset(0L);
        animationBack.addAnimation(backScaleAnimation);
        animationFront.addAnimation(frontScaleAnimation);
        // The back finishes in 0.5 s; the front starts 0.2 s later and runs 1.5 s, so the whole
        // change lasts 1.7 s.
        animationBack.setDuration(500L);
        animationFront.setDuration(1500L);
        animationFront.setStartOffset(200L);
        animationBack.setRepeatCount(0);
        animationFront.setRepeatCount(0);
        // Fill before and after hold each set's first and last frame. The front therefore stays
        // transparent and small during its 200 ms delay, and the back stays faded at 3x until its
        // listener hides it.
        animationBack.setFillEnabled(true);
        animationBack.setFillBefore(true);
        animationBack.setFillAfter(true);
        animationFront.setFillEnabled(true);
        animationFront.setFillBefore(true);
        animationFront.setFillAfter(true);
        // A previous change may have left the back INVISIBLE or GONE, and it must be visible for
        // its zoom-out.
        this.backArt.setVisibility(VISIBLE);
        animationBack.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                Logger.log(TAG, "Back animation end");
                // The layer is hidden first, so clearing its held end state does not show the old
                // content again at full opacity.
                ArtSwitcher.getBackArt(ArtSwitcher.this).setVisibility(INVISIBLE);
                ArtSwitcher.stopViewAnimation(ArtSwitcher.this,
                        ArtSwitcher.getBackArt(ArtSwitcher.this));
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
        animationFront.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                Logger.log(TAG, "Front animation end");
                // Clearing leaves the front at its normal full alpha and size, which match the end
                // state it was holding.
                ArtSwitcher.stopViewAnimation(ArtSwitcher.this,
                        ArtSwitcher.getFrontArt(ArtSwitcher.this));
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
        this.backArt.startAnimation(animationBack);
        this.frontArt.startAnimation(animationFront);
        Logger.log(TAG, "Animations started");
    }
}
