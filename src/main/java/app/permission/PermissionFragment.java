package app.permission;

import android.content.Context;
import android.os.BaseBundle;
import android.text.TextUtils;

import androidx.fragment.app.j0_2;
import androidx.fragment.app.m0_2;
import androidx.fragment.app.r_2;
import androidx.fragment.app.v_2;

import util.AppUtils;

import n.b_2;
import n.e_2;

import java.util.ArrayList;

public class PermissionFragment extends r_2 {

  @Override
  public final void C(int code, String[] permissions, int[] grantResults) {
    BaseBundle args = this.f;
    if (args == null) {
      return;
    }
    String str = args.getString("permanent_deny_message");
    String str2 = args.getString("permanent_deny_confirm_text");
    String str3 = args.getString("permanent_deny_cancel_text");
    // A freshly created manager has an empty map, so callback is null and the fragment is simply
    // removed.
    if (PermissionRequestManager.instance == null) {
      PermissionRequestManager.instance = new PermissionRequestManager();
    }
    // Removing the entry means each request code is answered at most once. An unknown code only
    // removes the fragment.
    GeolocationCallback callback = (GeolocationCallback) PermissionRequestManager.instance.pendingRequests.remove(Integer.valueOf(code));
    if (callback != null) {
      if (h() == null) {
        removeFragment();
        return;
      }

      v_2 activity = h();
      boolean allGranted = true;
      ArrayList<String> arrayList = new ArrayList<>();

      for (int i = 0; i < permissions.length; i++) {
        String permission = permissions[i];
        // A result of 0 (PERMISSION_GRANTED) is skipped. Any other result makes allGranted false.
        if (grantResults[i] == 0) continue;
        // 读取静态字段，触发类初始化
        Object compatState = e_2.a;
        // 旧系统上的通知权限，或不再显示说明的权限，视为永久拒绝
        if ((!AppUtils.isAtLeastTiramisu() && TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission)) || !b_2.c(activity, permission)) {
          arrayList.add(permission);
        }
        allGranted = false;
      }

      if (allGranted) {
        callback.onGranted();
      } else {
        callback.onDenied();
        // The settings dialog is shown only for permanently denied permissions, and only while the
        // activity is not finishing.
        if (!arrayList.isEmpty() && activity != null && !activity.isFinishing()) {
          if (PermissionRequestManager.instance == null) {
            PermissionRequestManager.instance = new PermissionRequestManager();
          }

          PermissionRequestManager.showDeniedDialog(activity, arrayList, str, str2, str3);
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
    // Nothing is done when there is no host or it is finishing. A failed removal is ignored.
    if (h() == null || h().isFinishing()) {
      return;
    }

    try {
      m0_2 fragmentManager = m();
      androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
      transaction.k(this);
      transaction.e();
    } catch (Exception e) {
      // 忽略移除失败
    }
  }

  // 附加到宿主时发起权限请求
  @Override
  public final void u(Context context) {
    super.u(context);
    BaseBundle args = this.f;
    if (args != null) {
      String[] permissions = args.getStringArray("permissions");
      int requestCode = args.getInt("request_code");

      // The request uses the stored request_code, so C later receives the same code that was put
      // in pendingRequests.
      if (permissions != null && h() != null) {
        if (s != null) {
          m0_2 fm = m();
          if (fm.x != null) {
            j0_2 pending = new j0_2(requestCode, e);
            fm.y.addLast(pending);
            fm.x.c0(permissions);
          } else {
            fm.p.getClass();
          }
        } else {
          // Thrown when h() is set but the fragment has no s.
          throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
      }
    }
  }
}
