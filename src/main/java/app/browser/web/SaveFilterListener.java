package app.browser.web;

import android.content.DialogInterface;
import android.util.Log;

import app.adblock.AdBlockEngine;
import util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Confirms an ad mark by appending a host##selector rule, for example "example.com##.banner", to
 * filters/custom.txt and to the live rule list.
 */
public final class SaveFilterListener implements DialogInterface.OnClickListener {
    public final WebFragment webFragment;
    public final String selector;
    public SaveFilterListener(WebFragment webFragment, String selector) {
        this.webFragment = webFragment;
        this.selector = selector;
    }
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        webFragment.exitMarkingMode();
        webFragment.binding.selector.setText("请点击广告区域进行标注");
        String ruleStr = webFragment.getCurrentHost() + "##" + selector;
        AdBlockEngine adBlockEngine = AdBlockEngine.getInstance(webFragment.getContext());
        // 追加到自定义过滤规则文件
        try {
            File file = new File(adBlockEngine.appContext.getExternalFilesDir("filters"), "custom.txt");
            // Append mode keeps earlier rules, and each rule ends with the platform line
            // separator.
            FileOutputStream stream = new FileOutputStream(file, true);
            try {
                stream.write((ruleStr + System.lineSeparator()).getBytes());
            } finally {
                stream.close();
            }
            // The in-memory rule is added only if the write succeeded. On IOException neither one
            // changes, and the user is told that nothing was saved.
            adBlockEngine.hideSelectors.add(ruleStr);
            // The host's rules are also kept in prefs ad_markers under "<host>_rules", which the
            // rules list shows and "删除所有规则" clears.
            Set<String> hostRules = new HashSet<>(webFragment.adMarkerPrefs.getStringSet(webFragment.getCurrentHost() + "_rules", new HashSet<>()));
            hostRules.add(ruleStr);
            webFragment.adMarkerPrefs.edit().putStringSet(webFragment.getCurrentHost() + "_rules", hostRules).apply();
        } catch (IOException e) {
            e.printStackTrace();
            AppUtils.showToast(webFragment.getContext(), "广告标记保存失败");
            return;
        }
        Log.d("x", "保存广告标记: " + ruleStr);
        AppUtils.showToast(webFragment.getContext(), "广告标记已保存");
        webFragment.applyAdBlockRules(webFragment.binding.webView);
    }
}
