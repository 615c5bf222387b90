/*
 * Builds a bounded duration range from two inclusive long bounds, each converted through
 * TimeUtils.of; the scope receiver is accepted but not read.
 */
package unnamed;

public final class DurationRangeFactory {

    @NotNull
    public static final DurationRange create(@NotNull DurationRange.DurationRangeScope $this$create, long startInclusive, long endInclusive) {
        return new BoundedDurationRange(TimeUtils.of(startInclusive), TimeUtils.of(endInclusive));
    }

    /**
     * Kotlin default-argument bridge: bit 1 of defaultsMask swaps in the default start and bit 2
     * the default end, so mask 3 replaces both and mask 0 keeps the caller's values; marker is
     * ignored.
     */
    public static DurationRange create$default(DurationRange.DurationRangeScope scope, long startInclusive, long endInclusive, int defaultsMask, Object marker) {
        if ((defaultsMask & 1) != 0) {
            startInclusive = TimeUtils.defaults.defaultStart();
        }

        if ((defaultsMask & 2) != 0) {
            endInclusive = TimeUtils.defaults.defaultEnd();
        }

        return create(scope, startInclusive, endInclusive);
    }
}
