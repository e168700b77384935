package net.syvonix.sharedbilling.model

/**
 * trialPeriod is in days, 0 when the offer has no trial.
 */
data class SubscriptionDetail(
    val subscriptionId: String,
    val subscriptionPrice: String,
    val monthPrice: String,
    val trialPeriod: Int,
    val planId: String?,
    val offerToken: String?
)
