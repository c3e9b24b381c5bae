package app.adblock;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

import util.AppUtils;

/**
 * AdBlockEngine's background job, started by its constructor: refreshes every subscription of
 * filters/subscribed.json that has a url. Each one is downloaded into its filePath (through a
 * temporary file, so a reader never sees half a file) and registered again with
 * registerRuleFile, which rewrites its title and rule count. A failed download keeps the old file.
 * The rules read into the engine at start are not changed; the new file is parsed at the next start.
 */
public final class RuleUpdateTask implements Runnable {
    public final AdBlockEngine engine;

    public RuleUpdateTask(AdBlockEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void run() {
        File listFile = new File(engine.appContext.getExternalFilesDir("filters"), "subscribed.json");
        if (!listFile.exists()) {
            return;
        }
        JSONArray jSONArray;
        try (BufferedReader reader = new BufferedReader(new FileReader(listFile))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            if (sb.length() == 0) {
                return;
            }
            jSONArray = new JSONArray(sb.toString());
        } catch (Exception e) {
            Log.e("b", "读取订阅列表失败: " + e.getMessage());
            return;
        }
        // Every entry is read, also those whose file does not exist yet (loadRuleList skips them).
        for (int i = 0; i < jSONArray.length(); i++) {
            RuleSubscription subscription = RuleSubscription.fromJson(jSONArray.optJSONObject(i));
            if (subscription.url.isEmpty() || subscription.filePath.isEmpty()) {
                continue;
            }
            File ruleFile = new File(subscription.filePath);
            if (download(subscription.url, ruleFile)) {
                engine.registerRuleFile(subscription.url, ruleFile);
            }
        }
    }

    /**
     * GETs url into file. Returns false, leaving file as it was, when the server does not answer
     * 200 or the transfer fails.
     */
    public static boolean download(String url, File file) {
        File tmpFile = new File(file.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("b", "规则下载失败: " + url + " " + connection.getResponseCode());
                return false;
            }
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            boolean copied;
            try (InputStream in = connection.getInputStream()) {
                copied = AppUtils.copyStreamToFile(tmpFile, in);
            }
            if (!copied || !tmpFile.renameTo(file)) {
                tmpFile.delete();
                return false;
            }
            Log.d("b", "规则已更新: " + file.getPath());
            return true;
        } catch (Exception e) {
            Log.e("b", "规则下载失败: " + url + " " + e.getMessage());
            tmpFile.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
