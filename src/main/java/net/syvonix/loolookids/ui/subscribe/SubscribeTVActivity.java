/*
 * Hosts the TV subscription screen and acts as the LoadingListener that the child preference
 * fragment calls to show or hide a loading overlay. onCreate sets the layout, and every resume
 * reports the screen name to Firebase Analytics.
 */
package net.syvonix.loolookids.ui.subscribe;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import net.syvonix.cleoandcuquin.R;
import net.syvonix.loolookids.ViewIds;
import net.syvonix.loolookids.ui.LooLooTVActivity;

/**
 * SubscribeTVActivity es el activity que contiene el ecran de suscripción
 */
public final class SubscribeTVActivity extends LooLooTVActivity implements SubscribeTVFragment.LoadingListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_tv);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on each resume, so returning to the screen reports it again.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, getString(R.string.fb_screen_subscribe), null);
    }

    @Override
    public void showLoading() {
        // The view is looked up on every call. The layout set in onCreate must contain
        // ViewIds.loadingLayout, or the result is null and the next line throws.
        RelativeLayout progressLayout = findViewById(ViewIds.loadingLayout);
        progressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        RelativeLayout progressLayout = findViewById(ViewIds.loadingLayout);
        progressLayout.setVisibility(View.GONE);
    }
}
