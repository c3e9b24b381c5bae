/*
 * Holds one filter-list entry as stored in subscribed.json, and converts it to and from a JSON
 * object with the same six keys.
 */
package app.adblock;

import org.json.JSONException;
import org.json.JSONObject;

public final class RuleSubscription {
    public boolean enabled;
    public String title;
    public long updateTime;
    public String filePath;
    public String url;
    public int size;

    /**
     * Leaves title, filePath and url null until a caller sets them.
     */
    public RuleSubscription() {
        this.enabled = true;
    }

    public static RuleSubscription fromJson(JSONObject jSONObject) {
        RuleSubscription ruleSubscription = new RuleSubscription();
        // Missing keys fall back to defaults, so an entry with no "enabled" key counts as enabled.
        ruleSubscription.title = jSONObject.optString("title", "");
        ruleSubscription.updateTime = jSONObject.optLong("updateTime", 0L);
        ruleSubscription.filePath = jSONObject.optString("filePath", "");
        ruleSubscription.url = jSONObject.optString("url", "");
        ruleSubscription.size = jSONObject.optInt("size", 0);
        ruleSubscription.enabled = jSONObject.optBoolean("enabled", true);
        return ruleSubscription;
    }

    public final JSONObject toJson() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        // With Android's JSONObject, putting a null value removes the key, so a null title or url
        // is omitted and reads back as "".
        jSONObject.put("title", this.title);
        jSONObject.put("updateTime", this.updateTime);
        jSONObject.put("filePath", this.filePath);
        jSONObject.put("url", this.url);
        jSONObject.put("size", this.size);
        jSONObject.put("enabled", this.enabled);
        return jSONObject;
    }

    /**
     * Entry for the user's own custom.txt; its empty url matches any other empty-url entry in
     * saveRuleInfo.
     */
    public RuleSubscription(String filePath) {
        this.title = "Custom List";
        this.updateTime = 0L;
        this.filePath = filePath;
        this.url = "";
        this.size = 0;
        this.enabled = true;
    }
}
