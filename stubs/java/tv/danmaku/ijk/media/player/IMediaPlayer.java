// Stand-in for the IJK player's IMediaPlayer (a renderer, not served here): only the prepared
// listener that the RTMP player uses.
package tv.danmaku.ijk.media.player;

/**
 * Declares only the prepared listener; the IJK interface also declares the player methods.
 */
public interface IMediaPlayer {
    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }
}
