/*
 * Tests the grid cells from start to finish. An empty cell goes through the media permission, a
 * gallery pick and a crop to a thumbnail. A cell that has a thumbnail picks a document, copies it
 * into the files folder and types it by MIME type. A linked cell opens the viewer for its type,
 * and delete clears the cell and its files. Each test saves pages through DataManager before
 * launching, answers the activities the app starts as the system would, and reads the saved page
 * back to check what was stored.
 */
package com.belrerio.app

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.media3.ui.PlayerView
import com.yalantis.ucrop.UCrop
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CellsTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server and data folder.
     */
    private val server = startServer()

    @After
    fun stopServer() = server.stop()

    private fun png(file: File): File {
        // An 8 by 8 PNG gives Glide and the crop copy a real image to decode.
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /**
     * These are the media permissions that the app asks for when an empty cell is tapped.
     */
    private fun grantMediaPermissions() = shadowOf(app).grantPermissions(
        Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO
    )

    /**
     * This reads what was saved, not the activity's memory, so only saved changes pass.
     */
    private fun savedCell(position: Int) = DataManager(app).loadPages()[0].resources[position]

    @Test
    fun anEmptyCellGetsACroppedThumbnail() {
        val activity = launchApp()
        tapCell(activity, 0)
        // The request is read first. The grant then makes later checks pass, and the result is
        // delivered by hand with every permission granted.
        val request = shadowOf(activity).lastRequestedPermission
        grantMediaPermissions()
        val granted = IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted)
        idle()

        val photo = png(File(app.cacheDir, "photo.png"))
        val gallery = answer(activity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        assertEquals(Intent.ACTION_PICK, gallery.action)
        // After the gallery answer, the app starts the crop. No crop screen runs here, so the
        // photo is written to the output URI the app chose, as the crop would write it.
        val crop = shadowOf(activity).nextStartedActivityForResult
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode)
        val cropped = UCrop.getOutput(crop.intent)!!
        photo.copyTo(File(cropped.path!!))
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped))
        idle()

        val thumbnail = File(savedCell(0).thumbnailPath!!)
        // The thumbnail is copied out of the crop output into the files folder, so its bytes match
        // the photo's.
        assertEquals(app.filesDir, thumbnail.parentFile)
        assertTrue(thumbnail.readBytes().contentEquals(photo.readBytes()))
        assertEquals("缩略图已保存，请再次点击选择资源", ShadowToast.getTextOfLatestToast())
        // The image loads off the main thread, so the test waits before checking that the plus
        // icon is gone.
        waitFor { cell(activity, 0).findViewById<ImageView>(R.id.imageView).drawable != null }
        assertEquals(View.GONE, cell(activity, 0).findViewById<View>(R.id.plusIcon).visibility)
    }

    @Test
    fun aCropThatEndsAfterTheScreenTurnedStillSetsTheCell() {
        grantMediaPermissions()
        val controller = launcher().setup()
        tapCell(controller.get(), 4)
        val photo = png(File(app.cacheDir, "photo.png"))
        answer(controller.get(), Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val cropped = UCrop.getOutput(shadowOf(controller.get()).nextStartedActivityForResult.intent)!!
        photo.copyTo(File(cropped.path!!))
        // The screen turns between the crop's start and its result, so the new activity must still
        // know that the crop belongs to cell 4.
        val activity = controller.recreate().get()
        idle()
        // The result goes straight to the new activity, as the system delivers it after a
        // recreate.
        shadowOf(activity).callOnActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped))
        assertTrue(File(savedCell(4).thumbnailPath!!).readBytes().contentEquals(photo.readBytes()))
    }

    @Test
    fun aPickedDocumentIsCopiedAndTypedByItsMimeType() {
        grantMediaPermissions()
        val cases = listOf(
            Triple("a.png", ResourceType.IMAGE, "图片"),
            Triple("b.mp4", ResourceType.VIDEO, "视频"),
            Triple("c.mp3", ResourceType.AUDIO, "音频"),
            Triple("d.pdf", ResourceType.FILE, "文件")
        )
        // Cells 0 to 3 get thumbnails, so a tap picks a document rather than starting the
        // thumbnail flow.
        savePage(*cases.indices.map { ResourceItem(it, thumbnailPath = appFile("t$it.jpg").path) }.toTypedArray())
        val activity = launchApp()
        cases.forEachIndexed { position, (name, type, word) ->
            val document = File(app.cacheDir, name).apply { writeText("content of $name") }
            tapCell(activity, position)
            // A content URI makes the app read the document through the resolver, which gives its
            // MIME type from the extension: png gives image, mp4 video, mp3 audio and pdf none of
            // these, so FILE.
            val uri = FileProvider.getUriForFile(app, "com.belrerio.app.fileprovider", document)
            assertEquals(Intent.ACTION_GET_CONTENT, answer(activity, Activity.RESULT_OK, Intent().setData(uri)).action)

            val linked = savedCell(position)
            assertEquals(type, linked.resourceType)
            // The document is copied into the files folder rather than kept as a link to the cache
            // file.
            assertEquals(app.filesDir, File(linked.resourcePath!!).parentFile)
            assertEquals("content of $name", File(linked.resourcePath!!).readText())
            assertEquals("${word}已链接成功", ShadowToast.getTextOfLatestToast())
        }
    }

    private fun openLinkedCell(type: ResourceType, name: String): MainActivity {
        // Images must be real PNGs for Glide to show them; the other types only need to exist.
        val resource = if (type == ResourceType.IMAGE) png(File(app.filesDir, name)) else appFile(name)
        savePage(ResourceItem(0, thumbnailPath = appFile("t.jpg").path, resourcePath = resource.path, resourceType = type))
        val activity = launchApp()
        tapCell(activity, 0)
        return activity
    }

    @Test
    fun anImageCellOpensTheImage() {
        val screen = startedScreen(openLinkedCell(ResourceType.IMAGE, "a.png"), ImageViewActivity::class.java)
        waitFor { screen.findViewById<ImageView>(R.id.imageView).drawable != null }
    }

    @Test
    fun aVideoCellPlaysTheVideo() {
        val screen = startedScreen(openLinkedCell(ResourceType.VIDEO, "b.mp4"), VideoPlayerActivity::class.java)
        val player = screen.findViewById<PlayerView>(R.id.playerView).player!!
        // This is the same File.toURI string that VideoPlayerActivity gives the player.
        assertEquals(File(app.filesDir, "b.mp4").toURI().toString(), player.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertTrue(player.playWhenReady)
    }

    @Test
    fun anAudioCellPlaysTheAudio() {
        val screen = startedScreen(openLinkedCell(ResourceType.AUDIO, "c.mp3"), AudioPlayerActivity::class.java)
        assertEquals("c.mp3", screen.findViewById<TextView>(R.id.audioTitle).text.toString())
        // The play button gets a listener only when the file exists, as the test of a missing file
        // confirms.
        assertTrue(screen.findViewById<Button>(R.id.playPauseButton).hasOnClickListeners())
        screen.findViewById<Button>(R.id.closeButton).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aFileCellShowsTheFileAndOffersIt() {
        val screen = startedScreen(openLinkedCell(ResourceType.FILE, "d.pdf"), FileInfoActivity::class.java)
        val file = File(app.filesDir, "d.pdf")
        fun text(id: Int) = screen.findViewById<TextView>(id).text.toString()
        assertEquals("文件名：d.pdf", text(R.id.fileName))
        assertEquals("路径：${file.absolutePath}", text(R.id.filePath))
        // appFile wrote "d.pdf", which is 5 bytes.
        assertEquals("大小：5 B", text(R.id.fileSize))
        assertEquals("类型：application/pdf", text(R.id.fileType))

        val clipboard = app.getSystemService(ClipboardManager::class.java)
        screen.findViewById<Button>(R.id.copyPathButton).performClick()
        assertEquals(file.absolutePath, clipboard.primaryClip!!.getItemAt(0).text)
        screen.findViewById<Button>(R.id.copyFileButton).performClick()
        // The copy-file and open-with buttons must carry this same provider URI.
        val uri = Uri.parse("content://com.belrerio.app.fileprovider/files/d.pdf")
        assertEquals(uri, clipboard.primaryClip!!.getItemAt(0).uri)

        screen.findViewById<Button>(R.id.openWithButton).performClick()
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(uri, view.data)
        assertEquals("application/pdf", view.type)
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        screen.findViewById<Button>(R.id.closeButton).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun viewersGivenAFileThatIsGoneShowNothingOfIt() {
        val activity = openLinkedCell(ResourceType.FILE, "d.pdf")
        // The file is deleted after the tap but before the screen is built, so FileInfoActivity
        // finds it missing.
        File(app.filesDir, "d.pdf").delete()
        val fileScreen = startedScreen(activity, FileInfoActivity::class.java)
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast())
        assertTrue(fileScreen.isFinishing)

        // The audio path names a file that was never written, so the player screen sees it
        // missing.
        val audio = Intent(app, AudioPlayerActivity::class.java).putExtra("audio_path", File(app.filesDir, "gone.mp3").path)
        val audioScreen = org.robolectric.Robolectric.buildActivity(AudioPlayerActivity::class.java, audio).setup().get()
        assertEquals("gone.mp3", audioScreen.findViewById<TextView>(R.id.audioTitle).text.toString())
        // The title still shows the file name, but play has no listener to act on.
        assertFalse(audioScreen.findViewById<Button>(R.id.playPauseButton).hasOnClickListeners())
    }

    @Test
    fun deleteClearsTheCellAndItsFiles() {
        val thumbnail = appFile("t.jpg")
        val resource = appFile("r.pdf")
        savePage(ResourceItem(0, thumbnailPath = thumbnail.path, resourcePath = resource.path, resourceType = ResourceType.FILE))
        val activity = launchApp()
        cell(activity, 0).findViewById<View>(R.id.deleteButton).performClick()
        idle()
        assertEquals("删除资源", dialogTitle())
        clickDialogButton(AlertDialog.BUTTON_POSITIVE)

        assertFalse(thumbnail.exists())
        assertFalse(resource.exists())
        // The saved cell must equal a fresh ResourceItem(0), so no path or type is left behind.
        assertEquals(ResourceItem(0), savedCell(0))
        assertEquals(View.VISIBLE, cell(activity, 0).findViewById<View>(R.id.plusIcon).visibility)
        assertEquals("资源已删除", ShadowToast.getTextOfLatestToast())
    }
}
