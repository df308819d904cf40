package kdev.prayertimes.adapter

import android.media.MediaPlayer

/**
 * Stateless listener that starts playback as soon as the
 * [android.media.MediaPlayer] finishes preparing.
 */
internal object PlayOnPreparedListener : MediaPlayer.OnPreparedListener {

    override fun onPrepared(mp: MediaPlayer) {
        // No per-player state is kept, so one instance serves every player.
        mp.start()
    }
}
