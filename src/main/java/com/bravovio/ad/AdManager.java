/*
 * Maps vendor names to ids and classes, keeps site configs per key, and picks a vendor item per ad
 * type for the ad views. A vendor id is a position in vendorNames, and config items carry a vendor
 * name that vendorIndex turns into that id. A pick runs sumWeights and then pickWeightedVendor
 * over one type's list. Both filter through isVendorAvailable, which consults the vendors in
 * vendorMap and the static context. isTimeToShow and markShown share per-type preference keys, so
 * a type waits out its configured interval between shows.
 */
package com.bravovio.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.bravovio.ad.annotation.VideoVendor;
import com.bravovio.ad.modules.ApiSitesResult;
import com.bravovio.ad.modules.ApiSitesResult.TCApiSitesResultVendorConfigItem;
import com.bravovio.ad.vendors.AdQxun;
import com.bravovio.util.PrefStore;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Static registry of vendor names and classes, per-key site configs, and weighted vendor choice
 * per ad type. Types used here: 1 banner, 3 interstitial, 4 splash, 5 native, 7 mini interstitial,
 * 8 transition.
 */
public class AdManager {
    /**
     * Position in this array is the vendor id used across the ad package. vendorClassNames and
     * vendorIsVideo are read by the same position, so all three must keep the same order and
     * length (51 entries each). For example, "admob" is id 1.
     */
    private static final String[] vendorNames = {
            "1kxun", "admob", "adinmobi", "mmedia", "duomeng", "baidu",
            "mobisage", "gdtmob", "vpon", "pixelmedia", "pixelmedia-pre",
            "vdopia", "ad2iction", "adnovo", "waystorm", "adwo", "smaato",
            "mobvista", "youmi", "yahoo-pre", "alimama", "provider", "yahoo",
            "vungle", "brightroll", "adsense-video", "adcolony", "adcolony-pre", "facebook",
            "appcoach", "appcoach-pre", "advast", "adview", "starapp", "admob-reward",
            "oneway", "unity-ads", "appnext", "ima-pre", "youappi", "dangbei",
            "facebook-reward", "batmobi", "mozoo", "mozoo-reward", "applovin", "applovin-reward",
            "batmobi-reward", "adtiming", "admob-native-banner", "mobpower"
    };

    private static final String[] vendorClassNames = {
            "com.bravovio.ad.vendors.AdQxun", "com.bravovio.ad.vendors.AdMob",
            "com.bravovio.ad.vendors.AdInMobi", "com.bravovio.ad.vendors.MMedia", "com.bravovio.ad.vendors.Domob",
            "com.bravovio.ad.vendors.AdBaidu", "com.bravovio.ad.vendors.AdMobiSage", "com.bravovio.ad.vendors.AdGdt",
            "com.bravovio.ad.vendors.Vpon", "com.bravovio.ad.vendors.AdPixel", "com.bravovio.ad.vendors.AdPixelPre",
            "com.bravovio.ad.vendors.Vdopia", "com.bravovio.ad.vendors.Ad2iction", "com.bravovio.ad.vendors.AdNovo",
            "com.bravovio.ad.vendors.AdWs", "com.bravovio.ad.vendors.AdWo", "com.bravovio.ad.vendors.Smaato",
            "com.bravovio.ad.vendors.AdMobVista", "com.bravovio.ad.vendors.AdYoumi", "com.bravovio.ad.vendors.AdYahooPre",
            "com.bravovio.ad.vendors.Alimama", "com.bravovio.ad.vendors.Provider", "com.bravovio.ad.vendors.Yahoo",
            "com.bravovio.ad.vendors.Vungle", "com.bravovio.ad.vendors.AdBrightRoll", "com.bravovio.ad.vendors.AdSensePre",
            "com.bravovio.ad.vendors.AdColony", "com.bravovio.ad.vendors.AdColonyPre", "com.bravovio.ad.vendors.AdFacebook",
            "com.bravovio.ad.vendors.AdAppcoach", "com.bravovio.ad.vendors.AdAppcoachPre", "com.bravovio.ad.vendors.AdVast",
            "com.bravovio.ad.vendors.AdView", "com.bravovio.ad.vendors.AdStartApp", "com.bravovio.ad.vendors.AdMobReward",
            "com.bravovio.ad.vendors.OneWay", "com.bravovio.ad.vendors.UnityAd", "com.bravovio.ad.vendors.AdAppNext",
            "com.bravovio.ad.vendors.AdImaPre", "com.bravovio.ad.vendors.AdYouAppi", "com.bravovio.ad.vendors.AdDangBei",
            "com.bravovio.ad.vendors.AdFacebookReward", "com.bravovio.ad.vendors.Batmobi", "com.bravovio.ad.vendors.AdMozoo",
            "com.bravovio.ad.vendors.AdMozooReward", "com.bravovio.ad.vendors.AdAppLovin", "com.bravovio.ad.vendors.AdAppLovinReward",
            "com.bravovio.ad.vendors.BatmobiReward", "com.bravovio.ad.vendors.AdTiming", "com.bravovio.ad.vendors.AdMobNativeBanner",
            "com.bravovio.ad.vendors.AdMobPower",
    };

    /**
     * Passed to every canShow and preload call; it stays null until setContext is called.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    /**
     * Created on the first weighted pick and reused afterwards.
     */
    private static Random random;
    /**
     * The config for a null key; keyed configs live in configMap, which is created on the first
     * keyed setConfig.
     */
    private static ApiSitesResult config;
    private static HashMap<String, ApiSitesResult> configMap;
    /**
     * Vendor factories by name, filled by registerVendor; a later registration under the same name
     * replaces the earlier one.
     */
    private static HashMap<String, AdVendor> vendorMap = new HashMap<>();

    /**
     * Filled once at class load. An entry is true only when its class is on the classpath and
     * carries VideoVendor. A missing class gives false rather than an error.
     */
    private static final boolean[] vendorIsVideo = new boolean[vendorClassNames.length];
    static {
        for (int i = 0; i < vendorIsVideo.length; ++i) {
            // Class.forName also initializes each class it finds, so vendor static initializers
            // run when AdManager is first loaded.
            Class cls = loadVendorClass(vendorClassNames[i]);
            vendorIsVideo[i] = cls != null && cls.isAnnotationPresent(VideoVendor.class);
        }
    }

    private static boolean initialized = false;

    public static boolean isInitialized() {
        return initialized;
    }

    public static int getPriorBitrate() {
        return PrefStore.getInt("qx_cinema_prior_bitrate", 700);
    }

    /**
     * A null item maps to -1, which matches no vendor id.
     */
    static int indexOfVendor(TCApiSitesResultVendorConfigItem vendorItem) {
        return vendorItem != null ? vendorIndex(vendorItem.vendor) : -1;
    }

    /**
     * Linear search by exact, case-sensitive name. Null, empty and unknown names give -1; for
     * example "admob" gives 1 and "AdMob" gives -1.
     */
    public static int vendorIndex(String vendor) {
        if (!TextUtils.isEmpty(vendor)) {
            int length = vendorNames.length;
            for (int i = 0; i < length; i++) {
                if (vendorNames[i].equals(vendor)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Searches only the null-key config; findVendorItemForKey covers keyed configs.
     */
    static TCApiSitesResultVendorConfigItem findVendorItem(int type, int vendorId) {
        return findVendorItemInResult(config, type, vendorId);
    }

    /**
     * Uses the null-key config with flags 0, so only registration, canShow and exVendors filter
     * the list.
     */
    static TCApiSitesResultVendorConfigItem pickVendorItem(int type, List<String> exVendors) {
        return pickVendorInResult(config, type, exVendors, 0);
    }

    /**
     * Returns the first item whose name resolves to vendorId, or null. Callers pass only vendorId
     * >= 0, so null items, which resolve to -1, never match.
     */
    private static TCApiSitesResultVendorConfigItem findVendorByIndex(TCApiSitesResultVendorConfigItem[] vendorItems, int vendorId) {
        TCApiSitesResultVendorConfigItem vendorItem = null;
        if (vendorItems != null) {
            for (TCApiSitesResultVendorConfigItem item : vendorItems) {
                if (indexOfVendor(item) == vendorId) {
                    vendorItem = item;
                    break;
                }
            }
        }
        return vendorItem;
    }

    /**
     * Weighted random choice: draw r in [0, total) and walk the list, subtracting each available
     * weight until one exceeds r. Example: available A with weight 2 and B with weight 5 give a
     * total of 7. r = 4 skips A (4 - 2 = 2) and picks B because 5 > 2, so A wins for r 0–1 (2 in
     * 7) and B for r 2–6. Unavailable items are skipped in both passes and take no share. A total
     * of 0 or less, including an empty or null list, yields null.
     */
    private static TCApiSitesResultVendorConfigItem pickWeightedVendor(int type, TCApiSitesResultVendorConfigItem[] vendorItems,
                                                                      List<String> exceptVendors, int flags) {
        TCApiSitesResultVendorConfigItem vendorItem = null;
        int totalWeight = sumWeights(type, vendorItems, exceptVendors, flags);
        if (totalWeight > 0) {
            if (random == null) {
                random = new Random();
            }
            // nextInt needs a positive bound, which the totalWeight check above ensures.
            int randValue = random.nextInt(totalWeight);
            for (TCApiSitesResultVendorConfigItem item : vendorItems) {
                if (isVendorAvailable(type, exceptVendors, flags, item)) {
                    if (item.weight > randValue) {
                        vendorItem = item;
                        break;
                    } else {
                        randValue -= item.weight;
                    }
                }
            }
        }
        return vendorItem;
    }

    /**
     * Negative ids, a missing config or vendor block, and types outside 1, 3, 4, 5, 7 and 8 all
     * return null.
     */
    private static TCApiSitesResultVendorConfigItem findVendorItemInResult(ApiSitesResult result, int type, int vendorId) {
        if (vendorId >= 0 && result != null && result.vendors != null) {
            switch (type) {
                case 4:
                    return findVendorByIndex(result.vendors.splash, vendorId);
                case 3:
                    return findVendorByIndex(result.vendors.interstitial, vendorId);
                case 7:
                    return findVendorByIndex(result.vendors.miniInterstitial, vendorId);
                case 1:
                    return findVendorByIndex(result.vendors.banner, vendorId);
                case 5:
                    return findVendorByIndex(result.vendors.nativeAds, vendorId);
                case 8:
                    return findVendorByIndex(result.vendors.transition, vendorId);
                default:
                    return null;
            }
        }
        return null;
    }

    /**
     * Same type dispatch as findVendorItemInResult, but chooses by weight instead of by id.
     * Unknown types and a missing config or vendor block give null.
     */
    private static TCApiSitesResultVendorConfigItem pickVendorInResult(ApiSitesResult result,
                                                                      int type, List<String> exVendors, int flags) {
        if (result != null && result.vendors != null) {
            switch (type) {
                case 4:
                    return pickWeightedVendor(type, result.vendors.splash, exVendors, flags);
                case 3:
                    return pickWeightedVendor(type, result.vendors.interstitial, exVendors, flags);
                case 7:
                    return pickWeightedVendor(type, result.vendors.miniInterstitial, exVendors, flags);
                case 1:
                    return pickWeightedVendor(type, result.vendors.banner, exVendors, flags);
                case 5:
                    return pickWeightedVendor(type, result.vendors.nativeAds, exVendors, flags);
                case 8:
                    return pickWeightedVendor(type, result.vendors.transition, exVendors, flags);
                default:
                    return null;
            }
        }
        return null;
    }

    /**
     * key selects a config through getConfig, so null means the default config and an unknown key
     * finds nothing.
     */
    static TCApiSitesResultVendorConfigItem findVendorItemForKey(String key, int type, int vendorId) {
        return findVendorItemInResult(getConfig(key), type, vendorId);
    }

    static TCApiSitesResultVendorConfigItem pickVendorForKey(String key, int type, List<String> exVendors, int flags) {
        return pickVendorInResult(getConfig(key), type, exVendors, flags);
    }

    /**
     * Out-of-range ids, including -1 from a failed lookup, give null.
     */
    public static String getVendorName(int index) {
        if (index >= 0 && index < vendorNames.length) {
            return vendorNames[index];
        }
        return null;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    /**
     * Null names or vendors are ignored.
     */
    public static void registerVendor(String vendorName, AdVendor vendor) {
        if (vendorName != null && vendor != null) {
            vendorMap.put(vendorName, vendor);
        }
    }

    /**
     * A null key replaces the default config; any other key adds or replaces an entry in
     * configMap. A null cfg is still stored, so getConfig then returns null for that key, and no
     * preload starts.
     */
    public static void setConfig(String key, ApiSitesResult cfg) {
        if (key == null) {
            config = cfg;
        } else {
            if (configMap == null) {
                configMap = new HashMap<>();
            }
            configMap.put(key, cfg);
        }

        if (cfg != null && cfg.vendors != null) {
            // Every call starts a new thread, so vendors get preload off the main thread. Only
            // the interstitial (3) and mini interstitial (7) lists are preloaded.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Interstitial items go first. getVendor falls back to AdQxun.getFactory() for
                    // names without a registered vendor, so those items are preloaded through that
                    // factory.
                    preloadVendors(3, cfg.vendors.interstitial);
                    preloadVendors(7, cfg.vendors.miniInterstitial);
                }
            }).start();
        }
    }

    /**
     * An item is available when: the registered vendor for its name exists and canShow agrees
     * (skipped for index 0 and for names ending "-vast-pre" or "-ima-pre"), it is not excluded,
     * and it passes the flags. Flag bits 0x30 == 16 keep only video vendors, 32 keeps only the
     * others. Bits 3 == 1 require landscape support, 2 require portrait support.
     */
    private static boolean isVendorAvailable(int type, List<String> exVendors, int flags, TCApiSitesResultVendorConfigItem vendorItem) {
        boolean r = true;
        if (vendorItem == null) {
            r = false;
        } else {
            // The skipped names need neither a vendorMap entry nor canShow approval.
            if (!vendorNames[0].equals(vendorItem.vendor)
                    && !vendorItem.vendor.endsWith("-vast-pre")
                    && !vendorItem.vendor.endsWith("-ima-pre")) {
                AdVendor vendor = vendorMap.get(vendorItem.vendor);
                if (vendor == null || !vendor.canShow(context, type, vendorItem.key)) {
                    r = false;
                }
            }

            // Later checks can only clear r, never set it back, so one failing rule is enough.
            // Example: flags 0x12 (18) gives 0x12 & 0x30 = 0x10, which keeps only video vendors,
            // and 0x12 & 3 = 2, which also requires portrait support.
            if (r && listContains(exVendors, vendorItem.vendor)) {
                r = false;
            } else {
                if ((flags & 0x30) == 16) {
                    if (!isVideoVendor(vendorItem)) {
                        r = false;
                    }
                } else if ((flags & 0x30) == 32) {
                    if (isVideoVendor(vendorItem)) {
                        r = false;
                    }
                }

                if ((flags & 3) == 1) {
                    if (!vendorItem.isLandscapeSupport) {
                        r = false;
                    }
                } else if ((flags & 3) == 2) {
                    if (!vendorItem.isPortraitSupport) {
                        r = false;
                    }
                }
            }
        }
        return r;
    }

    /**
     * True when more seconds than the type's interval have passed since markShown stored a time
     * under prefix plus the type's key name. Example: with an interval of 300 and a stored 1000,
     * the result is false at now 1300 and true at now 1301. Types other than 1, 3, 4, 7 and 8,
     * native 5 included, keep interval -1 and return false, as do a negative interval and a
     * missing config or intervals block.
     */
    public static boolean isTimeToShow(Context context, String prefix, int type) {
        ApiSitesResult config = getConfig(prefix);
        if (config != null && config.intervals != null) {
            int interval = -1;
            String keyName = null;
            switch (type) {
                case 4:
                    interval = config.intervals.splash;
                    keyName = "last_splash_time";
                    break;
                case 3:
                    interval = config.intervals.interstitial;
                    keyName = "last_interstitial_time";
                    break;
                case 7:
                    interval = config.intervals.miniInterstitial;
                    keyName = "last_mini_interstitial_time";
                    break;
                case 1:
                    interval = config.intervals.banner;
                    keyName = "last_banner_time";
                    break;
                case 8:
                    interval = config.intervals.transition;
                    keyName = "last_transition_time";
            }
            if (interval >= 0) {
                // A null prefix reads the bare key name, the same key markShown writes for a null
                // prefix.
                String key = prefix != null ? prefix + keyName : keyName;
                int value = PrefStore.getInt(context, key, 0);

                // Seconds since the epoch cut to int, the same unit markShown stores.
                int now = (int) (System.currentTimeMillis() / 1000);
                int timePast = now - value;
                return timePast > interval;
            }
        }
        return false;
    }

    /**
     * Null lists and null entries never match.
     */
    private static boolean listContains(List<String> list, String text) {
        if (list != null) {
            for (String s : list) {
                if (s != null && s.equals(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the same availability test as the walk in pickWeightedVendor, so the draw range equals
     * the weights that walk can consume.
     */
    private static int sumWeights(int type, TCApiSitesResultVendorConfigItem[] vendorItems, List<String> exVendors, int flags) {
        int r = 0;
        if (vendorItems != null && vendorItems.length > 0) {
            for (TCApiSitesResultVendorConfigItem vendor : vendorItems) {
                if (isVendorAvailable(type, exVendors, flags, vendor)) {
                    r += vendor.weight;
                }
            }

        }
        return r;
    }

    /**
     * A null item or a name with no registered vendor falls back to AdQxun.getFactory().
     */
    static AdVendor getVendor(TCApiSitesResultVendorConfigItem vendorItem) {
        AdVendor vendor = null;
        if (vendorItem != null) {
            vendor = vendorMap.get(vendorItem.vendor);
        }
        if (vendor == null) {
            vendor = AdQxun.getFactory();
        }
        return vendor;
    }

    /**
     * A null key returns the default config; other keys return null until setConfig stores them.
     */
    public static ApiSitesResult getConfig(String key) {
        if (key == null) {
            return config;
        }
        return configMap == null ? null : configMap.get(key);
    }

    /**
     * Null items are skipped, even though getVendor would hand back the fallback factory for them.
     */
    private static void preloadVendors(int type, TCApiSitesResultVendorConfigItem[] vendorItems) {
        if (vendorItems != null) {
            for (TCApiSitesResultVendorConfigItem vendorItem : vendorItems) {
                AdVendor vendor = AdManager.getVendor(vendorItem);
                if (vendor != null && vendorItem != null) {
                    vendor.preload(context, type, vendorItem.key);
                }
            }
        }
    }

    /**
     * Writes the current time in seconds under prefix plus the type's key name, the same keys
     * isTimeToShow reads. Type 5 and unknown types write nothing.
     */
    public static void markShown(Context context, String prefix, int type) {
        String keyName = null;
        switch (type) {
            case 4:
                keyName = "last_splash_time";
                break;
            case 3:
                keyName = "last_interstitial_time";
                break;
            case 7:
                keyName = "last_mini_interstitial_time";
                break;
            case 1:
                keyName = "last_banner_time";
                break;
            case 8:
                keyName = "last_transition_time";
                break;
        }

        if (keyName != null) {
            String name = prefix != null ? prefix + keyName : keyName;
            int now = (int) (System.currentTimeMillis() / 1000);
            PrefStore.setInt(context, name, now);
        }
    }

    /**
     * A missing class gives null, which the static block records as not video.
     */
    private static Class loadVendorClass(String name) {
        Class classVal = null;
        try {
            classVal = Class.forName(name);
        } catch (ClassNotFoundException ignored) {
        }
        return classVal;
    }

    /**
     * Names ending "-vast-pre" or "-ima-pre" count as video vendors without lookup; names missing
     * from vendorNames do not.
     */
    private static boolean isVideoVendor(TCApiSitesResultVendorConfigItem vendorItem) {
        boolean r = true;
        String vendor = vendorItem.vendor;
        if (!vendor.endsWith("-vast-pre") && !vendor.endsWith("-ima-pre")) {
            int index = vendorIndex(vendorItem.vendor);
            if (index < 0 || !vendorIsVideo[index]) {
                r = false;
            }
        }
        return r;
    }
}
