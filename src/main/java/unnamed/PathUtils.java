/*
 * Computes one path relative to another on top of Path.relativize, adding checks and cleanup
 * around it. Both paths are normalized first. The method refuses a base whose leading ".." names
 * the path cannot match. It leaves the path unrelativized when the base is the empty current path.
 * It also drops a trailing separator from the result. The stateless methods are reached through
 * the shared INSTANCE.
 */
package unnamed;

import java.nio.file.Path;
import java.nio.file.Paths;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

/** Utility functions for using {@code java.nio.file.Path} instances. */
public final class PathUtils {
    public static final Path CURRENT = Paths.get("");
    public static final Path PARENT = Paths.get("..");

    @NotNull
    public static final PathUtils INSTANCE = new PathUtils();

    @NotNull
    public final Path relativeTo(@NotNull Path path, @NotNull Path base) {
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(base, "base");
        Path normalizedBase = base.normalize();
        Path actual = path.normalize();
        // Example: base "a/b" and path "a/c" give "../c".
        Path relative = normalizedBase.relativize(actual);
        int i = 0;

        // Every leading ".." of the base must also lead the path
        for (int count = Math.min(normalizedBase.getNameCount(), actual.getNameCount()); i < count; ++i) {
            Path name = normalizedBase.getName(i);
            if (Intrinsics.areEqual(name, PARENT)) {
                if (Intrinsics.areEqual(actual.getName(i), PARENT)) {
                    continue;
                }

                // Example: base "../x" with path "y" fails, because no relative path can climb out
                // of the unknown parent of the base.
                throw new IllegalArgumentException("Unable to compute relative path");
            }
            // The first name of the base that is not ".." ends the check.
            break;
        }

        // When the base is the empty path and differs from the path, the normalized path is
        // returned as it is. Example: base "" with path "a/b" skips this block and gives "a/b".
        if (Intrinsics.areEqual(actual, normalizedBase) || !Intrinsics.areEqual(normalizedBase, CURRENT)) {
            String relativeString = relative.toString();
            String separator = relative.getFileSystem().getSeparator();
            Intrinsics.checkNotNullExpressionValue(separator, "getSeparator(...)");
            // A trailing separator is cut off by its own length, so "c/" becomes "c".
            if (StringsKt.endsWith(relativeString, separator, false)) {
                actual = relative.getFileSystem().getPath(StringsKt.dropLast(relativeString, relative.getFileSystem().getSeparator().length()));
            } else {
                actual = relative;
            }
        }

        Intrinsics.checkNotNull(actual);
        return actual;
    }
}
