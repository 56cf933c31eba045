/*
 * Shows one page's resources in a three-column grid and forwards item taps and drag-reorder events
 * to listeners set by the host. A page can be supplied before or after the view exists:
 * setPageData stores it and builds the adapter only when a binding is present, and onViewCreated
 * builds it otherwise. The adapter's lambdas read the listener fields when an event fires, so a
 * listener set after setup still takes effect. The binding is valid only between onCreateView and
 * onDestroyView.
 */
package com.belrerio.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import com.belrerio.app.databinding.FragmentPageBinding

class PageFragment : Fragment() {
    
    private var _binding: FragmentPageBinding? = null
    /**
     * Throws if read while _binding is null, so every use must fall between onCreateView and
     * onDestroyView.
     */
    private val binding get() = _binding!!
    
    private var pageData: PageData? = null
    private var adapter: ResourceAdapter? = null
    private var touchHelper: ItemTouchHelper? = null
    /**
     * Stays null until set; events that arrive earlier are dropped by the safe call.
     */
    private var onItemActionListener: ((ResourceItem, ResourceAction) -> Unit)? = null
    private var onItemMovedListener: (() -> Unit)? = null
    
    companion object {
        /**
         * The page is handed over through the setter rather than fragment arguments, so it is held
         * only in this instance's field.
         */
        fun newInstance(page: PageData): PageFragment {
            val fragment = PageFragment()
            fragment.setPageData(page)
            return fragment
        }
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPageBinding.inflate(inflater, container, false)
        return binding.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
    }
    
    private fun setupRecyclerView() {
        // With no page set, neither the adapter nor the drag helper is created and the grid gets
        // no adapter.
        pageData?.let { page ->
            adapter = ResourceAdapter(
                resources = page.resources,
                onItemAction = { item, action ->
                    onItemActionListener?.invoke(item, action)
                },
                onItemMoved = {
                    onItemMovedListener?.invoke()
                }
            )
            
            // Three cells per row, so for example list index 4 shows in the second row, second
            // column.
            binding.recyclerView.layoutManager = GridLayoutManager(requireContext(), 3)
            binding.recyclerView.adapter = adapter
            
            // Drag support goes through ItemTouchHelperCallback, which wraps this same adapter;
            // the helper of an earlier adapter is detached first.
            val callback = ItemTouchHelperCallback(adapter!!)
            touchHelper?.attachToRecyclerView(null)
            touchHelper = ItemTouchHelper(callback)
            touchHelper?.attachToRecyclerView(binding.recyclerView)
        }
    }
    
    fun setPageData(page: PageData) {
        pageData = page
        // Before onCreateView or after onDestroyView there is no binding; the page is kept here
        // and set up later in onViewCreated.
        if (_binding != null) {
            setupRecyclerView()
        }
    }
    
    fun setOnItemActionListener(listener: (ResourceItem, ResourceAction) -> Unit) {
        onItemActionListener = listener
    }
    
    fun setOnItemMovedListener(listener: () -> Unit) {
        onItemMovedListener = listener
    }
    
    fun refreshItem(itemId: Int) {
        pageData?.let { page ->
            val position = page.resources.indexOfFirst { it.id == itemId }
            if (position >= 0) {
                adapter?.notifyItemChanged(position)
            }
        }
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference so the fragment no longer holds the destroyed view; a later
        // setPageData then skips setup.
        _binding = null
    }
}
