package unnamed;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Colours the app's views from one tint colour: controls that take a tint implement TintListener
 * (the tint itself) or Tintable (three colours made from it), and plain views take a tag such as
 * "tint_text_04_08_back_04_07": text in the tint's hue at saturation 0.4 and value 0.8, background
 * at 0.4 and 0.7. A neutral tint (little hue) gives greys.
 */
public final class TintUtils {

    /** The default tint, while no art gives one. */
    public static final int DEFAULT_COLOR = 0xFF00BCD4;

    public static final PorterDuff.Mode MODE = PorterDuff.Mode.MULTIPLY;

    /** The kinds of views the main screen retints. */
    public static final Object[] targets = {TintListener.class, Tintable.class, TextView.class};

    public interface TintListener {
        void setTint(int color);
    }

    public interface Tintable {
        void setTint(int textColor, int tintColor, int glowColor);
    }

    private TintUtils() {
    }

    public static int getDefaultColor() {
        return DEFAULT_COLOR;
    }

    /** True for a tint with too little hue to colour with: greys, near black, near white. */
    public static boolean isNeutral(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[1] < 0.2f || hsv[2] < 0.15f;
    }

    /** The hue of color with the given saturation and value, opaque. */
    public static int withSaturationValue(int color, float saturation, float value) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = saturation;
        hsv[2] = value;
        return Color.HSVToColor(hsv);
    }

    public static int withAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    public static void apply(View root, int color) {
        applyTint(root, color);
    }

    /**
     * Tints root and every view under it. Class entries among the options limit the tint to
     * views of those kinds; a PorterDuff.Mode entry is the mode for tagged backgrounds. A null
     * root is ignored.
     */
    public static void applyTint(View root, int color, Object... options) {
        if (root == null) {
            return;
        }
        PorterDuff.Mode mode = MODE;
        boolean limited = false;
        for (Object option : options) {
            if (option instanceof PorterDuff.Mode) {
                mode = (PorterDuff.Mode) option;
            } else if (option instanceof Class) {
                limited = true;
            }
        }
        applyTint(root, color, mode, limited ? options : null);
    }

    private static void applyTint(View view, int color, PorterDuff.Mode mode, Object[] kinds) {
        if (kinds == null || isOfKind(view, kinds)) {
            if (view instanceof TintListener) {
                ((TintListener) view).setTint(color);
            }
            if (view instanceof Tintable) {
                float s = isNeutral(color) ? 0f : 1f;
                ((Tintable) view).setTint(
                        withSaturationValue(color, 0.26f * s, 0.97f),
                        withSaturationValue(color, 0.4f * s, 0.9f),
                        withSaturationValue(color, 0.5f * s, 0.9f));
            }
            if (view.getTag() instanceof String) {
                applyTag(view, (String) view.getTag(), color, mode);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTint(group.getChildAt(i), color, mode, kinds);
            }
        }
    }

    private static boolean isOfKind(View view, Object[] kinds) {
        for (Object kind : kinds) {
            if (kind instanceof Class && ((Class<?>) kind).isInstance(view)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A tag "tint_text_SS_VV" and/or "back_SS_VV": the digits after the first are the
     * fraction, so "026" is 0.26 and "04" is 0.4.
     */
    private static void applyTag(View view, String tag, int color, PorterDuff.Mode mode) {
        if (!tag.startsWith("tint_")) {
            return;
        }
        String[] parts = tag.substring(5).split("_");
        float neutral = isNeutral(color) ? 0f : 1f;
        for (int i = 0; i + 2 < parts.length; i += 3) {
            int derived = withSaturationValue(color, fraction(parts[i + 1]) * neutral, fraction(parts[i + 2]));
            if (parts[i].equals("text") && view instanceof TextView) {
                ((TextView) view).setTextColor(derived);
            } else if (parts[i].equals("back")) {
                Drawable background = view.getBackground();
                if (background != null) {
                    background.mutate().setColorFilter(derived, mode);
                }
            }
        }
    }

    private static float fraction(String digits) {
        return Float.parseFloat("0." + digits.substring(1));
    }
}
