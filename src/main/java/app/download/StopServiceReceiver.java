package app.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selsanor.shanyoubrowser.SystemDownloadService;

/**
 * Receives the "STOP_SERVICE" action of the download notification and stops
 * SystemDownloadService, which also removes its foreground notification.
 */
public final class StopServiceReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("STOP_SERVICE".equals(intent.getAction())) {
            context.stopService(new Intent(context, SystemDownloadService.class));
        }
    }
}
