/*
 * Summary of one backup: time, formatted date, version and counts.
 */
package com.belrerio.app

data class BackupInfo(
    val timestamp: Long,
    val formattedDate: String,
    val totalPages: Int,
    val totalResources: Int,
    val activatedTabs: Int,
    val version: Int
)
