// Stand-in for the IJK player (a renderer that needs Android native libraries, not served here).
// It keeps the data source that it was given; prepareAsync reports prepared to the
// listener on the main thread. Nothing is opened, decoded or drawn.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String dataSource;
    private OnPreparedListener onPreparedListener;
    private boolean playing;
    private boolean released;

    public void setDataSource(String path) throws IOException {
        dataSource = path;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDisplay(SurfaceHolder holder) {
        // nothing is drawn
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void prepareAsync() {
        mainHandler.post(() -> {
            if (!released && onPreparedListener != null) {
                onPreparedListener.onPrepared(this);
            }
        });
    }

    public void start() {
        // Playing here only means a source was set and the player is not released, so isPlaying
        // stays true even though nothing decodes; in IJK it follows the native player's state.
        playing = !released && dataSource != null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void release() {
        released = true;
        playing = false;
        onPreparedListener = null;
    }
}
