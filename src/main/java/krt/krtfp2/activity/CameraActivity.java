/*
 * Runs a full-screen camera screen that captures one photo, lets the user rotate it and returns
 * the saved file's path to the caller. Once the preview surface exists, the surface callback opens
 * and configures the camera and starts the preview. Taking a picture decodes the JPEG bytes into
 * the shared `bitmap` field and shows it in `picLayout`. The left and right buttons replace that
 * field with rotated copies, and OK writes it to external storage and finishes with the path in
 * the "path" extra. The `camera` field is only valid between surfaceCreated and surfaceDestroyed.
 */
package krt.krtfp2.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import krt.krtfp2.R;

public class CameraActivity extends Activity implements View.OnClickListener {

	private SurfaceView surfaceView;
	private LinearLayout picLayout;

	private Button takepic_bt, back_bt, left_bt, right_bt, cannel_bt, ok_bt;
	private ImageView pic;

	/**
	 * Latest captured image, replaced by each rotation; this is what OK saves, so rotations made
	 * before OK are kept.
	 */
	private Bitmap bitmap;

	/**
	 * Opened in surfaceCreated and released and nulled in surfaceDestroyed, so camera calls from
	 * clicks rely on the surface being alive.
	 */
	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_camera);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		surfaceView = findViewById(R.id.surfaceView1);
		surfaceView.setOnClickListener(this);
		picLayout = findViewById(R.id.pic_ll);
		pic = findViewById(R.id.pic_ima);
		takepic_bt = findViewById(R.id.takepic_bt);
		takepic_bt.setOnClickListener(this);
		back_bt = findViewById(R.id.back_bt);
		back_bt.setOnClickListener(this);
		cannel_bt = findViewById(R.id.cannel_bt);
		cannel_bt.setOnClickListener(this);
		ok_bt = findViewById(R.id.ok_bt);
		ok_bt.setOnClickListener(this);
		left_bt=findViewById(R.id.left_bt);
		left_bt.setOnClickListener(this);
		right_bt=findViewById(R.id.right_bt);
		right_bt.setOnClickListener(this);

		SurfaceHolder holder = surfaceView.getHolder();
		holder.setFixedSize(640, 480);
		holder.setKeepScreenOn(true);
		// Push buffers were required for camera preview surfaces on old Android versions; newer
		// versions ignore this setting.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The camera is not opened here but in the callback, once the surface is ready to receive
		// preview frames.
		holder.addCallback(new MySurfaceCallBack());

	}

	/**
	 * Must run after Camera.open(); the picture size is picked by width only, with ratio 1 meaning
	 * the target is the screen width itself.
	 */
	private void initCamera() {
		Camera.Parameters params = camera.getParameters();
		params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
		params.setPictureFormat(ImageFormat.JPEG);
		params.setJpegQuality(90);
		
		List<Camera.Size> sizes = params.getSupportedPictureSizes();
		Camera.Size bestSize=getClosestPictureSize(sizes,1);
		params.setPictureSize(bestSize.width, bestSize.height);
		camera.setParameters(params);
		
	}

	// 选取宽度与屏幕宽度(乘以倍数)最接近的尺寸
	private Camera.Size getClosestPictureSize(List<Camera.Size> sizes,int ratio){
		// With no supported sizes this returns null.
		if(sizes==null||sizes.size()<=0){
			return null;
		}
		// Example: screen width 1080 and widths 1920, 1280, 640 give diffs 840, 200, 440, so index
		// 1 (1280) wins; on a tie the first size is kept because the comparison is strict.
		int screenWidth=getScreenWidth(CameraActivity.this)*ratio;
		int[] widthDiffs=new int[sizes.size()];
		int i=0;
		for(Camera.Size size:sizes){
			widthDiffs[i++]=Math.abs(size.width-screenWidth);
		}
		int value = 0;
		int index=0;
		for (int m = 0; m < widthDiffs.length; m++)  
        {  
            if (m == 0)  
            {  
                value = widthDiffs[m];  
                index=0;
            }else{
            	if(widthDiffs[m]<value){
            		index=m;
            		value=widthDiffs[m];
            	}
            }
        }  
		return sizes.get(index);
		
	}
	public int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public void takepicture() {

		// Only the JPEG callback is given; shutter, raw and postview callbacks are skipped.
		camera.takePicture(null, null, null, new MyPictureCallBack());

	}

	@SuppressLint("SdCardPath")
	private void savePic(View v) {

		// The file name is the current time in milliseconds; getFilePath creates the folder first.
		File file = getFilePath(
				Environment.getExternalStorageDirectory() + "/GZJZFP/pic/",
				System.currentTimeMillis() + ".jpg");
		Log.w("path", file.getPath());
		try {
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				// Re-encodes the possibly rotated bitmap at quality 100; the camera's original
				// JPEG bytes are not written.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} finally {
				// Closing in finally releases the stream even when compress or flush throws.
				fos.close();
			}
			// The caller reads the saved location from the "path" extra.
			Intent reintent = new Intent();
			reintent.putExtra("path", file.getPath());
			setResult(RESULT_OK, reintent);
			finish();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * filePath is joined to fileName by plain concatenation, so it must end with a separator.
	 */
	public static File getFilePath(String filePath, String fileName) {
		File file = null;
		makeRootDirectory(filePath);
		try {
			file = new File(filePath + fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	public static void makeRootDirectory(String filePath) {
		File file = null;
		try {
			file = new File(filePath);
			if (!file.exists()) {
				file.mkdirs();
			}
		} catch (Exception e) {

		}
	}

	private Bitmap rotateBitmap(int angle) {
		Matrix matrix = new Matrix();
		// Each call rotates the current bitmap, so two presses of the same button give 180
		// degrees.
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		// create a bitmap object
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While a captured photo is shown, Back only hides it and returns to the preview
			// without leaving.
			if (picLayout.getVisibility() == View.VISIBLE) {
				picLayout.setVisibility(View.GONE);
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.takepic_bt:
			takepicture();
			break;
		case R.id.back_bt:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.surfaceView1:
			camera.autoFocus(null);
			break;
		case R.id.left_bt:
			bitmap=rotateBitmap(-90);
			pic.setImageBitmap(bitmap);
			break;
		case R.id.right_bt:
			bitmap=rotateBitmap(90);
			pic.setImageBitmap(bitmap);
			break;
		case R.id.cannel_bt:
			picLayout.setVisibility(View.GONE);
			break;
		case R.id.ok_bt:
			savePic(pic);
			break;
		default:
			break;
		}

	}

	public final class MySurfaceCallBack implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				camera = Camera.open();
				initCamera();
				// This turns only the preview; captured JPEGs keep the sensor orientation, which
				// the rotate buttons let the user correct.
				camera.setDisplayOrientation(90);
				camera.setPreviewDisplay(surfaceView.getHolder());
				camera.startPreview();
				camera.autoFocus(null);

			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

			if (camera != null) {
				camera.release();
				camera = null;
			}
		}

	}

	private final class MyPictureCallBack implements Camera.PictureCallback {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

			try {
				
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				pic.setImageBitmap(bitmap);
				picLayout.setVisibility(View.VISIBLE);
				// Preview stops after a capture, so it is restarted; the outer field is named
				// because the parameter `camera` shadows it.
				CameraActivity.this.camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
