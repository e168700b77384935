/*
 * Shows a confirm/cancel alert about switching from one language to another, with both names
 * passed in as fragment arguments. newInstance stores the two strings in a Bundle, and
 * onCreateDialog reads them back and builds the AlertDialog. onAttach takes the parent fragment as
 * the confirm listener, or the host context when there is no parent, and casts it. The host must
 * therefore implement LanguageConfirmListener, or attaching fails with ClassCastException. Confirm
 * notifies that listener, cancel only dismisses, and onDetach drops the listener.
 */
package language;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.syvonix.cleoandcuquin.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LanguageDialogFragment extends DialogFragment {
    public static final Companion Companion = new Companion(null);
    /**
     * Set in onAttach and cleared in onDetach, so a confirm click after detach reaches no one.
     */
    private LanguageConfirmListener listener;
    /**
     * Emptied on each onDestroyView through clearViewCache.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Both strings must be non-null; they are stored under argCurrent and argNew, the keys
         * onCreateDialog reads.
         */
        public final LanguageDialogFragment newInstance(String currentLanguage, String newLanguage) {
            Intrinsics.checkNotNullParameter(currentLanguage, "currentLanguage");
            Intrinsics.checkNotNullParameter(newLanguage, "newLanguage");
            LanguageDialogFragment languageDialogFragment = new LanguageDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("argCurrent", currentLanguage);
            bundle.putString("argNew", newLanguage);
            languageDialogFragment.setArguments(bundle);
            return languageDialogFragment;
        }
    }

    /**
     * Static shortcut so Java callers need not go through the Companion instance.
     */
    public static LanguageDialogFragment newInstance(String currentLanguage, String newLanguage) {
        return Companion.newInstance(currentLanguage, newLanguage);
    }

    /**
     * Does nothing when no listener is attached; the AlertDialog button closes the dialog itself.
     */
    private static final void onConfirmClicked(LanguageDialogFragment fragment, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        LanguageConfirmListener listener = fragment.listener;
        if (listener != null) {
            listener.onLanguageConfirmed();
        }
    }

    private static final void onCancelClicked(LanguageDialogFragment fragment, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String currentLanguage;
        String newArg;
        Bundle arguments = getArguments();
        String newLanguage = "";
        // A missing Bundle or a missing key both fall back to an empty string, so formatting never
        // gets null; for example, an absent argNew gives the message for English to an empty name.
        if (arguments == null || (currentLanguage = arguments.getString("argCurrent")) == null) {
            currentLanguage = "";
        }
        Bundle newArguments = getArguments();
        if (newArguments != null && (newArg = newArguments.getString("argNew")) != null) {
            newLanguage = newArg;
        }
        // The resource is formatted with the current language first and the new language second.
        String message = getString(R.string.language_switch_message, currentLanguage, newLanguage);
        Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.langu…ring(NEW_LANGUAGE) ?: \"\")");
        FragmentActivity activity = getActivity();
        AlertDialog alertDialog = null;
        // Without an activity there is no builder context, so alertDialog stays null and the
        // method throws below.
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LanguageDialogFragment languageDialogFragment = this;
            builder.setMessage(message).setPositiveButton(R.string.misc_confirm, (dialog, which) -> {
                onConfirmClicked(languageDialogFragment, dialog, which);
            }).setNegativeButton(R.string.common_cancel, (dialog, which) -> {
                onCancelClicked(languageDialogFragment, dialog, which);
            });
            alertDialog = builder.create();
        }
        if (alertDialog != null) {
            return alertDialog;
        }
        throw new IllegalStateException("Activity cannot be null");
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            // A parent fragment takes priority over the activity as listener.
            this.listener = (LanguageConfirmListener) parentFragment;
        } else {
            this.listener = (LanguageConfirmListener) context;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onDetach() {
        // Cleared before super.onDetach so a late button click cannot call into a host that is
        // going away.
        this.listener = null;
        super.onDetach();
    }
}
