/*
 * Downloads one image with ten-second connect and read timeouts and decodes it into a Bitmap.
 * Connection and read errors reach the caller as IOException.
 */
package com.SYVOVIO.goose.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class GooseDownloader {

    // Fetches the image at url and decodes it; null when the bytes are not an image.
    public static Bitmap getPhoto(String url, boolean followRedirects) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // The redirect flag only applies to HTTP and HTTPS connections; other schemes skip it.
        if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).setInstanceFollowRedirects(followRedirects);
        }
        InputStream in = connection.getInputStream();
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            // Closing in finally releases the stream even when decoding throws.
            in.close();
        }
    }
}
