package net.syvonix.loolookids.model

/**
 * platform is "android", "androidtv" or "firetv".
 */
data class RelatedApp(
    val platform: String?,
    val link: String,
    val icon: String?,
    val name: String?
)
