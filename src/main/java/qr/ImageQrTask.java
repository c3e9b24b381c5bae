package qr;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import app.ui.common.BackgroundTask;

/**
 * "识别二维码" on a long-pressed page image. By kind:
 * 1 (worker thread): fetches the image at url (http(s) GET, or the bytes of a data: URL), decodes
 *   it to a Bitmap and looks for a code through BackgroundTask's default branch, with this task as
 *   its listener;
 * 2 (main thread): hands the text found (url holds it) to listener.onScanned;
 * 3 (main thread): tells listener that there is no code (also when the image cannot be had).
 * The listener shows dialogs and toasts, so it is only ever called on the main thread.
 */
public final class ImageQrTask implements Runnable, QrScanListener {
    public final String url;
    public final Activity activity;
    public final QrScanListener listener;
    public final int kind;

    public ImageQrTask(String url, Activity activity, QrScanListener listener, int kind) {
        this.url = url;
        this.activity = activity;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                new BackgroundTask(loadBitmap(url), 4, this).run();
                break;
            case 2:
                listener.onScanned(url);
                break;
            default:
                listener.onNoCodeFound();
                break;
        }
    }

    @Override
    public final void onScanned(String result) {
        activity.runOnUiThread(new ImageQrTask(result, activity, listener, 2));
    }

    @Override
    public final void onNoCodeFound() {
        activity.runOnUiThread(new ImageQrTask(null, activity, listener, 3));
    }

    /**
     * The image as a Bitmap, or null when it cannot be fetched or decoded.
     */
    public static Bitmap loadBitmap(String url) {
        try {
            byte[] bytes;
            if (url.startsWith("data:")) {
                // "data:image/png;base64,AAA": the part after the first comma, Base64 or
                // percent-encoded as the metadata says.
                String[] parts = url.substring(5).split(",", 2);
                if (parts[0].contains("base64")) {
                    bytes = Base64.decode(parts[1], Base64.DEFAULT);
                } else {
                    bytes = URLDecoder.decode(parts[1], "UTF-8").getBytes("UTF-8");
                }
            } else {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    bytes = out.toByteArray();
                } finally {
                    connection.disconnect();
                }
            }
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            Log.e("QRCodeDetector", "图片加载失败: " + url, e);
            return null;
        }
    }
}
