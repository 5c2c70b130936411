/*
 * Builds a list of storage roots: the file system root first, then each available volume, derived
 * from the app's per-volume files folders.
 */
package megabyte.tdm.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import megabyte.tdm.DownloadManagerApplication;

public final class DirectoryUtils {
    /**
     * "/" first, then the root of each storage volume, in the order the system gives them.
     */
    public static List<String> getStorageRoots() {
        List<String> roots = new ArrayList<String>();
        roots.add("/");

        for (File files : DownloadManagerApplication.getInstance().getExternalFilesDirs(null)) {
            // An app's folder on a volume is <volume root>/Android/data/<package>/files.
            if (files != null) {
                // For /storage/emulated/0/Android/data/<package>/files this keeps
                // /storage/emulated/0.
                roots.add(files.getPath().substring(0, files.getPath().lastIndexOf("/Android/data/")));
            }
        }

        return roots;
    }
}
