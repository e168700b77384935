/*
 * Tests how stored purchases and the ads part of the config decide subscription, access and
 * monetization type. Purchases go through the shared PurchaseRepository.INSTANCE, and each is
 * built with a time and a status code, such as 0, 1 or 2. The ads tests set a config and a country
 * code directly in the preferences, then call refreshAdsConfig() before reading the result.
 */
package repository;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import app.remote.VideoRemoteRepository;
import app.settings.LocalVideoRepository;
import app.settings.PreferencesManager;
import net.syvonix.loolookids.model.AdsConfigModel;
import net.syvonix.loolookids.model.ConfigModel;
import net.syvonix.loolookids.model.MonetizationType;
import net.syvonix.loolookids.model.SubscriptionStatus;
import net.syvonix.sharedbilling.model.PurchaseDetail;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PurchasesAccessTest {
    private Application app;
    private VideoRepository repository;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PreferencesManager.factory.init(app);
        repository = new VideoRepositoryImpl(new VideoRemoteRepository(app), new LocalVideoRepository(app));
    }

    private static void save(PurchaseDetail... purchases) {
        // Each call replaces the stored list; at 447 the earlier purchases no longer count.
        PurchaseRepository.INSTANCE.savePurchases(Arrays.asList(purchases));
    }

    @Test
    public void aPurchaseThatBillingHandsOverGivesTheSubscriptionAndAccess() {
        assertFalse(repository.hasAccess());
        assertEquals(MonetizationType.none, repository.getMonetizationType());

        save(new PurchaseDetail("GPA.1", 1000L, 0));
        PreferencesManager.factory.init(app);

        assertTrue(repository.isSubscribed());
        assertTrue(repository.hasAccess());
        assertEquals(MonetizationType.subscription, repository.getMonetizationType());
        // The latest purchase date is the saved purchase's time, 1000.
        assertEquals(Long.valueOf(1000L), repository.getLatestPurchaseDate());
    }

    @Test
    public void statusComesFromTheStoredPurchases() {
        // Two purchases with status 2 and one with status 0 give overall status 0, whatever their
        // order in the list.
        save(new PurchaseDetail("", 5L, 2), new PurchaseDetail("GPA.1", 4L, 0), new PurchaseDetail("", 9L, 2));
        assertEquals(0, PurchaseRepository.INSTANCE.getSubscriptionStatus().getStatus());

        PurchaseDetail pending = new PurchaseDetail("GPA.2", 20L, 1);
        save(new PurchaseDetail("", 5L, 2), pending);
        // Status 2 with a pending purchase (status 1) present: the status carries the pending
        // detail, not the status-2 one.
        SubscriptionStatus status = PurchaseRepository.INSTANCE.getSubscriptionStatus();
        assertEquals(2, status.getStatus());
        assertEquals(pending, status.getDetail());
        // A pending purchase's date is never the latest purchase date.
        assertEquals(Long.valueOf(5L), PurchaseRepository.INSTANCE.getLatestPurchaseDate());

        save(pending);
        // A pending purchase alone gives overall status 3, with no access and no latest date.
        assertEquals(3, PurchaseRepository.INSTANCE.getSubscriptionStatus().getStatus());
        assertFalse(repository.hasAccess());
        assertNull(PurchaseRepository.INSTANCE.getLatestPurchaseDate());
    }

    @Test
    public void aPastPurchaseCountsUntilTheFourthLaunchAfterAReset() {
        save(new PurchaseDetail("", 5L, 2));
        // A status-2 purchase alone does not make the user subscribed until the launch count is
        // reset.
        assertFalse(repository.isSubscribed());

        // Count 0 acts as the reset; each of the next three calls with 2 keeps the subscription.
        // The fourth such call, after the loop, ends it.
        repository.setLaunchCount(0);
        for (int launch = 1; launch <= 3; launch++) {
            repository.setLaunchCount(2);
            assertTrue(repository.isSubscribed());
        }
        repository.setLaunchCount(2);
        assertFalse(repository.isSubscribed());
    }

    @Test
    public void adsBasedAccessOnlyWhereTheConfigEnablesItForTheCountry() {
        HashMap<String, Integer> frequencies = new HashMap<>();
        frequencies.put("US", 2);
        PreferencesManager.factory.getInstance().setConfig(
                new ConfigModel(new AdsConfigModel(3, frequencies, new HashMap<>(), true), Collections.emptyList()));

        PreferencesManager.factory.getInstance().setCountryCode("FR");
        repository.refreshAdsConfig();
        assertFalse(repository.hasAccess());
        // With no entry for FR, ads give no access, and the frequency falls back to the default 3.
        assertEquals(3, repository.getAdFrequency());

        PreferencesManager.factory.getInstance().setCountryCode("US");
        repository.refreshAdsConfig();
        assertEquals(MonetizationType.ads, repository.getMonetizationType());
        assertEquals(2, repository.getAdFrequency());
        // The country's own frequency, 2, applies to US. Ads-based access does not mean an ad is
        // showing yet.
        assertFalse(repository.isAdsShowing());
    }
}
