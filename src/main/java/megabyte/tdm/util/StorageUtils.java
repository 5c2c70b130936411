/*
 * Storage queries on a folder path; each returns null instead of failing when the path cannot be
 * used.
 */
package megabyte.tdm.util;

import android.os.StatFs;

import java.io.File;
import java.math.BigInteger;

public final class StorageUtils {
    /**
     * The bytes this app may still write in the folder; null when the folder is missing.
     */
    public static BigInteger getFreeSpace(String directory) {
        File folder = new File(directory);
        // getUsableSpace, unlike the plain free-space count, takes write permissions into account.
        return folder.isDirectory() ? BigInteger.valueOf(folder.getUsableSpace()) : null;
    }

    /**
     * The file system's block size; null when it can't be read.
     */
    public static Long getBlockSize(String directory) {
        try {
            // StatFs throws IllegalArgumentException for a path it cannot stat, which is turned
            // into null.
            return new StatFs(directory).getBlockSizeLong();
        }
        catch (IllegalArgumentException e) {
            return null;
        }
    }
}
