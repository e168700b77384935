/*
 * Holds ad configuration; every field is nullable, so absent values arrive as null.
 */
package net.syvonix.loolookids.model

import java.util.HashMap

data class AdsConfigModel(
    val defaultFrequency: Int?,
    val mobileFrequency: HashMap<String, Int>?,
    val tvFrequency: HashMap<String, Int>?,
    val mobileAutoEnable: Boolean?
)
