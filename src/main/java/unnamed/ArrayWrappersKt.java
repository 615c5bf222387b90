/*
 * Wraps a primitive array of each of eight element types (long, int, short, byte, boolean, char,
 * double, float) in a matching typed list class. Each overload does the same two steps: a Kotlin
 * null check on the argument, then a constructor call. Whether a wrapper shares the array or
 * copies it is decided by the list classes, not here.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class ArrayWrappersKt {
    @NotNull
    public static final LongList asList(@NotNull long[] array) {
        // Intrinsics.checkNotNullParameter throws when array is null, naming the parameter "array"
        // in the message; the other overloads repeat this check.
        Intrinsics.checkNotNullParameter(array, "array");
        return new LongArrayAsList(array);
    }

    @NotNull
    public static final IntList asList(@NotNull int[] array) {
        Intrinsics.checkNotNullParameter(array, "array");
        return new IntArrayAsList(array);
    }

    @NotNull
    public static final ShortList asList(@NotNull short[] array) {
        Intrinsics.checkNotNullParameter(array, "array");
        return new ShortArrayAsList(array);
    }

    @NotNull
    public static final ByteList asList(@NotNull byte[] array) {
        Intrinsics.checkNotNullParameter(array, "array");
        return new ByteArrayAsList(array);
    }

    @NotNull
    public static final BooleanList asList(@NotNull boolean[] array) {
        Intrinsics.checkNotNullParameter(array, "array");
        return new BooleanArrayAsList(array);
    }

    @NotNull
    public static final CharList asList(@NotNull char[] array) {
        Intrinsics.checkNotNullParameter(array, "array");
        return new CharArrayAsList(array);
    }

    @NotNull
    public static final DoubleList asList(@NotNull double[] array) {
        Intrinsics.checkNotNullParameter(array, "array");
        return new DoubleArrayAsList(array);
    }

    @NotNull
    public static final FloatList asList(@NotNull float[] array) {
        Intrinsics.checkNotNullParameter(array, "array");
        return new FloatArrayAsList(array);
    }
}
