package unnamed;

import java.util.AbstractMap;

import javax.annotation.CheckForNull;

@el
@tt
public final class RemovalNotification<K, V> extends AbstractMap.SimpleImmutableEntry<K, V> {
    public static final long SERIAL_VERSION = 0L;

    public final bY cause;

    public RemovalNotification(@CheckForNull K key, @CheckForNull V value, bY cause) {
        super(key, value);
        this.cause = OU.E(cause);
    }

    public static <K, V> RemovalNotification<K, V> create(
            @CheckForNull K key, @CheckForNull V value, bY cause) {
        return new RemovalNotification<K, V>(key, value, cause);
    }

    public bY getCause() {
        return cause;
    }

    public boolean wasEvicted() {
        return cause.b();
    }
}
