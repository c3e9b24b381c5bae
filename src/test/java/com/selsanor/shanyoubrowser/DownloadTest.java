/*
 * Tests of the browser's download flow, starting at the WebView's download listener. Each test
 * gets a fresh DownloadHost and a page loaded from it, then calls the listener directly. download
 * waits for the confirm dialog, confirm optionally edits the name and presses OK, and
 * host.runService passes the resulting command to the service. Results are read from the database
 * row, the bytes on disk, broadcasts and toasts. In these asserts, status 1 follows completion, 2
 * follows failure and 4 follows a pause.
 */
package com.selsanor.shanyoubrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.selsanor.shanyoubrowser.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import app.browser.web.WebFragment;
import app.download.DownloadActions;

/** Downloads from a page, through the "下载确认" dialog, by the app's own manager or the system's. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    private DownloadHost host;
    private WebFragment page;

    @Before
    public void openPage() throws Exception {
        host = new DownloadHost();
        // A new host per test means its switches and request log start at their defaults.
        page = AdBlockTest.openPage(host.url("/page.html"));
    }

    @After
    public void stopHost() {
        host.stop();
    }

    /** The page's download listener gets a download: returns the confirm dialog once it shows. */
    private AlertDialog download(String url, String mimeType) throws InterruptedException {
        // The current dialog is remembered so the wait ends only when a new one appears. This
        // matters when one test opens the dialog twice.
        Dialog before = ShadowDialog.getLatestDialog();
        // Calls the listener as the WebView would, declaring the full 65536-byte body as the
        // content length.
        shadowOf(page.binding.webView).getDownloadListener().onDownloadStart(url, "UA", "attachment; filename=\"file.bin\"", mimeType, host.body.length);
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("下载确认", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void confirm(AlertDialog dialog, String name) {
        // A null name keeps whatever name the dialog proposed.
        if (name != null) {
            ((TextView) dialog.findViewById(R.id.fileName)).setText(name);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main thread before the caller checks its effects.
        ShadowLooper.idleMainLooper();
    }

    private static byte[] onDisk(long id) throws Exception {
        return Files.readAllBytes(new File(DownloadHost.row(id).filePath).toPath());
    }

    @Test
    public void pageDownloadSavedUnderEditedNameWithStoppableNotification() throws Exception {
        AlertDialog dialog = download(host.url("/file.bin"), "application/octet-stream");
        // 65536 bytes are shown as "64.0 KB" beside the name taken from the Content-Disposition.
        assertEquals("file.bin 64.0 KB", text(dialog, R.id.fileName) + " " + text(dialog, R.id.contentLength));
        confirm(dialog, "renamed.bin");
        // Delivers the start command that the confirm click queued.
        SystemDownloadService service = host.runService();
        long id = DownloadHost.awaitBroadcast("BROADCAST_DOWNLOAD_COMPLETE");
        // The edited name is kept, with status 1 and the full size of 65536.
        assertEquals("renamed.bin 1 65536", DownloadHost.row(id).fileName + " " + DownloadHost.row(id).status + " " + DownloadHost.row(id).fileSize);
        assertArrayEquals(host.body, onDisk(id));
        waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));

        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Tapping the foreground notification leads to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("停止", notification.actions[0].title.toString());
        // Firing the first action stops the service, which shows up as a stopped-service record.
        notification.actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals(SystemDownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void pausedDownloadResumesWithRangeOrRestarts() throws Exception {
        DownloadActions actions = new DownloadActions(app);
        // The same flow runs twice, first against a host that answers ranges and then against one
        // that ignores them.
        for (boolean ranges : new boolean[]{true, false}) {
            // Broadcasts from the first pass are cleared, so awaitBroadcast finds this pass's id
            // and this pass's completion.
            shadowOf(app).clearBroadcastIntents();
            host.ranges = ranges;
            // The latch holds the server after the first half, which is 32768 bytes when starting
            // from 0.
            host.hold = new CountDownLatch(1);
            confirm(download(host.url("/file.bin"), "application/octet-stream"), null);
            SystemDownloadService service = host.runService();
            long id = DownloadHost.awaitBroadcast("BROADCAST_DOWNLOAD_PROGRESS");
            // Waits until that first half is on disk before pausing, so the paused size is known
            // exactly.
            waitFor(() -> new File(DownloadHost.row(id).filePath).length() == 32768);
            // pauseDownload only queues a command, and the next runService delivers it to the
            // running instance.
            actions.pauseDownload(id);
            host.runService();
            // Releasing the latch lets the blocked server thread finish, so the service's task can
            // end.
            host.hold.countDown();
            waitFor(service.tasks::isEmpty);
            // The row reads 4 (paused), and the partial file is kept at exactly 32768 bytes.
            assertEquals(4, DownloadHost.row(id).status);
            assertEquals(32768, new File(DownloadHost.row(id).filePath).length());

            // resumed from the bytes on disk: a 206 answer is appended, a 200 answer starts the file again
            host.hold = null;
            actions.resumeDownload(id);
            host.runService();
            DownloadHost.awaitBroadcast("BROADCAST_DOWNLOAD_COMPLETE");
            // The app sends the same Range header in both passes; only the host's reply differs.
            assertEquals("GET bytes=32768-", host.requests.get(host.requests.size() - 1));
            // A byte-for-byte match proves the 206 reply was appended and the 200 reply replaced
            // the file, with nothing duplicated in either case.
            assertArrayEquals(host.body, onDisk(id));
        }
    }

    @Test
    public void failedDownloadIsDownloadedAgain() throws Exception {
        // With status 404 the host sends headers only, so the download fails.
        host.status = 404;
        confirm(download(host.url("/file.bin"), "application/octet-stream"), null);
        host.runService();
        long id = DownloadHost.awaitBroadcast("BROADCAST_DOWNLOAD_FAIL");
        assertEquals(2, DownloadHost.row(id).status);
        waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));

        host.status = 200;
        new DownloadActions(app).reDownload(id);
        host.runService();
        DownloadHost.awaitBroadcast("BROADCAST_DOWNLOAD_COMPLETE");
        // The repeated download completes under a different name, file-1.bin, on the same row id.
        assertEquals("file-1.bin", DownloadHost.row(id).fileName);
        assertArrayEquals(host.body, onDisk(id));
    }

    @Test
    public void systemManagerSettingEnqueuesInstead() throws Exception {
        // This preference hands the download to the platform DownloadManager.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("download_manager", "system_download_manager").commit();
        confirm(download(host.url("/file.bin"), "application/octet-stream"), "sys.bin");
        // No command reaches the app's own service; the request is queued in DownloadManager
        // instead.
        assertNull(shadowOf(app).getNextStartedService());
        DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE)).getRequest(0);
        assertEquals(host.url("/file.bin"), shadowOf(request).getUri().toString());
        // The destination is the public Download folder with the name edited in the dialog.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/sys.bin"));
    }

    @Test
    public void dataUrlsDecodedAndSaved() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The mime type passed is empty, so the dialog takes the type from the data URL: it
        // proposes a digits-only name ending in .txt and a size of 5 B.
        AlertDialog dialog = download("data:text/plain;base64,SGVsbG8=", "");
        assertTrue(text(dialog, R.id.fileName).matches("\\d+\\.txt"));
        assertEquals("5 B", text(dialog, R.id.contentLength));
        confirm(dialog, "hello.txt");
        // The toast is checked immediately, with no service run, so data URLs are saved within the
        // confirm click.
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        assertEquals("Hello", new String(Files.readAllBytes(new File(downloads, "hello.txt").toPath())));

        // A plain, percent-encoded data URL: the assert below shows "%2C" saved as a comma and
        // "%20" as a space.
        dialog = download("data:text/csv,a%2Cb%20c", "");
        String saved = text(dialog, R.id.fileName);
        assertTrue(saved.endsWith(".csv"));
        confirm(dialog, null);
        assertEquals("a,b c", new String(Files.readAllBytes(new File(downloads, saved).toPath())));
    }

    @Test
    public void withoutMimeTypeHeadRequestFillsDialog() throws Exception {
        // With no mime type, the app makes a single HEAD request to fill in the name and size.
        AlertDialog dialog = download(host.url("/get?id=1"), null);
        assertEquals(Arrays.asList("HEAD"), host.requests);
        assertEquals("file.bin 64.0 KB", text(dialog, R.id.fileName) + " " + text(dialog, R.id.contentLength));
        // The neutral button copies the download URL to the clipboard.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(host.url("/get?id=1"), LongPressTest.clip(app));
        confirm(download(host.url("/get?id=1"), null), null);
        // The started command carries the Content-Type the host sent, even though the listener
        // passed no mime type.
        assertEquals("application/octet-stream", shadowOf(app).getNextStartedService().getStringExtra("mimeType"));
    }
}
