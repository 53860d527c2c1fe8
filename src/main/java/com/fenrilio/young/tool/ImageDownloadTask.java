/*
 * An AsyncTask that takes a URL string as params[0] and an ImageView as params[1]. It downloads
 * the bytes in the background and decodes them at a reduced sample size fitted to the display
 * size. onPostExecute then sets the bitmap on the UI thread. The display size defaults to 480×800
 * and can be changed before execute.
 */
package com.fenrilio.young.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步下载图片并显示到ImageView，按显示宽高缩小图片
 */
public class ImageDownloadTask extends AsyncTask<Object, Object, Bitmap> {

    private ImageView imageView;
    private int displayWidth = 480;
    private int displayHeight = 800;

    public void setDisplayWidth(int width) {
        displayWidth = width;
    }

    public void setDisplayHeight(int height) {
        displayHeight = height;
    }

    @Override
    protected Bitmap doInBackground(Object... params) {
        String url = (String) params[0];
        imageView = (ImageView) params[1];
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            byte[] data = out.toByteArray();

            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode reads the image dimensions without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sampleSize = 1;
            // The sample size doubles while halving once more would still leave both sides at
            // least the display size. For example, a 2000×3000 image with 480×800 goes to 2, stops
            // because 3000/4 = 750 < 800, and decodes at 1000×1500.
            while (options.outWidth / (sampleSize * 2) >= displayWidth
                    && options.outHeight / (sampleSize * 2) >= displayHeight) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            // Returns null when the bytes are not a decodable image.
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // On failure the view keeps its current image.
        if (imageView != null && bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

}
