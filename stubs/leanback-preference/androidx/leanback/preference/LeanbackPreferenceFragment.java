// A stand-in for androidx.leanback:leanback-preference's LeanbackPreferenceFragment (platform fragments),
// which no registry here serves: a preference list that reports screen changes to its settings fragment.
package androidx.leanback.preference;

import android.app.Fragment;

import androidx.preference.PreferenceFragment;

public abstract class LeanbackPreferenceFragment extends PreferenceFragment {

    @Override
    public Fragment getCallbackFragment() {
        return getParentFragment();
    }
}
