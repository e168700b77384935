package net.syvonix.sharedbilling.model

/**
 * status: 0 purchased, 1 pending or other, 2 a purchase history record.
 */
data class PurchaseDetail(
    val orderId: String,
    val purchaseDate: Long,
    val status: Int
)
