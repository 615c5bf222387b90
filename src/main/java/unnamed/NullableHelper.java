package unnamed;

import javax.annotation.CheckForNull;

/**
 * Helpers that hand a possibly-null value back under a generic type.
 */
@Immutable
@GwtCompatible
public final class NullableHelper {
  @Pure
  public static <T> T passThrough(@CheckForNull T nullable) {
    // No check is made: null goes back unchanged, typed as T.
    return nullable;
  }

  @Pure
  public static <T> T nullValue() {
    return null;
  }
}
