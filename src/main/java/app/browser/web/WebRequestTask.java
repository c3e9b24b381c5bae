/*
 * Carries out the user's answer to a permission prompt, chosen by kind. Kind 0 grants or denies a
 * page's PermissionRequest. Kind 1 opens or abandons a file chooser for the WebChromeDelegate in
 * target. Other kinds forward the answer to the GeolocationCallback held in payload.
 */
package app.browser.web;

import android.content.Intent;
import android.webkit.MimeTypeMap;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.browser.listeners.WebChromeDelegate;
import app.permission.GeolocationCallback;

/**
 * 处理网页的权限请求和文件选择请求，其余情况转交给被包装的回调
 */

public final class WebRequestTask
        implements GeolocationCallback
{
    /**
     * Used only by kind 1, where it must be a WebChromeDelegate whose owner is a WebFragment.
     */
    public final Object target;
    /**
     * A PermissionRequest for kind 0, FileChooserParams for kind 1, a GeolocationCallback
     * otherwise.
     */
    public final Object payload;
    public final int kind;

    public WebRequestTask(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onGranted() {
        switch (kind) {
            case 0:
                PermissionRequest req = (PermissionRequest) payload;
                // Only the camera and microphone the user agreed to; other resources of the request stay denied.
                List<String> granted = new ArrayList<>(Arrays.asList(req.getResources()));
                // Example: a request for video capture and protected media ID grants video capture
                // only; if nothing remains, grant gets an empty array.
                granted.retainAll(Arrays.asList(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE));
                req.grant(granted.toArray(new String[0]));
                break;
            case 1:
                final WebChromeDelegate delegate = (WebChromeDelegate)target;
                // 处理文件选择请求
                boolean isCapture = ((WebChromeClient.FileChooserParams) payload).getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;
                String[] acceptTypes = ((WebChromeClient.FileChooserParams) payload).getAcceptTypes();
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // The broad type lets the picker accept any file; EXTRA_MIME_TYPES narrows it when
                // the page lists types.
                intent.setType("*/*");
                // 设置允许的文件类型
                if (acceptTypes != null && acceptTypes.length > 0 && !""
                        .equals(acceptTypes[0])) {
                    // Types are filtered only when the first entry is non-empty; an empty first
                    // entry means no filter, even if later entries exist.
                    List<String> mimeTypes = new ArrayList<>();
                    for (String acceptType : acceptTypes) {
                        String mimeType = acceptType;
                        if (acceptType.startsWith(".")) {
                            String extension = acceptType.substring(1);
                            // 使用 MimeTypeMap 来转换扩展名到 MIME 类型
                            mimeType = MimeTypeMap.getSingleton()
                                    .getMimeTypeFromExtension(extension);
                        }
                        // An extension with no known type cannot be filtered by type: any file is allowed.
                        mimeTypes.add(mimeType != null ? mimeType : "*/*");
                    }
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toArray(new String[0]));
                }
                // 如果是多选模式
                if (isCapture) {
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }
                // 设置文件选择器标题
                intent.putExtra(Intent.EXTRA_TITLE, "选择文件");

                // Request code 101 identifies the chooser's result in the fragment's
                // onActivityResult; if starting the activity throws, the page's callback gets null
                // at once.
                try {
                    ((WebFragment)delegate.owner).startActivityForResult(intent, 101);
                } catch (Exception e) {
                    ((WebFragment)delegate.owner).filePathCallback.onReceiveValue(null);
                }
                break;
            default:
                // Forwards unchanged, so the wrapped callback decides what granting means.
                GeolocationCallback callback = (GeolocationCallback) payload;
                callback.onGranted();
                break;
        }
    }

    @Override
    public final void onDenied() {
        switch (kind) {
            case 0:
                PermissionRequest req = (PermissionRequest) payload;
                // Denies every resource in the request.
                req.deny();
                break;
            case 1:
                final WebChromeDelegate delegate = (WebChromeDelegate)target;
                // Null tells the page nothing was chosen; clearing the field ends the pending
                // chooser request.
                if (((WebFragment)delegate.owner).filePathCallback != null) {
                    ((WebFragment)delegate.owner).filePathCallback.onReceiveValue(null);
                    ((WebFragment)delegate.owner).filePathCallback = null;
                }
                break;
            default:
                GeolocationCallback callback = (GeolocationCallback) payload;
                callback.onDenied();
                break;
        }
    }
}
