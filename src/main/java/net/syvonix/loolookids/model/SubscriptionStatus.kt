package net.syvonix.loolookids.model

import net.syvonix.sharedbilling.model.PurchaseDetail

/**
 * status is 0, 2 or 3, as PurchaseRepository works it out; detail is the last status-1 purchase.
 */
data class SubscriptionStatus(
    val status: Int,
    val detail: PurchaseDetail?
)
