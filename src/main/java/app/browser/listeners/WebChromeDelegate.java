/*
 * Handles WebView browser-chrome events for one of two owners chosen by kind: a WebActivity for 0,
 * and a WebFragment otherwise. For the activity only progress matters: ad-block CSS is injected
 * until its loaded flag is set. For the fragment it re-applies ad-block rules, drives the progress
 * bar, saves favicons into history, updates the title, enters and leaves fullscreen video, and
 * turns file, camera, microphone and location requests into runtime permission prompts.
 * WebRequestTask or GeolocationPromptAdapter then handles each prompt's outcome. Fullscreen state
 * is shared through the fragment's customView, customViewCallback and pendingState, which
 * onShowCustomView fills and onHideCustomView clears.
 */
package app.browser.listeners;

import android.Manifest.permission;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.selsanor.shanyoubrowser.activity.WebActivity;

import app.browser.web.GeolocationPromptAdapter;
import app.browser.web.WebFragment;
import app.browser.web.WebRequestTask;

import permission.PermissionRequester;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public final class WebChromeDelegate extends WebChromeClient {
    /**
     * Decides which branch every override takes and therefore what owner is cast to. Progress
     * treats any nonzero value as the fragment case, while the other overrides act only for 1.
     */
    public final int kind;
    public final Object owner;

    public WebChromeDelegate(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    // 进度条回调
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        switch (kind) {
            case 0: {
                super.onProgressChanged(view, newProgress);
                Log.d("WebActivity", "onProgressChanged---" + newProgress);
                WebActivity a = (WebActivity) owner;
                Log.d("WebActivity", "" + a.loaded);
                // ValueResultCallback kind 0 sets loaded once a real result comes back, so
                // injection is retried on every progress tick until then.
                if (!a.loaded) {
                    Log.d("WebActivity", "开始注入: ");
                    WebActivity.injectAdBlockCss(a, view);
                }
                break;
            }
            default: {
                // 进度变化 (WebFragment)
                super.onProgressChanged(view, newProgress);
                Log.d("x", "onProgressChanged---" + newProgress);
                WebFragment f = (WebFragment) owner;
                // Rules are reapplied on each progress update while pageLoaded stays false, so one
                // page may receive them several times.
                if (!f.pageLoaded) {
                    Log.d("x", "开始注入: ");
                    Log.d("x", "" + f.pageLoaded);
                    f.applyAdBlockRules(view);
                }
                // Below 100 the bar shows the value; for example, 45 sets progress to 45. At 100
                // the bar is hidden instead of being filled.
                if (newProgress < 100) {
                    f.binding.loadProgressBar.setProgress(newProgress);
                } else {
                    f.binding.loadProgressBar.setVisibility(View.GONE);
                }
                break;
            }
        }
    }
    // 记录页面图标
    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        switch (kind) {
            case 1: {
                super.onReceivedIcon(view, icon);
                Log.i("x", "icon获取");
                // 创建字节数组输出流
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // 将bitmap转换为PNG格式并写入字节数组输出流
                icon.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                // 将图标写入对应网址的历史记录
                WebFragment f = (WebFragment) owner;
                // The icon is saved against the WebView's current URL. Only history rows whose url
                // matches exactly are updated, so a page with no row stores nothing.
                String url = view.getUrl();
                String[] arr = new String[]{url};
                // A writable handle is opened for this one update and closed straight after it.
                SQLiteDatabase db = f.historyDbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("favicon", byteArray);
                db.update("history", values, "url = ?", arr);
                db.close();
                break;
            }
            default:
                super.onReceivedIcon(view, icon);
                break;
        }
    }

    // 更新标题
    @Override
    public void onReceivedTitle(WebView view, String title) {
        switch (kind) {
            case 1: {
                super.onReceivedTitle(view, title);
                // 设置应用内标题
                WebFragment f = (WebFragment) owner;
                f.updateTitleText(title);
                break;
            }
            default:
                super.onReceivedTitle(view, title);
                break;
        }
    }

    // 文件上传回调
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        switch (kind) {
            case 1: {
                Log.d("x", "文件上传请求");

                WebFragment f = (WebFragment) owner;

                // 取消上一次未完成的上传
                if (f.filePathCallback != null) {
                    // Delivering null ends the earlier chooser with no files, so only one pending
                    // callback is ever held.
                    f.filePathCallback.onReceiveValue(null);
                }
                // 保存回调对象
                f.filePathCallback = filePathCallback;

                // 1.权限请求
                ArrayList<String> permissionsRequired = new ArrayList<>();
                ArrayList<String> permissionsDesc = new ArrayList<>();
                // Below Android 11, storage needs runtime permission. Android 10 asks for read
                // only and older versions ask for read and write. On 11 and above both lists stay
                // empty.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    permissionsRequired.add(permission.READ_EXTERNAL_STORAGE);
                    String desc = "读文件权限";
                    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.Q) {
                        permissionsRequired.add(permission.WRITE_EXTERNAL_STORAGE);
                        desc = "读写文件权限";
                    }
                    permissionsDesc.add(desc);
                }
                // 2.用户交互与确认
                StringBuilder permissionsText = new StringBuilder("需要");
                for (int i = 0; i < permissionsDesc.size(); i++) {
                    if (i > 0) {
                        permissionsText.append("和");
                    }
                    permissionsText.append(permissionsDesc.get(i));
                }
                permissionsText.append("权限以使用此功能");
                // 3.执行申请
                PermissionRequester requester = new PermissionRequester(f.getActivity());
                requester.addPermission(permissionsRequired.toArray(new String[0]));
                requester.rationale = permissionsText.toString();
                // Mode 1 gives WebRequestTask the chooser parameters to act on once the permission
                // result returns.
                requester.callback = new WebRequestTask(this, 1, fileChooserParams);
                requester.request();
                // Returning true tells the WebView the app owns filePathCallback, so that callback
                // must be invoked later, even with null.
                return true;
            }
            default:
                // The base implementation shows no chooser.
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
    }

    // 全屏回调
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        switch (kind) {
            case 1: {
                Log.e("x", "onShowCustomView");
                super.onShowCustomView(view, callback);
                WebFragment f = (WebFragment) owner;
                // Only one custom view may be shown. A second request is dismissed at once through
                // its own callback, and the first stays in place.
                if (f.customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                //获取当前的屏幕的方向
                int requestedOrientation = f.getActivity().getRequestedOrientation();
                // The prior orientation is kept so onHideCustomView can restore it.
                f.pendingState = requestedOrientation;
                //设置横屏 0 代表横屏 1 代表是竖屏
                f.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                f.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                //添加全屏
                View decor = f.getActivity().getWindow().getDecorView();
                // These flags hide the status and navigation bars; immersive sticky lets a swipe
                // show them only briefly.
                int options = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                f.getActivity().getWindow().getDecorView().setSystemUiVisibility(options);

                ((FrameLayout) decor).addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Storing both marks fullscreen as active and gives onHideCustomView the view to
                // remove and the callback to notify.
                f.customView = view;
                f.customViewCallback = callback;
                break;
            }
            default:
                super.onShowCustomView(view, callback);
                break;
        }
    }

    // 隐藏全屏
    @Override
    public void onHideCustomView() {
        switch (kind) {
            case 1: {
                Log.e("x", "onHideCustomView");
                super.onHideCustomView();
                WebFragment f = (WebFragment) owner;
                // With no custom view showing this does nothing, so repeated hide calls change
                // nothing.
                if (f.customView != null) {
                    f.getActivity().setRequestedOrientation(f.pendingState);
                    f.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    // Replaces the immersive flags set on show with only the light status bar
                    // flag.
                    f.getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    FrameLayout decor = (FrameLayout) f.getActivity().getWindow().getDecorView();
                    decor.removeView(f.customView);
                    if (f.customViewCallback != null) {
                        // Tells the WebView its fullscreen content is gone.
                        f.customViewCallback.onCustomViewHidden();
                    }
                    // Clearing both lets the next onShowCustomView pass its single-view check.
                    f.customView = null;
                    f.customViewCallback = null;
                }
                break;
            }
            default:
                super.onHideCustomView();
                break;
        }
    }

    // 权限请求回调 (摄像头和麦克风)
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        switch (kind) {
            case 1: {
                Log.d("x", "权限请求: " + Arrays.toString(request.getResources()));
                // 权限动态申请
                ArrayList<String> permissionsRequired = new ArrayList<>();
                ArrayList<String> permissionsDesc = new ArrayList<>();

                // Each known resource adds one Android permission and one label. For example,
                // video plus audio gives CAMERA and RECORD_AUDIO with labels joined by 和. Other
                // resource types add nothing, but they still travel with the request when at least
                // one known type is present.
                for (String resource : request.getResources()) {
                    switch (resource) {
                        case PermissionRequest.RESOURCE_VIDEO_CAPTURE:
                            permissionsRequired.add(permission.CAMERA);
                            permissionsDesc.add("摄像头");
                            break;
                        case PermissionRequest.RESOURCE_AUDIO_CAPTURE:
                            permissionsRequired.add(permission.RECORD_AUDIO);
                            permissionsDesc.add("麦克风");
                            break;
                    }
                }
                if (permissionsRequired.isEmpty()) {
                    // 只支持摄像头和麦克风，其余资源不经用户同意，一律拒绝
                    request.deny();
                } else {
                    // 1.用户交互与确认
                    StringBuilder permissionsText = new StringBuilder("需要");
                    for (int i = 0; i < permissionsDesc.size(); i++) {
                        if (i > 0) {
                            permissionsText.append("和");
                        }
                        permissionsText.append(permissionsDesc.get(i));
                    }
                    permissionsText.append("权限以使用此功能");
                    // 2.执行申请
                    PermissionRequester requester = new PermissionRequester(((WebFragment) owner).getActivity());
                    requester.addPermission(permissionsRequired.toArray(new String[0]));
                    requester.rationale = permissionsText.toString();
                    // Mode 0 hands WebRequestTask the original request so it can answer it once
                    // the permission result is known.
                    requester.callback = new WebRequestTask(this, 0, request);
                    requester.request();
                }
                break;
            }
            default:
                super.onPermissionRequest(request);
                break;
        }
    }

    // 定位权限请求回调
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        switch (kind) {
            case 1: {
                Log.d("x", "地理位置权限请求: " + origin);
                // 申请定位权限，结果交给回调处理
                PermissionRequester requester = new PermissionRequester(((WebFragment) owner).getActivity());
                requester.addPermission(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION);
                requester.rationale = "需要位置权限以获取您的地理位置信息";
                requester.callback = new GeolocationPromptAdapter(callback, origin);
                requester.request();

                break;
            }
            default:
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                break;
        }
    }
}
