/*
 * Checks that the network monitor registers exactly one network callback once it is started. It
 * also checks that a capabilities change on an active Wi-Fi connection starts the video download
 * service only after a purchase has been saved. Robolectric's connectivity shadow supplies the
 * active network and exposes the registered callbacks, so the test calls the callback by hand. The
 * first change happens with no purchase stored and must start nothing.
 */
package app.util;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;

import app.settings.PreferencesManager;
import net.syvonix.loolookids.data.remote.VideoDownloadService;
import net.syvonix.sharedbilling.model.PurchaseDetail;
import repository.PurchaseRepository;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkMonitorTest {
    @Test
    public void aNetworkChangeOnWifiStartsDownloadsForASubscriber() {
        Application app = RuntimeEnvironment.getApplication();
        // The plain Application set in the config does not run the app's own start-up, so
        // preferences are initialised here before the monitor reads them.
        PreferencesManager.factory.init(app);
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // The active network is Wi-Fi and CONNECTED, so the only thing that differs between the
        // two changes below is whether a purchase is stored.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        NetworkMonitor.INSTANCE.startMonitoring(app);
        assertEquals(1, connectivity.getNetworkCallbacks().size());
        ConnectivityManager.NetworkCallback callback = connectivity.getNetworkCallbacks().iterator().next();

        // Both calls pass the same network id and an empty capabilities object.
        callback.onCapabilitiesChanged(ShadowNetwork.newInstance(1), ShadowNetworkCapabilities.newInstance());
        assertNull(shadowOf(app).getNextStartedService());

        // One purchase record is enough to make the next change start the download service.
        PurchaseRepository.INSTANCE.savePurchases(Collections.singletonList(new PurchaseDetail("GPA.1", 1L, 0)));
        callback.onCapabilitiesChanged(ShadowNetwork.newInstance(1), ShadowNetworkCapabilities.newInstance());
        assertEquals(VideoDownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
