/*
 * Base activity built on FragmentActivity that wires a lazily built LocalizationActivityDelegate
 * into context creation, resource lookup and the onCreate and onResume lifecycle. Unlike
 * LooLooActivity it sets no system UI flags. Locale-change and dialog callbacks are empty defaults
 * for subclasses to override.
 */
package net.syvonix.loolookids.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.util.LocaleUtils;

import com.akexorcist.localizationactivity.core.LocalizationActivityDelegate;
import com.akexorcist.localizationactivity.core.OnLocaleChangedListener;

import kotlin.jvm.functions.Function0;

import java.util.Locale;

import kotlin.Lazy;
import kotlin.LazyKt;

import dialog.LooLooDialog;

import kotlin.jvm.internal.Lambda;

public abstract class LooLooTVActivity extends FragmentActivity implements OnLocaleChangedListener, LooLooDialog.DialogListener {
    /**
     * Created on the first getValue, which can be in attachBaseContext, before onCreate.
     */
    private final Lazy localizationDelegateLazy = LazyKt.lazy(new LocalizationDelegateFactory(this));

    public LooLooTVActivity() {
        super();
    }

    public LooLooTVActivity(int contentLayoutId) {
        super(contentLayoutId);
    }

    /**
     * Supplies the delegate to LazyKt.lazy; it keeps the activity so the delegate can be bound to
     * it when first requested.
     */
    static final class LocalizationDelegateFactory extends Lambda<LocalizationActivityDelegate> implements Function0<LocalizationActivityDelegate> {

        private final LooLooTVActivity activity;

        LocalizationDelegateFactory(LooLooTVActivity looLooTVActivity) {
            super(0);
            this.activity = looLooTVActivity;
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
        // Locale configuration is set before super.attachBaseContext, while no resources exist
        // yet, since an override cannot be applied once they have been created.
        applyOverrideConfiguration(getLocalizationDelegate().updateConfigurationLocale(context));
        super.attachBaseContext(context);
    }

    @Override
    public Context getApplicationContext() {
        return getLocalizationDelegate().getApplicationContext(super.getApplicationContext());
    }

    @Override
    public Context getBaseContext() {
        // Both context getters run through the delegate's getApplicationContext.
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
        // Listener registration and delegate setup both come before super.onCreate.
        getLocalizationDelegate().addOnLocaleChangedListener(this);
        getLocalizationDelegate().onCreate();
        super.onCreate(bundle);
    }

    @Override
    public void onDialogPositiveButtonClicked(String value) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The delegate is resumed after the framework's own onResume, receiving this activity.
        getLocalizationDelegate().onResume(this);
    }

    public final void setLanguage(Locale locale) {
        getLocalizationDelegate().setLanguage(this, locale);
    }

    public final void setLanguageWithoutNotification(Locale locale) {
        // Hands the delegate and this activity to LocaleUtils instead of calling the delegate
        // directly as the setLanguage overloads do.
        LocaleUtils.setLanguageWithoutNotification(getLocalizationDelegate(), this, locale);
    }

    public final void setLanguage(String language) {
        getLocalizationDelegate().setLanguage(this, language);
    }

    public final void setLanguage(String language, String country) {
        getLocalizationDelegate().setLanguage(this, language, country);
    }
}
