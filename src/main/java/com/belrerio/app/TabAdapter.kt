/*
 * Renders one tab per page and keeps a single selected index that decides which tab is drawn
 * highlighted. A tap moves the selection, redraws the old and new tabs, then passes the index to
 * onTabClick. A long press only passes the index to onTabLongClick and consumes the event.
 * setSelectedPosition lets the host move the highlight without firing the click callback.
 */
package com.belrerio.app

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.belrerio.app.databinding.ItemTabBinding

class TabAdapter(
    private val pages: List<PageData>,
    private val onTabClick: (Int) -> Unit,
    private val onTabLongClick: (Int) -> Unit
) : RecyclerView.Adapter<TabAdapter.TabViewHolder>() {
    
    /**
     * Starts at the first tab and is never checked against pages.size, so with no pages no tab is
     * highlighted.
     */
    private var selectedPosition = 0
    
    inner class TabViewHolder(private val binding: ItemTabBinding) :
        RecyclerView.ViewHolder(binding.root) {
        
        /**
         * Both listeners capture the position this holder was last bound with, and that is the
         * index they report.
         */
        fun bind(page: PageData, position: Int) {
            binding.tabText.text = page.pageName
            
            // 设置选中状态
            if (position == selectedPosition) {
                binding.tabCard.setCardBackgroundColor(Color.parseColor("#6200EE"))
                binding.tabText.setTextColor(Color.WHITE)
            } else {
                binding.tabCard.setCardBackgroundColor(Color.WHITE)
                binding.tabText.setTextColor(Color.parseColor("#333333"))
            }
            
            // 点击事件
            binding.tabCard.setOnClickListener {
                val oldPos = selectedPosition
                selectedPosition = position
                // Rebinding both the old and new positions leaves exactly one card highlighted;
                // tapping the already selected tab notifies the same index twice.
                notifyItemChanged(oldPos)
                notifyItemChanged(selectedPosition)
                onTabClick(position)
            }
            
            // 长按事件
            binding.tabCard.setOnLongClickListener {
                onTabLongClick(position)
                true
            }
        }
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
        val binding = ItemTabBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return TabViewHolder(binding)
    }
    
    override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
        holder.bind(pages[position], position)
    }
    
    override fun getItemCount(): Int = pages.size
    
    /**
     * Takes no range check; a position outside 0 until pages.size leaves every tab unhighlighted.
     */
    fun setSelectedPosition(position: Int) {
        val oldPos = selectedPosition
        selectedPosition = position
        notifyItemChanged(oldPos)
        notifyItemChanged(selectedPosition)
    }
}
