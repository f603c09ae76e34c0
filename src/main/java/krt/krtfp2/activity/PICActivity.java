/*
 * Collects photos for the page. The picture list arrives in the launching Intent as "dataList",
 * and each entry maps "path" to an image file and "upname" to its file name. onCreate shows a
 * thumbnail for each entry. takepic_bt starts CameraActivity while the list is below the limit
 * held by MyApplication, and each path that comes back is appended to the list and shown.
 * ok_button returns the grown list as RESULT_OK, while mback_bt returns RESULT_CANCELED with no
 * data, so the caller's own list stays unchanged.
 */
package krt.krtfp2.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import krt.krtfp2.R;
import krt.krtfp2.until.MyApplication;

public class PICActivity extends Activity implements View.OnClickListener {

	private final static int TAKE_PIC = 1;

	private LinearLayout selectedLayout;

	private Button takepic_bt, ok_button, mback_bt;

	private ArrayList<Map<String, String>> dataList;

	private MyApplication myApplication;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic);
		myApplication = (MyApplication) getApplication();
		// 复制网页的图片列表，返回时原列表不变
		dataList = new ArrayList<Map<String, String>>(
				(ArrayList<Map<String, String>>) getIntent().getSerializableExtra("dataList"));
		selectedLayout = findViewById(R.id.selected_image_layout);
		takepic_bt = findViewById(R.id.takepic_bt);
		takepic_bt.setOnClickListener(this);
		ok_button = findViewById(R.id.ok_button);
		ok_button.setOnClickListener(this);
		mback_bt = findViewById(R.id.mback_bt);
		mback_bt.setOnClickListener(this);
		for (Map<String, String> map : dataList) {
			showPic(map.get("path"));
		}
	}

	// 显示缩略图
	private void showPic(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at a quarter of each side, so a 4000x3000 photo becomes 1000x750, one sixteenth
		// of the pixels.
		options.inSampleSize = 4;
		ImageView imageView = new ImageView(this);
		// decodeFile returns null for a file it cannot read; the ImageView then stays empty but
		// still takes its 200-pixel slot.
		imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
		selectedLayout.addView(imageView, new LinearLayout.LayoutParams(200,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == TAKE_PIC) {
			String path = data.getStringExtra("path");
			Map<String, String> map = new HashMap<String, String>();
			map.put("path", path);
			// Keeps only the last path segment, so "/sdcard/a.jpg" gives "a.jpg".
			map.put("upname", new File(path).getName());
			dataList.add(map);
			showPic(path);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.takepic_bt:
			// With a limit of 1 and one picture taken, 1 >= 1 shows the toast and no camera
			// starts; an unset limit of 0 blocks every shot.
			if (dataList.size() >= myApplication.getPicno()) {
				Toast.makeText(this, "最多只能拍" + myApplication.getPicno() + "张照片",
						Toast.LENGTH_SHORT).show();
			} else {
				startActivityForResult(new Intent(this, CameraActivity.class), TAKE_PIC);
			}
			break;
		case R.id.ok_button:
			Intent reintent = new Intent();
			reintent.putExtra("dataList", dataList);
			setResult(RESULT_OK, reintent);
			finish();
			break;
		case R.id.mback_bt:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}

	}

}
