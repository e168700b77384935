package dialog;

/**
 * The app's dialog contract: hosts hear the positive button with the dialog's value.
 */
public final class LooLooDialog {

    private LooLooDialog() {
    }

    public interface DialogListener {
        void onDialogPositiveButtonClicked(String value);
    }
}
