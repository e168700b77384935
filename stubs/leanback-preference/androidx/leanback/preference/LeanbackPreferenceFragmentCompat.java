// A stand-in for androidx.leanback:leanback-preference's LeanbackPreferenceFragmentCompat, which no
// registry here serves: a preference list with a title above it, whose screen and fragment
// requests go to the LeanbackSettingsFragmentCompat that holds it.
package androidx.leanback.preference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

public abstract class LeanbackPreferenceFragmentCompat extends PreferenceFragmentCompat {
    private CharSequence title;
    private TextView titleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(inflater.getContext());
        titleView.setTextSize(24);
        titleView.setText(title);
        layout.addView(titleView);
        layout.addView(super.onCreateView(inflater, layout, savedInstanceState));
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        titleView = null;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public Fragment getCallbackFragment() {
        return getParentFragment();
    }
}
