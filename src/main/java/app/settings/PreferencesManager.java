/*
 * Stores the app's settings in one private SharedPreferences file, keeping primitives directly and
 * model objects as Gson JSON strings. A single shared instance is created by InstanceHolder.init
 * and read back with getInstance. The set of video ids being downloaded is held only in a LiveData
 * for observers and is not persisted. A counter under PREF_COUNT decides shouldShowAds: resetCount
 * writes sixteen random fields with a zero at index 9, incrementCount raises that field up to 4,
 * and ads show once it reaches 4 or the stored format cannot be read.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.MutableLiveData;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.Gson;

import net.syvonix.loolookids.model.ConfigModel;
import net.syvonix.loolookids.model.Video;
import net.syvonix.loolookids.model.VideosFeed;
import net.syvonix.sharedbilling.model.PurchasesList;

import kotlin.random.Random;

import kotlin.ranges.IntRange;

public final class PreferencesManager  {
    private static final String PREFERENCES_FILE = "net.syvonix.PreferencesManager";
    private static final String PREF_SELECTED_LANGUAGE = "pref_selected_language";
    private static final String PREF_LAST_VIDEO = "pref_last_video";
    private static final String PREF_COUNTRY_CODE = "pref_country_code";
    private static final String PREF_FEED = "pref_feed";
    private static final String PREF_CONFIG = "pref_config_v2";
    private static final String PREF_AUTO_DOWNLOAD = "pref_autodownload";
    private static final String PREF_AUTOPLAY = "pref_autoplay";
    private static final String PREF_LOCK = "pref_lock";
    private static final String PREF_HIDE_LOCK = "pref_hide_lock";
    private static final String PREF_ADS_ENABLED = "pref_ads_enabled";
    private static final String PREF_RANDOMIZE = "pref_randomize";
    private static final String PREF_REVIEW_DATE = "pref_review_date";
    private static final String PREF_PREMIUM_SHOWN_DATE = "pref_premium_shown_date";
    /**
     * Purchases are stored as JSON under this key, despite its name.
     */
    private static final String PREF_CART = "pref_feed2";
    /**
     * Holds the comma-separated sixteen-field counter string, or an empty string once
     * incrementCount finds it unreadable.
     */
    private static final String PREF_COUNT = "pref_count";

    private final SharedPreferences prefs;
    private final Gson jsonConverter;
    private final MutableLiveData<Set<Integer>> downloadingIds = new MutableLiveData<>();

    /**
     * Stays null until InstanceHolder.init runs, so getInstance returns null before that call.
     */
    private static PreferencesManager instance;

    public static final InstanceHolder factory = new InstanceHolder();

    public static final class InstanceHolder {
        public PreferencesManager getInstance() {
            return instance;
        }

        /**
         * Each call replaces the shared instance. Only the application context is kept, which a
         * SharedPreferences handle can safely outlive.
         */
        public void init(Context applicationContext) {
            instance = new PreferencesManager(applicationContext.getApplicationContext());
        }
    }

    private PreferencesManager(Context applicationContext) {
        prefs = applicationContext.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        jsonConverter = new Gson();
    }

    public void setSelectedLanguage(String value) {
        prefs.edit().putString(PREF_SELECTED_LANGUAGE, value).apply();
    }

    public String getSelectedLanguage() {
        return prefs.getString(PREF_SELECTED_LANGUAGE, null);
    }

    public void setLastVideo(int id) {
        prefs.edit().putInt(PREF_LAST_VIDEO, id).apply();
    }

    public int getLastVideo() {
        return prefs.getInt(PREF_LAST_VIDEO, -1);
    }

    public void setCountryCode(String value) {
        prefs.edit().putString(PREF_COUNTRY_CODE, value).apply();
    }

    public String getCountryCode() {
        return prefs.getString(PREF_COUNTRY_CODE, null);
    }

    public void setFeed(VideosFeed value) {
        prefs.edit().putString(PREF_FEED, jsonConverter.toJson(value)).apply();
    }

    public VideosFeed getFeed() {
        VideosFeed result = null;

        try {
            // If nothing is stored, the string is null and Gson returns null. Malformed JSON
            // throws, is logged here, and also yields null.
            result = jsonConverter.fromJson(prefs.getString(PREF_FEED, null), VideosFeed.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public void setConfig(ConfigModel value) {
        prefs.edit().putString(PREF_CONFIG, jsonConverter.toJson(value)).apply();
    }

    public ConfigModel getConfig() {
        ConfigModel result = null;

        try {
            // Same fallback as getFeed: a missing or unparseable config comes back as null.
            result = jsonConverter.fromJson(prefs.getString(PREF_CONFIG, null), ConfigModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @SuppressLint("ApplySharedPref")
    public void setAutodownload(boolean value) {
        // commit writes synchronously before returning, unlike the apply used by most setters. The
        // lint suppression silences the warning about that.
        prefs.edit().putBoolean(PREF_AUTO_DOWNLOAD, value).commit();
    }

    public boolean isAutodownload() {
        // Defaults to true when never set, while the other boolean flags default to false.
        return prefs.getBoolean(PREF_AUTO_DOWNLOAD, true);
    }

    /**
     * The ids of videos being downloaded live only in this LiveData and are never written to
     * prefs. The same set instance is mutated and posted again, so these may run on a worker
     * thread (the download service's).
     */
    public void addDownloading(Video video) {
        Set<Integer> ids = downloadingIds.getValue();

        if (ids == null) {
            ids = new LinkedHashSet<>();
        }

        ids.add(video.getId());

        downloadingIds.postValue(ids);
    }

    /**
     * When no set exists yet, an empty one is created and posted, so observers still receive a
     * non-null value.
     */
    public void removeDownloading(Video video) {
        Set<Integer> ids = downloadingIds.getValue();

        if (ids == null) {
            ids = new LinkedHashSet<>();
        }

        ids.remove(video.getId());

        downloadingIds.postValue(ids);
    }

    public MutableLiveData<Set<Integer>> getDownloadingIds() {
        return downloadingIds;
    }

    public void setAutoplay(boolean value) {
        prefs.edit().putBoolean(PREF_AUTOPLAY, value).apply();
    }

    public boolean isAutoplay() {
        return prefs.getBoolean(PREF_AUTOPLAY, false);
    }

    public void setLock(boolean value) {
        prefs.edit().putBoolean(PREF_LOCK, value).apply();
    }

    public boolean isLock() {
        return prefs.getBoolean(PREF_LOCK, false);
    }

    public void setHideLock(boolean value) {
        prefs.edit().putBoolean(PREF_HIDE_LOCK, value).apply();
    }

    public boolean isHideLock() {
        return prefs.getBoolean(PREF_HIDE_LOCK, false);
    }

    public void setAdsEnabled(boolean value) {
        prefs.edit().putBoolean(PREF_ADS_ENABLED, value).apply();
    }

    public boolean getAdsEnabled() {
        return prefs.getBoolean(PREF_ADS_ENABLED, false);
    }

    public void setRandomize(boolean value) {
        prefs.edit().putBoolean(PREF_RANDOMIZE, value).apply();
    }

    public boolean isRandomize() {
        return prefs.getBoolean(PREF_RANDOMIZE, false);
    }

    public void setReviewDate(long date) {
        prefs.edit().putLong(PREF_REVIEW_DATE, date).apply();
    }

    public long getReviewDate() {
        // Returns 0 when no review date has been stored.
        return prefs.getLong(PREF_REVIEW_DATE, 0);
    }

    public void setPremiumShownDate(long date) {
        prefs.edit().putLong(PREF_PREMIUM_SHOWN_DATE, date).apply();
    }

    public long getPremiumShownDate() {
        return prefs.getLong(PREF_PREMIUM_SHOWN_DATE, 0);
    }

    @SuppressLint("ApplySharedPref")
    public void setPurchases(PurchasesList value) {
        // The JSON is trimmed before storing, and committed synchronously like the autodownload
        // flag.
        prefs.edit().putString(PREF_CART, jsonConverter.toJson(value).trim()).commit();
    }

    public PurchasesList getPurchases() {
        String stored = prefs.getString(PREF_CART, null);
        // A missing value gives null, which the check below turns into an empty list, so the
        // method never returns null. Unlike getFeed, a parse error is not caught here and reaches
        // the caller.
        PurchasesList purchasesList = jsonConverter.fromJson(stored != null ? stored.trim() : null, PurchasesList.class);

        if (purchasesList == null) {
            purchasesList = new PurchasesList(new ArrayList<>());
        }

        return purchasesList;
    }

    private String readCount() {
        String result = prefs.getString(PREF_COUNT, "");

        // Guards the case where a null was stored under the key, so callers always get a string to
        // split.
        if (result == null) {
            result = "";
        }

        return result;
    }

    // Sixteen random values; only the one at index 9 carries the real count.
    private List<String> createRandomCounts() {
        List<String> result = new ArrayList<>();

        // IntRange is inclusive, so 0..15 yields sixteen entries. Each nextInt(0, 5) value falls
        // in 0..4.
        for (@SuppressWarnings("unused") int i : new IntRange(0, 15)) {
            result.add(String.valueOf(Random.Default.nextInt(0, 5)));
        }

        return result;
    }

    private String joinCounts(List<String> counts) {
        String result = "";

        for (String count : counts) {
            result += count + ",";
        }

        // Drops the trailing comma, so ["1","3"] becomes "1,3". The list must be non-empty, and
        // the callers shown here always pass sixteen entries.
        return result.substring(0, result.length() - 1);
    }

    private void saveCount(String value) {
        prefs.edit().putString("pref_count", value).apply();
    }

    public void incrementCount() {
        // The limit 0 means no limit on splits. An empty stored string splits into a single empty
        // element, so its size is 1, not 16.
        List<String> parts = StringsKt.split(readCount(), new String[]{ "," }, false, 0);

        // Anything that is not exactly sixteen fields, or has a non-numeric index 9, falls through
        // and clears the value. Before resetCount has run, increments therefore leave it empty.
        if (parts.size() == 16) {
            Integer value = StringsKt.toIntOrNull(parts.get(9));

            if (value != null) {
                List<String> random = createRandomCounts();

                // The count stops at 4: 2 becomes 3, and 4 stays 4. The other fifteen fields are
                // regenerated on every save.
                random.set(9, String.valueOf(value < 4 ? value + 1 : value));

                saveCount(joinCounts(random));

                return;
            }
        }

        // An empty value is never sixteen fields, so shouldShowAds treats it as true.
        saveCount("");
    }

    /**
     * Resetting starts the count at 0 in the expected sixteen-field format.
     */
    public void resetCount() {
        List<String> counts = createRandomCounts();
        counts.set(9, "0");

        saveCount(joinCounts(counts));
    }

    /**
     * Ads show when the format is missing or unreadable, or the count is at least 4. After
     * resetCount and three increments the value is 3 and this returns false. A fourth increment
     * makes it 4 and it returns true.
     */
    public boolean shouldShowAds() {
        List<String> parts = StringsKt.split(readCount(), new String[]{ "," }, false, 0);

        if (parts.size() == 16) {
            Integer value = StringsKt.toIntOrNull(parts.get(9));
            return value == null || value >= 4;
        }

        return true;
    }
}
