/*
 * Permission names are gathered through chained addPermission calls; request() then checks them
 * against the activity. It either calls callback.onGranted at once or passes the list, callback
 * and rationale to the shared PermissionRequestManager dialog. callback must be set before
 * request().
 */
package permission;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.permission.GeolocationCallback;
import app.permission.PermissionRequestManager;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 运行时权限申请入口：收集要申请的权限、说明文字和结果回调，然后调用 request()。
 * 未授予时先弹出“权限说明”对话框，确定后由 PermissionFragment 向系统申请，结果交给 callback。
 */
public final class PermissionRequester {
    public final FragmentActivity activity;
    public final ArrayList<String> permissions = new ArrayList<>();
    /** 说明对话框中的文字，为 null 时使用默认说明 */
    public String rationale;
    public GeolocationCallback callback;

    public PermissionRequester(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Appends in the given order and keeps duplicates; returns this so calls can be chained.
     */
    public PermissionRequester addPermission(String... permissions) {
        Collections.addAll(this.permissions, permissions);
        return this;
    }

    public void request() {
        // 没有需要申请的权限，或者都已授予，直接回调授权
        boolean allGranted = true;
        // Stops at the first permission not granted: for [granted A, denied B, C] the loop ends at
        // B without checking C.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            callback.onGranted();
            return;
        }
        // PermissionFragment 通过 PermissionRequestManager.instance 查找回调，所以这里必须用同一个实例
        if (PermissionRequestManager.instance == null) {
            PermissionRequestManager.instance = new PermissionRequestManager();
        }
        // The whole list goes to the dialog, including any permissions that are already granted.
        PermissionRequestManager.instance.showRationaleDialog(activity, permissions.toArray(new String[0]), callback, rationale, null, null, null);
    }
}
