package net.syvonix.loolookids.ui.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import net.syvonix.cleoandcuquin.R;
import net.syvonix.loolookids.ServiceFactory;
import net.syvonix.loolookids.ui.settings.SettingsTVActivity;
import net.syvonix.loolookids.ui.settings.SettingsTVFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import repository.VideoRepository;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class TvStartTest {

    /** Starts the screen that the TV navigator's call opens, from a plain host activity. */
    private static <T extends FragmentActivity> T open(Class<T> type, java.util.function.Consumer<tracking.EventTracker> call) {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        call.accept(ServiceFactory.instance.createCastController(host));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void settingsStoreTheSwitchesThroughThePresenter() {
        SettingsTVActivity settings = open(SettingsTVActivity.class, tracking.EventTracker::navigateToSettings);
        SettingsTVFragment host = (SettingsTVFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settingsTvFragment);
        PreferenceFragmentCompat list = (PreferenceFragmentCompat) host.getChildFragmentManager().findFragmentById(android.R.id.list_container);
        VideoRepository repository = ServiceFactory.instance.createRepository(settings);

        SwitchPreference autoplay = list.findPreference("pref_autoplay");
        SwitchPreference randomize = list.findPreference("pref_randomize");
        assertFalse(autoplay.isChecked());
        autoplay.performClick();
        assertTrue(repository.isDataLoaded());
        assertFalse(repository.isAdsShown());
        randomize.performClick();
        assertTrue(repository.isAdsShown());

        // Unpaid (the billing stand-in), so remove-ads shows.
        Preference removeAds = list.findPreference(settings.getString(R.string.settings_remove_ads_preference_key));
        assertTrue(removeAds.isVisible());
    }
}
