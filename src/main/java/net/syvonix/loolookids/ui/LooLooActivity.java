/*
 * Base activity that routes locale handling through a lazily built LocalizationActivityDelegate
 * and keeps the window in immersive full screen. attachBaseContext applies the delegate's locale
 * configuration, the context and resource getters pass their results through the delegate, and
 * onCreate and onResume forward the lifecycle to it. The locale-change and dialog callbacks are
 * empty, so subclasses override only what they need.
 */
package net.syvonix.loolookids.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.util.LocaleUtils;

import com.akexorcist.localizationactivity.core.LocalizationActivityDelegate;
import com.akexorcist.localizationactivity.core.OnLocaleChangedListener;

import kotlin.jvm.functions.Function0;

import java.util.Locale;

import kotlin.Lazy;
import kotlin.LazyKt;

import dialog.LooLooDialog;

import kotlin.jvm.internal.Lambda;

public abstract class LooLooActivity extends AppCompatActivity implements OnLocaleChangedListener, LooLooDialog.DialogListener {
    // Immersive sticky full screen with hidden navigation
    private static final int IMMERSIVE_FULL_SCREEN = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    /**
     * Built on the first getValue, which can happen in attachBaseContext before onCreate; the
     * factory holds this activity for the delegate.
     */
    private final Lazy localizationDelegateLazy = LazyKt.lazy(new LocalizationDelegateFactory(this));

    public LooLooActivity() {
        super();
    }

    public LooLooActivity(int contentLayoutId) {
        super(contentLayoutId);
    }

    /**
     * Function0 given to LazyKt.lazy; each invoke builds a new delegate bound to the stored
     * activity, but the Lazy calls it only once.
     */
    static final class LocalizationDelegateFactory extends Lambda<LocalizationActivityDelegate> implements Function0<LocalizationActivityDelegate> {

        private final LooLooActivity activity;

        LocalizationDelegateFactory(LooLooActivity looLooActivity) {
            super(0);
            this.activity = looLooActivity;
        }

        @Override
        public final LocalizationActivityDelegate invoke() {
            return new LocalizationActivityDelegate(this.activity);
        }
    }

    private final LocalizationActivityDelegate getLocalizationDelegate() {
        return (LocalizationActivityDelegate) this.localizationDelegateLazy.getValue();
    }

    @Override
    protected void attachBaseContext(Context context) {
        // The locale override must be applied before the activity's resources are created, which
        // is why it happens here ahead of super.attachBaseContext.
        applyOverrideConfiguration(getLocalizationDelegate().updateConfigurationLocale(context));
        super.attachBaseContext(context);
    }

    @Override
    public Context getApplicationContext() {
        return getLocalizationDelegate().getApplicationContext(super.getApplicationContext());
    }

    @Override
    public Context getBaseContext() {
        // The base context also goes through the delegate's getApplicationContext, like
        // getApplicationContext above.
        return getLocalizationDelegate().getApplicationContext(super.getBaseContext());
    }

    public final Locale getCurrentLanguage() {
        return getLocalizationDelegate().getLanguage(this);
    }

    @Override
    public Resources getResources() {
        return getLocalizationDelegate().getResources(super.getResources());
    }

    @Override
    public void onAfterLocaleChanged() {
    }

    @Override
    public void onBeforeLocaleChanged() {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The listener is registered before the delegate's onCreate, and both run before
        // super.onCreate, so locale callbacks are wired before the framework setup runs.
        getLocalizationDelegate().addOnLocaleChangedListener(this);
        getLocalizationDelegate().onCreate();
        super.onCreate(bundle);
        getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FULL_SCREEN);
    }

    @Override
    public void onDialogPositiveButtonClicked(String value) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        getLocalizationDelegate().onResume(this);
    }

    public final void setLanguage(Locale locale) {
        getLocalizationDelegate().setLanguage(this, locale);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive flags can be cleared while the window lacks focus, so they are set again
        // whenever focus returns; losing focus changes nothing.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FULL_SCREEN);
        }
    }

    public final void setLanguageWithoutNotification(Locale locale) {
        LocaleUtils.setLanguageWithoutNotification(getLocalizationDelegate(), this, locale);
    }

    public final void setLanguage(String language) {
        getLocalizationDelegate().setLanguage(this, language);
    }

    public final void setLanguage(String language, String country) {
        getLocalizationDelegate().setLanguage(this, language, country);
    }
}
