// A stand-in for androidx.leanback:leanback-preference's LeanbackSettingsFragment (platform fragments),
// which no registry here serves: a frame that shows one preference fragment at a time.
package androidx.leanback.preference;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.preference.PreferenceFragment;

public abstract class LeanbackSettingsFragment extends Fragment
        implements PreferenceFragment.OnPreferenceStartFragmentCallback, PreferenceFragment.OnPreferenceStartScreenCallback {

    public abstract void onPreferenceStartInitialScreen();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout's fragment tag gives the root view its own id, so the container sits inside it.
        FrameLayout root = new FrameLayout(inflater.getContext());
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(android.R.id.list_container);
        root.addView(frame);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            onPreferenceStartInitialScreen();
        }
    }

    public void startPreferenceFragment(Fragment fragment) {
        FragmentManager manager = getChildFragmentManager();
        android.app.FragmentTransaction transaction = manager.beginTransaction();
        if (manager.findFragmentById(android.R.id.list_container) != null) {
            transaction.addToBackStack(null);
        }
        transaction.replace(android.R.id.list_container, fragment).commit();
    }
}
