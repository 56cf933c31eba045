/*
 * One grid slot; position starts equal to id and is rewritten on each reorder.
 */
package com.belrerio.app

data class ResourceItem(
    val id: Int,
    var position: Int = id,
    var thumbnailPath: String? = null,  // 缩略图路径
    var resourcePath: String? = null,   // 资源文件路径
    var resourceType: ResourceType = ResourceType.NONE
)
