/**
 * Stand-in for AndroidVideoCache's HttpProxyCacheServer (the library is not served here): instead
 * of a local proxy, a URL asked for is downloaded in the background into the app's cache folder
 * "video-cache", under the MD5 of the URL plus its extension. Until that is done the original URL
 * is handed back; then, when allowed, the cached file's URI. At most maxCacheFilesCount files are
 * kept, the least recently used going first.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpProxyCacheServer {

    private final File cacheRoot;
    private final int maxCacheFilesCount;
    private final ExecutorService downloader = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "video-cache");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<String> downloading = new HashSet<>();
    private final Map<String, List<CacheListener>> listeners = new HashMap<>();

    private HttpProxyCacheServer(File cacheRoot, int maxCacheFilesCount) {
        this.cacheRoot = cacheRoot;
        this.maxCacheFilesCount = maxCacheFilesCount;
    }

    /**
     * The cached file's URI when the URL is fully cached and that is allowed; otherwise the URL
     * itself, which then starts being cached.
     */
    public String getProxyUrl(String url, boolean allowCachedFileUri) {
        File cacheFile = cacheFile(url);
        if (cacheFile.exists()) {
            cacheFile.setLastModified(System.currentTimeMillis());
            if (allowCachedFileUri) {
                return Uri.fromFile(cacheFile).toString();
            }
            return url;
        }
        // Unlike AndroidVideoCache, which returns a local proxy address and caches the bytes as
        // the player reads through it, this stub returns the URL unchanged and fetches the whole
        // file on its own thread. The first play therefore still streams from the network.
        startCaching(url);
        return url;
    }

    public void registerCacheListener(CacheListener cacheListener, String url) {
        synchronized (listeners) {
            List<CacheListener> forUrl = listeners.get(url);
            if (forUrl == null) {
                forUrl = new ArrayList<>();
                listeners.put(url, forUrl);
            }
            forUrl.add(cacheListener);
        }
    }

    public void unregisterCacheListener(CacheListener cacheListener) {
        synchronized (listeners) {
            for (List<CacheListener> forUrl : listeners.values()) {
                forUrl.remove(cacheListener);
            }
        }
    }

    private File cacheFile(String url) {
        String name = md5(url);
        String path = Uri.parse(url).getLastPathSegment();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        if (dot != -1 && dot > path.lastIndexOf('/') && dot + 2 + 4 > path.length()) {
            name += path.substring(dot);
        }
        return new File(cacheRoot, name);
    }

    private void startCaching(final String url) {
        synchronized (downloading) {
            if (!downloading.add(url)) {
                return;
            }
        }
        downloader.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = download(url);
                    if (file != null) {
                        trim();
                        // Listeners are told only once, with 100, after the whole file is saved.
                        // The library also reports partial percentages while caching is in
                        // progress.
                        notifyCached(file, url);
                    }
                } finally {
                    synchronized (downloading) {
                        downloading.remove(url);
                    }
                }
            }
        });
    }

    /**
     * Null when the download fails; a partial file is not kept.
     */
    private File download(String url) {
        File target = cacheFile(url);
        File partial = new File(target.getPath() + ".download");
        HttpURLConnection connection = null;
        try {
            cacheRoot.mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(true);
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(partial);
            try {
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return partial.renameTo(target) ? target : null;
        } catch (IOException e) {
            partial.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void trim() {
        File[] files = cacheRoot.listFiles();
        if (files == null || files.length <= maxCacheFilesCount) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length - maxCacheFilesCount; i++) {
            files[i].delete();
        }
    }

    private void notifyCached(final File file, final String url) {
        final List<CacheListener> forUrl;
        synchronized (listeners) {
            List<CacheListener> registered = listeners.get(url);
            forUrl = registered == null ? new ArrayList<CacheListener>() : new ArrayList<>(registered);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CacheListener listener : forUrl) {
                    listener.onCacheAvailable(file, url, 100);
                }
            }
        });
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Makes a cache server for the app's cache folder.
     */
    public static final class Builder {

        private final File cacheRoot;
        /**
         * With no count set, this stub never trims the cache. The library's builder instead
         * defaults to a 512 MB total-size limit.
         */
        private int maxCacheFilesCount = Integer.MAX_VALUE;

        public Builder(Context context) {
            cacheRoot = new File(context.getApplicationContext().getCacheDir(), "video-cache");
        }

        public Builder maxCacheFilesCount(int count) {
            maxCacheFilesCount = count;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheRoot, maxCacheFilesCount);
        }
    }
}
