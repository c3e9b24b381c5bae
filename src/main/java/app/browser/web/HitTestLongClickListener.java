package app.browser.web;

import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;

import com.selsanor.shanyoubrowser.R;

import databinding.WebFragmentBinding;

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
        WebView result = (WebView) view;
        WebView.HitTestResult i = result.getHitTestResult();
        if (i == null) {
            return false;
        }

        int type = i.getType();
        if (type == WebView.HitTestResult.UNKNOWN_TYPE) {
            return false;
        }

        String extra = i.getExtra();// 获取图片/链接地址
        WebFragment a0 = browser;
        switch (type) {
            case WebView.HitTestResult.IMAGE_TYPE:
                PopupMenu popup4_IMAGE = new PopupMenu(a0.getContext(), ((WebFragmentBinding)a0.binding).touchAnchor);
                popup4_IMAGE.getMenuInflater().inflate(R.menu.webview_image_hit_menu, popup4_IMAGE.getMenu());
                popup4_IMAGE.setOnMenuItemClickListener(new HitMenuItemListener(this, extra,2));
                popup4_IMAGE.show();
                return true;
            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                PopupMenu popup4_IMAGE_ANCHOR_TYPE = new PopupMenu(a0.getContext(), ((WebFragmentBinding)a0.binding).touchAnchor);
                popup4_IMAGE_ANCHOR_TYPE.getMenuInflater().inflate(R.menu.webview_image_anchor_hit_menu, popup4_IMAGE_ANCHOR_TYPE.getMenu());
                popup4_IMAGE_ANCHOR_TYPE.setOnMenuItemClickListener(new HitMenuItemListener(this, extra, 1));
                popup4_IMAGE_ANCHOR_TYPE.show();
                return true;
            case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                PopupMenu popup4a_ANCHOR_TYPE = new PopupMenu(a0.getContext(), ((WebFragmentBinding)a0.binding).touchAnchor);
                popup4a_ANCHOR_TYPE.getMenuInflater().inflate(R.menu.webview_anchor_hit_menu, popup4a_ANCHOR_TYPE.getMenu());
                popup4a_ANCHOR_TYPE.setOnMenuItemClickListener(new HitMenuItemListener(this, extra,0));
                popup4a_ANCHOR_TYPE.show();
                return true;
            default:
                return false;
        }

    }
}
