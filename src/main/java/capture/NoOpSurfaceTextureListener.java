/*
 * Surface texture listener whose callbacks all do nothing.
 */
package capture;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

public class NoOpSurfaceTextureListener implements TextureView.SurfaceTextureListener {
    @Override 
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i2) {
    }

    @Override 
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true tells the TextureView to release the SurfaceTexture itself, so no
        // rendering may follow this call.
        return true;
    }

    @Override 
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i2) {
    }

    @Override 
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
