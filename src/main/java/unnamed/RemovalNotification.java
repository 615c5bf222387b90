/*
 * An immutable key/value entry that also carries the RemovalCause explaining why a cache entry was
 * removed. The key or value may be null, but the cause never is.
 */
package unnamed;

import static com.google.common.base.Preconditions.checkNotNull;

import java.util.AbstractMap;

import javax.annotation.CheckForNull;

import com.google.common.annotations.GwtCompatible;
import com.google.common.cache.RemovalCause;

@GwtCompatible
@ElementTypesAreNonnullByDefault
public final class RemovalNotification<K, V> extends AbstractMap.SimpleImmutableEntry<K, V> {
    /**
     * A plain public constant; it is not named serialVersionUID.
     */
    public static final long SERIAL_VERSION = 0L;

    public final RemovalCause cause;

    public RemovalNotification(@CheckForNull K key, @CheckForNull V value, RemovalCause cause) {
        super(key, value);
        // checkNotNull throws NullPointerException on a null cause.
        this.cause = checkNotNull(cause);
    }

    public static <K, V> RemovalNotification<K, V> create(
            @CheckForNull K key, @CheckForNull V value, RemovalCause cause) {
        return new RemovalNotification<K, V>(key, value, cause);
    }

    public RemovalCause getCause() {
        return cause;
    }

    /**
     * Per Guava, this is true for SIZE, EXPIRED and COLLECTED, and false for EXPLICIT and
     * REPLACED.
     */
    public boolean wasEvicted() {
        return cause.wasEvicted();
    }
}
