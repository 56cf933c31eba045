/*
 * Tests the main screen. The start shows ten tabs and a twelve-cell, three-column grid. Tapping a
 * tab opens its page or, for a locked tab, asks for activation, and a wrong password leaves it
 * locked. Renaming checks the allowed name length. A dragged cell's new order is saved for the
 * next start. A recreated activity keeps a grid that answers taps, and DataManager falls back to
 * defaults when the saved pages cannot be read.
 */
package com.belrerio.app

import android.app.AlertDialog
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.card.MaterialCardView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val server = startServer()

    @After
    fun stopServer() = server.stop()

    private fun tab(activity: MainActivity, position: Int): MaterialCardView =
        activity.findViewById<RecyclerView>(R.id.tabRecyclerView)
            .findViewHolderForAdapterPosition(position)!!.itemView as MaterialCardView

    private fun title(activity: MainActivity) = activity.findViewById<TextView>(R.id.titleText).text.toString()

    @Test
    fun startShowsTenTabsAndTwelveCellsAndCallsTheServer() {
        val activity = launchApp()
        assertEquals("资源标签：1", title(activity))
        // The selected first tab has the accent colour, and the others are white.
        assertEquals(Color.parseColor("#6200EE"), tab(activity, 0).cardBackgroundColor.defaultColor)
        assertEquals(Color.WHITE, tab(activity, 1).cardBackgroundColor.defaultColor)
        val tabs = activity.findViewById<RecyclerView>(R.id.tabRecyclerView)
        val tabNames = (0 until 10).map {
            // Each tab is scrolled into view, with 100 ms of looper time, before its view holder
            // is read.
            tabs.scrollToPosition(it)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            tab(activity, it).findViewById<TextView>(R.id.tabText).text.toString()
        }
        assertEquals((1..10).map { it.toString() }, tabNames)
        val grid = grid(activity)
        assertEquals(12, grid.adapter!!.itemCount)
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals(View.VISIBLE, cell(activity, 0).findViewById<View>(R.id.plusIcon).visibility)
        // The device-id ping reaches the server and the silent update check ends without a dialog.
        waitFor { server.deviceIds().isNotEmpty() && !activity.isCheckingUpdate }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun tabOneOpensItsPageAndALockedTabAsksForActivation() {
        val activity = launchApp()
        tab(activity, 2).performClick()
        idle()
        assertEquals("标签激活", dialogTitle())
        // The locked third tab does not change the page, whether or not the dialog is answered.
        assertEquals(0, activity.findViewById<ViewPager2>(R.id.viewPager).currentItem)
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE)
        tab(activity, 0).performClick()
        idle()
        assertEquals(0, activity.findViewById<ViewPager2>(R.id.viewPager).currentItem)
        assertEquals("资源标签：1", title(activity))
    }

    @Test
    fun aWrongPasswordLeavesTheTabLocked() {
        val activity = launchApp()
        tab(activity, 1).performClick()
        idle()
        (shadowOf(latestDialog()).view as EditText).setText("123456")
        clickDialogButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals("激活密码错误，请重试", ShadowToast.getTextOfLatestToast())
        // The tab's index is 1, the second tab.
        assertFalse(ActivationManager(app).isTabActivated(1))
        assertEquals(0, activity.findViewById<ViewPager2>(R.id.viewPager).currentItem)
    }

    @Test
    fun renameShowsAndSavesNamesOfOneToTenCharacters() {
        val activity = launchApp()
        fun rename(name: String) {
            tab(activity, 0).performLongClick()
            idle()
            (shadowOf(latestDialog()).view as EditText).setText(name)
            clickDialogButton(AlertDialog.BUTTON_POSITIVE)
        }
        rename("常用图片")
        assertEquals("常用图片", tab(activity, 0).findViewById<TextView>(R.id.tabText).text.toString())
        assertEquals("资源标签：常用图片", title(activity))
        assertEquals("常用图片", DataManager(app).loadPages()[0].pageName)

        // This name has 12 characters, two more than the limit of 10, so it is refused.
        rename("一二三四五六七八九十十一")
        assertEquals("标签名最多10个字", ShadowToast.getTextOfLatestToast())
        // A blank name is not saved, so the earlier name stays both in storage and in the title.
        rename("   ")
        assertEquals("常用图片", DataManager(app).loadPages()[0].pageName)
        assertEquals("资源标签：常用图片", title(activity))
    }

    @Test
    fun dragMovesACellAndTheOrderIsSavedForTheNextStart() {
        val activity = launchApp()
        val grid = grid(activity)
        val from = cell(activity, 0)
        val to = cell(activity, 4)
        // Every event in the gesture shares one down time, so they form a single gesture.
        val downTime = SystemClock.uptimeMillis()
        fun touch(action: Int, fraction: Float) {
            // The fraction moves the touch from the centre of cell 0 to the centre of cell 4; at
            // 0.5 it is halfway between them.
            val x = from.left + from.width / 2f + (to.left - from.left) * fraction
            val y = from.top + from.height / 2f + (to.top - from.top) * fraction
            grid.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0))
            idle()
        }
        touch(MotionEvent.ACTION_DOWN, 0f)
        // One second is longer than the long-press timeout, so the drag starts before the first
        // move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Ten small moves let the dragged cell pass each cell on its way, and each pass calls
        // onItemMove.
        for (step in 1..10) touch(MotionEvent.ACTION_MOVE, step / 10f)
        touch(MotionEvent.ACTION_UP, 1f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // Cell 0 moves to position 4, so cells 1 to 4 shift up one place: 0,1,2,3,4 becomes
        // 1,2,3,4,0, and cells 5 to 11 stay where they were.
        val expected = listOf(1, 2, 3, 4, 0) + (5 until 12)
        assertEquals(expected, activity.pages[0].resources.map { it.id })
        // Ids travel with their cells, while positions are renumbered 0 to 11 in the new order.
        assertEquals((0 until 12).toList(), activity.pages[0].resources.map { it.position })
        activity.finish()
        // A fresh launch reads only what was saved, so this shows that the drop saved the order.
        assertEquals(expected, launchApp().pages[0].resources.map { it.id })
    }

    @Test
    fun aTurnedScreenKeepsItsGridAndItsCellsAnswer() {
        // Recreating at once restores the page fragments without createFragment, which is the path
        // PageAdapter's lifecycle callback covers.
        val activity = launcher().setup().recreate().get()
        idle()
        assertEquals(12, grid(activity).adapter!!.itemCount)
        tapCell(activity, 0)
        // The tap reaching the permission request shows that the restored fragment got its
        // listeners.
        assertNotNull(shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun unreadableSavedPagesFallBackToTheDefaultTen() {
        val prefs = app.getSharedPreferences("resource_data", 0)
        // Gson reads "null" as no list, and "{not json" throws; both must give the ten default
        // pages.
        for (stored in listOf("null", "{not json")) {
            prefs.edit().putString("pages", stored).commit()
            assertEquals((1..10).map { it.toString() }, DataManager(app).loadPages().map { it.pageName })
        }
    }
}
