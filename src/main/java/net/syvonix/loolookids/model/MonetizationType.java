/*
 * Enumerates how the app is monetized: subscription, ads, or neither.
 */
package net.syvonix.loolookids.model;

public enum MonetizationType {
    subscription,
    ads,
    none
}
