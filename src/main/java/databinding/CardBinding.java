package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.syvonix.cleoandcuquin.R;

/**
 * Binding of layout/card (a merge layout), written by hand as this build has no view binding.
 */
public final class CardBinding {
    public final View badge;

    private CardBinding(View badge) {
        this.badge = badge;
    }

    public static CardBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        inflater.inflate(R.layout.card, parent);
        return new CardBinding(parent.findViewById(R.id.badge));
    }
}
