/*
 * Holds the shared permission state and builds the two permission dialogs. instance is a static
 * slot that PermissionFragment fills lazily; pendingRequests maps request codes to callbacks and
 * nextRequestCode hands out codes from 1000. showRationaleDialog explains the request first, and
 * its positive button starts the request through PermissionDialogClickListener; showDeniedDialog
 * tells the user which permissions were denied for good and offers a way out.
 */
package app.permission;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.browser.web.DialogClickListener;

import java.util.HashMap;
import java.util.List;

public final class PermissionRequestManager {
  public static PermissionRequestManager instance;

  public final HashMap pendingRequests = new HashMap();
  public int nextRequestCode = 1000;

  public static void showDeniedDialog(final FragmentActivity activity, final List permissions, String message, String confirmText, String cancelText) {
    if (activity == null || activity.isFinishing()) {
      return;
    }

    // Each null text falls back to a built-in default, so callers can pass null for any of the
    // three.
    if (message == null) {
      message = "部分权限被永久拒绝，请前往应用设置中手动开启权限";
    }
    if (confirmText == null) {
      confirmText = "去设置";
    }
    if (cancelText == null) {
      cancelText = "取消";
    }

    // With a null or empty list the message is shown as given, with no permission section.
    if (permissions != null && !permissions.isEmpty()) {
      StringBuilder builder = new StringBuilder(message);
      builder.append("\n\n需要权限：");

      // Permissions not in the switch add nothing, and two from one group add that group's line
      // twice, e.g. READ_SMS plus SEND_SMS gives two "短信" lines.
      for (String permission : (List<String>) permissions) {
        String errorCode = null;
        switch (permission) {
          case "android.permission.READ_SMS":
          case "android.permission.SEND_SMS":
            errorCode = "短信";
            break;
          case "android.permission.READ_CALENDAR":
          case "android.permission.WRITE_CALENDAR":
            errorCode = "日历";
            break;
          case "android.permission.ACCESS_FINE_LOCATION":
          case "android.permission.ACCESS_COARSE_LOCATION":
            errorCode = "位置";
            break;
          case "android.permission.READ_EXTERNAL_STORAGE":
          case "android.permission.WRITE_EXTERNAL_STORAGE":
            errorCode = "存储";
            break;
          case "android.permission.READ_PHONE_STATE":
            errorCode = "电话状态";
            break;
          case "android.permission.CALL_PHONE":
            errorCode = "拨打电话";
            break;
          case "android.permission.WRITE_CONTACTS":
          case "android.permission.READ_CONTACTS":
            errorCode = "通讯录";
            break;
          case "android.permission.CAMERA":
            errorCode = "相机";
            break;
          case "android.permission.RECORD_AUDIO":
            errorCode = "麦克风";
            break;
        }

        if (errorCode != null) {
          builder.append("\n- ");
          builder.append(errorCode);
        }
      }
      message = builder.toString();
    }

    final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
    dialog.setTitle("权限被拒绝");
    dialog.setMessage(message);
    DialogClickListener positiveListener = new DialogClickListener(2, activity);
    dialog.setPositiveButton(confirmText, positiveListener);
    // The negative button has no listener, so it only closes the dialog.
    dialog.setNegativeButton(cancelText, null);
    // Back press and outside taps cannot close these dialogs, so the user has to pick a button.
    dialog.setCancelable(false);
    dialog.create().show();
  }

  public final void showRationaleDialog(FragmentActivity activity, String[] permissions, GeolocationCallback callback, String message, String denyMessage, String denyConfirmText, String denyCancelText) {
    // A null message falls back to a generic explanation.
    String displayMessage = message != null ? message : "需要以下权限才能正常使用该功能";

    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
    dialog.setTitle("权限说明");
    dialog.setMessage(displayMessage);
    PermissionDialogClickListener positiveListener = new PermissionDialogClickListener(this, activity, permissions, callback, denyMessage, denyConfirmText, denyCancelText);
    dialog.setPositiveButton("确定", positiveListener);
    // Cancel hands the callback to a DialogClickListener of kind 1, so the caller still gets a
    // response when the user declines.
    DialogClickListener negativeListener = new DialogClickListener(1, callback);
    dialog.setNegativeButton("取消", negativeListener);
    dialog.setCancelable(false);
    dialog.create().show();
  }
}
