/*
 * Resolves src against a base folder URL. A src that holds "://" comes back unchanged, and one
 * starting with "/" is joined to the base's scheme and host. Any other src loses its leading "./"
 * parts, while each "../" removes one base folder.
 */
package unnamed;

public final class UrlUtil {

    private UrlUtil() {
    }

    /** src against base, a folder URL ending in '/'; null when src is null. */
    public static String resolve(String src, String base) {
        if (src == null || src.indexOf("://") >= 0) {
            return src;
        }
        int root = base.indexOf("://");
        if (src.startsWith("/")) {
            int slash = base.indexOf('/', root + 3);
            return (slash < 0 ? base : base.substring(0, slash)) + src;
        }
        while (true) {
            if (src.startsWith("./")) {
                src = src.substring(2);
            } else if (src.startsWith("../") && base.lastIndexOf('/', base.length() - 2) > root + 2) {
                src = src.substring(3);
                base = base.substring(0, base.lastIndexOf('/', base.length() - 2) + 1);
            } else {
                return base + src;
            }
        }
    }
}
