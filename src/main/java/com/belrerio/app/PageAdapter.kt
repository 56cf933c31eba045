/*
 * Feeds ViewPager2 one fragment per page and keeps a map from position to the fragment last handed
 * on, which getFragment reads. handOn sets two listeners: item actions go to MainActivity with the
 * page's position, and a finished move saves all of the activity's pages through its data manager.
 */
package com.belrerio.app

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * One PageFragment a page. Each fragment it makes or gets back gets its page and MainActivity's
 * listeners at once, so a page that the pager makes again later still reports its cells.
 */
class PageAdapter(
    private val activity: MainActivity,
    private val pages: List<PageData>
) : FragmentStateAdapter(activity) {

    /**
     * Entries are only replaced, never removed, so getFragment returns whichever fragment was last
     * handed on for that position.
     */
    private val fragments = mutableMapOf<Int, PageFragment>()

    init {
        // When the activity is made again (the screen turns), the pager gets its fragments back,
        // tagged "f" + position, without createFragment; they get their page and listeners here.
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                // A tag of f3 gives position 3; a tag that is not a number once the f is removed
                // returns here.
                val position = f.tag?.removePrefix("f")?.toIntOrNull() ?: return
                // The identity check skips fragments that createFragment already handed on, so
                // only restored fragments get their listeners and page data here.
                if (f is PageFragment && fragments[position] !== f) handOn(f, position).setPageData(pages[position])
            }
        }, false)
    }

    override fun getItemCount(): Int = pages.size

    override fun createFragment(position: Int): Fragment = handOn(PageFragment.newInstance(pages[position]), position)

    private fun handOn(fragment: PageFragment, position: Int): PageFragment {
        fragment.setOnItemActionListener { item, action ->
            activity.handleItemAction(item, action, position)
        }
        fragment.setOnItemMovedListener {
            activity.dataManager.savePages(activity.pages)
        }
        fragments[position] = fragment
        return fragment
    }

    fun getFragment(position: Int): PageFragment? = fragments[position]
}
