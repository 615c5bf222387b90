/*
 * Boolean operations on android.graphics.Path built on Path.op, plus a curve-flattening helper
 * that hands off to PathUtils; each operation returns a new Path and leaves both arguments
 * unchanged.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Path;

import androidx.core.graphics.PathSegment;

@SuppressLint("ClassVerificationFailure")
@SourceDebugExtension("SMAP\nPath.kt\nKotlin\n*S Kotlin\n*F\n+ 1 Path.kt\nandroidx/core/graphics/PathKt\n*L\n1#1,80:1\n43#1,3:81\n*S KotlinDebug\n*F\n+ 1 Path.kt\nandroidx/core/graphics/PathKt\n*L\n60#1:81,3\n*E\n")
public final class PathKt {
    /**
     * Approximates the path's curves with straight segments whose deviation stays within error;
     * needs API 26.
     */
    @RequiresApi(26)
    @NotNull
    public static final Iterable<PathSegment> flatten(@NotNull Path path,
                                                          float error) {
        return androidx.core.graphics.PathUtils.flatten(path, error);
    }

    @NotNull
    public static final Path and(@NotNull Path path, @NotNull Path p) {
        Path result = new Path();
        // The three-argument op writes the intersection of path and p into the empty result, so no
        // copy is needed first.
        result.op(path, p, Path.Op.INTERSECT);
        return result;
    }

    /**
     * Default-argument bridge for {@link #flatten}: bit 0 of {@code mask} selects an error of 0.5.
     */
    public static Iterable flatten$default(Path path, float error,
                                              int mask, Object marker) {
        if ((mask & 1) != 0) {
            error = 0.5F;
        }
        return flatten(path, error);
    }

    @NotNull
    public static final Path minus(@NotNull Path path, @NotNull Path p) {
        // Copying path first keeps the caller's Path unchanged; op then cuts the area of p out of
        // the copy.
        Path result = new Path(path);
        result.op(p, Path.Op.DIFFERENCE);
        return result;
    }

    @NotNull
    public static final Path or(@NotNull Path path,
                                @NotNull Path p) {
        Path result = new Path(path);
        result.op(p, Path.Op.UNION);
        return result;
    }

    @NotNull
    public static final Path plus(@NotNull Path path, @NotNull Path p) {
        // Same union as or, under the plus name.
        Path result = new Path(path);
        result.op(p, Path.Op.UNION);
        return result;
    }

    @NotNull
    public static final Path xor(@NotNull Path path, @NotNull Path p) {
        Path result = new Path(path);
        // XOR keeps only the areas covered by exactly one of the two paths.
        result.op(p, Path.Op.XOR);
        return result;
    }
}
