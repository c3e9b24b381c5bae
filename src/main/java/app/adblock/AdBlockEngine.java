/*
 * Builds in-memory ad-blocking rule sets from filter-list files kept in the app's external
 * "filters" directory, and answers whether a URL's host should be blocked. The constructor reads
 * the subscription list from subscribed.json through loadRuleList and appends custom.txt. It then
 * sorts each file's lines into blocked domains, allowed domains, and generic and site-specific
 * element-hiding rules. shouldBlock consults the allow set before the block set, matching hosts
 * with domainMatches. saveRuleInfo and registerRuleFile rewrite subscribed.json, and getInstance
 * lazily creates the one shared engine; the sets are ConcurrentHashMap-backed, so they can be read
 * while another thread adds to them.
 */
package app.adblock;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;

public final class AdBlockEngine {

    /**
     * The shared engine, created on the first getInstance call and returned by every later one.
     */
    public static AdBlockEngine instance;

    public final Context appContext;

    /**
     * Bare host names taken from "||host^" lines; a URL is blocked when its host equals one of
     * them or is a subdomain of one.
     */
    public final Set<String> blockDomains;

    /**
     * Host names from "@@||host^" exception lines; a match here wins over blockDomains in
     * shouldBlock.
     */
    public final Set<String> allowDomains;

    /**
     * Whole "domains##selector" lines, kept unchanged with their domain part, for rules scoped to
     * particular sites.
     */
    public final Set<String> hideSelectors;

    /**
     * Lines that begin with "##", kept with the prefix, for selectors that apply on every site.
     */
    public final Set<String> genericHideSelectors;

    public final Set<String> fallbackRules;


    /**
     * All reading and parsing runs on the calling thread before the constructor returns, so its
     * cost grows with the size of the rule files.
     */
    public AdBlockEngine(Context context) {

        this.blockDomains = Collections.newSetFromMap(new ConcurrentHashMap<>());
        this.allowDomains = Collections.newSetFromMap(new ConcurrentHashMap<>());
        this.hideSelectors = Collections.newSetFromMap(new ConcurrentHashMap<>());
        this.genericHideSelectors = Collections.newSetFromMap(new ConcurrentHashMap<>());
        this.fallbackRules = Collections.newSetFromMap(new ConcurrentHashMap<>());
        // Only the application context is kept, so the long-lived singleton does not hold on to an
        // Activity passed in by a caller.
        this.appContext = context.getApplicationContext();
        // The started thread is not awaited, and parsing below continues at once.
        // It refreshes the subscriptions that have a url (see RuleUpdateTask).
        new Thread(new RuleUpdateTask(this)).start();



        // Holds only subscriptions whose rule files existed when subscribed.json was read;
        // custom.txt is appended after them unconditionally, and its existence is checked in the
        // loop.
        ArrayList list = loadRuleList();
        File externalFilesDir = this.appContext.getExternalFilesDir("filters");
        File file = new File(externalFilesDir, "custom.txt");
        list.add(new RuleSubscription(file.getAbsolutePath()));


        long startTime = System.currentTimeMillis();

        // Counts every line read, including blanks, comments and lines that no branch below keeps.
        int ruleCount = 0;
        for (int i = 0; i < list.size(); i++) {
            RuleSubscription ruleSubscription = (RuleSubscription) list.get(i);
            File ruleFile = new File(ruleSubscription.filePath);
            if (!ruleFile.exists()) {
                Log.e("b", "文件不存在: " + ruleFile.getPath());
            } else {
                Log.d("b", "开始读取文件: " + ruleFile.getPath() + ", 大小: " + ruleFile.length() + " bytes");
                try (BufferedReader reader = new BufferedReader(new FileReader(ruleFile))) {
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        ruleCount++;
                        String trimmed = line.trim();
                        // Skip blanks, comments, section headers and rules with options
                        if (trimmed.trim().isEmpty() || trimmed.trim().startsWith("!") || trimmed.startsWith("[") || trimmed.contains("$")) {
                            continue;
                        }
                        // Order matters: "##" is tested before "@@", so any line containing "##"
                        // becomes a hiding rule, and only lines without it can become exception or
                        // block rules.
                        if (trimmed.startsWith("##")) {
                            this.genericHideSelectors.add(trimmed);
                        } else if (trimmed.contains("##")) {
                            String domainPart = trimmed.substring(0, trimmed.indexOf("##"));
                            // Keeps only plain domain lists: "example.com##.ad" is stored, while
                            // "*.example.com##.ad", or a domain part with a path, port or query,
                            // is dropped.
                            if (!domainPart.contains("*") && !domainPart.contains("^") && !domainPart.contains("/") && !domainPart.contains(":") && !domainPart.contains("?")) {
                                Log.d("b", "element_hiding_rules: " + trimmed);
                                this.hideSelectors.add(trimmed);
                            }
                        } else if (trimmed.contains("@@")) {
                            // Exception rule: strip the "@@" prefix, then the "||...^" wrapper
                            String exceptionRule = trimmed.substring(2);
                            // For "@@||cdn.example.com^" the stripped rule is
                            // "||cdn.example.com^", and the domain becomes "cdn.example.com".
                            if (exceptionRule.startsWith("||") && exceptionRule.endsWith("^")) {
                                String domain = exceptionRule.substring(2, exceptionRule.length() - 1);
                                if (!domain.contains("*") && !domain.contains("^") && !domain.contains("/") && !domain.contains(":") && !domain.contains("?")) {
                                    this.allowDomains.add(domain);
                                }
                            }
                        } else if (trimmed.startsWith("||") && trimmed.endsWith("^")) {
                            // For "||ads.example.com^" this yields "ads.example.com";
                            // "||example.com/ads^" is dropped by the check below because it holds
                            // a "/".
                            String domain = trimmed.substring(2, trimmed.length() - 1);
                            if (!domain.contains("*") && !domain.contains("^") && !domain.contains("/") && !domain.contains(":") && !domain.contains("?")) {
                                this.blockDomains.add(domain);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A read error ends this file only: entries added from its earlier lines stay,
                    // and the loop moves on to the next file.
                    Log.e("b", "读取文件失败: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        long endTime = System.currentTimeMillis();

        Log.d("b", "读取 " + ruleCount + " 条");
        Log.d("b", "域名规则 " + this.blockDomains.size() + " 条");
        Log.d("b", "白名单域名规则 " + this.allowDomains.size() + " 条");
        Log.d("b", "通用元素隐藏规则 " + this.genericHideSelectors.size() + " 条");
        Log.d("b", "特定元素隐藏规则 " + this.hideSelectors.size() + " 条");
        // Milliseconds spent reading and parsing all the files.
        long j = endTime - startTime;

        Log.d("b", "读取耗时: " + j + "ms");
        // Times a single sample lookup for the log; the result is only logged and is not kept.
        long matchStartTime = System.currentTimeMillis();
        String url = "https://www.googletagmanager.com/gtag/js?id=G-XXXXXXXXXX&l=dataLayer";
        boolean blocked = shouldBlock(url);
        Log.e("b", url + "广告匹配: " + blocked);
        Log.d("b", "执行耗时" + (System.currentTimeMillis() - matchStartTime) + "毫秒");
    }

    public final boolean shouldBlock(String url) {
        try {
            String host = new URI(url).getHost();
            Iterator<String> allowIt = this.allowDomains.iterator();
            while (allowIt.hasNext()) {
                if (domainMatches(host, allowIt.next())) {
                    return false;
                }
            }
            Iterator<String> blockIt = this.blockDomains.iterator();
            while (blockIt.hasNext()) {
                if (domainMatches(host, blockIt.next())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            Log.e("b", "解析域名失败: " + url, e);
            return false;
        }
    }

    // True when host equals domain or is a subdomain of it
    public static boolean domainMatches(String host, String domain) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(domain)) {
            return false;
        }
        if (domain.length() > host.length()) {
            return false;
        }
        if (!host.endsWith(domain)) {
            return false;
        }
        // Requires a dot just before the matched suffix unless the strings are equal. For host
        // "ads.example.com" and domain "example.com", this checks index 15 - 11 - 1 = 3, a ".", so
        // it matches; "badexample.com" finds "d" at index 2 and fails. The comparison is
        // case-sensitive.
        if (domain.length() != host.length() && host.charAt((host.length() - domain.length()) - 1) != '.') {
            return false;
        }
        return true;
    }

    /**
     * Double-checked locking: the lock is taken only while no engine exists, and the context is
     * used only by the call that creates the engine; later calls ignore their argument.
     */
    public static AdBlockEngine getInstance(Context context) {
        if (instance == null) {
            synchronized (AdBlockEngine.class) {
                if (instance == null) {
                    instance = new AdBlockEngine(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns a raw list of RuleSubscription. A missing or empty subscribed.json gives an empty
     * list, and malformed JSON is logged and gives whatever entries were added before the failure.
     * Entries whose rule file no longer exists are left out.
     */
    public final ArrayList loadRuleList() {
        ArrayList list = new ArrayList();
        try {
            File externalFilesDir = this.appContext.getExternalFilesDir("filters");
            File file = new File(externalFilesDir, "subscribed.json");
            if (!file.exists()) {
                Log.d("b", "规则信息文件不存在，返回空列表");
                return list;
            }
            StringBuilder sb = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    // Lines are joined without separators, which JSON parsing does not need.
                    sb.append(line);
                }
            }
            // An empty file is handled here, since an empty string would make the JSONArray
            // constructor throw.
            if (sb.length() == 0) {
                return list;
            }
            JSONArray jSONArray = new JSONArray(sb.toString());
            for (int i = 0; i < jSONArray.length(); i++) {
                RuleSubscription subscription = RuleSubscription.fromJson(jSONArray.getJSONObject(i));
                File ruleFile = new File(subscription.filePath);
                if (ruleFile.exists()) {
                    list.add(subscription);
                } else {
                    Log.w("b", "规则文件不存在: " + subscription.filePath);
                }
            }
            Log.d("b", "加载了 " + list.size() + " 条规则信息");
        } catch (JSONException e) {
            Log.e("b", "JSON解析失败: " + e.getMessage());
        } catch (Exception e) {
            Log.e("b", "加载规则信息失败: " + e.getMessage());
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Replaces the first entry with the same non-empty title or the same URL, otherwise appends.
     * Two entries with empty URLs match each other. Entries dropped by loadRuleList for a missing
     * file also vanish from the rewritten file.
     */
    public final void saveRuleInfo(RuleSubscription ruleSubscription) {
        try {
            ArrayList list = loadRuleList();
            boolean replaced = false;
            for (int i = 0; i < list.size(); i++) {
                RuleSubscription existing = (RuleSubscription) list.get(i);
                if ((!existing.title.isEmpty() && existing.title.equals(ruleSubscription.title)) || existing.url.equals(ruleSubscription.url)) {
                    list.set(i, ruleSubscription);
                    replaced = true;
                    break;
                }
            }
            if (!replaced) {
                list.add(ruleSubscription);
            }
            // The whole array is built before the file is opened, so a failure in toJson leaves
            // the previous subscribed.json untouched; opening the FileWriter truncates the file.
            JSONArray jSONArray = new JSONArray();
            Iterator it = list.iterator();
            while (it.hasNext()) {
                jSONArray.put(((RuleSubscription) it.next()).toJson());
            }
            File externalFilesDir = this.appContext.getExternalFilesDir("filters");
            File file = new File(externalFilesDir, "subscribed.json");
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
                // Indented with two spaces per level; loadRuleList reads it back by joining the
                // lines.
                writer.write(jSONArray.toString(2));
                writer.flush();
                Log.d("b", "规则信息已保存到: " + file.getAbsolutePath());
            }
        } catch (Exception e) {
            Log.e("b", "保存规则信息失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Builds the subscription from a file already on disk: rule count, "! Title:" header, absolute
     * path and url, enabled, with updateTime left at 0. A missing file is only logged, and nothing
     * is saved.
     */
    public final void registerRuleFile(String url, File file) {
        if (!file.exists()) {
            Log.e("b", "规则文件不存在");
            return;
        }
        try {
            int ruleCount = countRules(file);
            RuleSubscription ruleSubscription = new RuleSubscription();
            ruleSubscription.title = readTitle(file);
            ruleSubscription.filePath = file.getAbsolutePath();
            ruleSubscription.url = url;
            // The size comes from countRules, so it includes lines the constructor later skips,
            // such as rules with "$" options.
            ruleSubscription.size = ruleCount;
            ruleSubscription.enabled = true;
            saveRuleInfo(ruleSubscription);
            Log.d("b", "规则信息已更新: " + ruleSubscription.toString());
        } catch (Exception e) {
            Log.e("b", "创建规则信息失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    // Returns the first "! Title:" header of the rule file
    public static String readTitle(File file) {
        String title = "";
        if (file.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    String trimmed = line.trim();
                    if (trimmed.startsWith("!") && trimmed.contains("Title:")) {
                        // Takes the text after "Title:", which is 6 characters long: "! Title: My
                        // List" gives "My List". Returns "" when no such header exists or the file
                        // cannot be read.
                        title = trimmed.substring(trimmed.indexOf("Title:") + 6).trim();
                        break;
                    }
                }
            } catch (Exception e) {
                Log.e("b", "统计规则条数失败: " + e.getMessage());
                e.printStackTrace();
            }
            Log.d("b", "title:" + title);
        }
        return title;
    }

    /**
     * Counts non-blank lines that start with neither "!" nor "[". Returns 0 for a missing file,
     * and the count so far if reading fails midway.
     */
    public static int countRules(File file) {
        int i = 0;
        if (file.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    String trimmed = line.trim();
                    if (!trimmed.isEmpty() && !trimmed.startsWith("!") && !trimmed.startsWith("[")) {
                        i++;
                    }
                }
                Log.d("b", "规则文件 " + file.getName() + " 的有效规则数: " + i);
            } catch (Exception e) {
                Log.e("b", "统计规则条数失败: " + e.getMessage());
                e.printStackTrace();
            }
        }
        return i;
    }
}
