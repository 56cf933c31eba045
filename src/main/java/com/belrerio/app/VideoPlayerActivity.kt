/*
 * Plays the video named by the video_path extra with an ExoPlayer attached to the layout's
 * PlayerView, starting as soon as it is prepared. The player is made only in onCreate, paused in
 * onStop and released in onDestroy. Nothing resumes it, so a screen that comes back stays paused.
 */
package com.belrerio.app

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import java.io.File

class VideoPlayerActivity : AppCompatActivity() {

    private var player: ExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)

        // With a missing extra or file no player is made, as in AudioPlayerActivity.
        val videoPath = intent.getStringExtra("video_path")
        if (videoPath != null && File(videoPath).exists()) {
            player = ExoPlayer.Builder(this).build().also {
                findViewById<PlayerView>(R.id.playerView).player = it
                // The file's file: URI string is what CellsTest compares against the player's
                // current item.
                it.setMediaItem(MediaItem.fromUri(File(videoPath).toURI().toString()))
                it.prepare()
                it.playWhenReady = true
            }
        }
    }

    override fun onStop() {
        super.onStop()
        player?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.release()
        // Clearing the field after release keeps the null-safe calls from reaching a released
        // player.
        player = null
    }
}
