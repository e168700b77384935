/*
 * Expanded Cast controller screen that keeps the library's controls and adds a Cast button to its
 * options menu, so the cast device can be managed from here.
 */
package net.syvonix.loolookids.cast;

import android.view.Menu;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

import kotlin.jvm.internal.Intrinsics;

import net.syvonix.cleoandcuquin.R;

public final class ExpandedControlsActivity extends ExpandedControllerActivity {
    public ExpandedControlsActivity() {
        super();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        // The super call runs first, then the Cast menu is inflated into the same menu.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.cast, menu);
        // R.id.media_route_menu_item must exist in R.menu.cast, which is inflated just above.
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        // Returning true makes the menu show.
        return true;
    }
}
