// Stand-in for the novoda image loader's com.novoda.imageloader.core.ImageManager, written from the app's callers.
package com.novoda.imageloader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.novoda.imageloader.core.model.ImageTag;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the URL in an ImageView's ImageTag (http(s), file:, content: or a plain path) on a
 * background thread, decodes it with BitmapFactory and sets it on the main thread. The default
 * image shows meanwhile and the error image (if any) on failure. Decoded bitmaps are kept in a
 * small memory cache keyed by URL.
 */
public class ImageManager {
    private final Context context;
    private final LoaderSettings settings;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>(64);
    private final ExecutorService executor = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "ImageManager-loader");
        t.setDaemon(true);
        return t;
    });
    private final Loader loader = new Loader();
    private final CacheManager cacheManager = new CacheManager();

    public ImageManager(Context context, LoaderSettings settings) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.settings = settings;
    }

    public Loader getLoader() { return loader; }

    public CacheManager getCacheManager() { return cacheManager; }

    public class Loader {
        /** Loads the image named by the view's ImageTag; does nothing if the tag is not an ImageTag. */
        public void load(final ImageView view) {
            if (!(view.getTag() instanceof ImageTag)) return;
            final ImageTag tag = (ImageTag) view.getTag();
            final String url = tag.getUrl();
            Bitmap cached = (url == null || url.isEmpty()) ? null : bitmaps.get(url);
            if (cached != null) {
                view.setImageBitmap(cached);
                return;
            }
            if (tag.getDefaultResourceId() != 0) view.setImageResource(tag.getDefaultResourceId());
            if (url == null || url.isEmpty()) {
                if (tag.getErrorResourceId() != 0) view.setImageResource(tag.getErrorResourceId());
                return;
            }
            executor.execute(() -> {
                final Bitmap bitmap = fetch(url);
                mainHandler.post(() -> {
                    if (bitmap != null) bitmaps.put(url, bitmap);
                    Object now = view.getTag(); // a recycled row may want another image by now
                    if (!(now instanceof ImageTag) || !url.equals(((ImageTag) now).getUrl())) return;
                    if (bitmap != null) view.setImageBitmap(bitmap);
                    else if (tag.getErrorResourceId() != 0) view.setImageResource(tag.getErrorResourceId());
                });
            });
        }
    }

    public class CacheManager {
        /** The cached bitmap for url, or null; width and height are ignored. */
        public Bitmap get(String url, int width, int height) {
            return url == null ? null : bitmaps.get(url);
        }
    }

    private Bitmap fetch(String url) {
        InputStream in = null;
        URLConnection conn = null;
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (scheme == null || "file".equals(scheme)) {
                in = new FileInputStream(scheme == null ? url : uri.getPath());
            } else if ("content".equals(scheme) || "android.resource".equals(scheme)) {
                in = context.getContentResolver().openInputStream(uri);
            } else {
                conn = new URL(url).openConnection();
                in = conn.getInputStream();
            }
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        } finally {
            try { if (in != null) in.close(); } catch (Exception ignored) { }
            if (conn instanceof HttpURLConnection && settings != null && settings.getDisconnectOnEveryCall()) {
                ((HttpURLConnection) conn).disconnect();
            }
        }
    }
}
