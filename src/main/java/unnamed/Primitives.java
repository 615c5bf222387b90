/*
 * Keeps two read-only lookup tables between the nine primitive classes, including void, and their
 * wrapper classes. A static block fills both tables through putPair so that every pair is entered
 * in each direction. The query methods only read these tables. wrap and unwrap return a class that
 * has no counterpart unchanged.
 */
package unnamed;

import static com.google.common.base.Preconditions.checkNotNull;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.google.common.annotations.GwtCompatible;

@GwtCompatible
@ElementTypesAreNonnullByDefault
public final class Primitives {

    /**
     * Maps each primitive class to its wrapper; read-only once the static block ends.
     */
    public static final Map<Class<?>, Class<?>> PRIMITIVE_TO_WRAPPER;

    /**
     * Inverse of PRIMITIVE_TO_WRAPPER, filled pair by pair alongside it.
     */
    public static final Map<Class<?>, Class<?>> WRAPPER_TO_PRIMITIVE;

    /**
     * Writing both directions in one call keeps the two maps exact inverses.
     */
    public static void putPair(
            Map<Class<?>, Class<?>> primitiveToWrapper,
            Map<Class<?>, Class<?>> wrapperToPrimitive,
            Class<?> primitive,
            Class<?> wrapper) {
        primitiveToWrapper.put(primitive, wrapper);
        wrapperToPrimitive.put(wrapper, primitive);
    }

    static {
        // LinkedHashMap keeps insertion order, so the key sets iterate from boolean to void. A
        // capacity of 16 holds the nine entries without resizing.
        Map<Class<?>, Class<?>> primToWrap = new LinkedHashMap<>(16);
        Map<Class<?>, Class<?>> wrapToPrim = new LinkedHashMap<>(16);

        putPair(primToWrap, wrapToPrim, boolean.class, Boolean.class);
        putPair(primToWrap, wrapToPrim, byte.class, Byte.class);
        putPair(primToWrap, wrapToPrim, char.class, Character.class);
        putPair(primToWrap, wrapToPrim, double.class, Double.class);
        putPair(primToWrap, wrapToPrim, float.class, Float.class);
        putPair(primToWrap, wrapToPrim, int.class, Integer.class);
        putPair(primToWrap, wrapToPrim, long.class, Long.class);
        putPair(primToWrap, wrapToPrim, short.class, Short.class);
        putPair(primToWrap, wrapToPrim, void.class, Void.class);

        // Wrapping the maps makes them read-only for callers, and so are their key sets.
        PRIMITIVE_TO_WRAPPER = Collections.unmodifiableMap(primToWrap);
        WRAPPER_TO_PRIMITIVE = Collections.unmodifiableMap(wrapToPrim);
    }

    public static Set<Class<?>> primitiveTypes() {
        return PRIMITIVE_TO_WRAPPER.keySet();
    }

    public static Set<Class<?>> wrapperTypes() {
        return WRAPPER_TO_PRIMITIVE.keySet();
    }

    /**
     * Void.class counts as a wrapper. A null type throws NullPointerException.
     */
    public static boolean isWrapperType(Class<?> type) {
        return WRAPPER_TO_PRIMITIVE.containsKey(checkNotNull(type));
    }

    /**
     * Example: wrap(int.class) gives Integer.class, and wrap(String.class) gives String.class.
     */
    public static <T> Class<T> wrap(Class<T> type) {
        checkNotNull(type);
        @SuppressWarnings("unchecked") 
        Class<T> wrapped = (Class<T>) PRIMITIVE_TO_WRAPPER.get(type);
        return (wrapped == null) ? type : wrapped;
    }

    /**
     * Example: unwrap(Long.class) gives long.class, and a class that is not a wrapper comes back
     * unchanged.
     */
    public static <T> Class<T> unwrap(Class<T> type) {
        checkNotNull(type);
        @SuppressWarnings("unchecked") 
        Class<T> unwrapped = (Class<T>) WRAPPER_TO_PRIMITIVE.get(type);
        return (unwrapped == null) ? type : unwrapped;
    }

}
