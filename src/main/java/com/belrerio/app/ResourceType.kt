package com.belrerio.app

/**
 * NONE marks an item that has no resource assigned yet.
 */
enum class ResourceType {
    NONE,           // 未设置
    IMAGE,          // 图片
    VIDEO,          // 视频
    AUDIO,          // 音频
    FILE            // 文件
}
