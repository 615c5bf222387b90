/*
 * Orders values by the rank each one has in a fixed map, so compare comes down to subtracting two
 * looked-up ranks; equality, hashing and the text form are all derived from that same map.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

import javax.annotation.CheckForNull;

/** An ordering that compares objects according to a given order. */
@ElementTypesAreNonnullByDefault
@GwtCompatible(serializable = true)
public final class ExplicitOrdering<T> extends Ordering<T> implements Serializable {
  public final ImmutableMap<T, Integer> rankMap;

  public ExplicitOrdering(List<T> valuesInOrder) {
    this(Maps.indexMap(valuesInOrder));
  }

  public ExplicitOrdering(ImmutableMap<T, Integer> rankMap) {
    this.rankMap = rankMap;
  }

  /**
   * A value missing from the map has no rank and raises IncomparableValueException rather than
   * being sorted first or last.
   */
  public final int rankOf(T value) {
    Integer rank = rankMap.get(value);
    if (rank == null) {
      throw new Ordering.IncomparableValueException(value);
    }
    return rank;
  }

  @Override
  public int compare(T left, T right) {
    // Negative when left ranks earlier; with ranks 0 and 2 the result is -2.
    return rankOf(left) - rankOf(right);
  }

  @Override
  public boolean equals(@CheckForNull Object object) {
    if (object instanceof ExplicitOrdering) {
      ExplicitOrdering<?> that = (ExplicitOrdering<?>) object;
      return this.rankMap.equals(that.rankMap);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return rankMap.hashCode();
  }

  @Override
  public String toString() {
    return "Ordering.explicit(" + rankMap.keySet() + ")";
  }

  public static final long serialVersionUID = 0;
}
