/*
 * Combines optional ad settings with a required, non-null list of language entries.
 */
package net.syvonix.loolookids.model

data class ConfigModel(
    val adsConfig: AdsConfigModel?,
    val languages: List<LanguageModel>
)
