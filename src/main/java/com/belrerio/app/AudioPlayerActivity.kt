/*
 * Plays one local audio file whose path arrives in the "audio_path" extra, and shows the file name
 * as the title. onCreate builds the player only when the path is present and the file exists. The
 * player starts once it is prepared, and a listener keeps the button label in step with the
 * playing state. Playback pauses in onStop, and onDestroy releases the player and clears the
 * reference.
 */
package com.belrerio.app

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import com.belrerio.app.databinding.ActivityAudioPlayerBinding

import java.io.File

class AudioPlayerActivity : AppCompatActivity() {
    
    private lateinit var binding: ActivityAudioPlayerBinding
    private var player: ExoPlayer? = null
    private var audioPath: String? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAudioPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        audioPath = intent.getStringExtra("audio_path")
        val fileName = audioPath?.let { File(it).name } ?: "未知音频"
        binding.audioTitle.text = fileName
        
        // A missing extra or missing file leaves player null and the play/pause button without a
        // listener, so the screen only shows the title.
        if (audioPath != null && File(audioPath!!).exists()) {
            initializePlayer(audioPath!!)
        }
        
        binding.closeButton.setOnClickListener {
            finish()
        }
    }
    
    private fun initializePlayer(audioPath: String) {
        player = ExoPlayer.Builder(this).build()
        
        // The file path is turned into a file: URI string, which MediaItem accepts.
        val mediaItem = MediaItem.fromUri(File(audioPath).toURI().toString())
        player?.setMediaItem(mediaItem)
        player?.prepare()
        player?.playWhenReady = true
        
        player?.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                updatePlayPauseButton(isPlaying)
            }
        })
        
        binding.playPauseButton.setOnClickListener {
            player?.let {
                if (it.isPlaying) {
                    it.pause()
                } else {
                    it.play()
                }
            }
        }
    }
    
    private fun updatePlayPauseButton(isPlaying: Boolean) {
        binding.playPauseButton.text = if (isPlaying) "暂停" else "播放"
    }
    
    override fun onStop() {
        super.onStop()
        player?.pause()
    }
    
    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
    }
    
    private fun releasePlayer() {
        player?.release()
        player = null
    }
}
