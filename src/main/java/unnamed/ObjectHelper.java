package unnamed;

import java.util.Objects;

/**
 * Null-tolerant helpers for equality, hashing and string conversion.
 */
public class ObjectHelper {

    /**
     * Returns {@code true} if objects are equal; two {@code null} values count as equal.
     * 
     * @param o1 First object.
     * @param o2 Second object.
     * @return Objects are equal.
     */
    public static boolean areEqual(@Nullable Object o1, @Nullable Object o2) {
        return Objects.equals(o1, o2);
    }

    /**
     * Get hash codes of objects and combine them into single value.
     * 
     * @param objects Array of object to calculate common hashcode.
     * @return Combined hash code for specified objects.
     */
    public static int hashAll(@Nullable Object... objects) {
        // Combines element hashes as 31 * result + hash, starting from 1. No arguments gives 1, a
        // single null element gives 31, and a null array gives 0.
        return Objects.hash(objects);
    }

    /**
     * Get hash code for object or zero if object is null.
     * 
     * @param object Object to hash or null.
     * @return Object hash code or 0.
     */
    public static int hashOrZero(@Nullable Object object) {
        // A result of 0 does not imply null, since a real object may also hash to 0.
        return object != null ? object.hashCode() : 0;
    }

    /**
     * Assert object is not {@code null}. If object is {@code null}, throws NPE.
     * 
     * @param obj Object to test is it is null.
     * @return Provided object.
     */
    @NonNull
    public static <T> T requireNonNull(@Nullable T obj) {
        // Thrown without a message. Use requireNonNullWithMessage when the cause should be named.
        if (obj == null) throw new NullPointerException();
        return obj;
    }

    /**
     * Assert object is not {@code null}. If object is {@code null}, throws NPE.
     * 
     * @param obj Object to test is it is null.
     * @param msg Exception message if object is null.
     * @return Provided object.
     */
    @NonNull
    public static <T> T requireNonNullWithMessage(@Nullable T obj, @NonNull String msg) {
        if (obj == null) throw new NullPointerException(msg);
        return obj;
    }

    /**
     * Get object string representation or default string if object is {@code null}.
     * If {@code obj} is {@code null} and {@code def} is {@code null}, result is {@code null}
     * 
     * @param obj Object to get string representation or null.
     * @param def Value returned if object is null.
     * @return Object string representation or {@code def} if object is null.
     */
    @Nullable
    public static String toStringOrDefault(@Nullable Object obj, @Nullable String def) {
        // `def` is returned as given, so the result may be null.
        return obj != null ? obj.toString() : def;
    }

    

}
