/*
 * String helpers on '/'-separated paths plus a few File lookups; getAvailableName combines
 * getFileName, getDirectory and resolveFile to find an unused name in a folder.
 */
package megabyte.tdm.util;

import java.io.File;

public final class FileUtils {
    /**
     * Ends the path with exactly one '/', so that /storage/sdcard1/ is no prefix of
     * /storage/sdcard10/.
     */
    public static String normalizePath(String path) {
        // Trailing slashes are stripped and then one is added: /a// and /a both give /a/, and /
        // gives /.
        return path.replaceAll("/+$", "") + "/";
    }

    /**
     * The part after the last '/': "" for "/" or a path ending in '/'.
     */
    public static String getFileName(String path) {
        // With no '/' in the path, lastIndexOf is -1 and the whole string is returned.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getDirectory(String path) {
        // Keeps the trailing '/': /a/b.txt gives /a/, and a path with no '/' gives an empty
        // string.
        return path.substring(0, path.lastIndexOf('/') + 1);
    }

    public static boolean isUnnamed(String path) {
        return getFileName(path).length() == 0;
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * 0 when the file is missing.
     */
    public static long getLocalSize(String path) {
        return new File(path).length();
    }

    /**
     * The path's file name, or the first of "name-1.ext", "name-2.ext", ... not yet taken in its
     * folder.
     */
    public static String getAvailableName(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // The dot > 0 test keeps a name with a leading dot, such as .nomedia, whole, with no
        // extension.
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";

        // Each candidate is built from base rather than from the previous candidate: if photo.jpg
        // and photo-1.jpg exist, the result is photo-2.jpg.
        for (int i = 1; resolveFile(getDirectory(path), name).exists(); i++) {
            name = base + "-" + i + extension;
        }

        return name;
    }

    public static File resolveFile(String directory, String name) {
        return new File(directory, name);
    }
}
