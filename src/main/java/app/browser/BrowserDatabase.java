/*
 * Opens one of four SQLite files picked by kind, and creates and upgrades the one table that kind
 * owns. Kind 1 is the download table, 2 history, 3 home bookmarks, and 0 plain bookmarks.
 * Downloads are inserted, read back by id and updated through the fixed "download" table.
 * Bookmarks are checked by URL or updated by id. Each query names its table outright, so callers
 * must use a helper whose kind owns that table.
 */
package app.browser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class BrowserDatabase extends SQLiteOpenHelper {
    /**
     * Fixed at construction; it chooses the file name and version, and the branch taken in
     * updateBookmark, onCreate and onUpgrade.
     */
    public final int kind;

    public BrowserDatabase(Context context, int kind) {
        // Kind 2 maps to the history file, 3 to home bookmarks, 1 to downloads, and any other
        // value to the plain bookmark file. Only the download file is at version 2, so an existing
        // version-1 download file goes through onUpgrade.
        super(context, kind == 2 ? "shanyoubrowser_history.db" : kind == 3 ? "shanyoubrowser_homebookmark.db" : kind == 1 ? "shanyoubrowser_download.db" : "shanyoubrowser_bookmark.db", null, kind == 1 ? 2 : 1);
        this.kind = kind;
    }

    /**
     * Leaves the database open (download tasks on other threads share it). Returns the new row id,
     * or -1 if the insert failed.
     */
    public final long insertDownload(model.DownloadInfo downloadInfo) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("url", downloadInfo.url);
        contentValues.put("file_name", downloadInfo.fileName);
        contentValues.put("file_uri", downloadInfo.fileUri);
        contentValues.put("file_path", downloadInfo.filePath);
        contentValues.put("file_size", Long.valueOf(downloadInfo.fileSize));
        contentValues.put("downloaded_size", Long.valueOf(downloadInfo.downloadedSize));
        contentValues.put("status", Integer.valueOf(downloadInfo.status));
        contentValues.put("start_time", Long.valueOf(downloadInfo.startTime));
        contentValues.put("end_time", Long.valueOf(downloadInfo.endTime));
        contentValues.put("mime_type", downloadInfo.mimeType);
        long insert = writableDatabase.insert("download", null, contentValues);
        return insert;
    }

    public final model.DownloadInfo getDownloadById(long downloadId) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        // The id is bound as a string argument, and _id is the primary key, so at most one row can
        // match.
        Cursor query = readableDatabase.query("download", null, "_id = ?", new String[]{String.valueOf(downloadId)}, null, null, null);
        model.DownloadInfo downloadInfo = null;
        // When no row matches, downloadInfo stays null and the caller gets null back.
        if (query.moveToFirst()) {
            downloadInfo = new model.DownloadInfo();
            downloadInfo.id = query.getLong(query.getColumnIndex("_id"));
            downloadInfo.url = query.getString(query.getColumnIndex("url"));
            downloadInfo.fileName = query.getString(query.getColumnIndex("file_name"));
            downloadInfo.fileUri = query.getString(query.getColumnIndex("file_uri"));
            downloadInfo.filePath = query.getString(query.getColumnIndex("file_path"));
            downloadInfo.fileSize = query.getLong(query.getColumnIndex("file_size"));
            downloadInfo.downloadedSize = query.getLong(query.getColumnIndex("downloaded_size"));
            downloadInfo.status = query.getInt(query.getColumnIndex("status"));
            downloadInfo.startTime = query.getLong(query.getColumnIndex("start_time"));
            downloadInfo.endTime = query.getLong(query.getColumnIndex("end_time"));
            downloadInfo.mimeType = query.getString(query.getColumnIndex("mime_type"));
        }
        // The cursor is closed before returning; the database itself stays open.
        query.close();
        return downloadInfo;
    }

    public final boolean isBookmarked(String url) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        // Only _id is fetched because only the row count matters. The bookmark url column is
        // UNIQUE, so the count is 0 or 1.
        Cursor query = readableDatabase.query("bookmark", new String[]{"_id"}, "url = ?", new String[]{url}, null, null, null);
        boolean exists = query.getCount() > 0;
        query.close();
        // This reader closes the database once the count is known.
        readableDatabase.close();
        return exists;
    }

    public final void updateBookmark(model.BookmarkRecord bookmarkRecord) {
        // Kind 0 updates the bookmark table; every other kind updates homebookmark.
        switch (this.kind) {
            case 0:
                // A null record or an id of 0 or below writes nothing. AUTOINCREMENT ids start at
                // 1, so an id of 0 marks a record that was never stored.
                if (bookmarkRecord != null && bookmarkRecord.id > 0) {
                    SQLiteDatabase writableDatabase = getWritableDatabase();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("title", bookmarkRecord.title);
                    contentValues.put("url", bookmarkRecord.url);
                    contentValues.put("timestamp", Long.valueOf(bookmarkRecord.timestamp));
                    contentValues.put("favicon", bookmarkRecord.favicon);
                    writableDatabase.update("bookmark", contentValues, "_id = ?", new String[]{String.valueOf(bookmarkRecord.id)});
                    writableDatabase.close();
                    return;
                }
                return;
            default:
                if (bookmarkRecord != null && bookmarkRecord.id > 0) {
                    SQLiteDatabase homeDatabase = getWritableDatabase();
                    ContentValues homeValues = new ContentValues();
                    homeValues.put("title", bookmarkRecord.title);
                    homeValues.put("url", bookmarkRecord.url);
                    homeValues.put("timestamp", Long.valueOf(bookmarkRecord.timestamp));
                    homeValues.put("favicon", bookmarkRecord.favicon);
                    homeDatabase.update("homebookmark", homeValues, "_id = ?", new String[]{String.valueOf(bookmarkRecord.id)});
                    homeDatabase.close();
                    return;
                }
                return;
        }
    }

    public final void updateDownload(model.DownloadInfo downloadInfo) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("file_name", downloadInfo.fileName);
        contentValues.put("file_uri", downloadInfo.fileUri);
        contentValues.put("file_path", downloadInfo.filePath);
        contentValues.put("file_size", Long.valueOf(downloadInfo.fileSize));
        contentValues.put("downloaded_size", Long.valueOf(downloadInfo.downloadedSize));
        contentValues.put("status", Integer.valueOf(downloadInfo.status));
        contentValues.put("end_time", Long.valueOf(downloadInfo.endTime));
        // url, start_time and mime_type are not rewritten here. If the id matches no row, nothing
        // changes.
        writableDatabase.update("download", contentValues, "_id = ?", new String[]{String.valueOf(downloadInfo.id)});
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        switch (this.kind) {
            case 0:
                // Because url is UNIQUE, inserting a second bookmark with the same URL fails.
                db.execSQL("CREATE TABLE bookmark(_id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,url TEXT UNIQUE,timestamp INTEGER,favicon BLOB)");
                return;
            case 1:
                // url must be non-null on insert, while sizes and status default to 0 when
                // omitted.
                db.execSQL("CREATE TABLE download (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL, file_name TEXT, file_uri TEXT, file_path TEXT, file_size INTEGER DEFAULT 0, downloaded_size INTEGER DEFAULT 0, status INTEGER DEFAULT 0, start_time INTEGER, end_time INTEGER, mime_type TEXT)");
                return;
            case 2:
                db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT UNIQUE, title TEXT, timestamp INTEGER, favicon BLOB)");
                return;
            default:
                // Only the home bookmark table has sort_order, which defaults to 0.
                db.execSQL("CREATE TABLE homebookmark(_id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,url TEXT UNIQUE,timestamp INTEGER,favicon BLOB,sort_order INTEGER DEFAULT 0)");
                return;
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (this.kind) {
            case 0:
                // Dropping and recreating discards every stored bookmark row.
                db.execSQL("DROP TABLE IF EXISTS bookmark");
                onCreate(db);
                return;
            case 1:
                // Example: a download file created at version 1 is opened with version 2, so
                // onUpgrade(db, 1, 2) adds the file_uri column. A start version of 2 or more
                // changes nothing.
                if (oldVersion < 2) {
                    try {
                        db.execSQL("ALTER TABLE download ADD COLUMN file_uri TEXT");
                        return;
                    } catch (Exception e) {
                        return;
                    }
                } else {
                    return;
                }
            case 2:
                db.execSQL("DROP TABLE IF EXISTS history");
                onCreate(db);
                return;
            default:
                db.execSQL("DROP TABLE IF EXISTS homebookmark");
                onCreate(db);
                return;
        }
    }
}
