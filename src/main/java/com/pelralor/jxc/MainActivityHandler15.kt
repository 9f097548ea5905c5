package com.pelralor.jxc

import android.media.MediaPlayer

/**
 * Starts playback as soon as the player is prepared.
 */
object MainActivityHandler15 : MediaPlayer.OnPreparedListener {
    override fun onPrepared(p0: MediaPlayer?) {
        // The platform always passes the prepared player, so !! holds here.
        p0!!.start()
    }
}
