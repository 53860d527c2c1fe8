/*
 * Plays a single video, whose location arrives as the "url" extra set by start, in an ExoPlayer
 * shown by the layout's player view. onCreate builds the player, binds it to the view and prepares
 * a progressive source without starting playback. onDestroy releases the player.
 */
package com.solrivia.safety.common.chat.detail

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.solrivia.safety.common.R
import com.solrivia.safety.common.databinding.VideoActivityBinding

class VideoActivity : AppCompatActivity() {

    private lateinit var player: ExoPlayer
    /**
     * Start position in milliseconds given to seekTo; it begins at 0, so playback opens at the
     * start of the video.
     */
    private var mSavedCurrentPosition: Long = 0
    private lateinit var binding: VideoActivityBinding
    private lateinit var url: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the extra is missing, toString turns the null into the text "null".
        url = intent.getStringExtra("url").toString()

        binding = DataBindingUtil.setContentView(this, R.layout.video_activity)

        player = SimpleExoPlayer.Builder(this).build()
        binding.playView.player = player
        // With playWhenReady off, the video loads but waits for the user to press play.
        player.playWhenReady = false
        player.seekTo(mSavedCurrentPosition)
        val uri = Uri.parse(url)
        // A received video is an http url, a sent one a local file path: the default factory reads both.
        val mediaSource: MediaSource = ProgressiveMediaSource.Factory(
            DefaultDataSourceFactory(this, "exoplayer")
        ).createMediaSource(uri)
        // resetPosition is false so the earlier seekTo position is kept, while resetState true
        // clears any previous playlist and errors.
        player.prepare(mediaSource, false, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is built in every onCreate, so it must be released here to free its decoders.
        player.release()
    }

    companion object {
        fun start(ctx: Context, url: String) {
            val intent = Intent(ctx, VideoActivity::class.java)
            intent.putExtra("url", url)
            ctx.startActivity(intent)
        }
    }
}
