package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * The main screen's background: a dark gradient in the theme's hue, made again when the theme
 * colour changes (event 14).
 */
public final class BackgroundStore {
    private static final int WIDTH = 16, HEIGHT = 512;

    private static Bitmap background;
    private static int backgroundColor;

    private BackgroundStore() {
    }

    /**
     * The background for the current theme colour; rebuild makes it anew in any case. The colour
     * is read before this class's lock is taken: reading it takes the player's lock.
     */
    public static Bitmap getBackground(boolean rebuild) {
        return getBackground(rebuild, ThemeColors.currentColor());
    }

    private static synchronized Bitmap getBackground(boolean rebuild, int color) {
        if (rebuild || background == null || color != backgroundColor) {
            background = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
            backgroundColor = color;
            Paint paint = new Paint();
            paint.setShader(new LinearGradient(0, 0, 0, HEIGHT,
                    TintUtils.withSaturationValue(color, TintUtils.isNeutral(color) ? 0f : 0.6f, 0.3f),
                    0xFF000000, Shader.TileMode.CLAMP));
            new Canvas(background).drawRect(0, 0, WIDTH, HEIGHT, paint);
        }
        return background;
    }

    /** Posts event 14 when the theme colour no longer matches the background. */
    public static void update() {
        int color = ThemeColors.currentColor();
        synchronized (BackgroundStore.class) {
            if (background != null && color == backgroundColor) {
                return;
            }
        }
        PlayerEvents.post(14);
    }
}
