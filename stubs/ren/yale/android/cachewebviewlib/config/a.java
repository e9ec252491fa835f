package ren.yale.android.cachewebviewlib.config;

import android.webkit.MimeTypeMap;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the caching-WebView library's extension rules: pages and static files may be
 * cached; static files are the ones whose caching FORCE mode forces.
 */
public class a {

    private final Set<String> pages = new HashSet<>(Arrays.asList("", "html", "htm"));
    private final Set<String> statics = new HashSet<>(Arrays.asList(
            "js", "css", "png", "jpg", "jpeg", "gif", "webp", "svg", "ico", "ttf", "woff", "woff2"));

    public boolean d(String url) {
        String extension = extension(url);
        return pages.contains(extension) || statics.contains(extension);
    }

    public boolean g(String key) {
        return statics.contains(extension(key));
    }

    private static String extension(String url) {
        return MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase(Locale.ROOT);
    }
}
