package ads;

/**
 * Told when the user has watched a rewarded ad to its end.
 */
public interface AdsListener {
    void onRewarded();
}
