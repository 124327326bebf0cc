/*
 * Keeps one shared MediaPlayer for the menu music. start creates and loops a player only when none
 * exists, so repeated starts never stack players. stop releases the player and clears the field,
 * so the next start builds a fresh one.
 */
package net.valbenia.numbergames;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * The background music of the menu screens. Callers check AppUtils.isMusicOn themselves.
 */
public class Analytics {

    /**
     * The music tracks, by the number that start takes.
     */
    private static final int[] TRACKS = {R.raw.music};

    /**
     * Null whenever no music plays; this is the only state that start, stop and isPlaying share.
     */
    private static MediaPlayer player;

    /**
     * Plays the looping track unless music already plays.
     */
    public static void start(Context context, int music) {
        if (player == null) {
            // create returns null when the track cannot be played.
            player = MediaPlayer.create(context.getApplicationContext(), TRACKS[music]);
            if (player != null) {
                player.setLooping(true);
                player.start();
            }
        }
    }

    public static void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    static boolean isPlaying() {
        return player != null && player.isPlaying();
    }
}
