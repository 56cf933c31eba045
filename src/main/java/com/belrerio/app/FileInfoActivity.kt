/*
 * Shows a file's name, absolute path, size and MIME type, and offers to copy its path, copy a
 * content URI for it, or hand that URI to another app through a chooser. A missing file_path extra
 * or a missing file shows a toast and finishes the screen before any view is filled. One
 * FileProvider URI, made in onCreate, serves both the copy-file and the open-with buttons.
 */
package com.belrerio.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.text.format.Formatter
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.belrerio.app.databinding.ActivityFileInfoBinding
import java.io.File

class FileInfoActivity : AppCompatActivity() {

    private lateinit var binding: ActivityFileInfoBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFileInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra gives a null file through the safe call, so it takes the same early exit
        // as a deleted file.
        val file = intent.getStringExtra("file_path")?.let { File(it) }
        if (file == null || !file.exists()) {
            Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase())
            ?: "*/*"
        binding.fileName.text = "文件名：${file.name}"
        binding.filePath.text = "路径：${file.absolutePath}"
        binding.fileSize.text = "大小：${Formatter.formatFileSize(this, file.length())}"
        binding.fileType.text = "类型：$mimeType"

        // getUriForFile throws IllegalArgumentException for a file outside the provider's
        // configured roots, and that would end onCreate here.
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        val clipboard = getSystemService(ClipboardManager::class.java)

        binding.copyPathButton.setOnClickListener {
            clipboard.setPrimaryClip(ClipData.newPlainText("文件路径", file.absolutePath))
            Toast.makeText(this, "路径已复制", Toast.LENGTH_SHORT).show()
        }

        binding.copyFileButton.setOnClickListener {
            clipboard.setPrimaryClip(ClipData.newUri(contentResolver, file.name, uri))
            Toast.makeText(this, "文件已复制", Toast.LENGTH_SHORT).show()
        }

        binding.openWithButton.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, mimeType)
                // Without this grant the chosen app could not read the provider's URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            startActivity(Intent.createChooser(intent, "打开方式"))
        }

        binding.closeButton.setOnClickListener {
            finish()
        }
    }
}
