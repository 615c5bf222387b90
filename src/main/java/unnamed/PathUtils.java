package unnamed;

import java.nio.file.Path;
import java.nio.file.Paths;

/** Utility functions for using {@code java.nio.file.Path} instances. */
public final class PathUtils {
    public static final Path CURRENT = Paths.get("");
    public static final Path PARENT = Paths.get("..");

    @sQ
    public static final PathUtils INSTANCE = new PathUtils();

    /**
     * Returns path relative to base, both normalized first; with an empty base, the normalized
     * path comes back unchanged.
     */
    @sQ
    public final Path relativeTo(@sQ Path path, @sQ Path base) {
        Px.p(path, "path");
        Px.p(base, "base");
        // Normalizing both sides means "a/./b" and "a/b" are treated as the same location.
        Path normalizedBase = base.normalize();
        Path actual = path.normalize();
        Path relative = normalizedBase.relativize(actual);
        int i = 0;

        // Every leading ".." of the base must also lead the path
        for (int count = Math.min(normalizedBase.getNameCount(), actual.getNameCount()); i < count; ++i) {
            Path name = normalizedBase.getName(i);
            if (Px.g(name, PARENT)) {
                if (Px.g(actual.getName(i), PARENT)) {
                    continue;
                }

                // A base such as "../a" against path "b" ends up here, because the names above the
                // base cannot be recovered.
                throw new IllegalArgumentException("Unable to compute relative path");
            }
            break;
        }

        if (Px.g(actual, normalizedBase) || !Px.g(normalizedBase, CURRENT)) {
            String relativeString = relative.toString();
            String separator = relative.getFileSystem().getSeparator();
            Px.o(separator, "getSeparator(...)");
            if (l60.N1(relativeString, separator, false, 2, null)) {
                actual = relative.getFileSystem().getPath(o60.E6(relativeString, relative.getFileSystem().getSeparator().length()));
            } else {
                actual = relative;
            }
        }

        Px.m(actual);
        return actual;
    }
}
