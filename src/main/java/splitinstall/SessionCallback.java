/*
 * Receives an install attempt's outcome: an error with its code, installation, or verification.
 */
package splitinstall;

public interface SessionCallback {
    void onError(int i);

    void onInstalled();

    void onVerified();
}
