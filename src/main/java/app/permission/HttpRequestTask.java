/*
 * Fetches a URL with a GET request on a background thread and turns the JSON reply into search
 * suggestions on the main thread. doInBackground expects args[0] to be the URL string and args[1]
 * a header map, and packs the text body or the exception into an HttpResult. onPostExecute reads
 * the string under "g" as a list and puts it into the SearchFragment held as the callback's owner,
 * showing the suggestion list when it is non-empty.
 */
package app.permission;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import app.browser.web.EngineSelectHandler;
import app.browser.web.SearchFragment;

import model.LabelItem;

import util.AppUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpRequestTask extends AsyncTask {
    public final EngineSelectHandler callback;

    public HttpRequestTask(EngineSelectHandler callback) {
        this.callback = callback;
    }

    @Override
    public final Object doInBackground(Object[] args) {
        String urlString = (String) args[0];
        // A null map makes entrySet() throw inside the try below, so the caller gets an HttpResult
        // carrying that exception.
        Map<String, String> headers = (Map<String, String>) args[1];
        HttpURLConnection connection = null;
        BufferedReader reader = null;

        try
        {
            // 创建连接
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // Both the connect and read waits are capped at 10 seconds; a timeout surfaces as an
            // exception caught below.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);

            // 设置请求头
            for (Map.Entry<String, String> entry : headers.entrySet())
            {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
            // The lookup is an exact key match, so the default agent is added only when the caller
            // passed no "User-Agent" entry with that spelling.
            if (!headers.containsKey("User-Agent"))
            {
                connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            }
            // 读取响应
            int responseCode = connection.getResponseCode();
            // 2xx and 3xx replies are read from the normal stream, others from the error stream,
            // so an error page's body is still returned as a body with no error and later parsed
            // as JSON.
            InputStream is = responseCode >= 200 && responseCode < 400
                    ? connection.getInputStream()
                    : connection.getErrorStream();
            if (is == null)
            {
                // getErrorStream can return null when there is no body to read, which is reported
                // as an error result.
                return new HttpResult(null, new Exception("Network error"));
            }
            reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder responseBody = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null)
            {
                // readLine drops line breaks, so a multi-line reply is joined into one line; JSON
                // parsing is unaffected.
                responseBody.append(line);
            }
            return new HttpResult(responseBody.toString(), null);
        }
        catch (Exception e)
        {
            return new HttpResult(null, e);
        }
        finally
        {
            // Runs after the return value is built, on every path, so the connection is released
            // even when reading fails.
            if (connection != null)
            {
                connection.disconnect();
            }
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onPostExecute(Object o) {
        HttpResult result = (HttpResult) o;
        // With no callback the result is dropped; failures are only logged, never shown to the
        // user.
        if (callback != null) {
            if (result.error != null) {
                Log.e("HTTP", "失败", result.error);
            } else {
                Object owner = callback.owner;
                try {
                    JSONObject json = new JSONObject(result.body);

                    // Expects a string under "g", parsed into the list for the history adapter. A
                    // missing key or bad JSON ends in the catch below.
                    // Each string becomes the LabelItem the suggestion rows bind and the row click reads.
                    ArrayList<String> datas = AppUtils.parseStringList(json.getString("g"));
                    ArrayList<LabelItem> items = new ArrayList<LabelItem>();
                    for (String data : datas) {
                        items.add(new LabelItem(data));
                    }
                    ((SearchFragment) owner).historyAdapter.setItems(items);

                    // The list is only ever made visible here, when the adapter holds items;
                    // SearchTextWatcher hides it when the input is emptied.
                    if (((SearchFragment) owner).historyAdapter.getItemCount() > 0)
                        ((SearchFragment) owner).binding.suggestionRecyclerView.setVisibility(View.VISIBLE);

                } catch (JSONException e) {
                    // Bad JSON or a missing "g" key leaves the adapter and list visibility
                    // unchanged.
                    e.printStackTrace();
                }
            }
        }
    }
}
