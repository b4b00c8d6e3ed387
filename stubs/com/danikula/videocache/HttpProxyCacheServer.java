// Stand-in for com.danikula:videocache's HttpProxyCacheServer (not served on Maven Central).
// Instead of a local proxy it keeps a file cache: getProxyUrl answers the cached file once a
// video has been fetched, else the original url while the file is fetched in the background.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class HttpProxyCacheServer {
    private final File cacheDir;
    private final Set<String> fetching = new HashSet<>();

    public HttpProxyCacheServer(Context context) {
        cacheDir = new File(context.getCacheDir(), "video-cache");
    }

    public String getProxyUrl(String url) {
        File file = new File(cacheDir, Integer.toHexString(url.hashCode()));
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        }
        if (url.startsWith("http")) {
            fetch(url, file);
        }
        return url;
    }

    private synchronized void fetch(String url, File file) {
        if (!fetching.add(url)) {
            return;
        }
        new Thread(() -> {
            File part = new File(file.getPath() + ".part");
            try (InputStream in = new URL(url).openStream()) {
                cacheDir.mkdirs();
                try (OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                part.renameTo(file);
            } catch (Exception e) {
                part.delete();
            } finally {
                synchronized (this) {
                    fetching.remove(url);
                }
            }
        }, "video-cache").start();
    }
}
