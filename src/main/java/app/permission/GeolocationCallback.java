package app.permission;

/**
 * 权限申请结果回调：PermissionRequester / PermissionFragment 在授权或拒绝后调用，每次申请只回调一次。
 */
public interface GeolocationCallback {
    /** 所有申请的权限都已授予 */
    void onGranted();

    /** 至少一个权限被拒绝（包括在说明对话框中点了取消） */
    void onDenied();
}
