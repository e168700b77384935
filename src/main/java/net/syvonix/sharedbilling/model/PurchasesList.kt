/*
 * Wraps a list of purchase details in one value.
 */
package net.syvonix.sharedbilling.model

data class PurchasesList(
    val purchases: List<PurchaseDetail>
)
