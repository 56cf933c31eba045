/*
 * Stores the page list as one JSON string under "pages" in the private "resource_data"
 * preferences, using Gson in both directions. loadPages falls back to ten default pages when
 * nothing is stored or when parsing throws. The deprecated resource methods touch no storage.
 */
package com.belrerio.app

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class DataManager(private val context: Context) {
    private val prefs = context.getSharedPreferences("resource_data", Context.MODE_PRIVATE)
    private val gson = Gson()
    
    // 保存所有页面
    fun savePages(pages: List<PageData>) {
        val json = gson.toJson(pages)
        prefs.edit().putString("pages", json).apply()
    }
    
    // 加载所有页面
    fun loadPages(): List<PageData> {
        val json = prefs.getString("pages", null)
        return if (json != null) {
            val type = object : TypeToken<List<PageData>>() {}.type
            try {
                // The !! turns a null parse result into an exception, which the catch below maps
                // to the default pages.
                gson.fromJson<List<PageData>>(json, type)!!
            } catch (e: Exception) {
                createDefaultPages()
            }
        } else {
            createDefaultPages()
        }
    }
    
    // 创建默认的10个页面
    private fun createDefaultPages(): List<PageData> {
        // Builds PageData(0, "1") through PageData(9, "10").
        return (1..10).map { PageData(it - 1, it.toString()) }
    }
    
    @Deprecated("Use savePages instead")
    fun saveResources(resources: List<ResourceItem>) {
        // 兼容性方法，不再使用
    }
    
    @Deprecated("Use loadPages instead")
    fun loadResources(): List<ResourceItem> {
        // 兼容性方法，返回12个空资源
        return (0 until 12).map { ResourceItem(it) }
    }
}
