package net.syvonix.loolookids.model

/**
 * subscriptionType is "month" or "year".
 */
data class SubscriptionModel(
    val subscriptionType: String?,
    val androidID: String?
)
