package model;

/**
 * One row of the download table (shanyoubrowser_download.db). status: 0 queued or started,
 * 1 complete, 2 failed, 3 transferring, 4 paused. downloadSpeed is only carried by progress
 * broadcasts and is not stored.
 */
public final class DownloadInfo {
    public long id;
    public String url;
    public String fileName;
    public String fileUri;
    public String filePath;
    public long fileSize;
    public long downloadedSize;
    public int status;
    public long startTime;
    public long endTime;
    public String mimeType;
    public long downloadSpeed; // bytes/s
}
