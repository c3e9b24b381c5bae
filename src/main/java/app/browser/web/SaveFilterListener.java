package app.browser.web;

import android.content.DialogInterface;
import android.util.Log;

import app.adblock.AdBlockEngine;
import databinding.WebFragmentBinding;
import util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Confirms an ad mark by appending a host##selector rule, for example "example.com##.banner", to
 * filters/custom.txt and to the live rule list.
 */
public final class SaveFilterListener implements DialogInterface.OnClickListener {
    public final BrowserFragment webFragment;
    public final String selector;
    public SaveFilterListener(BrowserFragment webFragment, String selector) {
        this.webFragment = webFragment;
        this.selector = selector;
    }
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        BrowserFragment webFragmentByName = (BrowserFragment)webFragment;
        webFragmentByName.exitMarkingMode();
        ((WebFragmentBinding)webFragmentByName.binding).markingHint.setText("请点击广告区域进行标注");
        String ruleStr = webFragmentByName.getCurrentHost() + "##" + selector;
        AdBlockEngine adBlockEngine = AdBlockEngine.getInstance(webFragmentByName.k());
        // 追加到自定义过滤规则文件
        try {
            File file = new File(adBlockEngine.context.getExternalFilesDir("filters"), "custom.txt");
            // Append mode keeps earlier rules, and each rule ends with the platform line
            // separator.
            FileOutputStream stream = new FileOutputStream(file, true);
            stream.write((ruleStr + System.lineSeparator()).getBytes());
            stream.close();
            // The in-memory rule is added only if the write succeeded. On IOException neither one
            // changes, yet the toast and the reapply below still run.
            adBlockEngine.rules.add(ruleStr);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("x", "保存广告标记: " + ruleStr);
        AppUtils.showToast(webFragmentByName.k(), "广告标记已保存");
        webFragmentByName.applyAdBlockRules(((WebFragmentBinding)webFragmentByName.binding).webView);
    }
}
