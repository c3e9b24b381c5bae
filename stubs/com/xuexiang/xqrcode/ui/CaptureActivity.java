package com.xuexiang.xqrcode.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * STAND-IN for XQRCode's camera capture screen (com.xuexiang.xqrcode.ui.CaptureActivity), which is
 * not available here; this is our own code, not the library's.
 * In place of the camera it reads one picture from a fixed place in the app's files dir
 * ({@code getFilesDir()/qr_scan.png}, see {@link #SCAN_IMAGE_FILE}) that a run or a test puts there,
 * decodes it with zxing core and finishes with RESULT_OK and the text in extra {@code result_data};
 * when there is no picture or no code in it, it finishes with RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {
    /** Extra: style resource the capture screen uses (XQRCode's key). */
    public static final String KEY_CAPTURE_THEME = "com.xuexiang.xqrcode.ui.KEY_CAPTURE_THEME";
    /** Result extra holding the decoded text (XQRCode's RESULT_DATA). */
    public static final String RESULT_DATA = "result_data";
    /** The picture that stands for the camera frame, relative to the app's files dir. */
    public static final String SCAN_IMAGE_FILE = "qr_scan.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(KEY_CAPTURE_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        String text = decode(new File(getFilesDir(), SCAN_IMAGE_FILE));
        if (text != null) {
            Intent data = new Intent();
            data.putExtra(RESULT_DATA, text);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** Decodes the first barcode in the picture, or returns null when there is none. */
    static String decode(File file) {
        if (!file.isFile()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
