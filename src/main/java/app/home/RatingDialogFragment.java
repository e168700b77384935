/*
 * Builds a platform AlertDialog with a rating message, a rate button and a cancel button. The rate
 * button passes the host activity to openPlayStore; cancel only dismisses the dialog.
 */
package app.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.util.ContextExtensionsKt;

import net.syvonix.cleoandcuquin.R;

/**
 * Asks for a store rating where the in-app review flow is not available.
 */
public final class RatingDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireActivity throws if the fragment is not attached. The click handler calls it again
        // when clicked, so it uses the activity hosting the fragment at that moment.
        return new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.home_rating_message)
                .setPositiveButton(R.string.home_rating_rate, (dialog, which) -> ContextExtensionsKt.openPlayStore(requireActivity()))
                .setNegativeButton(R.string.common_cancel, null)
                .create();
    }
}
