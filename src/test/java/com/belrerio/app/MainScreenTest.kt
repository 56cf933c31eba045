package com.belrerio.app

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val server = startServer()

    @After
    fun stopServer() = server.stop()

    @Test
    fun startShowsTenTabsAndTwelveCellsAndPingsTheServer() {
        val activity = launchApp()
        assertEquals("资源标签：1", activity.findViewById<TextView>(R.id.titleText).text.toString())
        val tabs = activity.findViewById<RecyclerView>(R.id.tabRecyclerView)
        assertEquals(10, tabs.adapter!!.itemCount)
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(12, grid.adapter!!.itemCount)
        waitFor { server.deviceIds().isNotEmpty() }
    }
}
