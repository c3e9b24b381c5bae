/*
 * A local HTTP server and an in-memory media provider that let download tests run end to end. The
 * constructor fills a 64 KB patterned body, registers the provider under the "media" authority and
 * starts the server, and tests then change ranges, status and hold between requests. Each request
 * reads those fields afresh on a server thread and is logged in requests. runService hands the
 * app's queued service intent to a single SystemDownloadService. row, awaitBroadcast and last read
 * the outcome back from the database and the broadcast log.
 */
package com.selsanor.shanyoubrowser;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import app.browser.BrowserDatabase;
import model.DownloadInfo;

/**
 * Stand-ins for downloads. A file host on 127.0.0.1 (Range requests answered with 206 unless
 * `ranges` is off; with `hold` set, the second half of what is asked waits for it), and the
 * MediaStore downloads collection, which Robolectric lacks: a provider under "media" whose rows
 * are files in the public Downloads folder. SystemDownloadService runs the intents the app starts.
 */
final class DownloadHost {
    /**
     * Filled with (byte)(i * 7), so a byte written at the wrong offset differs from the expected
     * one: index 37 holds (byte)259, which is 3.
     */
    final byte[] body = new byte[64 * 1024];
    /**
     * Server handler threads append to this while the test thread reads it, so it uses a
     * copy-on-write list. Each entry is the method, then a space and the Range header when one was
     * sent, as in "GET bytes=32768-".
     */
    final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * These three fields are volatile because the test thread writes them and the server thread
     * reads them. A null hold sends the whole body without pausing.
     */
    volatile boolean ranges = true;
    volatile int status = 200;
    volatile CountDownLatch hold;
    private final HttpServer server;
    private ServiceController<SystemDownloadService> service;

    DownloadHost() throws IOException {
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 7);
        }
        Robolectric.setupContentProvider(MediaDownloads.class, "media");
        // Port 0 lets the system choose a free port, and url reads it back from the bound address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        // The request is recorded before any branch, so HEAD requests and requests answered with
        // an error status are logged as well.
        requests.add(exchange.getRequestMethod() + (range == null ? "" : " " + range));
        exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"file.bin\"");
        // A status other than 200, or any HEAD request, gets headers only. Content-Length still
        // reports the full 65536 bytes, and a length of -1 tells the server there is no body.
        if (status != 200 || exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().add("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        // All non-digits are stripped from the Range header, so "bytes=32768-" gives 32768. With
        // ranges off the header is ignored, from stays 0 and a plain 200 with the full body
        // follows.
        int from = ranges && range != null ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
        if (from > 0) {
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        }
        // The declared length is what remains: from 32768 it is 65536 - 32768 = 32768, and the
        // status is 206.
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            // The latch is read once, so both halves of this response follow the same gate even if
            // a test replaces hold in the meantime.
            CountDownLatch gate = hold;
            // The midpoint of the bytes still to send: from 0 it gives 32768, and from 32768 it
            // gives (32768 + 65536) / 2 = 49152.
            int half = gate == null ? body.length : (from + body.length) / 2;
            out.write(body, from, half - from);
            // Flushing lets the client receive and write the first half before this thread blocks
            // on the latch.
            out.flush();
            if (gate != null) {
                gate.await();
            }
            out.write(body, half, body.length - half);
        } catch (InterruptedException e) {
            // The handler may only throw IOException, so an interrupt while waiting is wrapped in
            // one.
            throw new IOException(e);
        }
    }

    /** Runs the app's next command to SystemDownloadService on the one service instance. */
    SystemDownloadService runService() {
        // getNextStartedService removes the intent from the queue, so each call consumes exactly
        // one command.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The controller is built on the first call only. Later commands reach the same instance,
        // and its tasks state carries over between them.
        if (service == null) {
            service = Robolectric.buildService(SystemDownloadService.class, intent).create();
        }
        return service.withIntent(intent).startCommand(0, 1).get();
    }

    static DownloadInfo row(long id) {
        // A fresh database handle is opened and closed on each call. Tests expect null here for a
        // deleted row.
        BrowserDatabase database = new BrowserDatabase(RuntimeEnvironment.getApplication(), 1);
        DownloadInfo info = database.getDownloadById(id);
        database.close();
        return info;
    }

    /** Waits for the service's broadcast with this action, then returns its "id". */
    static long awaitBroadcast(String action) throws InterruptedException {
        AppTestBase.waitFor(() -> last(action) != null);
        // Yields -1 when the broadcast carries no "id" extra.
        return last(action).getLongExtra("id", -1);
    }

    static Intent last(String action) {
        Intent found = null;
        // The broadcast list is copied before looping so it can grow while being read. Later
        // matches replace earlier ones, so the newest broadcast with the action wins, and the
        // result is null when none matches.
        for (Intent intent : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
            found = action.equals(intent.getAction()) ? intent : found;
        }
        return found;
    }

    /** MediaStore.Downloads stand-in: row n is the n-th inserted file in the public Downloads folder. */
    public static final class MediaDownloads extends ContentProvider {
        /**
         * Row id n maps to index n - 1. Entries are never removed, so ids stay valid after a
         * delete.
         */
        private final List<File> files = new ArrayList<>();

        public boolean onCreate() {
            return true;
        }

        public Uri insert(Uri uri, ContentValues values) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // The file name comes straight from _display_name. createNewFile leaves an existing
            // file with that name untouched.
            File file = new File(dir, values.getAsString("_display_name"));
            try {
                dir.mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                // Returning a null uri reports a failed insert to the caller.
                return null;
            }
            files.add(file);
            // The id is the list size after adding, so the first insert gets id 1.
            return ContentUris.withAppendedId(uri, files.size());
        }

        private File file(Uri uri) {
            // Converts the uri's id to a list index; an id that was never issued throws
            // IndexOutOfBoundsException.
            return files.get((int) ContentUris.parseId(uri) - 1);
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only size and path are offered, and the projection, selection and order arguments
            // are ignored.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_size", "_data"});
            // A row whose file was deleted yields an empty cursor rather than an error.
            if (file(uri).exists()) {
                cursor.addRow(new Object[]{file(uri).length(), file(uri).getPath()});
            }
            return cursor;
        }

        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        public int delete(Uri uri, String selection, String[] args) {
            // Only the file goes, while the list entry stays. The result is 1 when the file was
            // removed and 0 otherwise.
            return file(uri).delete() ? 1 : 0;
        }

        public String getType(Uri uri) {
            return null;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
