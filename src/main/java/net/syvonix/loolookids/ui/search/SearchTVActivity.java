/*
 * Tracks the search term typed in the TV search screen and logs it to Firebase Analytics as a
 * SEARCH event. onSearchWordUpdated only stores the word, while submission, the keyboard being
 * hidden and onStop each try to log it through logSearchIfChanged. That method skips blank words
 * and the word logged last, so repeated triggers for the same word log it once.
 */
package net.syvonix.loolookids.ui.search;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.keyboard.KeyboardVisibilityObserver;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import net.syvonix.cleoandcuquin.R;
import net.syvonix.loolookids.ui.LooLooTVActivity;

public final class SearchTVActivity extends LooLooTVActivity implements SearchTVFragment.SearchListener {
    private String searchWord = "";
    private String lastLoggedWord = "";

    /**
     * Synchronized so the compare and the update of lastLoggedWord happen as one step for any
     * caller. Example: typing cat and hiding the keyboard logs cat; submitting cat afterwards logs
     * nothing; a word of only spaces is never logged.
     */
    private final synchronized void logSearchIfChanged() {
        if (!StringsKt.isBlank(this.searchWord) && !Intrinsics.areEqual(this.searchWord, this.lastLoggedWord)) {
            this.lastLoggedWord = this.searchWord;
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, this.lastLoggedWord);
            analytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
        }

    }

    private static final void onKeyboardVisibilityChanged(SearchTVActivity activity, boolean visible) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // Only hiding the keyboard triggers logging; showing it does nothing.
        if (!visible) {
            activity.logSearchIfChanged();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_search_tv);
        KeyboardVisibilityObserver.setVisibilityListener(this, visible -> onKeyboardVisibilityChanged(this, visible));
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, this.getString(R.string.fb_screen_search), null);
    }

    @Override
    public void onSearchSubmitted(String searchWord) {
        Intrinsics.checkNotNullParameter(searchWord, "searchWord");
        this.searchWord = searchWord;
        this.logSearchIfChanged();
    }

    @Override
    public void onSearchWordUpdated(String searchWord) {
        Intrinsics.checkNotNullParameter(searchWord, "searchWord");
        this.searchWord = searchWord;
    }

    @Override
    protected void onStop() {
        // Logs before super.onStop so a word typed but never submitted is still recorded when the
        // screen is left.
        this.logSearchIfChanged();
        super.onStop();
    }
}
