/*
 * Inflates the merge layout home_tv_ad_banner straight into the given parent and finds its badge
 * and icon there. The parent itself is kept as the binding's root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.syvonix.cleoandcuquin.R;

/**
 * View binding of layout/home_tv_ad_banner, a merge layout inflated into its parent.
 */
public final class HomeTvAdBannerBinding {
    private final View rootView;

    public final View badge;

    public final ImageView icon;

    private HomeTvAdBannerBinding(View rootView, View badge, ImageView icon) {
        this.rootView = rootView;
        this.badge = badge;
        this.icon = icon;
    }

    public View getRoot() {
        return rootView;
    }

    public static HomeTvAdBannerBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        inflater.inflate(R.layout.home_tv_ad_banner, parent);
        // A merge layout has no root of its own, so the parent stands in as the root. The ids are
        // looked up across the whole parent after inflation.
        return new HomeTvAdBannerBinding(parent, parent.findViewById(R.id.badge), parent.findViewById(R.id.icon));
    }
}
