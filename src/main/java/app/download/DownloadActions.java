package app.download;

import android.content.Context;
import android.content.Intent;

import com.selsanor.shanyoubrowser.SystemDownloadService;

/**
 * Sends the download commands of the downloads screen to SystemDownloadService, keyed by the row
 * id of the download table.
 */
public final class DownloadActions {
    public final Context context;

    public DownloadActions(Context context) {
        this.context = context;
    }

    /** A running download (status 0 or 3) stops after its current chunk and is marked paused. */
    public final void pauseDownload(long id) {
        send("PAUSE_DOWNLOAD", id);
    }

    /** A paused download (status 4) continues with a Range request from the bytes on disk. */
    public final void resumeDownload(long id) {
        send("RESUME_DOWNLOAD", id);
    }

    /** A failed download (status 2) starts again from the beginning under a new unique name. */
    public final void reDownload(long id) {
        send("RE_DOWNLOAD", id);
    }

    private void send(String action, long id) {
        Intent intent = new Intent(context, SystemDownloadService.class);
        intent.setAction(action);
        intent.putExtra("id", id);
        context.startService(intent);
    }
}
