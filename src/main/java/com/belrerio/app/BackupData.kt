/*
 * Holds pages and activation flags, stamped with creation time and format version.
 */
package com.belrerio.app

data class BackupData(
    val pages: List<PageData>,
    val activations: Map<String, Boolean>,
    val timestamp: Long = System.currentTimeMillis(),
    val version: Int = 1
)
