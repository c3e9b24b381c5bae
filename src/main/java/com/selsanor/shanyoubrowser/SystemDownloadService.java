/*
 * Runs downloads inside a foreground service. Each start command carries an action, a row id, a
 * URL, a file name and a MIME type. A new download gets a free file name, a destination URI, a
 * database row and a DownloadTask, which is submitted to a three-thread pool. The tasks and
 * futures maps share the row id as key: pause and cancel either flag a running task or cancel a
 * queued future, and resume and re-download rebuild a task from the stored row. onCreate must run
 * before any command, because it creates the executor and the database that every branch uses.
 */
package com.selsanor.shanyoubrowser;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.IconCompat;

import app.adblock.NotificationHelper;

import model.DownloadInfo;

import app.download.DownloadTask;
import app.download.StopServiceReceiver;

import app.browser.BrowserDatabase;

import com.selsanor.shanyoubrowser.activity.MainActivity;

import util.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SystemDownloadService extends Service {

    /**
     * Created in onCreate with three threads, so a fourth submitted download waits in the pool's
     * queue until a thread frees up.
     */
    public ExecutorService executor; // 线程池，控制最大并发任务
    /**
     * Keyed by the row id that insertDownload returns; resume and re-download start nothing while
     * an entry for the id is present.
     */
    public final ConcurrentHashMap<Long, DownloadTask> tasks = new ConcurrentHashMap<>(); // 存放所有的下载任务--用于下载请求控制
    /**
     * Shares its keys with tasks and is only read to cancel a task that has not started running.
     */
    public final ConcurrentHashMap<Long, Future<?>> futures = new ConcurrentHashMap<>(); // 存放所有的异步任务--用于取消任务
    public BrowserDatabase database; // 下载数据库

    /*** 创建输出流 */
    public static OutputStream openOutputStream(SystemDownloadService context, Uri uri, boolean append) throws FileNotFoundException {
        // On Android 10+ the URI is the MediaStore content URI from createDownloadUri, opened
        // through the resolver, where "wa" appends and "w" writes from the start; below that it is
        // a file URI whose path names the real file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return context.getContentResolver().openOutputStream(uri, append ? "wa" : "w");
        } else {
            File file = new File(uri.getPath());
            return new FileOutputStream(file, append);
        }
    }

    /*** 生成唯一的文件名 */
    public final String uniqueFileName(String name) {
        // 只保留最后一级文件名
        name = new File(name).getName();
        // 分离基础名 + 扩展名
        String base = name;
        String ext = "";
        // idx > 0 keeps a leading-dot name such as ".hidden" whole with no extension, and idx <
        // length - 1 does the same for a trailing dot; "report.pdf" splits into "report" and
        // ".pdf".
        int idx = name.lastIndexOf('.');
        if (idx > 0 && idx < name.length() - 1) {
            base = name.substring(0, idx);
            ext = name.substring(idx);
        }
        // A candidate is taken when no download row has that file_name and no such file sits in
        // the public Downloads folder; otherwise the counter goes up and is applied to the
        // original base. For example, if "a.txt" and "a-1.txt" are taken, the result is "a-2.txt",
        // not "a-1-1.txt".
        int n = 0;
        while (true) {
            Cursor cursor = database.getReadableDatabase().query(
                "download",
                null,
                "file_name = ?",
                new String[]{name},
                null,
                null,
                null
            );
            // The row's fields are copied, but the loop only checks whether a row was found.
            DownloadInfo info = null;
            if (cursor.moveToFirst()) {
                info = new DownloadInfo();
                info.id = cursor.getLong(cursor.getColumnIndex("_id"));
                info.url = cursor.getString(cursor.getColumnIndex("url"));
                info.fileName = cursor.getString(cursor.getColumnIndex("file_name"));
                info.fileUri = cursor.getString(cursor.getColumnIndex("file_uri"));
                info.filePath = cursor.getString(cursor.getColumnIndex("file_path"));
                info.fileSize = cursor.getLong(cursor.getColumnIndex("file_size"));
                info.downloadedSize = cursor.getLong(cursor.getColumnIndex("downloaded_size"));
                info.status = cursor.getInt(cursor.getColumnIndex("status"));
                info.startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
                info.endTime = cursor.getLong(cursor.getColumnIndex("end_time"));
                info.mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));
            }
            cursor.close();

            boolean exists;
            if (info != null) {
                exists = true;
            } else {
                // The folder is checked only when no row matched, so files already present with no
                // download record also force a suffix.
                File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File file = new File(downloadDir, name);
                exists = file.exists();
            }

            if (!exists) break;
            n++;
            name = base + "-" + n + ext;
        }
        return name;
    }

    /*** 准备下载文件*/
    public final Uri createDownloadUri(String name, String mime) {
        // The name is made unique before this call, so the MediaStore entry or file name matches
        // the file_name stored in the row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+
            ContentValues values = new ContentValues();
            values.put(MediaStore.Downloads.DISPLAY_NAME, name);
            if (mime != null) {
                values.put(MediaStore.Downloads.MIME_TYPE, mime);
            }
            // RELATIVE_PATH puts the entry under the shared Downloads collection, the same folder
            // uniqueFileName checks.
            values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
            return getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
        } else {
            // Android 9 及以下，直接写到公共目录
            File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
            // getName strips any directory parts, so the file always lands directly in Downloads.
            File outFile = new File(downloadDir, new File(name).getName());
            return Uri.fromFile(outFile);
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // The channel is registered here, before onStartCommand posts its foreground notification;
        // notification channels exist only from Android 8.0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = NotificationHelper.createDownloadChannel();
            NotificationHelper.setChannelDescription(channel);
            NotificationHelper.disableLights(channel);
            NotificationHelper.disableSound(channel);
            NotificationHelper.disableVibration(channel);
            NotificationManager nm = getSystemService(NotificationManager.class);
            if (nm != null) {
                nm.createNotificationChannel(channel);
            }
        }

        executor = Executors.newFixedThreadPool(3); // 固定线程池
        // The row ids returned by this database are the keys of both maps.
        database = new BrowserDatabase(this, 1); // 下载数据库
        Log.d("SystemDownloadService", "onCreate");
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("SystemDownloadService", "onStartCommand");
        // A null intent means no action is handled; only the foreground notification below is
        // posted again.
        if (intent != null) {
            String action = intent.getAction();
            String url = intent.getStringExtra("url");
            // The id defaults to 0 when the extra is absent; a new download ignores it and
            // replaces it with the inserted row's id.
            long id = intent.getLongExtra("id", 0);
            String fileName = intent.getStringExtra("fileName");
            String mimeType = intent.getStringExtra("mimeType");

            if ("START_DOWNLOAD".equals(action)) {
                // 发起下载请求
                Log.d("SystemDownloadService", "startDownload");
                // 判断文件名是否重复
                fileName = uniqueFileName(fileName);
                // 准备下载文件
                Uri fileUri = createDownloadUri(fileName, mimeType);
                // 生成文件信息
                DownloadInfo info = new DownloadInfo();
                info.url = url; // 下载地址
                info.fileName = fileName; // 文件名
                info.fileUri = fileUri.toString();
                info.filePath = AppUtils.getFilePath(getApplicationContext(), fileUri); // 文件路径
                // Status 0 is written on start, resume and re-download, and 4 on pause.
                info.status = 0; // 状态
                info.startTime = System.currentTimeMillis(); // 开始时间
                info.mimeType = mimeType; // 类型
                // 插入数据库
                id = database.insertDownload(info);
                info.id = id;
                // 制作任务
                DownloadTask task = new DownloadTask(this, info);
                // The task is registered before it is submitted, so a pause or cancel that arrives
                // while it waits in the queue can find it.
                tasks.put(id, task);
                // 执行任务
                Future<?> future = executor.submit(task);
                futures.put(id, future);

            } else if ("PAUSE_DOWNLOAD".equals(action)) {
                // 发起暂停请求
                Log.d("SystemDownloadService", "pauseDownload:" + id);
                // A running task only gets its paused flag and stays in both maps. A queued one
                // has its future cancelled without interruption, and both entries are dropped so
                // that a later resume can build a new task.
                DownloadTask task = tasks.get(id);
                if (task != null) {
                    if (task.running) {
                        Log.d("SystemDownloadService", "任务正在执行，暂停");
                        task.paused = true; // 清除任务（暂停）
                    } else {
                        Future<?> future = futures.get(id);
                        future.cancel(false);
                        Log.d("SystemDownloadService", "任务未执行，暂停");
                        tasks.remove(id);
                        futures.remove(id);
                    }
                }
                // The row is marked 4 and the pause broadcast is sent whenever the row exists,
                // even if no task was registered for the id.
                DownloadInfo info = database.getDownloadById(id);
                if (info != null) {
                    info.status = 4; // 状态
                    database.updateDownload(info);
                    Intent resumeIntent = new Intent("BROADCAST_DOWNLOAD_PAUSE")
                            .putExtra("id", id);
                    sendBroadcast(resumeIntent);
                }

            } else if ("RESUME_DOWNLOAD".equals(action)) {
                // 发起恢复请求
                Log.d("SystemDownloadService", "resumeDownload:" + id);
                // Resume does nothing while a task is still registered for the id, including a
                // running task that has only been flagged as paused.
                if (tasks.get(id) == null) {
                    // 查询数据库
                    DownloadInfo info = database.getDownloadById(id);
                    if (info != null) {
                        info.status = 0; // 状态
                        database.updateDownload(info);
                        DownloadTask task = new DownloadTask(this, info);
                        // 恢复广播
                        Intent resumeIntent = new Intent("BROADCAST_DOWNLOAD_RESUME")
                                .putExtra("id", id);
                        sendBroadcast(resumeIntent);
                        // 执行任务
                        tasks.put(id, task);
                        Future<?> future = executor.submit(task);
                        futures.put(id, future);
                    }
                }

            } else if ("CANCEL_DOWNLOAD".equals(action)) {
                // 发起取消请求
                Log.d("SystemDownloadService", "cancelDownload:" + id);
                // Handled like pause, but no database update or broadcast is sent from here.
                DownloadTask task = tasks.get(id);
                if (task != null) {
                    if (task.running) {
                        Log.d("SystemDownloadService", "任务正在执行，取消");
                        task.cancelled = true; // 清除任务（取消）
                    } else {
                        Log.d("SystemDownloadService", "任务未执行，取消");
                        Future<?> future = futures.get(id);
                        future.cancel(false);
                        tasks.remove(id);
                        futures.remove(id);
                    }
                }

            } else if ("RE_DOWNLOAD".equals(action)) {
                // 发起重新下载请求
                Log.d("SystemDownloadService", "reDownload:" + id);
                // The old row still holds the old name, so uniqueFileName treats that name as
                // taken. For example, a row for "a.pdf" is renamed to "a-1.pdf" if that is free,
                // even though the old file has just been deleted.
                if (tasks.get(id) == null) {
                    // 查询数据库
                    DownloadInfo info = database.getDownloadById(id);
                    if (info != null) {
                        // 删除本地文件
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // On Android 10+ the stored URI is a MediaStore entry deleted through
                            // the resolver; below that it is a file URI whose path is deleted
                            // directly.
                            Uri existing = Uri.parse(info.fileUri);
                            getContentResolver().delete(existing, null, null);
                        } else {
                            Uri existing = Uri.parse(info.fileUri);
                            File file = new File(existing.getPath());
                            file.delete();
                        }
                        // 重新创建一个名字
                        String name = uniqueFileName(info.fileName);
                        Uri newUri = createDownloadUri(name, info.mimeType);
                        // 保存新名字
                        info.fileName = name;
                        info.fileUri = newUri.toString();
                        info.filePath = AppUtils.getFilePath(getApplicationContext(), newUri); // 文件路径
                        info.status = 0; // 状态
                        info.startTime = System.currentTimeMillis(); // 开始时间
                        database.updateDownload(info);
                        DownloadTask task = new DownloadTask(this, info);
                        // 执行任务
                        tasks.put(id, task);
                        // The broadcast goes out before the task is submitted, so listeners hear
                        // of the restart before any progress can arrive.
                        Intent resumeIntent = new Intent("BROADCAST_DOWNLOAD_RE")
                                .putExtra("id", id);
                        sendBroadcast(resumeIntent);
                        Future<?> future = executor.submit(task);
                        futures.put(id, future);
                    }
                }

            }
        }

        // 前台服务
        PendingIntent mainIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The Stop button delivers the "STOP_SERVICE" action to StopServiceReceiver rather than to
        // this service.
        Intent stopIntent = new Intent(this, StopServiceReceiver.class);
        stopIntent.setAction("STOP_SERVICE");
        PendingIntent stopPending = PendingIntent.getBroadcast(this, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // 清除自动取消和常驻标记，只提醒一次
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "download_channel")
                .setSmallIcon(R.drawable.bar_bg)
                .setContentTitle("服务运行中")
                .setContentText("正在后台执行任务...")
                .setOngoing(false)
                .setOnlyAlertOnce(true)
                .setAutoCancel(false)
                .setContentIntent(mainIntent)
                .setPriority(NotificationCompat.PRIORITY_LOW);
        // The Stop action button is added only on Android 8.0 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.addAction(0, "停止", stopPending);
        }

        // 构建通知
        Notification notification = builder.build();

        // Every command calls startForeground with the same id 1001, so the single notification is
        // replaced rather than stacked.
        startForeground(1001, notification);
        // After killing the service, the system may recreate it and deliver a null intent; the
        // maps then start empty and no stored download resumes until a command names its id.
        return START_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is refused, so other components talk to this service only through start intents,
        // and it reports back through broadcasts.
        return null;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Downloads already queued still finish; then the pool's threads end.
        executor.shutdown();
        database.close();
        Log.d("SystemDownloadService", "onDestroy");
    }

}
