package com.belrerio.app

import android.app.Activity
import android.os.Looper
import myresources.StubServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files

/** The stand-in server on a free port, with the app's HTTP going to it through the JVM's proxy settings. */
fun startServer(versionJson: String? = null, apk: ByteArray? = null): StubServer {
    val dataDir = Files.createTempDirectory("stub").toFile()
    File("stubs/myresources/data").copyRecursively(dataDir)
    versionJson?.let { File(dataDir, "version.json").writeText(it) }
    apk?.let { File(dataDir, "myresources-1.0.apk").writeBytes(it) }
    val server = StubServer(0, dataDir.toPath())
    System.setProperty("http.proxyHost", "127.0.0.1")
    System.setProperty("http.proxyPort", server.port().toString())
    return server
}

/** Starts the app as Android does: the manifest's launcher intent, resolved by the package manager. */
fun launchApp(): MainActivity {
    val context = RuntimeEnvironment.getApplication()
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
    val activity = Robolectric.buildActivity(activityClass, intent).setup().get() as MainActivity
    idle()
    return activity
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until the condition holds, for work that other threads hand back to it. */
fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (true) {
        idle()
        if (condition()) return
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(20)
    }
}
