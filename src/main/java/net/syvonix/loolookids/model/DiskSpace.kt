/*
 * Compares free bytes with bytes still to download; equal counts as too little.
 */
package net.syvonix.loolookids.model

data class DiskSpace(
    val availableBytes: Long,
    val bytesStillToDownload: Long
) {
    val enoughSpace: Boolean
        get() = availableBytes > bytesStillToDownload
}
