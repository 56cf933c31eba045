package com.belrerio.app

/**
 * The server's version.json: the published release and where its APK is.
 */
data class VersionInfo(
    val versionCode: Int,
    val versionName: String,
    val changelog: String,
    val downloadUrl: String,
    val forceUpdate: Boolean = false
)
