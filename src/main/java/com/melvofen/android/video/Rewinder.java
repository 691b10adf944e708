/*
 * Stateless prepared-listener that seeks every player it is given back to position zero; the
 * single shared INSTANCE serves all players.
 */
package com.melvofen.android.video;

import android.media.MediaPlayer;

public final class Rewinder implements MediaPlayer.OnPreparedListener {
    public static final Rewinder INSTANCE = new Rewinder();

    @Override  // android.media.MediaPlayer$OnPreparedListener
    public final void onPrepared(MediaPlayer it) {
        it.seekTo(0);
    }
}
