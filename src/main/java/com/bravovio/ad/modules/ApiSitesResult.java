/*
 * Holds per-slot ad settings: an interval number for each of five slot kinds, and for six slot
 * kinds an ordered list of vendor entries, each with key, vendor name, weight, orientation flags
 * and timeout. The object can be filled in two ways: by fastjson through the JSONField names on
 * the nested types, or by the String constructor, which reads the same keys with org.json.
 * toJsonString writes the state back out with those same keys. The intervals and vendors fields
 * are shared by both directions, and each stays null when its section is absent.
 */
package com.bravovio.ad.modules;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@JSONType
public class ApiSitesResult {

    @JSONField(name = "intervals")
    public TCApiSitesResultIntervalConfig intervals;

    @JSONField(name = "vendors")
    public TCApiSitesResultVendorConfig vendors;


    /**
     * Leaves both sections null, so they can be assigned field by field.
     */
    public ApiSitesResult() {
    
    }

    public ApiSitesResult(String json) {
        JSONObject data = null;
        // Parse errors are swallowed: malformed input leaves data null, so both sections stay null
        // and no JSONException reaches the caller.
        try {
            data = new JSONObject(json);
        } catch (JSONException ignored) {
        
        }

        if (null != data) {
            // optJSONObject returns null when the key is missing or is not an object, so a missing
            // section leaves intervals null rather than zeroed.
            JSONObject interval = data.optJSONObject("intervals");
            if (null != interval) {
                intervals = new TCApiSitesResultIntervalConfig();
                // optInt gives 0 for a missing or non-numeric value, and coerces a numeric string
                // such as "30" to 30.
                intervals.banner = interval.optInt("banner");
                intervals.interstitial = interval.optInt("interstitial");
                intervals.splash = interval.optInt("splash");
                intervals.miniInterstitial = interval.optInt("mini_interstitial");
                intervals.transition = interval.optInt("transition");
            }

            JSONObject vendorData = data.optJSONObject("vendors");
            if (null != vendorData) {
                vendors = new TCApiSitesResultVendorConfig();
                // A slot missing from vendors leaves its array null, while an empty JSON array
                // gives a zero-length array.
                vendors.banner = parseVendorItems(vendorData, "banner");
                vendors.interstitial = parseVendorItems(vendorData, "interstitial");
                vendors.splash = parseVendorItems(vendorData, "splash");
                vendors.miniInterstitial = parseVendorItems(vendorData, "mini_interstitial");
                vendors.nativeAds = parseVendorItems(vendorData, "native");
                vendors.transition = parseVendorItems(vendorData, "transition");
            }
        }

    }

    /**
     * The put helpers swallow JSONException, so a failed put leaves the key out and serialization
     * carries on.
     */
    private static void putInt(JSONObject json, String key, int value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        
        }
    }

    /**
     * With org.json, putting a null value removes the key, so an item whose key or vendor is null
     * is written without that field.
     */
    private static void putString(JSONObject json, String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {

        }
    }

    private static void putJsonObject(JSONObject json, String key, JSONObject obj) {
        try {
            json.put(key, obj);
        } catch (JSONException ignored) {

        }
    }

    private static void putBoolean(JSONObject json, String key, boolean value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {

        }
    }

    /**
     * items must be non-null. Null elements, which the parser leaves for entries that are not
     * objects, are left out.
     */
    private static void putVendorItems(JSONObject json, String key, TCApiSitesResultVendorConfigItem[] items) {
        // Output keeps the order of the non-null items: items of [A, null, B] become an array of
        // two objects, A then B.
        JSONArray array = new JSONArray();
        for (final TCApiSitesResultVendorConfigItem item : items) {
            if (item == null) {
                continue;
            }
            JSONObject obj = new JSONObject();
            putString(obj, "key", item.key);
            putString(obj, "vendor", item.vendor);
            putInt(obj, "weight", item.weight);
            putBoolean(obj, "is_landscape_support", item.isLandscapeSupport);
            putBoolean(obj, "is_portrait_support", item.isPortraitSupport);
            putInt(obj, "timeout", item.timeout);
            array.put(obj);
        }

        try {
            json.put(key, array);
        } catch (JSONException ignored) {

        }
    }

    /**
     * Returns null when the key is absent or is not an array; otherwise it returns an array of
     * exactly the JSON array's length. An entry that is not an object leaves a null slot at its
     * index, so [{...}, 7, {...}] gives length 3 with slot 1 null.
     */
    private static TCApiSitesResultVendorConfigItem[] parseVendorItems(JSONObject data, String key) {
        TCApiSitesResultVendorConfigItem[] result = null;

        final JSONArray array = data.optJSONArray(key);
        if (null != array) {
            final int count = array.length();
            result = new TCApiSitesResultVendorConfigItem[count];
            for (int i = 0; i < count; ++i) {
                JSONObject item = array.optJSONObject(i);
                if (null != item) {
                    result[i] = new TCApiSitesResultVendorConfigItem();
                    // optString yields an empty string for a missing key, optInt 0 and optBoolean
                    // false, so a partial entry still produces an item filled with these defaults.
                    result[i].key = item.optString("key");
                    result[i].vendor = item.optString("vendor");
                    result[i].weight = item.optInt("weight");
                    result[i].isLandscapeSupport = item.optBoolean("is_landscape_support");
                    result[i].isPortraitSupport = item.optBoolean("is_portrait_support");
                    result[i].timeout = item.optInt("timeout");
                }
            }
        }

        return result;
    }

    /**
     * Writes only the sections that are set: with intervals null and vendors set, the output has
     * just a "vendors" object.
     */
    public String toJsonString() {
        JSONObject root = new JSONObject();

        if (null != intervals) {
            JSONObject obj = new JSONObject();
            putInt(obj, "banner", intervals.banner);
            putInt(obj, "interstitial", intervals.interstitial);
            putInt(obj, "splash", intervals.splash);
            putInt(obj, "mini_interstitial", intervals.miniInterstitial);
            putInt(obj, "transition", intervals.transition);
            putJsonObject(root, "intervals", obj);
        }

        // A null slot array is skipped, so its key is absent from the output rather than written
        // as an empty array; a zero-length array is still written as [].
        if (null != vendors) {
            JSONObject obj = new JSONObject();
            if (null != vendors.banner) {
                putVendorItems(obj, "banner", vendors.banner);
            }

            if (null != vendors.interstitial) {
                putVendorItems(obj, "interstitial", vendors.interstitial);
            }

            if (null != vendors.splash) {
                putVendorItems(obj, "splash", vendors.splash);
            }

            if (null != vendors.miniInterstitial) {
                putVendorItems(obj, "mini_interstitial", vendors.miniInterstitial);
            }

            if (null != vendors.nativeAds) {
                putVendorItems(obj, "native", vendors.nativeAds);
            }

            if (null != vendors.transition) {
                putVendorItems(obj, "transition", vendors.transition);
            }

            // vendors is written even when every slot is null, and then it is an empty object.
            putJsonObject(root, "vendors", obj);
        }

        return root.toString();
    }


    /**
     * Each field holds the raw integer read from the intervals section, or 0 when the key was
     * absent.
     */
    @JSONType
    public static class TCApiSitesResultIntervalConfig {
        @JSONField(name = "banner")
        public int banner;
        @JSONField(name = "interstitial")
        public int interstitial;
        @JSONField(name = "splash")
        public int splash;
        @JSONField(name = "mini_interstitial")
        public int miniInterstitial;
        @JSONField(name = "transition")
        public int transition;
    
    }

    /**
     * Each array is one slot's vendor list in input order; after the String constructor it may be
     * null and may contain null entries.
     */
    @JSONType
    public static class TCApiSitesResultVendorConfig {
    
        @JSONField(name = "banner")
        public TCApiSitesResultVendorConfigItem[] banner;
    
        @JSONField(name = "interstitial")
        public TCApiSitesResultVendorConfigItem[] interstitial;
    
        @JSONField(name = "splash")
        public TCApiSitesResultVendorConfigItem[] splash;
    
        @JSONField(name = "mini_interstitial")
        public TCApiSitesResultVendorConfigItem[] miniInterstitial;
    
        @JSONField(name = "native")
        public TCApiSitesResultVendorConfigItem[] nativeAds;

        @JSONField(name = "transition")
        public TCApiSitesResultVendorConfigItem[] transition;
    }
    
    /**
     * weight and timeout are copied as raw integers, and nothing here checks their range.
     */
    @JSONType
    public static class TCApiSitesResultVendorConfigItem {
        @JSONField(name = "key")
        public String key;
    
        @JSONField(name = "vendor")
        public String vendor;
    
        @JSONField(name = "weight")
        public int weight;
    
        @JSONField(name = "is_landscape_support")
        public boolean isLandscapeSupport;
        
        @JSONField(name = "is_portrait_support")
        public boolean isPortraitSupport;
        
        @JSONField(name = "timeout")
        public int timeout;
    }
}
