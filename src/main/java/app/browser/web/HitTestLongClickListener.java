/*
 * Reacts to a long press on the WebView by asking what was hit and showing a popup menu, anchored
 * at the fragment's touch anchor. There is one menu each for links, images inside links and plain
 * images. The hit URL and a kind (0 link, 1 image in link, 2 image) go to a HitMenuItemListener,
 * which carries out the chosen item. Returning true consumes the press.
 */
package app.browser.web;

import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;

import com.selsanor.shanyoubrowser.R;

/**
 * 对图片进行长按后，弹出的菜单有打开或下载的点击处理，
 * 对图片链接进行长按，弹出的菜单有复制或打开图片链接的点击事件的处理
 */

public final class HitTestLongClickListener
        implements View.OnLongClickListener {
    public final WebFragment browser;

    public HitTestLongClickListener(WebFragment browser) {
        this.browser = browser;
    }

    @Override
    public final boolean onLongClick(View view) {
        // The cast assumes the listener is set on a WebView; any other view throws
        // ClassCastException.
        WebView webView = (WebView) view;
        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        if (hitTestResult == null) {
            return false;
        }

        int type = hitTestResult.getType();
        if (type == WebView.HitTestResult.UNKNOWN_TYPE) {
            return false;
        }

        // For both image types the extra is the image source; for SRC_ANCHOR_TYPE it is the link
        // URL.
        String extra = hitTestResult.getExtra();// 获取图片/链接地址
        switch (type) {
            case WebView.HitTestResult.IMAGE_TYPE:
                PopupMenu imagePopup = new PopupMenu(browser.getContext(), browser.binding.touchAnchor);
                imagePopup.getMenuInflater().inflate(R.menu.webview_image_hit_menu, imagePopup.getMenu());
                imagePopup.setOnMenuItemClickListener(new HitMenuItemListener(this, extra,2));
                imagePopup.show();
                return true;
            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                PopupMenu imageAnchorPopup = new PopupMenu(browser.getContext(), browser.binding.touchAnchor);
                imageAnchorPopup.getMenuInflater().inflate(R.menu.webview_image_anchor_hit_menu, imageAnchorPopup.getMenu());
                imageAnchorPopup.setOnMenuItemClickListener(new HitMenuItemListener(this, extra, 1));
                imageAnchorPopup.show();
                return true;
            case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                PopupMenu anchorPopup = new PopupMenu(browser.getContext(), browser.binding.touchAnchor);
                anchorPopup.getMenuInflater().inflate(R.menu.webview_anchor_hit_menu, anchorPopup.getMenu());
                anchorPopup.setOnMenuItemClickListener(new HitMenuItemListener(this, extra,0));
                anchorPopup.show();
                return true;
            // Other hit types, such as text fields, phone numbers or email links, are not
            // consumed, so the WebView's own long-press handling goes on.
            default:
                return false;
        }

    }
}
