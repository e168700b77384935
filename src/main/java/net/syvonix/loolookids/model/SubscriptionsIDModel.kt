/*
 * A product id, which may be null, with its yearly and monthly subscription ids.
 */
package net.syvonix.loolookids.model

data class SubscriptionsIDModel(
    val productID: String?,
    val yearSubscriptionID: String,
    val monthSubscriptionID: String
)
