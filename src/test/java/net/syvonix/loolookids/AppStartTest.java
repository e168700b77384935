/*
 * Checks what the real application object sets up when the process starts, on a phone and on a
 * television. On a phone it must report that it is not a TV, have preferences ready and create the
 * notification channel. It must also bind the store's billing service only once the process
 * lifecycle reaches ON_START, which the test drives through its own lifecycle registry. On a TV
 * the notification channel must not exist.
 */
package net.syvonix.loolookids;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.IntentFilter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.LifecycleOwner;

import app.settings.PreferencesManager;
import net.syvonix.cleoandcuquin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void phoneStartSetsUpAndQueriesPurchasesOnEveryProcessStart() {
        // No application class is overridden here, so Robolectric creates the one named in the
        // manifest; the cast to LooLooApplication further down depends on this.
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(LooLooApplication.Companion.isTv());
        assertNotNull(PreferencesManager.factory.getInstance());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(app.getString(R.string.notifications_channel_id)));

        // The store's billing service is installed but refuses the bind, so the query ends unpaid.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.billing.Service");
        // The bind intent resolves only when both the service entry and its intent filter are
        // registered.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForService(store, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        // As the process comes to the foreground (the provider declared for it starts the watch).
        assertNotNull(app.getPackageManager().resolveContentProvider("net.syvonix.cleoandcuquin.lifecycle-process", 0));
        LifecycleOwner process = new LifecycleOwner() {
            private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

            @Override
            public Lifecycle getLifecycle() {
                return lifecycle;
            }
        };
        // The new registry is still INITIALIZED, so adding the observer triggers nothing until the
        // event below.
        process.getLifecycle().addObserver((LooLooApplication) app);
        // Nothing is bound before the start event, so any binding seen afterwards comes from that
        // event.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        ((LifecycleRegistry) process.getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_START);
        assertFalse(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    @Config(qualifiers = "television")
    public void tvStartSkipsThePhoneSetup() {
        Application app = RuntimeEnvironment.getApplication();
        // This assertion also shows that the television qualifier reached the application.
        assertTrue(LooLooApplication.Companion.isTv());
        assertNull(app.getSystemService(NotificationManager.class).getNotificationChannel(app.getString(R.string.notifications_channel_id)));
    }
}
