/*
 * Launches the app once, then prints the title, the tab names and tab count, the first page's tile
 * count and the last NetworkTest log message.
 */
package com.belrerio.app

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * The README's start command: Robolectric hosts the app, started through the manifest's launcher
 * intent, and the first screen is printed. Not one of the tests (Surefire runs the *Test classes).
 * The server is the one that http.proxyHost/http.proxyPort point at.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = launchApp()
        // Waits for two NetworkTest log entries and for the update check to end, so that the
        // printed server line is final and no check is still running while printing.
        waitFor { ShadowLog.getLogsForTag("NetworkTest").size == 2 && !activity.isCheckingUpdate }
        val tabs = activity.pages.map { it.pageName }
        println(activity.findViewById<TextView>(R.id.titleText).text)
        println("标签：${tabs.joinToString(" ")}（${activity.findViewById<RecyclerView>(R.id.tabRecyclerView).adapter!!.itemCount} 个）")
        println("第1页方块：${grid(activity).adapter!!.itemCount} 个")
        println("服务器：${ShadowLog.getLogsForTag("NetworkTest").last().msg}")
    }
}
