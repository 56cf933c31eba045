/*
 * Compares a server's JSON against the installed version code, and downloads and installs a newer
 * APK. checkForUpdates goes through NetworkManager, so the parse and every callback run on the
 * main thread. downloadAndInstall runs on its own thread, writes update.apk in the cache folder,
 * then posts the installer intent to the main thread. That intent's URI comes from the app's
 * FileProvider, so the cache folder must be one of its roots.
 */
package com.belrerio.app

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.core.content.FileProvider
import androidx.core.content.pm.PackageInfoCompat
import com.google.gson.Gson
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

class VersionManager(private val context: Context) {

    interface VersionCheckCallback {
        fun onUpdateAvailable(versionInfo: VersionInfo)
        fun onNoUpdate()
        fun onError()
    }

    interface DownloadProgressCallback {
        fun onProgress(progress: Int)
        fun onComplete()
        fun onFailure()
    }

    companion object {
        private const val VERSION_URL = "http://myresources.example/version.json"
    }

    // 回调在主线程执行
    fun checkForUpdates(callback: VersionCheckCallback) {
        NetworkManager.get(url = VERSION_URL) { result ->
            val versionInfo = try {
                // A failed request gives a null body, for which Gson returns null, and bad JSON
                // throws; both end in onError.
                Gson().fromJson(result, VersionInfo::class.java)
            } catch (e: Exception) {
                null
            }
            when {
                versionInfo == null -> callback.onError()
                // The Int from the server is compared with the installed Long code; server 5
                // against installed 4 offers the update, and equal codes mean no update.
                versionInfo.versionCode > currentVersionCode() -> callback.onUpdateAvailable(versionInfo)
                else -> callback.onNoUpdate()
            }
        }
    }

    private fun currentVersionCode(): Long {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // PackageInfoCompat reads the long version code on every API level, so both sides compare
        // as numbers.
        return PackageInfoCompat.getLongVersionCode(packageInfo)
    }

    // 后台下载，回调在下载线程执行；下载完成后打开安装界面
    fun downloadAndInstall(versionInfo: VersionInfo, callback: DownloadProgressCallback) {
        Thread {
            try {
                // The fixed name means each download overwrites the previous one.
                val apkFile = File(context.cacheDir, "update.apk")
                val connection = URL(versionInfo.downloadUrl).openConnection() as HttpURLConnection
                try {
                    // The content length is -1 when the server does not send one.
                    val total = connection.contentLengthLong
                    connection.inputStream.use { input ->
                        apkFile.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            var done = 0L
                            var lastProgress = -1
                            while (true) {
                                val count = input.read(buffer)
                                if (count < 0) break
                                output.write(buffer, 0, count)
                                done += count
                                // The progress is a whole percent of the declared length; 4,096 of
                                // 10,000 bytes gives 409,600 / 10,000 = 40. When the length is
                                // unknown or zero, it stays 0.
                                val progress = if (total > 0) (done * 100 / total).toInt() else 0
                                // Progress is reported only on change, so a 10 MB file read in 8
                                // KB blocks gives at most 101 calls instead of 1,280.
                                if (progress != lastProgress) {
                                    lastProgress = progress
                                    callback.onProgress(progress)
                                }
                            }
                        }
                    }
                } finally {
                    connection.disconnect()
                }
                // onComplete runs on the download thread, before the installer is posted.
                callback.onComplete()
                Handler(Looper.getMainLooper()).post { installApk(apkFile) }
            } catch (e: Exception) {
                callback.onFailure()
            }
        }.start()
    }

    private fun installApk(apkFile: File) {
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", apkFile)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // NEW_TASK is needed because the context may not be an activity, and the read grant
            // lets the installer open the provider's URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
