/*
 * Binds a mutable list of resource items to grid cells and reorders that same list in place during
 * drags. Each cell shows its thumbnail file when that file exists on disk, otherwise a plus icon,
 * and reports taps through onItemAction. Moves arrive one step at a time through onItemMove, which
 * also rewrites every item's position field; onItemMoveFinished then signals the end of a drag
 * through onItemMoved. Because the caller's list is used directly, reorders are visible to the
 * caller without copying.
 */
package com.belrerio.app

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.belrerio.app.databinding.ItemResourceBinding
import java.io.File
import java.util.Collections

class ResourceAdapter(
    private val resources: MutableList<ResourceItem>,
    private val onItemAction: (ResourceItem, ResourceAction) -> Unit,
    private val onItemMoved: () -> Unit
) : RecyclerView.Adapter<ResourceAdapter.ResourceViewHolder>(), ItemTouchHelperAdapter {
    
    inner class ResourceViewHolder(private val binding: ItemResourceBinding) :
        RecyclerView.ViewHolder(binding.root) {
        
        fun bind(item: ResourceItem) {
            // 检查缩略图是否存在
            val hasThumbnail = item.thumbnailPath != null && File(item.thumbnailPath!!).exists()
            
            if (hasThumbnail) {
                // 显示缩略图
                binding.imageView.visibility = View.VISIBLE
                binding.plusIcon.visibility = View.GONE
                // The delete button is shown only on cells that have a thumbnail.
                binding.deleteButton.visibility = View.VISIBLE
                
                Glide.with(binding.root.context)
                    .load(File(item.thumbnailPath!!))
                    .centerCrop()
                    .into(binding.imageView)
            } else {
                // 显示"+"图标
                binding.imageView.visibility = View.GONE
                binding.plusIcon.visibility = View.VISIBLE
                binding.deleteButton.visibility = View.GONE
            }
            
            // 点击事件
            binding.cardView.setOnClickListener {
                onItemAction(item, ResourceAction.CLICK)
            }
            
            // 删除按钮点击
            binding.deleteButton.setOnClickListener {
                onItemAction(item, ResourceAction.LONG_PRESS)
            }
        }
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResourceViewHolder {
        val binding = ItemResourceBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ResourceViewHolder(binding)
    }
    
    override fun onBindViewHolder(holder: ResourceViewHolder, position: Int) {
        // Position indexes the shared list, which onItemMove keeps in display order.
        holder.bind(resources[position])
    }
    
    override fun getItemCount(): Int = resources.size
    
    /**
     * Shifts the dragged item one slot at a time so the items in between move by one: from 1 to 3
     * swaps (1,2) then (2,3), putting the item from 1 at 3 and the items from 2 and 3 at 1 and 2.
     * Equal positions give an empty range and leave the list unchanged.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(resources, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(resources, i, i - 1)
            }
        }
        // 按新顺序更新位置
        resources.forEachIndexed { index, item ->
            item.position = index
        }
        // One move notification is enough, since RecyclerView shifts the neighbouring items itself
        // and their content is unchanged.
        notifyItemMoved(fromPosition, toPosition)
    }
    
    override fun onItemMoveFinished() {
        // 移动完成后通知
        onItemMoved()
    }
}
