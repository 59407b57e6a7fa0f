/*
 * Shows a live camera preview on a SurfaceView: the constructor registers the view as its own
 * surface callback, so the preview starts once the surface exists and restarts on every format or
 * size change.
 */
package com.norroro.egorealestate;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the preview of the given camera on its surface while the surface exists.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera _camera = null;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        _camera = camera;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() == null)
            return;
        try {
            // Stops any running preview before restarting it on the changed surface; a failure to
            // stop is ignored so the restart below still runs.
            _camera.stopPreview();
        }
        catch (Exception ex) { ;; }
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // the activity releases the camera
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            _camera.setPreviewDisplay(holder);
            _camera.startPreview();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
