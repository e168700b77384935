package net.syvonix.loolookids.model

/**
 * One language of the config. feedMobile and feedTV are full URLs of that language's feed.
 */
data class LanguageModel(
    val code: String,
    val name: String,
    val buttonLabel: String?,
    val default: Boolean?,
    val feedMobile: String,
    val feedTV: String,
    val relatedApps: List<RelatedApp>?,
    val cdn: CdnModel?,
    val adsVastTags: AdsVastTags?,
    val adsPlacement: AdsPlacementModel?,
    val subscriptions: List<SubscriptionModel>?,
    val subscriptionAndroid: SubscriptionAndroid?
)
