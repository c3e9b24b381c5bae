/*
 * Runs one of several jobs chosen by kind, casting target and payload to the types that job
 * expects. Kind 0 runs a queued Runnable and then asks its SerialExecutor to schedule the next.
 * Kind 2 makes a HEAD request and hands the file's name, size and type to a DownloadInfoTask on
 * the activity's UI thread. If that request fails with an IOException, it instead posts a kind 6
 * task there, which shows a toast. The other kinds deliver a font, copy a selector out of JSON,
 * start an image download, or decode a barcode from a bitmap.
 */
package app.ui.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.webkit.URLUtil;

import androidx.core.content.res.ResourcesCompat;

import app.browser.TaggedWrapper;
import app.browser.web.ElementClickBridge;
import app.browser.web.ImageDownloadBridge;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import download.DownloadInfoTask;
import com.xuexiang.xqrcode.decoding.DecodeFormatManager;
import com.google.zxing.BinaryBitmap;
import com.xuexiang.xqrcode.decoding.BitmapLuminanceSource;
import qr.QrScanListener;
import util.AppUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

// 按 kind 分派执行的任务
public final class BackgroundTask implements Runnable {
    /**
     * Selects the branch in run. Values without a case of their own go to the barcode branch.
     */
    public final int kind;
    /**
     * Its type depends on kind, and a mismatch fails with a ClassCastException when run casts it.
     */
    public final Object target;
    public final Object payload;


    public BackgroundTask(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }


    @Override
    public final void run() {
        int kind = this.kind;
        // Stays null unless the barcode decode succeeds, and that null is what leads to
        // onNoCodeFound.
        Result scanResult = null;
        switch (kind) {
            case 0 -> {
                SerialExecutor serialExecutor = (SerialExecutor) target;
                Runnable runnable = (Runnable) payload;
                try {
                    runnable.run();
                } finally {
                    // In the finally block the executor is told to advance whether or not the
                    // runnable throws.
                    serialExecutor.scheduleNext();
                }
            }
            case 1 -> ((ResourcesCompat.FontCallback) target).onFontRetrieved((Typeface) payload);
            case 2 -> {
                TaggedWrapper taggedWrapper=(TaggedWrapper)target;
                String downloadUrl=(String) payload;
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(downloadUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    // HEAD asks only for headers, so the file body is not transferred here.
                    connection.setRequestMethod("HEAD");
                    // Connect and read each give up after 10 seconds; the IOException then only
                    // tells the user.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.connect();

                    int responseCode = connection.getResponseCode();
                    // These defaults are kept when the response is not 2xx, so the name is then
                    // guessed from the URL alone and the length reported is 0.
                    String contentDisposition = "";
                    long contentLength =0;
                    String type = "";

                    Log.i("DownloadManager", "\u54cd\u5e94\u7801: " + responseCode);
                    // 获取文件信息
                    if (responseCode >= 200 && responseCode < 300) {
                        type = connection.getContentType();
                        contentDisposition = connection.getHeaderField("Content-Disposition");
                        // This can be -1 when the server sends no length.
                        contentLength = connection.getContentLengthLong();
                    }
                    // 根据Content-Disposition和url猜测文件名
                    String fileName = URLUtil.guessFileName(downloadUrl, contentDisposition, type);
                    Log.i("DownloadManager", "\u6587\u4ef6\u540d : " + fileName);
                    Log.i("DownloadManager", "MIME\u7c7b\u578b : " + type);
                    Log.i("DownloadManager", "\u5185\u5bb9\u957f\u5ea6 : " + contentLength);
                    long finalLength = contentLength;
                    String finalFileName = fileName;
                    String finalType = type;
                    String finalDownloadUrl = downloadUrl;

                    // The wrapped target must be an Activity, and the results are shown on its UI
                    // thread.
                    Activity activity = (Activity) taggedWrapper.target;
                    activity.runOnUiThread(new DownloadInfoTask(taggedWrapper, finalDownloadUrl, finalFileName, finalLength, finalType));
                } catch (IOException e) {
                    e.printStackTrace();
                    ((Activity) taggedWrapper.target).runOnUiThread(new BackgroundTask(taggedWrapper.target, 6, "获取下载信息失败"));
                } finally {
                    // The connection is null when building the URL or opening the connection
                    // threw, so there is nothing to disconnect then.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
            case 3 -> {
                ElementClickBridge elementClickBridge = (ElementClickBridge) target;
                String jsonData=(String) payload;
                try {
                    // Malformed JSON is only logged. A missing selector key gives an empty string
                    // through optString.
                    JSONObject json = new JSONObject(jsonData);
                    elementClickBridge.browser.binding.selector.setText(json.optString("selector")  );
                } catch (JSONException e) {
                    Log.e("x", "\u89e3\u6790\u5143\u7d20\u4fe1\u606f\u5931\u8d25", e);
                }
            }
            case 5 -> ((ImageDownloadBridge) target).browser.webHelper.startDownload((String) payload, null, null, 0L);
            case 6 -> AppUtils.showToast((Activity) target, (String) payload);
            // Every kind other than 0 to 3, 5 and 6 lands here, with a bitmap as target and a listener as
            // payload.
            default -> {
                // 识别位图中的条码
                Bitmap cameraBitmap = (Bitmap) target;
                QrScanListener qrScanListener=(QrScanListener) payload;
                if (cameraBitmap != null) {
                    MultiFormatReader multiFormatReader = new MultiFormatReader();
                    // The hints limit decoding to product, industrial and QR formats, which saves
                    // the reader from trying every format.
                    Hashtable<DecodeHintType, Object> hints = new Hashtable(2);
                    Vector<Object> decodeFormats = new Vector();
                    decodeFormats.addAll(DecodeFormatManager.PRODUCT_FORMATS);
                    decodeFormats.addAll(DecodeFormatManager.INDUSTRIAL_FORMATS);
                    decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
                    hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
                    multiFormatReader.setHints(hints);

                    try {
                        // HybridBinarizer turns the bitmap's luminance into the black and white
                        // bits that the reader scans.
                        BinaryBitmap source = new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(cameraBitmap)));

                        // decodeWithState keeps the hints set above (decode() would reset them).
                        scanResult = multiFormatReader.decodeWithState(source);

                    } catch (Exception e) {
                        // Any exception, including the one thrown when no code is found, leaves
                        // scanResult null.
                        e.printStackTrace();
                    }

                    if (scanResult != null) {
                        // The listener is optional here, and a null listener means the result is
                        // dropped.
                        if (qrScanListener != null) {
                            qrScanListener.onScanned(scanResult.getText());
                        }
                    } else if (qrScanListener != null) {
                        qrScanListener.onNoCodeFound();
                    }
                } else {
                    // A null bitmap is reported as no code found.
                    qrScanListener.onNoCodeFound();
                }
            }
        }
    }
}
