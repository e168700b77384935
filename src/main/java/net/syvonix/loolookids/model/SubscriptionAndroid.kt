package net.syvonix.loolookids.model

/**
 * One product with a base plan per period.
 */
data class SubscriptionAndroid(
    val id: String?,
    val yearlyPlanId: String?,
    val monthlyPlanId: String?
)
