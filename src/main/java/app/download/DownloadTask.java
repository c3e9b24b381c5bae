/*
 * Runs one HTTP download on a worker thread, resuming from whatever is already stored at the
 * target URI. The constructor measures the stored bytes to seed downloadedBytes. download() then
 * requests the rest, streams it into the output and, about once a second, saves progress to the
 * service database and broadcasts it. run() wraps download() so an exception marks the record
 * failed and broadcasts the error. The copy loop reads the pause and cancel flags, and the finally
 * block closes the streams and removes this task's entries from the service's tasks and futures
 * maps.
 */
package app.download;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.selsanor.shanyoubrowser.SystemDownloadService;

import model.DownloadInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DownloadTask implements Runnable {
    public final SystemDownloadService service;
    public final long id;
    public final String url;
    public final DownloadInfo info;
    /**
     * Seeded from the stored file size so a resume starts there; reset to 0 when the server
     * answers 200.
     */
    public long downloadedBytes = 0;
    public long totalBytes = 0;
    public long downloadSpeed = 0; // bytes/s
    /**
     * Volatile so the copy loop sees a change made on another thread.
     */
    public volatile boolean paused = false;
    public volatile boolean cancelled = false;
    public volatile boolean running = false;

    public DownloadTask(SystemDownloadService service, DownloadInfo info) {
        this.service = service;
        this.id = info.id;
        this.url = info.url;
        this.info = info;
        // 获取已下载大小（断点续传支持）
        Uri uri = Uri.parse(info.fileUri);
        long size = 0;
        // Any failure here leaves downloadedBytes at 0, so the download starts from the beginning.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = service.getContentResolver();
                String[] projection = new String[]{"_size"};
                // A null cursor or an empty result leaves size at 0.
                Cursor cursor = resolver.query(uri, projection, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            int sizeIndex = cursor.getColumnIndex("_size");
                            size = cursor.getLong(sizeIndex);
                        }
                    } finally {
                        cursor.close();
                    }
                }

            } else {
                // Before Android Q the URI path is read as a plain filesystem path.
                String path = uri.getPath();
                File file = new File(path);
                if (file.exists()) {
                    size = file.length();
                }
            }
            downloadedBytes = size;
        } catch (Exception e) {
            Log.e("SystemDownloadService", "获取文件大小失败", e);
        }
    }

    @Override
    public final void run() {
        running = true;
        try {
            download();
        } catch (Exception e) {
            Log.d("SystemDownloadService", "error:" + e.getMessage());
            e.printStackTrace();
            // Status 2 is what this class stores for a failed download.
            info.status = 2;
            service.database.updateDownload(info);
            service.sendBroadcast(new Intent("BROADCAST_DOWNLOAD_FAIL")
                    .putExtra("id", id)
                    .putExtra("error", e.getMessage()));
        }
    }

    public final void download() throws IOException {
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            Uri uri = Uri.parse(info.fileUri);
            conn = (HttpURLConnection) new URL(url).openConnection();
            // A connect or read stalled longer than 15 seconds throws, and run() turns that into a
            // failure.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // 断点续传
            if (downloadedBytes > 0) {
                Log.d("SystemDownloadService", "downloadedBytes:" + downloadedBytes);
                // For example, 1000 bytes already stored sends "bytes=1000-", asking for
                // everything from that offset on.
                conn.setRequestProperty("Range", "bytes=" + downloadedBytes + "-");
            }
            conn.connect();
            Log.d("SystemDownloadService", "connection.getResponseCode():" + conn.getResponseCode());
            Log.d("SystemDownloadService", "connection.getResponseMessage():" + conn.getResponseMessage());
            int code = conn.getResponseCode();
            boolean isRange = code == 206;
            // Any other code, including a rejected range, ends the download as failed.
            if (code != 200 && !isRange) {
                throw new IOException("服务器响应错误: " + code);
            }
            service.sendBroadcast(new Intent("BROADCAST_DOWNLOAD_START").putExtra("id", id));
            Log.d("SystemDownloadService", "ContentLength:" + conn.getContentLength());
            Log.d("SystemDownloadService", "Accept-Ranges:" + conn.getHeaderField("Accept-Ranges"));
            if (isRange) {
                String contentRange = conn.getHeaderField("Content-Range"); // bytes 123-456/789
                if (contentRange != null && contentRange.startsWith("bytes")) {
                    // The total is the number after the last slash, e.g. "bytes 1000-4999/5000"
                    // gives 5000.
                    totalBytes = Long.parseLong(contentRange.substring(contentRange.lastIndexOf('/') + 1));
                } else {
                    // Without Content-Range the remaining length is added to the offset: 4000
                    // remaining after 1000 stored gives 5000.
                    totalBytes = conn.getContentLengthLong() + downloadedBytes;
                }
            } else {
                // A 200 resends the whole file, so the offset resets and the output below opens
                // without append. getContentLengthLong() is -1 when the length is unknown.
                totalBytes = conn.getContentLengthLong();
                downloadedBytes = 0;
            }
            in = new BufferedInputStream(conn.getInputStream());
            // 获取输出流
            out = SystemDownloadService.openOutputStream(service, uri, downloadedBytes > 0);
            byte[] buffer = new byte[8192];
            int bytesRead;
            // lastUpdate of 0 makes the first chunk publish progress at once, without a speed yet.
            long lastUpdate = 0, lastBytes = 0;
            while ((bytesRead = in.read(buffer)) != -1) {
                // The flags are checked after a read, so the chunk just read is neither written
                // nor counted and a resume requests it again.
                if (cancelled || paused) break;
                out.write(buffer, 0, bytesRead);
                downloadedBytes += bytesRead;
                long now = System.currentTimeMillis();
                if (now - lastUpdate > 1000) {
                    // 计算速度
                    if (lastUpdate > 0) {
                        // Bytes since the last update over elapsed seconds, e.g. 300000 bytes in
                        // 1500 ms gives 200000 bytes/s.
                        downloadSpeed = (long) ((downloadedBytes - lastBytes) / ((now - lastUpdate) / 1000.0));
                    }
                    publishProgress();
                    Log.d("SystemDownloadService", downloadedBytes + "/" + totalBytes);
                    // Status 3 marks a download in progress.
                    info.status = 3;

                    info.fileSize = totalBytes;

                    info.downloadedSize = downloadedBytes;

                    service.database.updateDownload(info);
                    lastUpdate = now;
                    lastBytes = downloadedBytes;
                }
                // An interrupt here throws InterruptedException, rethrown below as a
                // RuntimeException that run() records as a failure.
                Thread.sleep(1);
            }
            // On cancel or pause nothing is saved here; the record keeps its last periodic update.
            if (cancelled) {
                Log.d("SystemDownloadService", "取消下载");
            } else if (paused) {
                Log.d("SystemDownloadService", "暂停下载");
            } else {
                // Closed before completion is saved, so a failed final write ends as a failed download.
                out.close();
                info.fileSize = totalBytes;

                info.downloadedSize = downloadedBytes;
                info.status = 1;
                service.database.updateDownload(info);
                Log.d("SystemDownloadService", "下载完成");
                service.sendBroadcast(new Intent("BROADCAST_DOWNLOAD_COMPLETE").putExtra("id", id));
                // Asks the media scanner to index the finished file.
                Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                scanIntent.setData(uri);
                service.sendBroadcast(scanIntent);
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
                if (conn != null) conn.disconnect();
                // Runs on success, pause, cancel and failure alike, unless a close above throws
                // first.
                service.tasks.remove(id);
                service.futures.remove(id);
            } catch (IOException e) {
                Log.e("SystemDownloadService", "资源清理失败", e);
            }

        }
    }

    public final void publishProgress() {
        // The status extra is always 3, whatever the task's real state.
        Intent intent = (new Intent("BROADCAST_DOWNLOAD_PROGRESS")).putExtra("id", id).putExtra("status", 3).putExtra("downloadSpeed", downloadSpeed).putExtra("downloadedBytes", downloadedBytes).putExtra("totalBytes", totalBytes);
        service.sendBroadcast(intent);
    }
}
