/*
 * Runs a full-screen camera screen that captures one photo for the CDVaccination named by the
 * intent's "item" extra and stores it as that item's photo. onResume opens the camera and hands it
 * to a Preview view, and onPause releases it again. Meanwhile, accelerometer events keep the
 * camera's "rotation" parameter matched to how the device is held. The take and cancel buttons
 * work as a two-state machine: before a capture they shoot or cancel; after pictureTaken has
 * stored the bytes, they save and finish, or discard and retake. The result code tells the caller
 * whether a photo was saved, cancelled or failed.
 */
package com.velvira.ggdopreis.activities;

import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.telnerex.CoreData;
import com.velvira.ggdopreis.GGDBaseActivity;
import com.velvira.ggdopreis.R;
import com.velvira.ggdopreis.model.CDVaccination;
import com.velvira.ggdopreis.utils.Log;

import java.io.FileOutputStream;

public class GGDCamera extends GGDBaseActivity implements View.OnClickListener, SensorEventListener {

	Camera mCamera;
	private Preview mPreview;
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;

	private final int BUTTON_TAKEPICTURE = 1;
	private final int BUTTON_CANCEL = 2;

	/**
	 * These values are the degrees written into the camera "rotation" parameter, and each one
	 * matches one of the three copies of every button (_l, _p, _ll).
	 */
	private final int LANDSCAPE_LEFT = 0, PORTRAIT = 90, LANDSCAPE_RIGHT = 180;

	/**
	 * True between pictureTaken and a retake or save; onClick reads it to decide what each button
	 * does.
	 */
	boolean pictureTaken = false;
	int orientation = LANDSCAPE_LEFT;

	boolean fixed_interface_orientation = true;

	int cameraCurrentlyLocked;

	byte[] imagedata = null;

	/**
	 * Both codes are based on RESULT_FIRST_USER, so neither collides with RESULT_OK or
	 * RESULT_CANCELED.
	 */
	public static final int RESULT_ERROR = RESULT_FIRST_USER;
	public static final int RESULT_PICTURE = RESULT_FIRST_USER + 1;

	CDVaccination currentItem;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The id defaults to -1 when the intent has no "item" extra; the saved photo is later
		// attached to this entity.
		currentItem = CoreData.getEntity(CDVaccination.class, getIntent().getIntExtra("item", -1));
		
		// Hide the window title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// And the status bar
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// This must come after requestWindowFeature, which Android refuses once content has been
		// set.
		setContentView(R.layout.camera);

		// Each button exists in three copies, one per orientation; the Integer tag lets onClick
		// treat every copy of a role alike.
		findViewById(R.id.takePicture_l).setTag(BUTTON_TAKEPICTURE);
		findViewById(R.id.takePicture_p).setTag(BUTTON_TAKEPICTURE);
		findViewById(R.id.takePicture_ll).setTag(BUTTON_TAKEPICTURE);
		findViewById(R.id.cancel_l).setTag(BUTTON_CANCEL);
		findViewById(R.id.cancel_p).setTag(BUTTON_CANCEL);
		findViewById(R.id.cancel_ll).setTag(BUTTON_CANCEL);

		findViewById(R.id.takePicture_l).setOnClickListener(this);
		findViewById(R.id.takePicture_p).setOnClickListener(this);
		findViewById(R.id.takePicture_ll).setOnClickListener(this);
		findViewById(R.id.cancel_l).setOnClickListener(this);
		findViewById(R.id.cancel_p).setOnClickListener(this);
		findViewById(R.id.cancel_ll).setOnClickListener(this);

		// The starting orientation comes from the inflated layout variant: if the portrait cancel
		// button is visible, start at PORTRAIT (90), otherwise at LANDSCAPE_LEFT (0).
		orientation = findViewById(R.id.cancel_p).getVisibility() == View.VISIBLE ? PORTRAIT : LANDSCAPE_LEFT;

		// Create our Preview view
		mPreview = new Preview(this);

		// Add the Preview view to the camera layout.
		RelativeLayout r = (RelativeLayout) findViewById(R.id.camera);
		r.addView(mPreview, r.getLayoutParams());

		// get a reference to the SensorManager
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// register this class as a listener for the accelerometer sensor
		mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);

		// Open the default i.e. the first rear facing camera.
		try {
			// The camera is opened here rather than in onCreate, so each resume reopens what
			// onPause released.
			mCamera = Camera.open();
			mPreview.setCamera(mCamera);

			Camera.Parameters params = mCamera.getParameters();
			params.set("rotation", "" + orientation);
			mCamera.setParameters(params);
			setOrientation(orientation);
		}
		catch (Exception e) {
			Log.v("ggd", "Exception opening camera: " + e);
			e.printStackTrace();
			// Without a camera, sensor events must not reach setOrientation.
			mSensorManager.unregisterListener(this);
			setResult(RESULT_ERROR);
			finish();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// make sure to turn our sensor off
		mSensorManager.unregisterListener(this);
		// The Preview is detached before release so it stops holding the camera, and clearing
		// mCamera lets the next onResume open a fresh one.
		if (mCamera != null) {
			mPreview.setCamera(null);
			mCamera.release();
			mCamera = null;
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		/** not used */
	}

	public void onClick(View v) {
		// Tags are boxed Integers, so equals compares their values with the autoboxed constant.
		if (v.getTag().equals(BUTTON_TAKEPICTURE)) {
			if (!pictureTaken) {
				// Presses are ignored while the Preview is already capturing.
				if (!mPreview.takingPicture) {
					mPreview.takePicture();
				}
			}
			else {
				// kies
				pictureTaken_save(imagedata);
				finish();
			}
		}
		else if (v.getTag().equals(BUTTON_CANCEL)) {
			if (!pictureTaken)
				// terug
				{
					setResult(RESULT_CANCELED);
					finish();
				}
			else {
				// opnieuw
				setButtonState(false);
				// Dropping the bytes means a later save can only write a newly captured image.
				imagedata = null;
				mPreview.retake();
			}
		}
	}

	/**
	 * Keeps the captured JPEG bytes until the user keeps or discards them; setButtonState also
	 * sets pictureTaken.
	 */
	public void pictureTaken(byte[] data) {
		imagedata = data;
		setButtonState(true);

	}

	private void pictureTaken_save(byte[] data) {
		// The file name is the current time in milliseconds inside the data directory, e.g.
		// 1700000000000_orig.jpg.
		String basefilename = getDataDir().getAbsolutePath() + "/" + System.currentTimeMillis();
		String origfilename = basefilename + "_orig.jpg";
		try {
			FileOutputStream fos = new FileOutputStream(origfilename);
			try {
				fos.write(data);
			} finally {
				fos.close();
			}
			// The old photo is removed before the new path is set, and saveAll then persists both
			// changes.
			currentItem.removePhoto();
			currentItem.setAPhoto(origfilename);
			CoreData.saveAll();
			Intent intent = new Intent();
			// On success only the result is set here; onClick finishes the activity after this
			// method returns.
			setResult(RESULT_PICTURE, intent);
		}
		catch (Exception e) {
			Log.v("ggd", "exception writing image: " + e);
			e.printStackTrace();
			setResult(RESULT_ERROR);
			finish();
		}
	}

	private void setButtonState(boolean _pictureTaken) {
		pictureTaken = _pictureTaken;

		findViewById(R.id.takePicture_ll).setBackgroundResource(pictureTaken ? R.drawable.camera_btn_gebruik_180 : R.drawable.camera_btn_foto_180);
		findViewById(R.id.takePicture_l).setBackgroundResource(pictureTaken ? R.drawable.camera_btn_gebruik : R.drawable.camera_btn_foto);
		findViewById(R.id.takePicture_p).setBackgroundResource(pictureTaken ? R.drawable.camera_btn_gebruik_90 : R.drawable.camera_btn_foto_90);
		findViewById(R.id.cancel_ll).setBackgroundResource(pictureTaken ? R.drawable.camera_btn_opnieuw_180 : R.drawable.camera_btn_terug_180);
		findViewById(R.id.cancel_l).setBackgroundResource(pictureTaken ? R.drawable.camera_btn_opnieuw : R.drawable.camera_btn_terug);
		findViewById(R.id.cancel_p).setBackgroundResource(pictureTaken ? R.drawable.camera_btn_opnieuw_90 : R.drawable.camera_btn_terug_90);
	}

	/**
	 * Example: x=9, y=1 gives LANDSCAPE_LEFT (0); x=-9, y=1 gives LANDSCAPE_RIGHT (180); x=0, y=9
	 * gives PORTRAIT (90).
	 */
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		int angle_now;
		// When gravity lies mostly along z, the device is roughly flat and x and y say little
		// about rotation, so the last orientation is kept.
		if (Math.abs(z) > Math.abs(x) && Math.abs(z) > Math.abs(y))
			return; // unrotated? don't do anything
		// now rotated, calculate the orientation
		if (x > y)
			angle_now = LANDSCAPE_LEFT;
		else if (-x > y)
			angle_now = LANDSCAPE_RIGHT;
		else
			angle_now = PORTRAIT;

		// Only a real change reaches setOrientation, which avoids writing camera parameters on
		// every sensor event.
		if (angle_now != orientation)
			setOrientation(angle_now);
	}

	private void setOrientation(int new_orientation) {
		// rotate the "keep / back" buttons and the picture rotation
		orientation = new_orientation;
		// Button visibility follows the device only when fixed_interface_orientation is false; the
		// camera rotation below is updated either way.
		if (!fixed_interface_orientation) {
			// set the visibility of 3 versions of the buttons
			findViewById(R.id.takePicture_l).setVisibility(orientation == LANDSCAPE_LEFT ? View.VISIBLE : View.GONE);
			findViewById(R.id.takePicture_p).setVisibility(orientation == PORTRAIT ? View.VISIBLE : View.GONE);
			findViewById(R.id.takePicture_ll).setVisibility(orientation == LANDSCAPE_RIGHT ? View.VISIBLE : View.GONE);
			findViewById(R.id.cancel_l).setVisibility(orientation == LANDSCAPE_LEFT ? View.VISIBLE : View.GONE);
			findViewById(R.id.cancel_p).setVisibility(orientation == PORTRAIT ? View.VISIBLE : View.GONE);
			findViewById(R.id.cancel_ll).setVisibility(orientation == LANDSCAPE_RIGHT ? View.VISIBLE : View.GONE);
		}

		// The whole parameter set is read, edited and written back, because Camera applies changes
		// only through setParameters.
		Camera.Parameters params = mCamera.getParameters();
		params.set("rotation", "" + orientation);
		mCamera.setParameters(params);
	}

}
