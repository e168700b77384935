package app.util

/**
 * Flags of this build's flavour: the Google Play build for phones, tablets and Android TV (not the
 * Amazon/Fire build).
 */
object FeatureFlags {
    @JvmField
    val instance: FeatureFlags = this

    /** Amazon/Fire build. */
    val isAmazon = false

    fun isGooglePlayBuild() = !isAmazon

    fun isFireDevice() = isAmazon

    fun isFireTv() = isAmazon

    /** TV-only store build (Fire TV). */
    fun isTvDevice() = isAmazon

    /** One Play product whose plans are told apart by base-plan id. */
    fun isProductIdEnabled() = isGooglePlayBuild()

    fun isTvEnabled() = isGooglePlayBuild()

    fun isMonthlyHidden() = false

    fun isEnabled() = isMonthlyHidden()

    fun isTrialLabelHidden() = false
}
