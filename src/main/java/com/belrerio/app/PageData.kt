package com.belrerio.app

/**
 * One tab's page: its name on the tab and in the title, and its twelve cells.
 */
data class PageData(
    val id: Int,
    var pageName: String,
    val resources: MutableList<ResourceItem> = MutableList(12) { ResourceItem(it) }
)
