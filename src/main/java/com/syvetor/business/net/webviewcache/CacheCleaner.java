/*
 * Deletes a file tree depth-first, children before parents; listFiles gives null for plain files
 * and missing paths, which ends the recursion, and deleteRoot false keeps the top folder.
 */
package com.syvetor.business.net.webviewcache;

import java.io.File;

public class CacheCleaner {

    public static void deleteFiles(String path, boolean deleteRoot) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFiles(child.getAbsolutePath(), true);
            }
        }
        if (deleteRoot) {
            file.delete();
        }
    }
}
