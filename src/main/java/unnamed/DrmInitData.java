package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Initialization data for one or more DRM schemes.
 */
@Immutable
public final class DrmInitData implements Comparator<DrmInitData.SchemeData>, Parcelable {

  public static final Parcelable.Creator<DrmInitData> CREATOR = new Parcelable.Creator<DrmInitData>() {

    @Override
    public DrmInitData createFromParcel(Parcel in) {
      return new DrmInitData(in);
    }

    @Override
    public DrmInitData[] newArray(int size) {
      return new DrmInitData[size];
    }

  };

  /**
   * Data for a specific DRM scheme.
   */
  public static final class SchemeData implements Parcelable {

    public static final Parcelable.Creator<SchemeData> CREATOR =
        new Parcelable.Creator<SchemeData>() {

          @Override
          public SchemeData createFromParcel(Parcel in) {
            return new SchemeData(in);
          }

          @Override
          public SchemeData[] newArray(int size) {
            return new SchemeData[size];
          }
        };

    /**
     * The DRM scheme UUID.
     */
    public final UUID uuid;

    /**
     * The URL of the license server.
     */
    @Nullable
    public final String licenseServerUrl;

    /**
     * The mimeType of {@link #data}.
     */
    public final String mimeType;

    /**
     * The initialization data. May be null.
     */
    @Nullable
    public final byte[] data;

    /**
     * A value of 0 means "not computed yet". A real hash of 0 is simply recomputed on every call.
     */
    public int hashCodeCache;

    /**
     * @param uuid      The {@link UUID} of the DRM scheme, or {@link C#UUID_NIL} if the data is
     *                  universal (i.e. applies to all schemes).
     * @param mimeType  See {@link #mimeType}.
     * @param data      See {@link #data}.
     */
    public SchemeData(UUID uuid, String mimeType, @Nullable byte[] data) {
      this(uuid, null, mimeType, data);
    }

    /**
     * @param uuid              The {@link UUID} of the DRM scheme, or {@link C#UUID_NIL} if the
     *                          data is universal (i.e. applies to all schemes).
     * @param licenseServerUrl  See {@link #licenseServerUrl}.
     * @param mimeType          See {@link #mimeType}.
     * @param data              See {@link #data}.
     */
    public SchemeData(UUID uuid, @Nullable String licenseServerUrl, String mimeType,
        @Nullable byte[] data) {
      this.uuid = Assertions.checkNotNull(uuid);
      this.licenseServerUrl = licenseServerUrl;
      // The mime type is normalized here, so equals and hashCode compare the normalized form.
      this.mimeType = MimeUtil.normalizeMimeType(Assertions.checkNotNull(mimeType));
      this.data = data;
    }

    // Parcelable implementation.

    public SchemeData(Parcel in) {
      // Fields must be read in the order writeToParcel writes them: most-significant UUID bits,
      // least-significant bits, URL, mime type, data.
      uuid = new UUID(in.readLong(), in.readLong());
      licenseServerUrl = in.readString();
      mimeType = ArrayUtil.castNonNull(in.readString());
      data = in.createByteArray();
    }

    /**
     * Returns whether this init data applies to the specified scheme.
     *
     * @param schemeUuid The scheme {@link UUID}.
     * @return Whether the init data applies to the specified scheme.
     */
    public boolean matchesUuid(UUID schemeUuid) {
      // UUID_NIL data applies to every scheme.
      return C.UUID_NIL.equals(uuid) || schemeUuid.equals(uuid);
    }

    /**
     * Whether {@link #data} is non-null.
     */
    public boolean hasData() {
      return data != null;
    }

    /**
     * True only when this entry has data, other lacks it, and this entry applies to other's UUID.
     */
    public boolean canReplace(SchemeData other) {
      return hasData() && !other.hasData() && matchesUuid(other.uuid);
    }

    /**
     * Returns a new instance; this one is not changed.
     */
    public @CheckReturnValue SchemeData withData(@Nullable byte[] data) {
      return new SchemeData(uuid, licenseServerUrl, mimeType, data);
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeLong(uuid.getMostSignificantBits());
      dest.writeLong(uuid.getLeastSignificantBits());
      dest.writeString(licenseServerUrl);
      dest.writeString(mimeType);
      dest.writeByteArray(data);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
      if (!(obj instanceof SchemeData)) {
        return false;
      }
      if (obj == this) {
        return true;
      }
      SchemeData other = (SchemeData) obj;
      // Data arrays are compared by content, not by reference.
      return Objects.equals(licenseServerUrl, other.licenseServerUrl)
          && Objects.equals(mimeType, other.mimeType)
          && Objects.equals(uuid, other.uuid)
          && Arrays.equals(data, other.data);
    }

    @Override
    public int hashCode() {
      if (hashCodeCache == 0) {
        int result = uuid.hashCode();
        result = 31 * result + (licenseServerUrl == null ? 0 : licenseServerUrl.hashCode());
        result = 31 * result + mimeType.hashCode();
        result = 31 * result + Arrays.hashCode(data);
        hashCodeCache = result;
      }
      return hashCodeCache;
    }

  }

  /**
   * The protection scheme type, or null if not applicable or unknown.
   */
  @Nullable
  public final String schemaType;

  /**
   * Kept in the order produced by the constructor's sort.
   */
  public final SchemeData[] schemeDatas;

  // Lazily initialized hashcode.
  public int hashCodeCache;
  public final int schemeDataCount;

  /**
   * @param schemeDatas Scheme initialization data for possibly multiple DRM schemes.
   */
  public DrmInitData(List<SchemeData> schemeDatas) {
    // toArray already returns a fresh array here, so no clone is needed before sorting in place.
    this(null, false, schemeDatas.toArray(new SchemeData[0]));
  }

  /**
   * @param schemaType The type of the protection scheme, or null if not applicable or unknown.
   * @param schemeDatas Scheme initialization data for possibly multiple DRM schemes.
   */
  public DrmInitData(@Nullable String schemaType, List<SchemeData> schemeDatas) {
    this(schemaType, false, schemeDatas.toArray(new SchemeData[0]));
  }

  /**
   * @param schemeDatas Scheme initialization data for possibly multiple DRM schemes.
   */
  public DrmInitData(SchemeData... schemeDatas) {
    this(null, schemeDatas);
  }

  /**
   * @param schemaType The type of the protection scheme, or null if not applicable or unknown.
   * @param schemeDatas Scheme initialization data for possibly multiple DRM schemes.
   */
  public DrmInitData(@Nullable String schemaType, SchemeData... schemeDatas) {
    // A varargs array may belong to the caller, so it is cloned before the in-place sort.
    this(schemaType, true, schemeDatas);
  }

  public DrmInitData(@Nullable String schemaType, boolean cloneSchemeDatas,
      SchemeData... schemeDatas) {
    this.schemaType = schemaType;
    schemeDatas = cloneSchemeDatas ? schemeDatas.clone() : schemeDatas;

    // Sorting ensures that universal scheme data comes last.
    Arrays.sort(schemeDatas, this);
    this.schemeDatas = schemeDatas;
    schemeDataCount = schemeDatas.length;
  }

  public DrmInitData(Parcel in) {
    schemaType = in.readString();
    // The array is not sorted again here; it relies on the order in which it was written.
    schemeDatas = ArrayUtil.castNonNull(in.createTypedArray(SchemeData.CREATOR));
    schemeDataCount = schemeDatas.length;
  }

  /**
   * Returns the {@link SchemeData} at the specified index.
   *
   * @param index The index of the {@link SchemeData} to return.
   * @return The {@link SchemeData} at the specified index.
   */
  public SchemeData get(int index) {
    return schemeDatas[index];
  }

  public DrmInitData mergeWith(DrmInitData other) {
    // Two non-null schema types must be equal. A null on either side takes the other one.
    Assertions.checkArgument(schemaType == null || other.schemaType == null
        || TextUtils.equals(schemaType, other.schemaType));

    String mergedSchemeType = this.schemaType != null ? this.schemaType : other.schemaType;
    // Unlike merge, this keeps every entry from both sides, including ones without data and
    // duplicate UUIDs. The constructor then sorts the combined array.
    SchemeData[] mergedSchemeDatas = ArrayUtil.nullSafeArrayConcatenation(this.schemeDatas, other.schemeDatas);
    return new DrmInitData(mergedSchemeType, mergedSchemeDatas);
  }

  /**
   * Returns a copy with the specified schema type.
   *
   * @param schemaType The schema type.
   * @return A copy with the specified schema type. May return this instance if no change was made.
   */
  public @CheckReturnValue DrmInitData withSchemaType(@Nullable String schemaType) {
    // Returns this instance when the type is unchanged.
    return Objects.equals(this.schemaType, schemaType)
        ? this
        : new DrmInitData(schemaType, false, schemeDatas);
  }

  // Comparator implementation.

  @Override
  public int compare(SchemeData first, SchemeData second) {
    return C.UUID_NIL.equals(first.uuid)
        ? (C.UUID_NIL.equals(second.uuid) ? 0 : 1)
        : first.uuid.compareTo(second.uuid);
  }

  // Parcelable implementation.

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(schemaType);
    // The order must match createTypedArray in the Parcel constructor.
    dest.writeTypedArray(schemeDatas, 0);
  }

  @Override
  public boolean equals(@Nullable Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    DrmInitData other = (DrmInitData) obj;
    return Objects.equals(schemaType, other.schemaType)
        && Arrays.equals(schemeDatas, other.schemeDatas);
  }

  @Override
  public int hashCode() {
    if (hashCodeCache == 0) {
      int result = (schemaType == null) ? 0 : schemaType.hashCode();
      result = 31 * result + Arrays.hashCode(schemeDatas);
      hashCodeCache = result;
    }
    return hashCodeCache;
  }

  /**
   * Only the first limit entries are checked, using exact UUID equality; UUID_NIL is not treated
   * as a wildcard here.
   */
  public static boolean containsUuid(ArrayList<SchemeData> schemeDatas,
      int limit, UUID uuid) {
    for (int i = 0; i < limit; i++) {
      if (schemeDatas.get(i).uuid.equals(uuid)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Merges two {@link DrmInitData} instances.
   *
   * <p>Scheme datas with data from the first instance are kept. Those with data from the second
   * instance are added unless the first instance already has one with the same UUID. The schema
   * type of the first instance is used, or that of the second if it is null.
   *
   * @param first The first instance.
   * @param second The second instance.
   * @return The merged result, or null if no scheme data with data remains.
   */
  @Nullable
  public static DrmInitData merge(@Nullable DrmInitData first, @Nullable DrmInitData second) {
    // Entries without data are dropped from both inputs.
    ArrayList<SchemeData> mergedSchemeDatas = new ArrayList<>();
    String mergedSchemaType = null;

    if (first != null) {
      mergedSchemaType = first.schemaType;
      for (SchemeData schemeData : first.schemeDatas) {
        if (schemeData.hasData()) {
          mergedSchemeDatas.add(schemeData);
        }
      }
    }
    if (second != null) {
      mergedSchemaType = mergedSchemaType != null ? mergedSchemaType : second.schemaType;
      // Only entries from first can block entries from second. Example: first holds A, and second
      // holds A and B twice; the result is A from first plus both Bs.
      int firstSchemeDatasSize = mergedSchemeDatas.size();
      for (SchemeData schemeData : second.schemeDatas) {
        if (schemeData.hasData() && !containsUuid(mergedSchemeDatas, firstSchemeDatasSize,
            schemeData.uuid)) {
          mergedSchemeDatas.add(schemeData);
        }
      }
    }
    // Returns null rather than an empty instance.
    return mergedSchemeDatas.isEmpty() ? null
        : new DrmInitData(mergedSchemaType, mergedSchemeDatas);
  }

}
