/*
 * Loads network images into ImageViews. On a memory-cache hit the image is shown at once.
 * Otherwise a three-thread pool downloads and decodes the bitmap and posts it to the main thread.
 * The cache and the pool are static, so every instance shares them; useCache only decides whether
 * this instance reads and writes the cache. The view's tag keeps a reused view from showing an
 * image meant for an earlier URL.
 */
package com.prinodex.shanghailuzheng.util.internet.ImageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <br>类描述:网络图片加载，后台下载，内存缓存，主线程显示
 */
public class ImageLoader {

    /**
     * Keyed by URL and shared by all instances. Nothing in this class removes entries.
     */
    private static final Map<String, Bitmap> memoryCache = new ConcurrentHashMap<String, Bitmap>();
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    private final boolean useCache;

    public ImageLoader(Context context, boolean useCache) {
        this.useCache = useCache;
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        if (url == null || url.length() == 0) {
            return;
        }
        // The tag is set before any work so the posted result can check it. If a row is rebound to
        // another URL while the load is running, the late bitmap is ignored.
        imageView.setTag(url);
        Bitmap cached = useCache ? memoryCache.get(url) : null;
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                // A failed or undecodable download leaves the view's current image unchanged and
                // is not cached.
                if (bitmap == null) {
                    return;
                }
                if (useCache) {
                    memoryCache.put(url, bitmap);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns null on any exception, including the one getInputStream throws for an HTTP error
     * status. It also returns null when decodeStream cannot decode the data.
     */
    private Bitmap load(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(30000);
            InputStream in = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
