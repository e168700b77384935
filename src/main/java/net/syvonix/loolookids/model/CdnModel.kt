/*
 * Carries one token string, which, unlike the other models' fields, is non-null.
 */
package net.syvonix.loolookids.model

data class CdnModel(
    val token: String
)
