package unnamed;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.versionedparcelable.ParcelImpl;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides utility methods to convert {@link VersionedParcelable} to/from {@link Parcelable},
 * {@link InputStream}, and {@link OutputStream}.
 */
public class ParcelableUtils {
    /**
     * Single values and lists are both wrapped in a child bundle under this key. Readers and
     * writers must use the same key.
     */
    public static final String BUNDLE_KEY = "a";

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
    public static <T extends VersionedParcelable> T fromInputStream(InputStream in) {
        // The output side is null because this stream is only read.
        VersionedParcelStream vin = new VersionedParcelStream(in, null);
        return vin.readVersionedParcelable();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
    public static <T extends VersionedParcelable> T fromParcel(Parcelable parcel) {
        // Only ParcelImpl wrappers, as made by toParcel, can be unwrapped. The cast to T is
        // unchecked, so a wrong type fails where the caller uses it.
        if (!(parcel instanceof ParcelImpl)) {
            throw new IllegalArgumentException("Invalid parcel");
        }
        return (T) ((ParcelImpl) parcel).getVersionedParcel();
    }

    /**
     * Reads a {@link VersionedParcelable} from {@link Bundle} with a specified key.
     *
     * @param bundle a bundle to read from
     * @param key a key to find the parcelable
     * @return a parcelable, or null if none is found with the key
     */
    @Nullable
    public static <T extends VersionedParcelable> T readParcelable(@NonNull Bundle bundle,
                                                                   @NonNull String key) {
        try {
            final Bundle childBundle = bundle.getParcelable(key);
            if (childBundle == null) {
                return null;
            }
            // The nested parcelable is unmarshalled with this class's loader so its classes can be
            // found.
            childBundle.setClassLoader(ParcelableUtils.class.getClassLoader());
            return fromParcel(childBundle.getParcelable(BUNDLE_KEY));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Reads a list of {@link VersionedParcelable} from {@link Bundle} with a specified key.
     *
     * @param bundle a bundle to read from
     * @param key a key to find the parcelables
     * @return a list of parcelables, null if list of none is found with the key.
     */
    @Nullable
    public static <T extends VersionedParcelable> List<T> readParcelableList(
            Bundle bundle, String key) {
        List<T> ret = new ArrayList<>();
        try {
            // If the key is missing, the exception that follows is caught and null is returned,
            // not an empty list.
            final Bundle listBundle = bundle.getParcelable(key);
            listBundle.setClassLoader(ParcelableUtils.class.getClassLoader());
            final ArrayList<Parcelable> parcelables =
                    listBundle.getParcelableArrayList(BUNDLE_KEY);
            // One bad element makes the whole call return null, never a partial list.
            for (Parcelable p : parcelables) {
                ret.add(ParcelableUtils.fromParcel(p));
            }
        } catch (RuntimeException e) {
            return null;
        }
        return ret;
    }

    /**
     * Writes a {@link VersionedParcelable} to {@link Bundle} with a specified key.
     *
     * @param bundle a bundle to write to
     * @param key a key to be used to find this parcelable
     * @param parcelable a parcelable to write
     */
    public static void writeParcelable(@NonNull Bundle bundle, @NonNull String key,
                                       @Nullable VersionedParcelable parcelable) {
        // Nothing is written for null, so readParcelable later returns null for this key.
        if (parcelable == null) {
            return;
        }
        final Bundle childBundle = new Bundle();
        // Uses the same child-bundle layout that readParcelable expects.
        childBundle.putParcelable(BUNDLE_KEY, toParcel(parcelable));
        bundle.putParcelable(key, childBundle);
    }

    /**
     * Writes a list of {@link VersionedParcelable} to {@link Bundle} with a specified key.
     *
     * @param bundle a bundle to write to
     * @param key a key to be used to find this list of parcelables
     * @param list a list of {@link VersionedParcelable}s to write
     */
    public static void writeParcelableList(@NonNull Bundle bundle, @NonNull String key,
                                           @NonNull List<? extends VersionedParcelable> list) {
        // An empty list still writes a bundle, so reading it back gives an empty list, not null.
        final Bundle listBundle = new Bundle();
        final ArrayList<Parcelable> parcelables = new ArrayList<>();
        for (VersionedParcelable versionedParcelable : list) {
            parcelables.add(toParcel(versionedParcelable));
        }
        listBundle.putParcelableArrayList(BUNDLE_KEY, parcelables);
        bundle.putParcelable(key, listBundle);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
    public static void serialize(VersionedParcelable obj, OutputStream out) {
        // The input side is null because this stream is only written.
        VersionedParcelStream vout = new VersionedParcelStream(null, out);
        vout.writeVersionedParcelable(obj);
        vout.closeField();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
    public static Parcelable toParcel(VersionedParcelable v) {
        // This is the only wrapper type that fromParcel accepts.
        return new ParcelImpl(v);
    }
}
