/*
 * Starts video in a thumbnail controls view once its TextureView surface becomes available. The
 * listener holds the controls view. When the surface becomes available, it calls
 * ThumbnailControlsView.attachVideo with that view's current project. The other surface callbacks
 * do nothing beyond their null checks.
 */
package app.ui.project;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.video.ThumbnailControlsView;

import kotlin.jvm.internal.Intrinsics;

public final class ThumbnailSurfaceListener implements TextureView.SurfaceTextureListener {
    public final ThumbnailControlsView controls;

    public ThumbnailSurfaceListener(ThumbnailControlsView thumbnailControlsView) {
        this.controls = thumbnailControlsView;
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Intrinsics.checkNotNullParameter(surfaceTexture, "surface");
        ThumbnailControlsView thumbnailControlsView = this.controls;
        // If no project is set yet, the video is not attached, and later size changes or frame
        // updates do not attach it either.
        ProjectDbEntity projectDbEntity = thumbnailControlsView.project;
        if (projectDbEntity != null) {
            ThumbnailControlsView.attachVideo(thumbnailControlsView, projectDbEntity);
        }
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Intrinsics.checkNotNullParameter(surfaceTexture, "surface");
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        Intrinsics.checkNotNullParameter(surfaceTexture, "surface");
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        Intrinsics.checkNotNullParameter(surfaceTexture, "surface");
    }
}
