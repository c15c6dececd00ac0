/*
 * Shows a camera's live image on this surface for the owning GGDCamera activity and takes pictures
 * for it. setCamera attaches a camera to the surface holder and starts its preview. The surface
 * callbacks attach the same camera again when the surface is rebuilt, and stop the preview when
 * the surface goes away. takePicture passes the JPEG bytes to the activity, and retake restarts
 * the preview afterwards.
 */
package com.velvira.ggdopreis.activities;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.velvira.ggdopreis.utils.Log;

import java.io.IOException;

/**
 * The camera preview of GGDCamera; a taken JPEG is handed to GGDCamera.pictureTaken.
 */
class Preview extends SurfaceView implements SurfaceHolder.Callback {

	GGDCamera mActivity;
	Camera camera = null;
	/**
	 * True from takePicture until the callback has handed the bytes to the activity.
	 */
	boolean takingPicture = false;

	public Preview(GGDCamera context) {
		super(context);
		mActivity = context;
		getHolder().addCallback(this);
	}

	/**
	 * Shows the preview of the given camera; null stops the preview.
	 */
	public void setCamera(Camera c) {
		// The old camera's preview is stopped before it is replaced, so it never keeps drawing
		// into this holder.
		if (camera != null) {
			camera.stopPreview();
		}
		camera = c;
		if (camera != null) {
			try {
				camera.setPreviewDisplay(getHolder());
			} catch (IOException e) {
				Log.v("ggd", "cannot show preview: " + e);
			}
			camera.startPreview();
		}
	}

	public void takePicture() {
		takingPicture = true;
		// Needs a camera from setCamera first, as it is dereferenced here.
		camera.takePicture(null, null, new Camera.PictureCallback() {
			public void onPictureTaken(byte[] data, Camera c) {
				mActivity.pictureTaken(data);
				takingPicture = false;
			}
		});
	}

	public void retake() {
		camera.startPreview();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Attaches the kept camera to the new holder, since a preview started before the surface
		// existed has nothing to draw on.
		setCamera(camera);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.stopPreview();
		}
	}
}
