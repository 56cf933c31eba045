/*
 * Writes and restores a zip backup of the page list, the files that page resources point to, and
 * the boolean entries of the "activation_data" preferences. Export copies each referenced file
 * into a flat "files/" folder inside the archive under a name made unique, rewrites resource paths
 * to those archive-relative names, and appends config.json holding the pages and the activation
 * map. Import unpacks the archive into a fresh cache directory, reads config.json, deletes the
 * top-level files in filesDir, copies the unpacked files there, maps each stored path back to an
 * absolute path, and saves the pages and activations. getBackupInfo reads only config.json to
 * summarize an archive without changing any data. All three report progress through an optional
 * callback and turn any exception into a false or null result.
 */
package com.belrerio.app

import android.content.Context
import android.net.Uri
import com.google.gson.Gson
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

class BackupManager(private val context: Context) {

    /**
     * Pages are read from and written back through this instance; this class keeps no copy of them
     * between calls.
     */
    private val dataManager = DataManager(context)
    private val gson = Gson()

    fun exportBackup(
        outputUri: Uri,
        onProgress: (String) -> Unit = {}
    ): Boolean {
        return try {
            onProgress("正在准备备份数据...")

            context.contentResolver.openOutputStream(outputUri)?.use { outputStream ->
                ZipOutputStream(outputStream).use { zipOut ->
                    // 1. 获取数据
                    onProgress("正在读取数据...")
                    val pages = dataManager.loadPages()
                    val activations = getActivationStates()

                    // 2. 收集所有需要备份的文件（使用唯一名称避免冲突）
                    val fileMapping = mutableMapOf<String, String>()
                    // A set means a path shared by several resources, or used as both thumbnail
                    // and resource, is archived only once.
                    val filesToBackup = mutableSetOf<String>()

                    pages.forEach { page ->
                        page.resources.forEach { resource ->
                            resource.thumbnailPath?.let { filesToBackup.add(it) }
                            resource.resourcePath?.let { filesToBackup.add(it) }
                        }
                    }

                    // 3. 备份文件（使用唯一名称）
                    var fileCount = 0
                    val totalFiles = filesToBackup.size
                    val usedFileNames = mutableSetOf<String>()

                    onProgress("正在备份文件...")
                    filesToBackup.forEach { filePath ->
                        val file = File(filePath)
                        // Missing paths and directories get no mapping entry, so step 4 leaves
                        // their original path unchanged.
                        if (file.exists() && file.isFile) {
                            // Only files actually written are counted, so the shown total can
                            // exceed the final count when some paths are missing.
                            fileCount++
                            onProgress("正在备份文件 ($fileCount/$totalFiles): ${file.name}")

                            // 生成唯一文件名
                            val uniqueFileName = generateUniqueFileName(file.name, usedFileNames)
                            usedFileNames.add(uniqueFileName)

                            val zipEntry = ZipEntry("files/$uniqueFileName")
                            zipOut.putNextEntry(zipEntry)
                            file.inputStream().use { input ->
                                input.copyTo(zipOut, bufferSize = 8192)
                            }
                            zipOut.closeEntry()

                            // 更新映射（原路径 -> 备份中的相对路径）
                            fileMapping[filePath] = "files/$uniqueFileName"
                        }
                    }

                    // 4. 更新页面数据中的文件路径
                    onProgress("正在更新配置...")
                    // Paths absent from fileMapping fall back to themselves through the elvis
                    // operator.
                    val updatedPages = pages.map { page ->
                        page.copy(
                            resources = page.resources.map { resource ->
                                resource.copy(
                                    thumbnailPath = resource.thumbnailPath?.let { fileMapping[it] ?: it },
                                    resourcePath = resource.resourcePath?.let { fileMapping[it] ?: it }
                                )
                            }.toMutableList()
                        )
                    }

                    // 5. 保存配置文件
                    onProgress("正在保存配置...")
                    val backupData = BackupData(
                        pages = updatedPages,
                        activations = activations
                    )
                    // config.json is written after every files/ entry; toByteArray encodes it as
                    // UTF-8, which the reads in importBackup and getBackupInfo also assume.
                    val configJson = gson.toJson(backupData)
                    val configEntry = ZipEntry("config.json")
                    zipOut.putNextEntry(configEntry)
                    zipOut.write(configJson.toByteArray())
                    zipOut.closeEntry()

                    onProgress("备份完成！")
                }
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            onProgress("备份失败: ${e.message}")
            false
        }
    }

    /**
     * Returns the name unchanged when free, otherwise appends _1, _2 and so on before the
     * extension until a free name is found. Example: with "photo.jpg" and "photo_1.jpg" used, the
     * loop tries photo_1.jpg, then returns photo_2.jpg.
     */
    private fun generateUniqueFileName(originalName: String, usedNames: Set<String>): String {
        if (!usedNames.contains(originalName)) {
            return originalName
        }

        val lastDotIndex = originalName.lastIndexOf('.')
        // The index must be above 0, so a name with a leading dot such as ".hidden" counts as
        // having no extension and becomes ".hidden_1".
        val baseName = if (lastDotIndex > 0) {
            originalName.substring(0, lastDotIndex)
        } else {
            originalName
        }
        val extension = if (lastDotIndex > 0) {
            originalName.substring(lastDotIndex)
        } else {
            ""
        }

        var counter = 1
        var newName: String
        do {
            newName = "${baseName}_${counter}${extension}"
            counter++
        } while (usedNames.contains(newName))

        return newName
    }

    fun importBackup(
        inputUri: Uri,
        onProgress: (String) -> Unit = {}
    ): Boolean {
        return try {
            onProgress("正在准备导入...")

            // 创建临时目录
            val tempDir = File(context.cacheDir, "backup_temp_${System.currentTimeMillis()}")

            tempDir.mkdirs()

            // 解压到临时目录
            onProgress("正在解压备份文件...")
            var fileCount = 0
            // The trailing separator keeps a sibling such as "backup_temp_123x" from passing the
            // prefix test; canonicalPath resolves ".." segments, so an entry like "../x" lands
            // outside and is skipped.
            val tempDirPrefix = tempDir.canonicalPath + File.separator
            context.contentResolver.openInputStream(inputUri)?.use { inputStream ->
                ZipInputStream(inputStream).use { zipIn ->
                    var entry = zipIn.nextEntry
                    while (entry != null) {
                        val file = File(tempDir, entry.name)
                        // 跳过指向临时目录之外的条目
                        if (!file.canonicalPath.startsWith(tempDirPrefix)) {
                            zipIn.closeEntry()
                            entry = zipIn.nextEntry
                            continue
                        }
                        if (entry.isDirectory) {
                            file.mkdirs()
                        } else {
                            // Parent directories are created here because an archive can list
                            // files without separate directory entries.
                            file.parentFile?.mkdirs()
                            file.outputStream().use { output ->
                                zipIn.copyTo(output, bufferSize = 8192)
                            }
                            fileCount++
                            if (fileCount % 10 == 0) {
                                onProgress("已解压 $fileCount 个文件...")
                            }
                        }
                        zipIn.closeEntry()
                        entry = zipIn.nextEntry
                    }
                }
            }

            // 读取配置
            onProgress("正在读取配置...")
            val configFile = File(tempDir, "config.json")
            // This check and the parse below run before clearOldData, so an archive without a
            // readable config.json leaves the current files untouched.
            if (!configFile.exists()) {
                tempDir.deleteRecursively()
                onProgress("备份文件格式错误")
                return false
            }

            val configJson = configFile.readText()
            val backupData = gson.fromJson(configJson, BackupData::class.java)

            // 清理现有文件
            onProgress("正在清理旧数据...")
            // From this point existing data is replaced, so an exception after here leaves files
            // partly cleared or copied.
            clearOldData()

            // 恢复文件
            onProgress("正在恢复文件...")
            val fileMapping = mutableMapOf<String, String>()

            val filesDir = File(tempDir, "files")
            if (filesDir.exists()) {
                filesDir.listFiles()?.forEach { file ->
                    // 保持原文件名
                    val newFile = File(context.filesDir, file.name)
                    file.copyTo(newFile, overwrite = true)

                    // 更新映射（备份相对路径 -> 实际绝对路径）
                    val oldRelativePath = "files/${file.name}"
                    // Each file is registered under two keys, e.g. "files/img_1.png" and
                    // "img_1.png", so restorePath can match either form.
                    fileMapping[oldRelativePath] = newFile.absolutePath
                    // 也支持只用文件名查找
                    fileMapping[file.name] = newFile.absolutePath
                }
            }

            // 更新路径并保存数据
            onProgress("正在更新配置...")
            val updatedPages = backupData.pages.map { page ->
                page.copy(
                    resources = page.resources.map { resource ->
                        resource.copy(
                            thumbnailPath = resource.thumbnailPath?.let {
                                restorePath(it, fileMapping)
                            },
                            resourcePath = resource.resourcePath?.let {
                                restorePath(it, fileMapping)
                            }
                        )
                    }.toMutableList()
                )
            }

            // Pages are saved only after the files are in place, with every resource path
            // rewritten by restorePath.
            dataManager.savePages(updatedPages)

            // 恢复激活状态
            onProgress("正在恢复激活状态...")
            // Replaces the whole preference set, so activations not in the backup are removed.
            restoreActivationStates(backupData.activations)

            // 清理临时目录
            tempDir.deleteRecursively()

            onProgress("导入完成！")
            true
        } catch (e: Exception) {
            e.printStackTrace()
            onProgress("导入失败: ${e.message}")
            false
        }
    }

    /**
     * Tries, in order, the exact stored path, its last name segment, the text after "files/", and
     * an existing file in filesDir; the result is always a path under filesDir. Example:
     * "/old/dir/img.png", left unmapped on export, finds no key, then resolves to filesDir/img.png
     * whether or not that file exists.
     */
    private fun restorePath(path: String, fileMapping: Map<String, String>): String {
        // 尝试直接映射
        fileMapping[path]?.let { return it }

        // 尝试只用文件名
        val fileName = File(path).name
        fileMapping[fileName]?.let { return it }

        // 如果路径包含 "files/"，尝试提取文件名
        if (path.startsWith("files/")) {
            // This differs from File(path).name only for nested entries, e.g. "files/sub/a.png"
            // gives "sub/a.png".
            val name = path.substringAfter("files/")
            fileMapping[name]?.let { return it }

            // 尝试直接查找文件
            val newFile = File(context.filesDir, name)
            if (newFile.exists()) {
                return newFile.absolutePath
            }
        }

        // 尝试直接查找文件
        val newFile = File(context.filesDir, fileName)
        if (newFile.exists()) {
            return newFile.absolutePath
        }

        // 都找不到，返回新路径（可能文件不存在，但至少路径正确）
        return File(context.filesDir, fileName).absolutePath
    }

    /**
     * Deletes every plain file at the top level of filesDir, including files no page refers to;
     * subdirectories and their contents stay.
     */
    private fun clearOldData() {
        // 清理文件目录
        context.filesDir.listFiles()?.forEach {
            // 只删除文件，不删除目录
            if (it.isFile) {
                it.delete()
            }
        }
    }

    private fun getActivationStates(): Map<String, Boolean> {
        val prefs = context.getSharedPreferences("activation_data", Context.MODE_PRIVATE)
        // Values of other types in "activation_data" are left out of the backup, and because
        // restore clears the preferences they are lost on import.
        return prefs.all.mapNotNull { (key, value) ->
            if (value is Boolean) key to value else null
        }.toMap()
    }

    private fun restoreActivationStates(activations: Map<String, Boolean>) {
        val prefs = context.getSharedPreferences("activation_data", Context.MODE_PRIVATE)
        // clear and the puts share one editor, so apply writes the new set as a single change, in
        // memory at once and to disk asynchronously.
        prefs.edit().apply {
            clear()
            activations.forEach { (key, value) ->
                putBoolean(key, value)
            }
            apply()
        }
    }

    /**
     * Returns null when the stream can't be opened, no config.json entry exists, or reading fails;
     * returning from inside use still closes both streams.
     */
    fun getBackupInfo(inputUri: Uri): BackupInfo? {
        return try {
            context.contentResolver.openInputStream(inputUri)?.use { inputStream ->
                ZipInputStream(inputStream).use { zipIn ->
                    var entry = zipIn.nextEntry
                    while (entry != null) {
                        if (entry.name == "config.json") {
                            // ZipInputStream signals end of stream at the end of the current
                            // entry, so readText reads only config.json.
                            val configJson = zipIn.bufferedReader().readText()
                            val backupData = gson.fromJson(configJson, BackupData::class.java)

                            // The timestamp is formatted in the device's default locale and time
                            // zone.
                            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                            return BackupInfo(
                                backupData.timestamp,
                                dateFormat.format(Date(backupData.timestamp)),
                                backupData.pages.size,
                                backupData.pages.sumOf { page ->
                                    page.resources.count { it.resourcePath != null }
                                },
                                backupData.activations.count { it.value },
                                backupData.version
                            )
                        }
                        zipIn.closeEntry()
                        entry = zipIn.nextEntry
                    }
                }
            }
            // Reached when the archive holds no config.json entry or the stream could not be
            // opened.
            null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
