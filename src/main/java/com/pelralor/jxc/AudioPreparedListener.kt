/*
 * Prepared listener that starts the player as soon as it reports it is ready.
 */
package com.pelralor.jxc

import android.media.MediaPlayer

object AudioPreparedListener : MediaPlayer.OnPreparedListener {
    override fun onPrepared(player: MediaPlayer?) {
        player!!.start()
    }
}
