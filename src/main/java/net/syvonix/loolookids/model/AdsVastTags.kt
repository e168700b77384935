/*
 * Holds nullable VAST tag strings for Android mobile and Fire mobile.
 */
package net.syvonix.loolookids.model

data class AdsVastTags(
    val androidMobile: String?,
    val fireMobile: String?
)
