/*
 * Holds the resource ids of the four string parts that SignatureVerifier joins, in this order,
 * into its public key.
 */
package app.billing.shared;

public final class LicenseKeyResIds {
    public static final int KEY_PART_1 = 2132017597;
    public static final int KEY_PART_2 = 2132017598;
    public static final int KEY_PART_3 = 2132017599;
    public static final int KEY_PART_4 = 2132017596;
}
