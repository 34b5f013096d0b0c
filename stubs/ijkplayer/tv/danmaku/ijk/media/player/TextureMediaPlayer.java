// Stand-in for ijkplayer's TextureMediaPlayer (tv.danmaku.ijk.media.player), not the real library.
// A proxy that keeps rendering to a TextureView's SurfaceTexture across view re-creation.
package tv.danmaku.ijk.media.player;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public class TextureMediaPlayer extends MediaPlayerProxy {
    private SurfaceTexture mSurfaceTexture;

    public TextureMediaPlayer(IMediaPlayer backEndMediaPlayer) {
        super(backEndMediaPlayer);
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        if (mSurfaceTexture == surfaceTexture) {
            return;
        }
        mSurfaceTexture = surfaceTexture;
        super.setSurface(surfaceTexture == null ? null : new Surface(surfaceTexture));
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    @Override
    public void release() {
        super.release();
        mSurfaceTexture = null;
    }
}
