/*
 * Handles a click according to an integer kind fixed at construction, casting the shared target
 * object to the type that kind expects. Kind 0 finishes a BaseActivity, 1 asks before clearing
 * history, 2 pauses, resumes or restarts a download based on its status, 3 asks the hosting
 * MainActivity for camera permission, and any other value dismisses a Dialog. A target of the
 * wrong type for its kind fails with ClassCastException only when the click happens.
 */
package app.browser.listeners;

import android.app.AlertDialog;
import android.app.Dialog;
import android.util.Log;
import android.view.View;

import com.selsanor.shanyoubrowser.R;
import com.selsanor.shanyoubrowser.activity.HistoryActivity;
import com.selsanor.shanyoubrowser.activity.MainActivity;

import app.browser.web.HomeFragment;
import model.DownloadInfo;
import app.download.DownloadActions;

public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ActionClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        // kind 决定 target 的类型以及点击后的处理
        switch (kind) {
            case 0:
                ((BaseActivity) target).finish();
                break;
            case 1: {
                HistoryActivity activity = (HistoryActivity) target;
                // The confirm button passes the activity to ConfirmDialogListener under kind 0.
                // The cancel button has a null listener, so it only closes the dialog.
                new AlertDialog.Builder(activity).setTitle("确认清空记录？")
                        .setPositiveButton(R.string.submit, new ConfirmDialogListener(0, activity))
                        .setNegativeButton(R.string.cancel, null).create().show();
                break;
            }
            case 2: {
                DownloadInfo info = (DownloadInfo) target;
                Log.d("DownloadService", "点击");
                // Status 1 is ignored; 0 and 3 pause, 4 resumes, 2 downloads again, and any other
                // value does nothing.
                if (info.status == 1) {
                    return;
                }
                // DownloadActions is built from the clicked view's context on each click, so
                // nothing is kept between clicks.
                DownloadActions actions = new DownloadActions(v.getContext());
                int status = info.status;
                if (status == 0 || status == 3) {
                    actions.pauseDownload(info.id);
                } else if (status == 4) {
                    actions.resumeDownload(info.id);
                } else if (status == 2) {
                    actions.reDownload(info.id);
                }
                break;
            }
            case 3: {
                HomeFragment fragment = (HomeFragment) target;
                // When fragment.getActivity() does not return a MainActivity the click does nothing.
                if (fragment.getActivity() instanceof MainActivity) {
                    ((MainActivity) fragment.getActivity()).requestCameraPermission();
                }
                break;
            }
            default:
                // Kind 4, which BookmarkMenuListener uses for the sort dialog's submit button,
                // ends up here along with any other unlisted kind.
                Dialog dialog = (Dialog) target;
                dialog.dismiss();
                break;
        }
    }
}
