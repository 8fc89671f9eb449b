package com.brilavan.core.common.img;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.os.Looper;

import com.brilavan.testing.AdTestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Pictures load off the main thread; both outcomes are reported on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class NewPictureLoaderTest {
    private HttpServer server;
    private String base;

    /** What one load reported, and on which thread. */
    private static class Result implements NewPictureLoader.PictureBitmapListener {
        Bitmap bitmap;
        String fail;
        /**
         * Set by either callback, so a non-null thread marks the load as answered.
         */
        Thread thread;

        @Override
        public void onLoadSuccess(String url, Bitmap bitmap) {
            this.bitmap = bitmap;
            thread = Thread.currentThread();
        }

        @Override
        public void onLoadFail(String url, String message) {
            fail = message;
            thread = Thread.currentThread();
        }
    }

    @Before
    public void startServer() throws Exception {
        AdTestSupport.startGame();
        byte[] png = Files.readAllBytes(Paths.get(new URL(AdTestSupport.imageFileUrl()).toURI()));
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/ad.png", png);
        serve("/ad.txt", "not a picture".getBytes("UTF-8"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void serve(String path, byte[] body) {
        server.createContext(path, exchange -> {
            // The length sent in the headers is the body's, so clients read exactly these bytes.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static Result load(String url) throws Exception {
        Result result = new Result();
        NewPictureLoader.getInstance().downPictureBitmap(null, url, result);
        AdTestSupport.idleUntil(() -> result.thread != null);
        // The answer must come on the main looper's thread even though the load runs elsewhere.
        assertSame(Looper.getMainLooper().getThread(), result.thread);
        return result;
    }

    @Test
    public void loadsFileAndHttpPictures() throws Exception {
        Result file = load(AdTestSupport.imageFileUrl());
        // 40 and 30 are the sizes of the imageFileUrl bitmap, so the decoded picture is the one
        // written.
        assertEquals(40, file.bitmap.getWidth());
        Result http = load(base + "/ad.png");
        assertEquals(30, http.bitmap.getHeight());
    }

    @Test
    public void missingOrUndecodablePictureFails() throws Exception {
        // As on a device: bytes that are no picture decode to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File missing = new File(System.getProperty("java.io.tmpdir"), "missing-ad-picture.png");
        Result gone = load(missing.toURI().toString());
        assertNotNull(gone.fail);
        assertNull(gone.bitmap);
        Result text = load(base + "/ad.txt");
        assertNotNull(text.fail);
        assertNull(text.bitmap);
    }
}
