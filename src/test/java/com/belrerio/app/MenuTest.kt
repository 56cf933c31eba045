/*
 * Robolectric tests that drive the main screen's menu by position: 0 backup, 1 import, 2 feedback,
 * 3 update check, 4 share, 5 help, 6 about. Each test launches the app, picks an item, answers any
 * document request with a file in the app's cache, then checks the dialogs, toasts, started
 * intents and files that result. The update tests write version.json into stubData before
 * launching, because the app checks for updates on start and the dialog is awaited without picking
 * a menu item. State shared within a test is the server, the app's files and preferences, and the
 * latest shadow toast and dialog.
 */
package com.belrerio.app

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.zip.ZipFile

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    private val server = startServer()

    @After
    fun stopServer() = server.stop()

    /**
     * Links one page to a FILE resource with a thumbnail and a document. The backup assertions
     * expect r.pdf to hold its own name as text.
     */
    private fun linkOneFile() = savePage(
        ResourceItem(0, thumbnailPath = appFile("t.jpg").path, resourcePath = appFile("r.pdf").path, resourceType = ResourceType.FILE)
    )

    @Test
    fun backupWritesTheFilesAndTheConfigIntoAZip() {
        linkOneFile()
        val activity = launchApp()
        // The document request is answered with a plain file URI in cacheDir, so ZipFile can open
        // the result directly.
        pickMenu(activity, 0)
        val zip = File(app.cacheDir, "backup.zip")
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, answer(activity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(zip))).action)
        waitFor { dialogTitle() == "✅ 备份成功" }

        // Maps every entry name to its bytes inside use, so the archive is closed before the
        // assertions run.
        val entries = ZipFile(zip).use { file -> file.entries().toList().associate { it.name to file.getInputStream(it).readBytes() } }
        // The set must match exactly: both linked files under files/, plus config.json and nothing
        // else.
        assertEquals(setOf("files/t.jpg", "files/r.pdf", "config.json"), entries.keys)
        assertEquals("r.pdf", String(entries.getValue("files/r.pdf")))
        val config = Gson().fromJson(String(entries.getValue("config.json")), BackupData::class.java)
        // Ten pages are saved, even though only page 0 was linked. The stored path is made
        // relative to the zip, so the app path to r.pdf becomes "files/r.pdf".
        assertEquals(10, config.pages.size)
        assertEquals("files/r.pdf", config.pages[0].resources[0].resourcePath)
        // No tab was activated, so the activations map is empty rather than absent.
        assertEquals(emptyMap<String, Boolean>(), config.activations)
        assertEquals(1, config.version)
        assertTrue(config.timestamp > 0)
    }

    /**
     * Item 1 first shows the "导入备份" explanation. The open-document request is made only after its
     * positive button is pressed, and it is answered with the given file.
     */
    private fun importFile(activity: MainActivity, file: File) {
        pickMenu(activity, 1)
        assertEquals("导入备份", dialogTitle())
        clickDialogButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, answer(activity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file))).action)
    }

    @Test
    fun importRestoresABackupAndRestartsTheApp() {
        linkOneFile()
        val zip = File(app.cacheDir, "backup.zip")
        // The zip is made directly through BackupManager, then the app's files and the
        // "resource_data" preferences are wiped. The import must therefore restore both. commit
        // writes synchronously, so the wipe is done before the launch.
        assertTrue(BackupManager(app).exportBackup(Uri.fromFile(zip)))
        app.filesDir.listFiles()!!.forEach { it.delete() }
        app.getSharedPreferences("resource_data", 0).edit().clear().commit()

        val activity = launchApp()
        importFile(activity, zip)
        assertEquals("确认导入", dialogTitle())
        val info = shadowOf(latestDialog()).message.toString()
        // The confirmation shows a time starting with "20", 10 pages, 1 resource and 0 active
        // tabs. info is passed as the failure message, so a miss prints the whole text.
        listOf("备份时间：20", "标签页数：10 个", "资源总数：1 个", "已激活标签：0 个").forEach { assertTrue(info, info.contains(it)) }
        clickDialogButton(AlertDialog.BUTTON_POSITIVE)
        waitFor { dialogTitle() == "✅ 导入成功" }

        val restored = DataManager(app).loadPages()[0].resources[0]
        assertEquals(ResourceType.FILE, restored.resourceType)
        // On import the zip-relative "files/r.pdf" is mapped back to filesDir/r.pdf, and the next
        // line shows the content arrived intact.
        assertEquals(File(app.filesDir, "r.pdf").path, restored.resourcePath)
        assertEquals("r.pdf", File(restored.resourcePath!!).readText())
        // Runs main-looper tasks that were posted with a delay of up to 3 seconds. After that, a
        // new MainActivity must have been started and this one must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aFileThatIsNoBackupIsRefused() {
        val activity = launchApp()
        // A .txt file whose content is not a zip must end in the format-error toast.
        importFile(activity, File(app.cacheDir, "notes.txt").apply { writeText("not a zip") })
        assertEquals("❌ 备份文件格式错误", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun feedbackOpensTheServersPageWithAProgressBar() {
        val activity = launchApp()
        pickMenu(activity, 2)
        val screen = startedScreen(activity, MessageActivity::class.java)
        val webView = screen.findViewById<WebView>(R.id.webView)
        assertEquals("http://myresources.example/message/", shadowOf(webView).lastLoadedUrl)
        val progressBar = screen.findViewById<ProgressBar>(R.id.progressBar)
        // Progress is fed straight to the chrome client. At 40 the bar shows 40 and is visible,
        // and at 100 it is hidden.
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 40)
        assertEquals(40, progressBar.progress)
        assertEquals(View.VISIBLE, progressBar.visibility)
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 100)
        assertEquals(View.GONE, progressBar.visibility)
    }

    /**
     * versionName is "1." plus the code, so publish(2, …) announces "1.2", which is the title that
     * waitForUpdateDialog waits for. downloadUrl points at /download/ followed by the APK name.
     */
    private fun publish(versionCode: Int, apk: String, forceUpdate: Boolean = false) = File(stubData, "version.json").writeText(
        """{"versionCode": $versionCode, "versionName": "1.$versionCode", "changelog": "修复问题",
           "downloadUrl": "http://myresources.example/download/$apk", "forceUpdate": $forceUpdate}"""
    )

    private fun waitForToast(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }

    /**
     * The null check comes first, so the title is read only once some dialog exists.
     */
    private fun waitForUpdateDialog() = waitFor { ShadowAlertDialog.getLatestAlertDialog() != null && dialogTitle() == "发现新版本 1.2" }

    @Test
    fun updateCheckTellsANewerVersionTheSameOneOrAFailure() {
        publish(2, "myresources-1.2.apk")
        val activity = launchApp()
        waitForUpdateDialog()
        assertEquals("更新内容：\n修复问题", shadowOf(latestDialog()).message.toString())
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE)

        // The test expects code 1 not to count as newer than the running app, so it gives the
        // up-to-date toast.
        publish(1, "myresources-1.0.apk")
        pickMenu(activity, 3)
        waitForToast("当前已是最新版本")
        // Invalid JSON, and later a stopped server, must both give the same network-failure toast.
        File(stubData, "version.json").writeText("not json")
        pickMenu(activity, 3)
        waitForToast("检查更新失败，请检查网络连接")
        // Clears the earlier identical toast, so the next wait can only be met by a new one.
        ShadowToast.reset()
        server.stop()
        pickMenu(activity, 3)
        waitForToast("检查更新失败，请检查网络连接")
    }

    @Test
    fun updateDownloadsTheApkAndHandsItToTheInstaller() {
        // The 100,000 bytes follow a running pattern, so a truncated or reordered download fails
        // assertArrayEquals.
        val apk = ByteArray(100_000) { it.toByte() }
        File(stubData, "myresources-1.2.apk").writeBytes(apk)
        publish(2, "myresources-1.2.apk")
        val activity = launchApp()
        waitForUpdateDialog()
        clickDialogButton(AlertDialog.BUTTON_POSITIVE)
        // The progress dialog is taken before the download ends, so its final value of 100 can be
        // checked afterwards.
        val progress = latestDialog() as ProgressDialog
        waitFor { shadowOf(activity).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }

        val install = shadowOf(activity).nextStartedActivity
        // The installer gets a FileProvider content URI for cache/update.apk with a read grant,
        // and not a file URI.
        assertEquals(Uri.parse("content://com.belrerio.app.fileprovider/cache/update.apk"), install.data)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertArrayEquals(apk, File(app.cacheDir, "update.apk").readBytes())
        assertEquals(100, progress.progress)
        assertEquals("下载完成，正在安装...", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aForcedUpdateStaysAndAMissingApkFails() {
        // forceUpdate is set and the APK name does not exist in stubData, so the server answers
        // 404. The dialog must be non-cancelable with no negative button, and the download must
        // fail with a toast.
        publish(2, "missing.apk", forceUpdate = true)
        launchApp()
        waitForUpdateDialog()
        assertFalse(shadowOf(latestDialog()).isCancelable)
        assertEquals(View.GONE, latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).visibility)
        clickDialogButton(AlertDialog.BUTTON_POSITIVE)
        waitForToast("下载失败，请重试")
    }

    @Test
    fun shareCopiesTheAddressAndOffersTheText() {
        val activity = launchApp()
        // Item 4 copies the site address to the clipboard and opens a chooser whose share text
        // ends with that address.
        pickMenu(activity, 4)
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        assertEquals("http://myresources.example", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("下载地址已经复制，请切换到聊天软件转发", ShadowToast.getTextOfLatestToast())
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.endsWith("下载地址：http://myresources.example"))
    }

    @Test
    fun helpAndAboutShowTheirDialogs() {
        val activity = launchApp()
        // Item 5 shows the backup help and item 6 shows the about dialog. "版本：1.0" is the running
        // app's version.
        pickMenu(activity, 5)
        assertEquals("备份说明", dialogTitle())
        pickMenu(activity, 6)
        assertEquals("关于应用", dialogTitle())
        assertTrue(shadowOf(latestDialog()).message.contains("版本：1.0"))
    }
}
