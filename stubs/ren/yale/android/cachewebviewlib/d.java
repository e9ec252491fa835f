package ren.yale.android.cachewebviewlib;

import android.net.Uri;

import java.io.File;

/**
 * Stand-in for the caching-WebView library's offline-package lookup: the file under a folder at
 * the url's host and path.
 */
public class d {

    private static final d INSTANCE = new d();

    public static d a() {
        return INSTANCE;
    }

    public File a(File offlineDir, String url) {
        Uri uri = Uri.parse(url);
        if (uri.getHost() == null || uri.getPath() == null) {
            return null;
        }
        File file = new File(new File(offlineDir, uri.getHost()), uri.getPath());
        return file.isFile() ? file : null;
    }
}
