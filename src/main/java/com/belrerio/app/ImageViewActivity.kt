/*
 * Loads the image named by the image_path extra into the layout's image view through Glide, which
 * decodes the file off the main thread.
 */
package com.belrerio.app

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.belrerio.app.databinding.ActivityImageViewBinding
import com.bumptech.glide.Glide
import java.io.File

class ImageViewActivity : AppCompatActivity() {

    private lateinit var binding: ActivityImageViewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityImageViewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // With a missing extra or file the screen stays empty, as in AudioPlayerActivity.
        val imagePath = intent.getStringExtra("image_path")
        if (imagePath != null && File(imagePath).exists()) {
            // Glide.with(this) ties the load to this activity, so the request stops when the
            // activity is destroyed.
            Glide.with(this)
                .load(File(imagePath))
                .into(binding.imageView)
        }
    }
}
