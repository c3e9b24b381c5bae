/*
 * Headless fragment that runs one permission request. On attach it asks for the permissions in its
 * arguments under the stored request code; the result callback takes the matching pending callback
 * out of the manager and reports granted or denied. Permissions denied without rationale feed the
 * manager's permanent-deny dialog, and the fragment removes itself in every branch that passes the
 * argument check.
 */
package app.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import util.AppUtils;

import java.util.ArrayList;

public class PermissionFragment extends Fragment {

  @Override
  public final void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
    BaseBundle args = getArguments();
    if (args == null) {
      return;
    }
    String message = args.getString("permanent_deny_message");
    String confirmText = args.getString("permanent_deny_confirm_text");
    String cancelText = args.getString("permanent_deny_cancel_text");
    // A freshly created manager has no pending entries, so the remove below returns null and the
    // fragment just removes itself.
    if (PermissionRequestManager.instance == null) {
      PermissionRequestManager.instance = new PermissionRequestManager();
    }
    GeolocationCallback callback = (GeolocationCallback) PermissionRequestManager.instance.pendingRequests.remove(Integer.valueOf(code));
    if (callback != null) {
      // The entry is already removed here, so without an activity the callback is never told the
      // outcome.
      if (getActivity() == null) {
        removeFragment();
        return;
      }

      FragmentActivity activity = getActivity();
      // An interrupted request delivers empty arrays: nothing was granted.
      boolean allGranted = permissions.length > 0;
      ArrayList<String> arrayList = new ArrayList<>();

      // Assumes grantResults has the same length as permissions, as the system result does.
      for (int i = 0; i < permissions.length; i++) {
        String permission = permissions[i];
        // A granted result is skipped. Any other result makes allGranted false.
        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) continue;
        // 旧系统上的通知权限，或不再显示说明的权限，视为永久拒绝
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
          // E.g. CAMERA granted and RECORD_AUDIO denied with no rationale gives allGranted false
          // and the list [RECORD_AUDIO], so onDenied runs and the dialog names the microphone.
          arrayList.add(permission);
        }
        allGranted = false;
      }

      if (allGranted) {
        callback.onGranted();
      } else {
        callback.onDenied();
        if (!arrayList.isEmpty() && activity != null && !activity.isFinishing()) {
          if (PermissionRequestManager.instance == null) {
            PermissionRequestManager.instance = new PermissionRequestManager();
          }

          PermissionRequestManager.showDeniedDialog(activity, arrayList, message, confirmText, cancelText);
        }
      }
      removeFragment();
    } else {
      removeFragment();
    }
  }

  /**
   * 移除Fragment
   */
  public final void removeFragment() {
    // Removal is skipped once the activity is gone or finishing; a failed removal transaction is
    // ignored.
    if (getActivity() == null || getActivity().isFinishing()) {
      return;
    }

    try {
      FragmentManager fragmentManager = getParentFragmentManager();
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.remove(this);
      transaction.commit();
    } catch (Exception e) {
      // 忽略移除失败
    }
  }

  // 附加到宿主时发起权限请求
  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    BaseBundle args = getArguments();
    if (args != null) {
      String[] permissions = args.getStringArray("permissions");
      // A missing code reads as 0, which would not match any code handed out from 1000 upward.
      int requestCode = args.getInt("request_code");

      // The request uses the stored request_code, so onRequestPermissionsResult later receives the same code that was put
      // in pendingRequests.
      if (permissions != null && getActivity() != null) {
        if (getHost() != null) {
          requestPermissions(permissions, requestCode);
        } else {
          // Thrown when getActivity() is set but the fragment has no host.
          throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
      }
    }
  }
}
