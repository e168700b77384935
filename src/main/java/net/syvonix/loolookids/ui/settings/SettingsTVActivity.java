/*
 * Only inflates activity_settings_tv after LooLooTVActivity's own onCreate has run. No other
 * lifecycle method is overridden.
 */
package net.syvonix.loolookids.ui.settings;

import android.os.Bundle;

import net.syvonix.cleoandcuquin.R;
import net.syvonix.loolookids.ui.LooLooTVActivity;

/**
 * Hosts SettingsTVFragment, which the layout declares.
 */
public final class SettingsTVActivity extends LooLooTVActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_settings_tv);
    }
}
