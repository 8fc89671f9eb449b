/*
 * Opens each URL with java.net.URL on a cached thread pool, decodes the stream with BitmapFactory,
 * and posts exactly one callback per request to the main looper. That callback is onLoadSuccess
 * with the bitmap or onLoadFail with a message. Nothing is cached, so every call downloads again.
 */
package com.brilavan.core.common.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.brilavan.core.common.utils.LogUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads and decodes pictures off the main thread, and reports on the main thread.
 */
public class NewPictureLoader {
    private static NewPictureLoader instance;
    /**
     * A cached pool gives each concurrent load its own thread and reuses idle ones.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface PictureBitmapListener {
        void onLoadSuccess(String url, Bitmap bitmap);

        void onLoadFail(String url, String message);
    }

    public static synchronized NewPictureLoader getInstance() {
        if (instance == null) {
            instance = new NewPictureLoader();
        }
        return instance;
    }

    /**
     * Loads an http(s) or file URL. A failed download, or data that does not decode, calls
     * onLoadFail.
     */
    public void downPictureBitmap(Context context, final String url, final PictureBitmapListener listener) {
        // The context argument is not used; only the URL and the listener reach the task.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String error = null;
                // try-with-resources closes the stream even when decoding fails or throws.
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap == null) {
                        error = "picture can not be decoded";
                    }
                } catch (Exception e) {
                    // Any exception, including a malformed URL, becomes a failure message instead
                    // of escaping the worker thread.
                    error = "picture download failed: " + e;
                }
                LogUtil.d("NewPictureLoader", "downPictureBitmap url=" + url + " -- error=" + error);
                // Copied into final locals so the main-thread Runnable can capture them.
                final Bitmap result = bitmap;
                final String message = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onLoadSuccess(url, result);
                        } else {
                            listener.onLoadFail(url, message);
                        }
                    }
                });
            }
        });
    }
}
