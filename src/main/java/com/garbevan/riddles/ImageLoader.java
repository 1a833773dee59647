/*
 * Sets the placeholder at once on the calling thread, then downloads and decodes the image on a
 * shared background pool and posts the bitmap to the main thread. If the connection fails or the
 * body does not decode, the placeholder stays.
 */
package com.garbevan.riddles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a placeholder, then the image loaded over HTTP off the main thread.
 */
public class ImageLoader {
	/**
	 * Static, so every loader shares it: at most three downloads run at a time and the rest wait
	 * in the queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(String url, int placeholderRes, ImageView imageView) {
		// A placeholder of 0 means none, so the view is cleared instead.
		if (placeholderRes != 0)
			imageView.setImageResource(placeholderRes);
		else
			imageView.setImageDrawable(null);
		executor.execute(() -> {
			Bitmap bitmap = null;
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				// Connect and each read time out after ten seconds, so a stalled server does not
				// hold a pool thread indefinitely.
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				try (InputStream in = connection.getInputStream()) {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					connection.disconnect();
				}
			} catch (IOException ignored) {
			}
			if (bitmap != null) {
				final Bitmap image = bitmap;
				// Views may only be changed on the main thread, so the bitmap is posted there.
				handler.post(() -> imageView.setImageBitmap(image));
			}
		});
	}
}
