/*
 * Shows the TV language screen and ties the visibility of its language container to the loading
 * LiveData of an activity-scoped LanguageViewModel. The observer registered in onCreate passes
 * each value to setLayoutVisible, and onResume reports the screen name to Firebase Analytics.
 */
package net.syvonix.loolookids.ui.language;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.lifecycle.ViewModelProviders;

import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.jvm.internal.Intrinsics;

import language.LanguageViewModel;

import net.syvonix.cleoandcuquin.R;
import net.syvonix.loolookids.ViewIds;
import net.syvonix.loolookids.ui.LooLooTVActivity;

public final class LanguageTVActivity extends LooLooTVActivity {
    private LanguageViewModel viewModel;

    public LanguageTVActivity() {
    }

    /**
     * The container shows only for a value equal to true; false or null hides it.
     */
    private static final void setLayoutVisible(LanguageTVActivity activity, Boolean loading) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        ((RelativeLayout)activity.findViewById(ViewIds.languageContainer)).setVisibility(Intrinsics.areEqual(loading, true) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_language_tv);
        // ViewModelProviders scopes the view model to this activity, so it outlives configuration
        // changes.
        LanguageViewModel languageViewModel = ViewModelProviders.of(this).get(LanguageViewModel.class);
        this.viewModel = languageViewModel;
        // Throws if the provider returned no view model.
        if (languageViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            languageViewModel = null;
        }

        // Bound to this activity's lifecycle, so updates arrive only while it is started and stop
        // when it is destroyed.
        languageViewModel.getLoading().observe(this, loading -> setLayoutVisible(this, loading));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reported on every resume.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, this.getString(R.string.fb_screen_language), null);
    }
}
