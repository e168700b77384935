// A stand-in for androidx.leanback:leanback-preference's LeanbackSettingsFragmentCompat, which no
// registry here serves: a fragment that shows its preference fragments, one at a time, in its view.
package androidx.leanback.preference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;

public abstract class LeanbackSettingsFragmentCompat extends Fragment
        implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback,
        PreferenceFragmentCompat.OnPreferenceStartScreenCallback {
    private static final String TAG = "leanback_preference_fragment";
    // The container is this fragment's root view, which findViewById reaches first.
    private static final int CONTAINER_ID = android.R.id.list_container;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(CONTAINER_ID);
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            onPreferenceStartInitialScreen();
        }
    }

    public abstract void onPreferenceStartInitialScreen();

    /** Shows the fragment; a later one replaces it, and back brings the earlier one again. */
    public void startPreferenceFragment(Fragment fragment) {
        FragmentManager manager = getChildFragmentManager();
        if (manager.findFragmentByTag(TAG) == null) {
            manager.beginTransaction().add(CONTAINER_ID, fragment, TAG).commit();
        } else {
            manager.beginTransaction().replace(CONTAINER_ID, fragment, TAG).addToBackStack(null).commit();
        }
    }
}
