/*
 * Application class that applies a saved or device-default language to every context, reads TV and
 * tablet flags from resources at startup, and caches purchases each time the process comes to the
 * foreground. onCreate sets the static isTv and isTablet flags that the Companion exposes and that
 * ServiceFactory reads, so those readers see real values only after onCreate has run. onCreate
 * also registers the app with ProcessLifecycleOwner, which drives onAppForegrounded through
 * LooLooApplication_LifecycleAdapter. On TV, emoji, network monitoring and mobile setup are
 * skipped.
 */
package net.syvonix.loolookids;

import android.content.Context;
import android.content.res.Configuration;

import androidx.emoji2.text.DefaultEmojiCompatConfig;
import androidx.emoji2.text.EmojiCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import analytics.AnalyticsTracker;

import billing.ActivityNavigator;
import billing.PurchaseListener;

import com.akexorcist.localizationactivity.core.LocalizationApplicationDelegate;

import java.util.List;
import java.util.Locale;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import mobile.MobileInitializer;

import net.syvonix.cleoandcuquin.R;
import net.syvonix.sharedbilling.model.PurchaseDetail;

import repository.PurchaseRepository;
import repository.VideoRepository;

import app.settings.PreferencesManager;

import app.util.NetworkMonitor;

public final class LooLooApplication extends MultiDexApplication implements LifecycleObserver {

    public static final Companion Companion = new Companion(null);
    /**
     * Both attachBaseContext and getApplicationContext pass through this delegate, so the base
     * context and every application context handed out carry the chosen language.
     */
    private final LocalizationApplicationDelegate localizationDelegate = new LocalizationApplicationDelegate();
    private final Lazy<VideoRepository> repository;

    public LooLooApplication() {
        // Built on the first call to get() through ServiceFactory.createRepository, using this
        // application as the context, and then reused.
        repository = LazyKt.lazy(new Function0<VideoRepository>() {
            @Override
            public VideoRepository invoke() {
                return ServiceFactory.instance.createRepository(LooLooApplication.this);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The default language is set before the base context is wrapped, because the wrapping
        // step applies the delegate's language.
        localizationDelegate.setDefaultLanguage(base, Locale.getDefault().getLanguage());
        super.attachBaseContext(localizationDelegate.attachBaseContext(base));
    }

    @Override
    public Context getApplicationContext() {
        // Every caller gets the localized wrapper, including the billing client created in
        // onAppForegrounded.
        return localizationDelegate.getApplicationContext(super.getApplicationContext());
    }

    /**
     * Runs on each process ON_START and opens a new billing client every time.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public final void onAppForegrounded$app_cleoandcuquinAndroidosRelease() {
        final ActivityNavigator navigator = BillingFactory.instance.createBillingClient(getApplicationContext());
        // Mask 2 marks the boolean argument as unset, so queryPurchases uses its declared default
        // and the false passed here has no effect.
        ActivityNavigator.DefaultImpls.queryPurchases$default(navigator, new PurchaseListener() {
            @Override
            public void onPurchasesLoaded(List<PurchaseDetail> purchases) {
                Intrinsics.checkNotNullParameter(purchases, "purchases");
                // Both the success path and the failure path disconnect, so no foreground visit
                // leaves its client open.
                PurchaseRepository.instance.savePurchases(purchases);
                navigator.disconnect();
            }

            @Override
            public void onFailed() {
                navigator.disconnect();
            }
        }, false, 2, null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Intrinsics.checkNotNullParameter(newConfig, "newConfig");
        super.onConfigurationChanged(newConfig);
        // Reapplies the language after a configuration change, so the locale holds through it.
        localizationDelegate.onConfigurationChanged(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            isTv = getResources().getBoolean(R.bool.is_tv);
        } catch (Exception ex) {
            // A failed lookup counts as TV, which turns off emoji setup, network monitoring and
            // mobile initialization below.
            isTv = true;
        }
        try {
            isTablet = getResources().getBoolean(R.bool.is_tablet);
        } catch (Exception ex) {
            // Unlike isTv, a failed lookup falls back to non-tablet.
            isTablet = false;
        }
        PreferencesManager.factory.init(this);
        if (!isTv) {
            // emoji2 loads its font from a downloadable-font provider; without one there is no
            // config and emoji stay as the system draws them.
            EmojiCompat.Config config = DefaultEmojiCompatConfig.create(this);
            if (config != null) {
                // Replace-all makes EmojiCompat draw every emoji, not only those the system font
                // lacks.
                config.setReplaceAll(true);
                EmojiCompat.init(config);
            }
        }
        AnalyticsTracker.init(this);
        // This registration is what makes onAppForegrounded run on each ON_START.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        if (!isTv) {
            NetworkMonitor.instance.startMonitoring(this);
            MobileInitializer.instance.init(this);
        }
    }

    /**
     * Static accessors for the device flags. They return false until onCreate assigns them.
     */
    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        public static final boolean isTablet() {
            return LooLooApplication.isTablet;
        }

        public static final boolean isTv() {
            return LooLooApplication.isTv;
        }
    }

    /**
     * Written only in onCreate. ServiceFactory.createNavigator reads it to choose a tracker.
     */
    private static boolean isTv;
    private static boolean isTablet;
}
