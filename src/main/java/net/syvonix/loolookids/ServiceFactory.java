/*
 * A single shared factory that picks and builds service implementations. createNavigator returns a
 * TV or mobile EventTracker, chosen by the isTv flag set in LooLooApplication.onCreate.
 * createRepository assembles a VideoRepositoryImpl from a remote and a local source that share one
 * context. Each call returns new objects.
 */
package net.syvonix.loolookids;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import kotlin.jvm.internal.Intrinsics;

import app.remote.VideoRemoteRepository;

import repository.VideoRepository;
import repository.VideoRepositoryImpl;

import app.settings.LocalVideoRepository;

import tracking.EventTracker;
import tracking.MobileEventTracker;
import tracking.TvEventTracker;

/**
 * A factory to create services.
 */
public final class ServiceFactory {
    public static final ServiceFactory instance = new ServiceFactory();

    private ServiceFactory() {
    }

    public final EventTracker createNavigator(FragmentActivity context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Before onCreate sets isTv, the flag reads false, so a call at that point gets the mobile
        // tracker.
        return LooLooApplication.Companion.isTv() ? new TvEventTracker(context) : new MobileEventTracker(context);
    }

    public final VideoRepository createRepository(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return new VideoRepositoryImpl(new VideoRemoteRepository(context), new LocalVideoRepository(context));
    }
}
