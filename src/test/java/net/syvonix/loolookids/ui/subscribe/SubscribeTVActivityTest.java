/*
 * Robolectric test of the TV subscribe screen under the television qualifier. There, plans,
 * restore, privacy and free-with-ads are preferences inside a child preference fragment of
 * SubscribeTVFragment, looked up with localized strings as keys. The single test walks the
 * no-store case in order: the start-up error with hidden plans, then a restore that fails with a
 * second error, then the free-with-ads row switching the monetization type. Each step depends on
 * the state the previous one left.
 */
package net.syvonix.loolookids.ui.subscribe;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import net.syvonix.cleoandcuquin.R;
import net.syvonix.loolookids.ServiceFactory;
import net.syvonix.loolookids.model.MonetizationType;
import tracking.TvEventTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class SubscribeTVActivityTest {

    private static String dialogMessage(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Takes the newest fragment as a DialogFragment holding an AlertDialog, the same way the
        // phone test does.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) fragments.get(fragments.size() - 1)).getDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void thePreferenceListShowsWhatBillingGivesAndFreeWithAdsTurnsTheAdsTierOn() {
        FragmentActivity home = Robolectric.setupActivity(FragmentActivity.class);
        new TvEventTracker(home).navigateToSubscribe();
        SubscribeTVActivity activity = Robolectric.buildActivity(SubscribeTVActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        idleMainLooper();
        // The host fragment is found by its container id. The preference list is the first
        // fragment in the host's child manager.
        SubscribeTVFragment host = (SubscribeTVFragment) activity.getSupportFragmentManager().findFragmentById(R.id.subscribeFragment);
        SubscribeTVFragment.SubscribePreferenceFragment list =
                (SubscribeTVFragment.SubscribePreferenceFragment) host.getChildFragmentManager().getFragments().get(0);

        // No products: the error, no plans, the loading layer gone; restore and privacy stay.
        assertEquals(activity.getString(R.string.common_error), dialogMessage(activity));
        assertFalse(list.findPreference(activity.getString(R.string.subscription_annual_billed)).isVisible());
        assertFalse(list.findPreference(activity.getString(R.string.subscription_monthly_billed)).isVisible());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingLayout).getVisibility());
        Preference privacy = list.findPreference(activity.getString(R.string.subscription_privacy));
        // The privacy row's summary includes the privacy URL.
        assertTrue(privacy.getSummary().toString().contains(activity.getString(R.string.privacy_url)));

        // Without the store, restore gets no purchases: the error again, and the list comes back.
        Preference restore = list.findPreference(activity.getString(R.string.subscription_restore));
        // Calls onPreferenceTreeClick directly, the path a click on the row would take.
        list.onPreferenceTreeClick(restore);
        idleMainLooper();
        // The activity's manager also holds the host fragment, so minus one leaves the two error
        // dialogs, the one from start-up and the one from restore.
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size() - 1);
        assertEquals(activity.getString(R.string.common_error), dialogMessage(activity));
        assertTrue(restore.isVisible());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingLayout).getVisibility());

        assertEquals(MonetizationType.none, ServiceFactory.instance.createRepository(activity).getMonetizationType());
        // Unlike the phone screen, no gate result stands between this click and the change of
        // monetization type.
        list.onPreferenceTreeClick(list.findPreference(activity.getString(R.string.subscription_free_with_ads)));
        assertEquals(MonetizationType.ads, ServiceFactory.instance.createRepository(activity).getMonetizationType());
        // The restore row can still be found through the host fragment after the switch to ads.
        assertNotNull(host.findPreference(activity.getString(R.string.subscription_restore)));
    }
}
