package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import net.syvonix.cleoandcuquin.R;

/**
 * Shows a message with one confirm button. The host activity hears the confirmation when it
 * implements DialogListener.
 */
public final class MessageDialog extends DialogFragment {
    private static final String ARG_MESSAGE = "message";

    public interface DialogListener {
        void onSimpleMessageDialogAccept();
    }

    public static MessageDialog newInstance(String message) {
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        MessageDialog dialog = new MessageDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The platform dialog, so TV activities with a non-AppCompat theme can show it too.
        return new AlertDialog.Builder(requireContext())
                .setMessage(requireArguments().getString(ARG_MESSAGE))
                .setPositiveButton(R.string.misc_confirm, (dialog, which) -> {
                    if (getActivity() instanceof DialogListener) {
                        ((DialogListener) getActivity()).onSimpleMessageDialogAccept();
                    }
                })
                .create();
    }
}
