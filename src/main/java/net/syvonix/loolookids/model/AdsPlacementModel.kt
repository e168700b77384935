/*
 * Holds one nullable placement string each for Android mobile, Android TV and Fire TV.
 */
package net.syvonix.loolookids.model

data class AdsPlacementModel(
    val androidMobile: String?,
    val androidTV: String?,
    val fireTV: String?
)
