/*
 * Tests of DownloadHistoryActivity's rows, which follow live downloads and act according to each
 * row's status. One test runs a real download through the service and watches row 0 change as
 * pause, progress and complete broadcasts arrive. The other seeds one row per status with addRow,
 * then checks the buttons, popup menus, started intents and deletions. command checks the intent
 * the screen started; with run set, it leaves the intent queued so host.runService can take it.
 * The seeded names show the status codes: 1 done, 2 failed, 3 running, 4 paused.
 */
package com.selsanor.shanyoubrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.selsanor.shanyoubrowser.activity.DownloadHistoryActivity;
import com.selsanor.shanyoubrowser.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import app.browser.BrowserDatabase;
import model.DownloadInfo;
import util.AppUtils;

/** The downloads screen follows the service live and acts on each row by its status. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsScreenTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    private DownloadHost host;

    @Before
    public void startHost() throws Exception {
        host = new DownloadHost();
    }

    @After
    public void stopHost() {
        host.stop();
    }

    private static String detail(DownloadHistoryActivity screen) {
        return ((TextView) BookmarksHistoryTest.row(screen, 0).findViewById(R.id.downloadDetail)).getText().toString();
    }

    private static View button(DownloadHistoryActivity screen, int position) {
        return BookmarksHistoryTest.row(screen, position).findViewById(R.id.startPauseBtn);
    }

    /** The screen sent this command to the service (taken off the started services unless run there). */
    private void command(String action, long id, boolean run) {
        // Peeking leaves the intent for runService, which takes it with getNextStartedService.
        // Taking it here instead clears the way for the next check.
        Intent command = run ? shadowOf(app).peekNextStartedService() : shadowOf(app).getNextStartedService();
        // Action and id are compared as one string, so a failure shows both values.
        assertEquals(action + " " + id, command.getAction() + " " + command.getLongExtra("id", -1));
        if (run) {
            host.runService();
            // Idling the main looper lets the service's broadcasts reach the screen before the
            // caller asserts.
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void openedFromMenuFollowsDownloadLive() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the system manager selected, the menu opens the platform's downloads view. The
        // setting is then switched back so the download below uses the app's own service.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("download_manager", "system_download_manager").commit();
        assertEquals("android.intent.action.VIEW_DOWNLOADS", BookmarksHistoryTest.openFromMenu(main, "下载管理").getAction());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("download_manager", "self_download_manager").commit();

        host.hold = new CountDownLatch(1);
        // The download is started by an intent sent straight to the service, without going through
        // a page.
        app.startService(new Intent(app, SystemDownloadService.class).setAction("START_DOWNLOAD")
                .putExtra("url", host.url("/file.bin")).putExtra("fileName", "file.bin").putExtra("mimeType", "application/octet-stream"));
        SystemDownloadService service = host.runService();
        long id = DownloadHost.awaitBroadcast("BROADCAST_DOWNLOAD_PROGRESS");
        Intent request = BookmarksHistoryTest.openFromMenu(main, "下载管理");
        DownloadHistoryActivity screen = Robolectric.buildActivity(DownloadHistoryActivity.class, request).setup().get();
        assertEquals("下载管理", screen.titleBar.titleView.getText().toString());
        assertEquals("file.bin", ((DownloadInfo) screen.adapter.getItem(0)).fileName);

        // running: the button pauses, the PAUSE broadcast marks the row
        button(screen, 0).performClick();
        // The command is run so the pause really reaches the service and its broadcast updates the
        // row.
        command("PAUSE_DOWNLOAD", id, true);
        assertTrue(detail(screen).endsWith("/64.0 KB • 已暂停"));
        // Releasing the held server thread lets the paused task end.
        host.hold.countDown();
        waitFor(service.tasks::isEmpty);

        // paused: the button resumes, progress broadcasts move the row, COMPLETE re-reads it
        host.hold = new CountDownLatch(1);
        // Earlier progress broadcasts are cleared, so last() below returns one from the resumed
        // transfer.
        shadowOf(app).clearBroadcastIntents();
        button(screen, 0).performClick();
        command("RESUME_DOWNLOAD", id, true);
        // Status 3 (running) shows the resume has reached the row.
        waitFor(() -> ((DownloadInfo) screen.adapter.getItem(0)).status == 3);
        long bytes = DownloadHost.last("BROADCAST_DOWNLOAD_PROGRESS").getLongExtra("downloadedBytes", 0);
        // The resume starts at 32768 and the host holds it at 49152, so the reported bytes exceed
        // the first half.
        assertTrue(bytes > 32768);
        assertEquals(AppUtils.formatSize(bytes) + "/64.0 KB • 0 B/s", detail(screen));
        // Progress is an integer percentage: 49152 * 100 / 65536 = 75.
        assertEquals(bytes * 100 / 65536, ((ProgressBar) BookmarksHistoryTest.row(screen, 0).findViewById(R.id.progressBar)).getProgress());
        host.hold.countDown();
        waitFor(() -> ((DownloadInfo) screen.adapter.getItem(0)).status == 1);
        // Once complete, the detail shows only the total size, and the start/pause button is
        // hidden.
        assertEquals("64.0 KB", detail(screen));
        assertEquals(View.GONE, button(screen, 0).getVisibility());
    }

    /** A download row whose file is in Downloads, under a MediaStore uri (or a file uri). */
    private long addRow(String name, int status, long startTime, boolean fileUri) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        // The insert goes through MediaDownloads, which creates an empty file with this name and
        // returns an id in insertion order.
        Uri uri = app.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        DownloadInfo info = new DownloadInfo();
        info.url = host.url("/" + name);
        info.fileName = name;
        info.fileUri = fileUri ? Uri.fromFile(file).toString() : uri.toString();
        info.status = status;
        info.startTime = startTime;
        info.mimeType = "text/plain";
        return new BrowserDatabase(app, 1).insertDownload(info);
    }

    private static String menu(DownloadHistoryActivity screen, int position) {
        // A long press opens the popup, and its titles are joined with commas in order.
        BookmarksHistoryTest.row(screen, position).performLongClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            titles.append(i == 0 ? "" : ",").append(menu.getItem(i).getTitle());
        }
        return titles.toString();
    }

    private static void pick(int itemId) {
        LongPressTest.pick(ShadowPopupMenu.getLatestPopupMenu(), itemId);
    }

    @Test
    public void rowsActByStatus() throws Exception {
        // startTime sets the row order, newest first: done (5) at 0, failed at 1, running at 2,
        // paused at 3 and old.txt (1) at 4. Media ids follow insertion order, so done.txt gets 2.
        addRow("old.txt", 1, 1, true);
        long done = addRow("done.txt", 1, 5, false);
        long failed = addRow("failed.txt", 2, 4, false);
        long running = addRow("running.txt", 3, 3, false);
        long paused = addRow("paused.txt", 4, 2, false);
        // as on a device, the public Download folder lies in external storage (FileProvider's "external" root)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        DownloadHistoryActivity screen = Robolectric.setupActivity(DownloadHistoryActivity.class);

        assertEquals("重新下载,复制下载链接,删除", menu(screen, 1));
        // The menu item ids used below are 1 open with, 2 share, 3 re-download, 4 pause, 5 resume,
        // 6 copy link and 7 delete.
        pick(3);
        command("RE_DOWNLOAD", failed, false);
        // The failed row's button sends the same re-download command as its menu item.
        button(screen, 1).performClick();
        command("RE_DOWNLOAD", failed, false);
        assertEquals("暂停下载,复制下载链接,删除", menu(screen, 2));
        pick(4);
        command("PAUSE_DOWNLOAD", running, false);
        assertEquals("恢复下载,复制下载链接,删除", menu(screen, 3));
        pick(5);
        command("RESUME_DOWNLOAD", paused, false);

        // done: a tap opens it, the menu opens it through a chooser, shares it, copies the link
        assertEquals(View.GONE, button(screen, 0).getVisibility());
        BookmarksHistoryTest.row(screen, 0).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        // A tap opens the file by its media uri and stored mime type.
        assertEquals("android.intent.action.VIEW content://media/external/downloads/2 text/plain", view.getAction() + " " + view.getData() + " " + view.getType());
        assertEquals("其它应用打开,分享,复制下载链接,删除", menu(screen, 0));
        pick(1);
        assertEquals("其它应用打开", shadowOf(screen).getNextStartedActivity().getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        menu(screen, 0);
        pick(2);
        // The share intent arrives wrapped in a chooser under EXTRA_INTENT.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://media/external/downloads/2", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        menu(screen, 4);
        pick(2);
        share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.selsanor.shanyoubrowser.provider/external/Download/old.txt", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        menu(screen, 0);
        pick(6);
        assertEquals(host.url("/done.txt"), LongPressTest.clip(app));

        // delete: the service cancels, the row goes, the file only when ticked
        for (boolean tick : new boolean[]{true, false}) {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), tick ? "done.txt" : "failed.txt");
            menu(screen, 0);
            pick(7);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ((CheckBox) dialog.findViewById(R.id.checkbox_confirm_delete_file)).setChecked(tick);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // Even a finished row sends the service a cancel command for its id.
            command("CANCEL_DOWNLOAD", done, false);
            assertEquals("已删除", ShadowToast.getTextOfLatestToast());
            assertNull(DownloadHost.row(done));
            // The file is removed only when the box was ticked.
            assertEquals(!tick, file.exists());
            // The next pass checks the failed row, which is now at position 0.
            done = failed;
        }
        // Two of the five seeded rows were deleted, leaving three.
        assertEquals(3, screen.adapter.getItemCount());
    }
}
