/*
 * Shows a paged grid of resource slots, with one horizontal tab per page, and lets the user link a
 * cropped thumbnail and then a copied file to each slot. Taps flow through handleItemAction, which
 * records currentPageIndex and currentItemId; the permission, picker, crop and save callbacks that
 * run later rely on those two fields to find the target item. Every change edits the shared pages
 * list in place, persists the whole list through dataManager, and then refreshes the affected
 * fragment. A menu adds backup export and import on worker threads, update checks through
 * versionManager, and sharing.
 */
package com.belrerio.app

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.widget.EditText
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2
import com.belrerio.app.databinding.ActivityMainBinding
import com.yalantis.ucrop.UCrop
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MainActivity : AppCompatActivity() {
    
    private lateinit var binding: ActivityMainBinding
    /**
     * Public and lateinit; onCreate assigns it before any adapter or callback can read it.
     */
    lateinit var dataManager: DataManager
    private lateinit var activationManager: ActivationManager
    private lateinit var backupManager: BackupManager
    private lateinit var versionManager: VersionManager
    private lateinit var pageAdapter: PageAdapter
    private lateinit var tabAdapter: TabAdapter

    /**
     * Re-entry guard for checkForUpdates: it is set true when a check starts and reset in every
     * callback, so a second request made while one is pending is ignored.
     */
    var isCheckingUpdate = false
    
    /**
     * The same list instance is handed to PageAdapter and TabAdapter, so edits made here are
     * visible to both once they are notified; savePages always writes the whole list.
     */
    val pages = mutableListOf<PageData>()
    private var currentPageIndex = 0
    /**
     * -1 until an item is tapped; the save methods look the item up by this id and return without
     * change if none matches.
     */
    private var currentItemId: Int = -1
    /**
     * Read by the permission callback after a grant, to decide which picker to reopen.
     */
    private var isSelectingThumbnail = true // true: 选择缩略图, false: 选择资源
    
    /**
     * Request codes for the legacy startActivityForResult path; onActivityResult dispatches the
     * backup results by matching them.
     */
    private val BACKUP_EXPORT_CODE = 1001
    private val BACKUP_IMPORT_CODE = 1002
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        dataManager = DataManager(this)
        activationManager = ActivationManager(this)
        backupManager = BackupManager(this)
        versionManager = VersionManager(this)
        
        // Pages must be loaded before the adapters are built, because both adapters take this list
        // and updateTitle(0) indexes pages[0]; an empty list would throw there.
        pages.addAll(dataManager.loadPages())
        
        // 屏幕转动后页面重建，选择中的方块要保留，相册和裁剪的结果才有去处
        savedInstanceState?.let {
            currentPageIndex = it.getInt("currentPageIndex")
            currentItemId = it.getInt("currentItemId")
            isSelectingThumbnail = it.getBoolean("isSelectingThumbnail")
        }
        
        // The page-change callback registered in setupViewPager calls tabAdapter, which is only
        // assigned in setupTabBar, so this order relies on page selections being delivered after
        // onCreate has run both.
        setupViewPager()
        setupTabBar()
        setupMenuButton()

        // Fire-and-forget request; the response is only logged and nothing else depends on it.
        fetchFromServer()

        // 启动时静默检查更新
        checkForUpdates(false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys must match the ones read back in onCreate.
        outState.putInt("currentPageIndex", currentPageIndex)
        outState.putInt("currentItemId", currentItemId)
        outState.putBoolean("isSelectingThumbnail", isSelectingThumbnail)
    }

    // 向服务器发送设备ID并记录返回结果
    private fun fetchFromServer() {
        // 获取设备ID
        val deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

        Log.d("NetworkTest", "开始请求...")
        NetworkManager.get(
            url = "http://myresources.example/in/?deviceid=$deviceId"
        ) { result ->
            Log.d("NetworkTest", "返回结果: $result")
        }
    }

    // 权限处理
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val allGranted = permissions.values.all { it }
        // all on an empty map returns true, so a result with no entries also counts as granted.
        if (allGranted) {
            // 权限已获取，打开相册
            if (isSelectingThumbnail) {
                openGalleryForThumbnail()
            } else {
                openGalleryForResource()
            }
        } else {
            Toast.makeText(this, "需要权限才能访问相册", Toast.LENGTH_SHORT).show()
        }
    }
    
    // 选择缩略图（图片）
    private val thumbnailPickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK with a non-null Uri continues; a cancelled pick leaves everything
            // unchanged.
            result.data?.data?.let { uri ->
                // 启动裁剪页面
                startCrop(uri)
            }
        }
    }
    
    // 选择资源（图片/视频/音频/文件）
    private val resourcePickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Same rule as the thumbnail picker: cancel or a missing Uri does nothing.
            result.data?.data?.let { uri ->
                // 复制资源到应用目录并保存
                saveResource(uri)
            }
        }
    }
    
    private fun setupViewPager() {
        pageAdapter = PageAdapter(this, pages)
        binding.viewPager.adapter = pageAdapter
        // Keeps one page on each side alive next to the visible one.
        binding.viewPager.offscreenPageLimit = 1
        // Swiping is off, so the page can change only through tab clicks, which pass through the
        // activation check in setupTabBar.
        binding.viewPager.isUserInputEnabled = false
        
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                currentPageIndex = position
                tabAdapter.setSelectedPosition(position)
                updateTitle(position)
                
                // getFragment can return null when the fragment has not been created yet; in that
                // case no listeners are attached on this selection.
                val fragment = pageAdapter.getFragment(position)
                fragment?.let {
                    it.setOnItemActionListener { item, action ->
                        handleItemAction(item, action, position)
                    }
                    // A reorder changes only the order inside a page, so the whole pages list is
                    // saved again.
                    it.setOnItemMovedListener {
                        dataManager.savePages(pages)
                    }
                }
            }
        })
        
        // Page 0 is wired here directly as well; if its fragment does not exist yet, getFragment
        // returns null and nothing is attached by this block.
        updateTitle(0)
        pageAdapter.getFragment(0)?.let {
            it.setOnItemActionListener { item, action ->
                handleItemAction(item, action, 0)
            }
            it.setOnItemMovedListener {
                dataManager.savePages(pages)
            }
        }
    }
    
    private fun updateTitle(position: Int) {
        // Throws if position is outside pages, so callers must pass a valid page index.
        val page = pages[position]
        binding.titleText.text = "资源标签：${page.pageName}"
    }
    
    private fun setupTabBar() {
        tabAdapter = TabAdapter(
            pages,
            onTabClick = { position ->
                if (activationManager.isTabActivated(position)) {
                    binding.viewPager.setCurrentItem(position)
                } else {
                    showActivationDialog(position)
                }
            },
            onTabLongClick = { position ->
                showRenameDialog(position)
            }
        )
        
        binding.tabRecyclerView.layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        binding.tabRecyclerView.adapter = tabAdapter
    }
    
    // 激活对话框
    private fun showActivationDialog(position: Int) {
        // Tab numbers are 1-based for display, and the price scales with them; for example,
        // position 2 gives tab 3 and an amount of 30.
        val tabNumber = position + 1
        val amount = tabNumber * 10

        val message = "\n\n您好，先用好一个标签再寻求激活更多吧。\n激活新的标签请联系李华 13800000000\n激活这个标签${amount}元钱\n请输入标签${tabNumber}的激活密码：\n\n"
        
        val input = EditText(this).apply {
            hint = "请输入激活密码"
            maxLines = 1
        }
        
        AlertDialog.Builder(this)
            .setTitle("标签激活")
            .setMessage(message)
            .setView(input)
            .setPositiveButton("确定") { _, _ ->
                val password = input.text.toString().trim()
                // activateTab decides whether the password is accepted; on success the pager jumps
                // straight to the newly activated page.
                if (activationManager.activateTab(position, password)) {
                    Toast.makeText(this, "激活成功！", Toast.LENGTH_SHORT).show()
                    binding.viewPager.setCurrentItem(position)
                } else {
                    Toast.makeText(this, "激活密码错误，请重试", Toast.LENGTH_LONG).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }
    
    // 重命名标签
    private fun showRenameDialog(position: Int) {
        val page = pages[position]
        val input = EditText(this).apply {
            setText(page.pageName)
            maxLines = 1
            setSelection(page.pageName.length)
        }
        
        AlertDialog.Builder(this)
            .setTitle("重命名标签页")
            .setView(input)
            .setPositiveButton("确定") { _, _ ->
                val newName = input.text.toString().trim()
                // The name is trimmed first, so an input of only spaces becomes empty and is
                // silently ignored; an 11-character name is rejected with a toast, and 1 to 10
                // characters are accepted.
                if (newName.isNotEmpty() && newName.length <= 10) {
                    page.pageName = newName
                    // Only the renamed tab is redrawn, and the title changes only when the renamed
                    // page is the one on screen.
                    tabAdapter.notifyItemChanged(position)
                    dataManager.savePages(pages)
                    
                    if (position == currentPageIndex) {
                        updateTitle(position)
                    }
                } else if (newName.length > 10) {
                    Toast.makeText(this, "标签名最多10个字", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }
    
    // 处理方块操作
    internal fun handleItemAction(item: ResourceItem, action: ResourceAction, pageIndex: Int) {
        // Both fields are stored before branching because the picker, crop and save callbacks run
        // later and locate the item only through them.
        currentItemId = item.id
        currentPageIndex = pageIndex
        
        when (action) {
            ResourceAction.CLICK -> {
                handleItemClick(item)
            }
            // Both long-press variants share the same delete confirmation.
            ResourceAction.LONG_PRESS, ResourceAction.LONG_CLICK_DELETE -> {
                handleItemLongPress(item)
            }
        }
    }
    
    // 点击方块
    private fun handleItemClick(item: ResourceItem) {
        // The branch order sets the flow: first tap picks a thumbnail, next tap picks a resource,
        // and later taps open a viewer by type; a resource type matching none of the branches does
        // nothing.
        when {
            // 无缩略图，选择缩略图
            item.thumbnailPath == null -> {
                isSelectingThumbnail = true
                checkPermissionAndOpenGallery()
            }
            // 有缩略图但无资源，选择资源
            item.resourcePath == null -> {
                isSelectingThumbnail = false
                checkPermissionAndOpenGallery()
            }
            // 有资源且是图片，打开图片查看页
            item.resourceType == ResourceType.IMAGE -> {
                val intent = Intent(this, ImageViewActivity::class.java).apply {
                    putExtra("image_path", item.resourcePath)
                }
                startActivity(intent)
            }
            // 有资源且是视频，打开视频播放页
            item.resourceType == ResourceType.VIDEO -> {
                val intent = Intent(this, VideoPlayerActivity::class.java).apply {
                    putExtra("video_path", item.resourcePath)
                }
                startActivity(intent)
            }
            // 有资源且是音频，打开音频播放页
            item.resourceType == ResourceType.AUDIO -> {
                val intent = Intent(this, AudioPlayerActivity::class.java).apply {
                    putExtra("audio_path", item.resourcePath)
                }
                startActivity(intent)
            }
            // 有资源且是文件，显示文件信息
            item.resourceType == ResourceType.FILE -> {
                val intent = Intent(this, FileInfoActivity::class.java).apply {
                    putExtra("file_path", item.resourcePath)
                }
                startActivity(intent)
            }
        }
    }
    
    // 长按或长点删除
    private fun handleItemLongPress(item: ResourceItem) {
        // Only slots that already have a thumbnail offer deletion; a long press on an empty slot
        // is ignored.
        if (item.thumbnailPath != null) {
            AlertDialog.Builder(this)
                .setTitle("删除资源")
                .setMessage("确定要删除此资源吗？")
                .setPositiveButton("确定") { _, _ ->
                    deleteResource(item)
                }
                .setNegativeButton("取消", null)
                .show()
        }
    }
    
    // 检查权限并打开相册
    private fun checkPermissionAndOpenGallery() {
        // On API 33 and above, media access is split into three permissions; older versions use
        // the single storage read permission.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO
            )
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        
        // Every permission in the array must already be granted to open a picker directly;
        // otherwise the launcher asks, and its callback opens the picker.
        if (permissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
            if (isSelectingThumbnail) {
                openGalleryForThumbnail()
            } else {
                openGalleryForResource()
            }
        } else {
            permissionLauncher.launch(permissions)
        }
    }
    
    // 打开相册选择图片（缩略图）
    private fun openGalleryForThumbnail() {
        // ACTION_PICK on the images collection restricts thumbnail choices to images.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        thumbnailPickerLauncher.launch(intent)
    }
    
    // 打开文件选择器选择资源
    private fun openGalleryForResource() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "*/*"
            addCategory(Intent.CATEGORY_OPENABLE)
            putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*", "audio/*", "application/*", "text/*"))
        }
        resourcePickerLauncher.launch(intent)
    }
    
    // 启动裁剪
    private fun startCrop(sourceUri: Uri) {
        // The crop output goes to cacheDir under a name built from page, item and a timestamp;
        // saveThumbnail later copies it into filesDir.
        val fileName = "thumbnail_${currentPageIndex}_${currentItemId}_${System.currentTimeMillis()}.jpg"
        val destUri = Uri.fromFile(File(cacheDir, fileName))
        
        // UCrop.start(this) reports back through onActivityResult with UCrop.REQUEST_CROP, not
        // through the result launchers.
        UCrop.of(sourceUri, destUri)
            .withAspectRatio(1f, 1f)  // 1:1 正方形
            .withMaxResultSize(500, 500)
            .start(this)
    }

    @Deprecated("使用新的结果API")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        
        // A successful crop with a readable output Uri is saved as the thumbnail of the recorded
        // item.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            data?.let {
                val resultUri = UCrop.getOutput(it)
                if (resultUri != null) {
                    saveThumbnail(resultUri)
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            data?.let {
                val error = UCrop.getError(it)
                Toast.makeText(this, "裁剪失败: ${error?.message}", Toast.LENGTH_SHORT).show()
            }
        }
        
        // 备份导出/导入回调
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Returns early only when the result carries no Uri.
            val uri = data.data ?: return
            
            when (requestCode) {
                BACKUP_EXPORT_CODE -> handleExportBackup(uri)
                BACKUP_IMPORT_CODE -> handleImportBackup(uri)
            }
        }
    }
    
    // 保存缩略图（复制文件到应用目录）
    private fun saveThumbnail(uri: Uri) {
        // Relies on currentPageIndex and currentItemId, which are set when the slot was tapped and
        // survive recreation through onSaveInstanceState.
        val page = pages[currentPageIndex]
        val item = page.resources.find { it.id == currentItemId } ?: return
        
        // A fresh timestamped name in filesDir keeps the thumbnail after the cache copy is
        // cleared.
        val fileName = "thumbnail_${currentPageIndex}_${currentItemId}_${System.currentTimeMillis()}.jpg"
        val destFile = File(filesDir, fileName)
        
        try {
            (contentResolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())).use { input ->
                FileOutputStream(destFile).use { output ->
                    input.copyTo(output)
                }
            }
        } catch (e: Exception) {
            // On a failed copy it returns before touching the item, so the old thumbnail and path
            // stay as they were.
            Toast.makeText(this, "保存失败: ${e.message}", Toast.LENGTH_SHORT).show()
            return
        }
        
        // 删除旧缩略图
        item.thumbnailPath?.let { File(it).delete() }
        // The old file is deleted only after the new copy succeeded, and the path is then
        // replaced.
        item.thumbnailPath = destFile.absolutePath
        dataManager.savePages(pages)
        
        pageAdapter.getFragment(currentPageIndex)?.refreshItem(currentItemId)
        
        // The prompt matches handleItemClick, where the next tap on a slot with a thumbnail but no
        // resource opens the resource picker.
        Toast.makeText(this, "缩略图已保存，请再次点击选择资源", Toast.LENGTH_SHORT).show()
    }
    
    // 保存资源（复制文件到应用目录）
    private fun saveResource(uri: Uri) {
        val page = pages[currentPageIndex]
        val item = page.resources.find { it.id == currentItemId } ?: return
        
        // 获取文件信息
        val originalFileName = getFileName(uri)
        // The extension comes from the display name; for example, clip.mp4 gives mp4, while the
        // fallback name unknown has no dot and gives an empty extension.
        val extension = originalFileName.substringAfterLast(".", "")
        // A null MIME type becomes an empty string, which falls through to FILE below.
        val mimeType = contentResolver.getType(uri) ?: ""
        
        val resourceType = when {
            mimeType.startsWith("image/") -> ResourceType.IMAGE
            mimeType.startsWith("video/") -> ResourceType.VIDEO
            mimeType.startsWith("audio/") -> ResourceType.AUDIO
            else -> ResourceType.FILE
        }
        
        // With an empty extension the stored file name has no suffix at all.
        val fileExtension = if (extension.isNotEmpty()) ".$extension" else ""
        val fileName = "resource_${currentPageIndex}_${currentItemId}_${System.currentTimeMillis()}$fileExtension"
        val destFile = File(filesDir, fileName)
        try {
            (contentResolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())).use { input ->
                FileOutputStream(destFile).use { output ->
                    input.copyTo(output)
                }
            }
            // 删除旧资源文件
            item.resourcePath?.let { File(it).delete() }
            // The old resource is deleted only after the copy succeeded; any exception skips
            // straight to the toast and leaves the item unchanged.
            item.resourcePath = destFile.absolutePath
            item.resourceType = resourceType
                        
            dataManager.savePages(pages)
            pageAdapter.getFragment(currentPageIndex)?.refreshItem(currentItemId)
            
            val typeText = when (resourceType) {
                ResourceType.IMAGE -> "图片"
                ResourceType.VIDEO -> "视频"
                ResourceType.AUDIO -> "音频"
                ResourceType.FILE -> "文件"
                else -> "资源"
            }

            Toast.makeText(this, "${typeText}已链接成功", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(this, "保存失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
    
    // 获取文件名
    private fun getFileName(uri: Uri): String {
        // Returns unknown when the query yields no cursor, no rows, or no display-name column.
        var result = "unknown"
        contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val nameIndex = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
                if (nameIndex >= 0) {
                    result = cursor.getString(nameIndex)
                }
            }
        }
        return result
    }
    
    // 删除资源
    private fun deleteResource(item: ResourceItem) {
        // 删除缩略图文件
        item.thumbnailPath?.let { File(it).delete() }
        
        // 删除资源文件
        item.resourcePath?.let { File(it).delete() }
        
        // 清空数据
        item.thumbnailPath = null
        // Clearing both paths and setting NONE returns the slot to its first state, so the next
        // tap starts with thumbnail selection again.
        item.resourcePath = null
        item.resourceType = ResourceType.NONE
        
        // The whole list is saved, then only this item is redrawn, on the page recorded by
        // handleItemAction.
        dataManager.savePages(pages)
        pageAdapter.getFragment(currentPageIndex)?.refreshItem(item.id)
        
        Toast.makeText(this, "资源已删除", Toast.LENGTH_SHORT).show()
    }
    
    // 菜单按钮
    private fun setupMenuButton() {
        binding.menuButton.setOnClickListener {
            showBackupMenu()
        }
    }
    
    // 备份菜单
    private fun showBackupMenu() {
        val options = arrayOf(
            "📦 备份数据",
            "📥 导入数据",
            "📝 留言反馈",
            "🔄 检查更新",
            "📤 分享软件",
            "ℹ️ 备份说明",
            "ℹ️ 关于"
        )
        
        AlertDialog.Builder(this)
            .setTitle("数据管理")
            .setItems(options) { _, which ->
                when (which) {
                    // The indices must stay in step with the order of the options array above.
                    0 -> exportBackup()
                    1 -> importBackup()
                    2 -> openMessageActivity()
                    3 -> checkForUpdates(true)  // 手动检查更新
                    4 -> shareApp()
                    5 -> showBackupHelp()
                    6 -> showAboutDialog()
                }
            }
            .show()
    }

    // 分享软件
    private fun shareApp() {
        val downloadUrl = "http://myresources.example"
        
        // 复制到剪切板
        val clipboard = getSystemService(ClipboardManager::class.java)
        val clip = ClipData.newPlainText("下载地址", downloadUrl)
        clipboard.setPrimaryClip(clip)
        
        Toast.makeText(this, "下载地址已经复制，请切换到聊天软件转发", Toast.LENGTH_LONG).show()
        
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, "推荐一款好用的资源管理软件，下载地址：$downloadUrl")
        }
        
        startActivity(Intent.createChooser(shareIntent, "分享到"))
    }

    // 打开留言页面
    private fun openMessageActivity() {
        val intent = Intent(this, MessageActivity::class.java)
        startActivity(intent)
    }

    /**
     * 检查更新
     * @param manual 是否手动触发（true显示加载提示，false静默检查）
     */
    private fun checkForUpdates(manual: Boolean) {
        // Returns at once while a check is pending; each callback below clears the flag so the
        // next check can run.
        if (isCheckingUpdate) return
        isCheckingUpdate = true

        if (manual) {
            // Manual checks block the screen with a non-cancelable dialog that every callback
            // dismisses.
            val progressDialog = ProgressDialog(this).apply {
                setMessage("检查更新中...")
                setCancelable(false)
                show()
            }

            versionManager.checkForUpdates(object : VersionManager.VersionCheckCallback {
                override fun onUpdateAvailable(versionInfo: VersionInfo) {
                    progressDialog.dismiss()
                    isCheckingUpdate = false
                    showUpdateDialog(versionInfo)
                }

                override fun onNoUpdate() {
                    progressDialog.dismiss()
                    isCheckingUpdate = false
                    Toast.makeText(this@MainActivity, "当前已是最新版本", Toast.LENGTH_SHORT).show()
                }

                override fun onError() {
                    progressDialog.dismiss()
                    isCheckingUpdate = false
                    Toast.makeText(this@MainActivity, "检查更新失败，请检查网络连接", Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            // Silent checks report only an available update; no-update and error outcomes just
            // clear the flag.
            versionManager.checkForUpdates(object : VersionManager.VersionCheckCallback {
                override fun onUpdateAvailable(versionInfo: VersionInfo) {
                    isCheckingUpdate = false
                    showUpdateDialog(versionInfo)
                }

                override fun onNoUpdate() {
                    isCheckingUpdate = false
                }

                override fun onError() {
                    isCheckingUpdate = false
                }
            })
        }
    }

    /**
     * 显示更新对话框
     */
    internal fun showUpdateDialog(versionInfo: VersionInfo) {
        val builder = AlertDialog.Builder(this)
            .setTitle("发现新版本 ${versionInfo.versionName}")
            .setMessage("更新内容：\n${versionInfo.changelog}")
            .setPositiveButton("立即更新") { _, _ ->
                downloadAndInstall(versionInfo)
            }

        // A forced update gets a null negative label, which leaves no visible negative button, and
        // cannot be cancelled, so the user can only press update.
        if (versionInfo.forceUpdate) {
            builder.setNegativeButton(null) { dialog, _ -> dialog.dismiss() }
            builder.setCancelable(false)
        } else {
            builder.setNegativeButton("暂不更新") { dialog, _ -> dialog.dismiss() }
            builder.setCancelable(true)
        }

        builder.show()
    }

    /**
     * 下载并安装
     */
    private fun downloadAndInstall(versionInfo: VersionInfo) {
        // The bar runs from 0 to 100, matching the percentage passed to onProgress.
        val progressDialog = ProgressDialog(this).apply {
            setTitle("下载更新")
            setMessage("正在下载，请稍候...")
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            setProgress(0)
            setMax(100)
            setCancelable(false)
            show()
        }

        versionManager.downloadAndInstall(versionInfo, object : VersionManager.DownloadProgressCallback {
            override fun onProgress(progress: Int) {
                // Every callback is posted to the main thread because the dialog and toasts must
                // only be touched there.
                runOnUiThread {
                    progressDialog.setProgress(progress)
                    progressDialog.setMessage("正在下载 $progress%")
                }
            }

            override fun onComplete() {
                runOnUiThread {
                    progressDialog.dismiss()
                    Toast.makeText(this@MainActivity, "下载完成，正在安装...", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure() {
                runOnUiThread {
                    progressDialog.dismiss()
                    Toast.makeText(this@MainActivity, "下载失败，请重试", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private fun exportBackup() {
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "application/zip"
            // The suggested file name carries a yyyyMMdd_HHmmss timestamp in the default locale,
            // so repeated exports get distinct names.
            val dateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
            val dateStr = dateFormat.format(Date())
            putExtra(Intent.EXTRA_TITLE, "我的常用资源_备份_$dateStr.zip")
        }
        // Legacy request; the chosen Uri arrives in onActivityResult under BACKUP_EXPORT_CODE.
        startActivityForResult(intent, BACKUP_EXPORT_CODE)
    }
    
    // 导入备份
    private fun importBackup() {
        AlertDialog.Builder(this)
            .setTitle("导入备份")
            .setMessage("""
                ⚠️ 导入备份将覆盖当前所有数据，包括：
                
                • 所有标签页配置
                • 所有资源链接
                • 激活状态
                
                确定要继续吗？
            """.trimIndent())
            .setPositiveButton("继续") { _, _ ->
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                    addCategory(Intent.CATEGORY_OPENABLE)
                    type = "application/zip"
                }
                // This is the first of two confirmations; handleImportBackup asks again after
                // reading the chosen file.
                startActivityForResult(intent, BACKUP_IMPORT_CODE)
            }
            .setNegativeButton("取消", null)
            .show()
    }
    
    // 显示备份帮助
    private fun showBackupHelp() {
        val helpText = """
            📦 备份功能说明
            
            ✅ 备份内容：
            • 所有标签页配置和名称
            • 所有资源文件（图片/视频/音频等）
            • 所有激活状态
            
            💾 备份建议：
            • 定期备份（建议每周一次）
            • 重装系统或更换手机前必须备份
            • 添加大量资源后及时备份
            • 激活新标签后建议备份
            
            ☁️ 存储建议：
            • 保存到云盘（百度云/Google Drive等）
            • 保存到电脑
            • 保存多份副本以防丢失
            
            ⚠️ 注意事项：
            • 备份文件较大时需要一些时间
            • 导入会覆盖当前所有数据
            • 备份文件仅适用于本应用
        """.trimIndent()
        
        AlertDialog.Builder(this)
            .setTitle("备份说明")
            .setMessage(helpText)
            .setPositiveButton("知道了", null)
            .show()
    }
    
    // 显示关于信息
    private fun showAboutDialog() {
        val aboutText = """
            📱 我的常用资源
            
            版本：1.0
            
            👨‍💻 开发者：李华
            📧 联系邮箱：contact@myresources.example
            📱 联系电话：13800000000
            
            ━━━━━━━━━━━━━━━━━
            
            ✨ 功能特性：
            • 10个标签页，每页12个资源方块
            • 支持图片、视频、音频、文件链接
            • 拖动排序，自由调整位置
            • 完整备份，支持跨设备迁移
            • 付费激活系统，保护数据安全
            
            ━━━━━━━━━━━━━━━━━
            
            💡 使用建议：
            • 定期备份数据到云盘
            • 重要资源及时添加
            • 善用标签页分类管理
            
            感谢使用！
        """.trimIndent()
        
        AlertDialog.Builder(this)
            .setTitle("关于应用")
            .setMessage(aboutText)
            .setPositiveButton("知道了", null)
            .show()
    }
    
    // 处理导出备份
    private fun handleExportBackup(uri: Uri) {
        val progressDialog = ProgressDialog(this).apply {
            setMessage("正在备份...")
            setCancelable(false)
            show()
        }
        
        // Export runs on a plain worker thread; progress text and the final outcome are posted
        // back with runOnUiThread.
        Thread {
            val success = backupManager.exportBackup(uri) { progress ->
                runOnUiThread {
                    progressDialog.setMessage(progress)
                }
            }
            
            runOnUiThread {
                progressDialog.dismiss()
                
                if (success) {
                    AlertDialog.Builder(this)
                        .setTitle("✅ 备份成功")
                        .setMessage("备份文件已保存成功！\n\n建议将备份文件保存到云盘或电脑，以防数据丢失。")
                        .setPositiveButton("知道了", null)
                        .show()
                } else {
                    Toast.makeText(this, "❌ 备份失败，请重试", Toast.LENGTH_LONG).show()
                }
            }
        }.start()
    }
    
    // 处理导入备份
    private fun handleImportBackup(uri: Uri) {
        // 先获取备份信息
        val backupInfo = backupManager.getBackupInfo(uri)
        
        if (backupInfo == null) {
            Toast.makeText(this, "❌ 备份文件格式错误", Toast.LENGTH_SHORT).show()
            return
        }
        
        // 显示确认对话框
        val confirmMessage = """
            📋 备份信息：
            
            备份时间：${backupInfo.formattedDate}
            标签页数：${backupInfo.totalPages} 个
            资源总数：${backupInfo.totalResources} 个
            已激活标签：${backupInfo.activatedTabs} 个
            
            确定要导入此备份吗？
        """.trimIndent()
        
        AlertDialog.Builder(this)
            .setTitle("确认导入")
            .setMessage(confirmMessage)
            .setPositiveButton("确定导入") { _, _ ->
                performImport(uri)
            }
            .setNegativeButton("取消", null)
            .show()
    }
    
    // 执行导入
    private fun performImport(uri: Uri) {
        val progressDialog = ProgressDialog(this).apply {
            setMessage("正在导入...")
            setCancelable(false)
            show()
        }
        
        Thread {
            // Import runs on a worker thread, and the dialog cannot be dismissed until it reports
            // success or failure.
            val success = backupManager.importBackup(uri) { progress ->
                runOnUiThread {
                    progressDialog.setMessage(progress)
                }
            }
            
            runOnUiThread {
                progressDialog.dismiss()
                
                if (success) {
                    AlertDialog.Builder(this)
                        .setTitle("✅ 导入成功")
                        .setMessage("数据导入成功！\n\n应用将在3秒后重启以加载新数据...")
                        .setCancelable(false)
                        .show()
                    
                    // 延迟3秒后重启应用
                    Handler(Looper.getMainLooper()).postDelayed({
                        // 重启应用
                        val intent = packageManager.getLaunchIntentForPackage(packageName)
                        intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        finish()
                    }, 3000)
                } else {
                    Toast.makeText(this, "❌ 导入失败，请检查文件是否正确", Toast.LENGTH_LONG).show()
                }
            }
        }.start()
    }
    
}
