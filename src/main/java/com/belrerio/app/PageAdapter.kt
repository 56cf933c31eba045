package com.belrerio.app

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * One PageFragment a page. Each fragment it makes gets MainActivity's listeners at once, so a page
 * that the pager makes again later still reports its cells.
 */
class PageAdapter(
    private val activity: MainActivity,
    private val pages: List<PageData>
) : FragmentStateAdapter(activity) {

    private val fragments = mutableMapOf<Int, PageFragment>()

    override fun getItemCount(): Int = pages.size

    override fun createFragment(position: Int): Fragment {
        val fragment = PageFragment.newInstance(pages[position])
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
