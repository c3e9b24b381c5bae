/*
 * Tests QR handling in MainActivity along two paths: the scan button goes through the camera
 * permission and the capture activity, and the long-press menu decodes a page image fetched over
 * HTTP or taken from a data URL. png draws a ZXing-encoded 200×200 matrix into a bitmap and
 * compresses it to PNG. showCamera writes that PNG to qr_scan.png in the files dir, which the
 * capture activity is expected to decode. runCapture builds the started capture activity and feeds
 * its result back to MainActivity. The last test calls the GB2312 segment decoder directly.
 */
package com.selsanor.shanyoubrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.BitSource;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selsanor.shanyoubrowser.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;
import com.xuexiang.xqrcode.ui.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;

import app.browser.web.WebFragment;
import qrcode.decoder.DecodedBitStreamParser;

/** QR codes from the scan button (camera stand-in) and from a long-pressed page image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrScanTest extends AppTestBase {
    /** A PNG of text as a QR code, or a blank picture for null. */
    static byte[] png(String text) throws Exception {
        // For null, an empty 200-square BitMatrix leaves every module false, which draws an
        // all-white picture for the no-code cases. The UTF-8 hint keeps Chinese text intact.
        BitMatrix matrix = text == null ? new BitMatrix(200) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200, Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // The matrix and the bitmap are both 200 wide, so each module maps to one pixel: true is
        // black and false is white.
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect and the module edges survive exactly
        // for the decoder.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Puts the picture the camera stand-in sees (none for null). */
    static void showCamera(Activity activity, String text) throws Exception {
        File picture = new File(activity.getFilesDir(), "qr_scan.png");
        // Deleting first makes a null text leave no file at all, rather than the picture from an
        // earlier call.
        picture.delete();
        if (text != null) {
            try (FileOutputStream out = new FileOutputStream(picture)) {
                out.write(png(text));
            }
        }
    }

    /** Runs the capture screen MainActivity started and hands its answer back. */
    static void runCapture(MainActivity main) {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // Checks that MainActivity launched the capture screen with this request code and the
        // XQRCode theme extra.
        assertEquals(102, started.requestCode);
        assertEquals(R.style.XQRCodeTheme, started.intent.getIntExtra("com.xuexiang.xqrcode.ui.KEY_CAPTURE_THEME", 0));
        // setup runs the capture activity through its lifecycle, so it can read the picture and
        // set its result before that result is copied back.
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        // The result code and data are taken from the capture activity's shadow and delivered as
        // if that activity had finished.
        shadowOf(main).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void scanButtonOpensScannedUrlInCurrentTab() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        showCamera(main, "http://127.0.0.1:9/scanned.html");
        main.findViewById(R.id.scanBtn).performClick();
        PagePermissionsTest.answer(main, "需要相机权限实现扫码功能", true);
        runCapture(main);
        // A scanned URL loads in the current tab; the tab count stays at one.
        assertEquals(1, main.tabEntries.size());
        assertEquals("http://127.0.0.1:9/scanned.html", shadowOf(LongPressTest.currentPage(main).binding.webView).getLastLoadedUrl());
    }

    @Test
    public void scannedTextIsSearchedNoCodeIgnoredDenialToasts() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Granting in advance skips the rationale dialog, so runCapture finds the capture screen
        // as the next activity started.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        showCamera(main, "shanyou qr");
        main.findViewById(R.id.scanBtn).performClick();
        runCapture(main);
        WebFragment page = LongPressTest.currentPage(main);
        // Text that is not a URL becomes a Baidu search, with the space encoded as %20.
        assertEquals(SearchTest.BAIDU + "shanyou%20qr", shadowOf(page.binding.webView).getLastLoadedUrl());

        showCamera(main, null);
        main.findViewById(R.id.scanBtn).performClick();
        runCapture(main);
        // A picture with no code changes nothing: the same page stays current.
        assertSame(page, LongPressTest.currentPage(main));

        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // Denied, with a rationale allowed: after the rationale dialog the denial must end in the
        // toast checked below.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        main.findViewById(R.id.scanBtn).performClick();
        PagePermissionsTest.answer(main, "需要相机权限实现扫码功能", false);
        assertEquals("权限被拒绝，无法扫码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageImageQrOffersNewTabSearchAndCopy() throws Exception {
        // Port 0 lets the system choose a free port, which is read back to build the base address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /url.png is served as a QR code of a URL, and every other path as a blank picture, so
        // one server covers both the found and the not-found cases.
        server.createContext("/", exchange -> {
            byte[] body;
            try {
                body = png(exchange.getRequestURI().getPath().equals("/url.png") ? "http://127.0.0.1:9/from-qr.html" : null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            WebFragment page = AdBlockTest.openPage(base + "/page.html");
            MainActivity main = (MainActivity) page.requireActivity();
            WebView webView = page.binding.webView;

            LongPressTest.pick(LongPressTest.longPress(webView, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, base + "/url.png"), R.id.menu_analyze_qr_Code);
            // The decode result arrives asynchronously, so the test polls until a dialog appears.
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog found = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("http://127.0.0.1:9/from-qr.html", shadowOf(found).getMessage().toString());
            assertEquals("新标签打开", found.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            found.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // The new-tab button opens a second tab, which becomes current and loads the decoded
            // URL.
            assertEquals(2, main.tabEntries.size());
            assertEquals("http://127.0.0.1:9/from-qr.html", shadowOf(LongPressTest.currentPage(main).binding.webView).getLastLoadedUrl());

            // A data URL carries the PNG inline, so this path decodes without the server; NO_WRAP
            // keeps the base64 on one line.
            String dataUrl = "data:image/png;base64," + Base64.encodeToString(png("扫码 文本"), Base64.NO_WRAP);
            LongPressTest.pick(LongPressTest.longPress(webView, WebView.HitTestResult.IMAGE_TYPE, dataUrl), R.id.menu_analyze_qr_Code);
            // found is the earlier dialog, so the wait ends when a different dialog becomes the
            // latest.
            waitFor(() -> ShadowDialog.getLatestDialog() != found);
            AlertDialog text = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("扫码 文本", shadowOf(text).getMessage().toString());
            // The neutral button copies the decoded text and shows a success toast; the dialog's
            // positive button still works afterwards.
            text.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("扫码 文本", LongPressTest.clip(main));
            assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
            assertEquals("搜索", text.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            text.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // The long-pressed page lives in the first tab, and the search result is read from
            // that tab's current fragment, not from the tab opened by the earlier new-tab choice.
            WebFragment searched = (WebFragment) main.tabEntries.get(0).fragment.getCurrentFragment();
            // Each UTF-8 byte of the Chinese text is percent-encoded, and the space becomes %20.
            assertEquals(SearchTest.BAIDU + "%E6%89%AB%E7%A0%81%20%E6%96%87%E6%9C%AC", shadowOf(searched.binding.webView).getLastLoadedUrl());

            LongPressTest.pick(LongPressTest.longPress(webView, WebView.HitTestResult.IMAGE_TYPE, base + "/blank.png"), R.id.menu_analyze_qr_Code);
            // A picture with no code ends in a toast instead of a dialog, so the wait watches the
            // toast text.
            waitFor(() -> "未检测到二维码".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // stop(0) shuts the server down at once, and finally makes this happen even when an
            // assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void gb2312SegmentDecodesBothRanges() throws Exception {
        // 13-bit values 512 (0xA6C1, from 0xA1A1) and 960 (0xB0A1, from 0xA6A1).
        StringBuilder text = new StringBuilder();
        // The last argument is the character count; two 13-bit values use 26 of the 32 bits
        // supplied.
        DecodedBitStreamParser.decodeGB2312Segment(new BitSource(new byte[]{0x10, 0x00, (byte) 0xF0, 0x00}), text, 2);
        assertEquals("α啊", text.toString());
    }
}
