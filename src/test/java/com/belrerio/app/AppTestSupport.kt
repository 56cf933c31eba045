/*
 * Helpers shared by the Robolectric tests: they start the local server and route the app's HTTP to
 * it, launch MainActivity through its launcher intent, run the main looper, and drive dialogs, the
 * menu, grid cells and activities that return results. Test classes start the server when each
 * instance is built and stop it after the test. launcher clears FileProvider's cache so each
 * test's own files folder is used. Helpers that click run idle afterwards, so posted work is done
 * before the test checks.
 */
package com.belrerio.app

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import myresources.StubServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.nio.file.Files

val app: Application get() = RuntimeEnvironment.getApplication()

/** The folder the stand-in server serves from: a copy of stubs/myresources/data that a test may change. */
lateinit var stubData: File

/** The stand-in server on a free port, with the app's HTTP going to it through the JVM's proxy settings. */
fun startServer(): StubServer {
    // A fresh temp folder on each call keeps one test's changes to the served data from reaching
    // the next.
    stubData = Files.createTempDirectory("stub").toFile()
    File("stubs/myresources/data").copyRecursively(stubData)
    // Port 0 lets the server choose a free port, which port() then reports.
    val server = StubServer(0, stubData.toPath())
    // HttpURLConnection sends plain HTTP through this proxy, so requests to any host name land on
    // the local server. These JVM-wide properties stay set after the test.
    System.setProperty("http.proxyHost", "127.0.0.1")
    System.setProperty("http.proxyPort", server.port().toString())
    return server
}

/** The app's first screen as Android makes it: the manifest's launcher intent, resolved by the package manager. */
fun launcher(): ActivityController<MainActivity> {
    // FileProvider keeps its roots in a static cache, which would hold an earlier test's data folder.
    ReflectionHelpers.getStaticField<MutableMap<*, *>>(FileProvider::class.java, "sCache").clear()
    // The !! fails at once if the manifest declares no launcher activity.
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val activityClass = Class.forName(intent.component!!.className) as Class<MainActivity>
    return Robolectric.buildActivity(activityClass, intent)
}

/** Starts the app as Android does, through its launcher intent. */
fun launchApp(): MainActivity {
    val activity = launcher().setup().get()
    idle()
    return activity
}

/** Starts the screen that an activity asked for, with the intent it gave. */
fun <T : Activity> startedScreen(from: Activity, type: Class<T>): T {
    // nextStartedActivity takes the intent off the queue, so each call gets the next started
    // screen.
    val intent = shadowOf(from).nextStartedActivity
    check(intent.component!!.className == type.name) { "started ${intent.component}" }
    // The screen is built with the app's own intent, so it reads the same extras the app put in.
    return Robolectric.buildActivity(type, intent).setup().get()
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until the condition holds, for work that other threads hand back to it. */
fun waitFor(condition: () -> Boolean) {
    // With a ten-second deadline and a 20 ms sleep, the loop gives background threads time to
    // finish and idle runs what they posted.
    val deadline = System.currentTimeMillis() + 10_000
    while (true) {
        idle()
        if (condition()) return
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(20)
    }
}

fun latestDialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

fun dialogTitle(): String = shadowOf(latestDialog()).title.toString()

fun clickDialogButton(which: Int) {
    latestDialog().getButton(which).performClick()
    idle()
}

/** Opens the ⋮ menu and picks an entry. */
fun pickMenu(activity: MainActivity, index: Int) {
    activity.findViewById<View>(R.id.menuButton).performClick()
    // The index counts the menu's entries from 0.
    shadowOf(latestDialog()).clickOnItem(index)
    idle()
}

/** Saves the app's ten default pages (nothing is saved yet) with the given cells on page 1, as the app itself saves them. */
fun savePage(vararg items: ResourceItem) {
    val dataManager = DataManager(app)
    // With nothing saved yet, loadPages gives the ten default pages that items go into.
    val pages = dataManager.loadPages()
    // Each item's id is used as its index in the list, so ids must lie from 0 to 11.
    items.forEach { pages[0].resources[it.id] = it }
    dataManager.savePages(pages)
}

/**
 * By default the file holds its own name; appFile("d.pdf") writes 5 bytes.
 */
fun appFile(name: String, text: String = name): File = File(app.filesDir, name).apply { writeText(text) }

/** Page 1's grid of cells. */
fun grid(activity: MainActivity): RecyclerView {
    val pager = activity.findViewById<ViewPager2>(R.id.viewPager)
    // The !! needs page 1's fragment to have been handed on already, which the launch's idle
    // provides.
    return (pager.adapter as PageAdapter).getFragment(0)!!.requireView().findViewById(R.id.recyclerView)
}

fun cell(activity: MainActivity, position: Int): View =
    grid(activity).findViewHolderForAdapterPosition(position)!!.itemView

fun tapCell(activity: MainActivity, position: Int) {
    cell(activity, position).findViewById<View>(R.id.cardView).performClick()
    idle()
}

/** Answers the activity that the app started for a result, as the system would. */
fun answer(activity: Activity, resultCode: Int, data: Intent?): Intent {
    // nextStartedActivityForResult takes the request off the queue, and receiveResult matches that
    // intent to its request code before onActivityResult is called.
    val request = shadowOf(activity).nextStartedActivityForResult
    shadowOf(activity).receiveResult(request.intent, resultCode, data)
    idle()
    return request.intent
}
