/*
 * Hosts the app's web pages in a MyWeb view and serves them native features through a JavaScript
 * object named "MyJS": key/value storage, an exit dialog and photo picking through PICActivity.
 * The chrome client moves full-screen video into `fLayout` in landscape and restores the portrait
 * page afterwards. At start a background thread fetches update info and posts a code to
 * `upHandler`: 0 shows the update dialog, 2 shows an error and 3 sends the returned picture names
 * to the page. Accepting an update downloads an APK on another thread and installs it only when
 * its package name and signatures match this app's.
 */
package krt.krtfp2.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import krt.krtfp2.R;
import krt.krtfp2.until.BaseUtil;
import krt.krtfp2.until.MyApplication;
import krt.krtfp2.until.MyWeb;
import krt.krtfp2.update.DownLoadTask;
import krt.krtfp2.update.UpdateInfo;
import krt.krtfp2.update.UpdateInfoService;

import org.json.JSONObject;

public class MainActivity extends Activity {

	// 定义浮动窗口布局
	private FrameLayout fLayout;

	// 网页视图
	private MyWeb myWeb;
	
	private Button button1;

	// 是否播放视频
	private boolean isShowVideo = false;

	// 定义全屏接口，视频播放需要
	private WebChromeClient.CustomViewCallback myCallBack = null;

	private final static int GET_PIC = 1;

	/**
	 * Maps whose "upname" values are the picture names; sent to PICActivity and replaced by the
	 * list it returns.
	 */
	private ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();

	// 播放网络视频用的 view
	private View videoView;

	private BaseUtil baseUtil;

	/**
	 * Written by the update thread and read by showUpdateDialog after message 0 arrives.
	 */
	private UpdateInfo info;

	private MyApplication myApplication;

	private ProgressDialog progressDialog;

	// WebChromeClient主要处理解析，渲染网页等浏览器做的事情
	private WebChromeClient client = new WebChromeClient() {

		@Override
		public void onReachedMaxAppCacheSize(long spaceNeeded,
				long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the space asked for, so the cache does not request more quota again
			// right away.
			quotaUpdater.updateQuota(spaceNeeded * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {

			// 允许网页获取定位
			callback.invoke(origin, true, false);

			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			// 如果一个视图已经存在，那么立刻终止
			if (videoView != null) {
				isShowVideo = false;
				callback.onCustomViewHidden();
				MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏

				myWeb.setVisibility(View.VISIBLE);

				return;
			}
			isShowVideo = true;
			myWeb.setVisibility(View.GONE);
			MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏
			// The video view is kept along with its callback so onHideCustomView can remove it and
			// tell the WebView full screen has ended.
			fLayout.addView(view);
			videoView = view;
			myCallBack = callback;
		}

		@Override
		public void onHideCustomView() {
			// 视频播放退出全屏会被调用的
			if (videoView != null) {
				isShowVideo = false;
				fLayout.removeView(videoView);
				videoView = null;
				myWeb.setVisibility(View.VISIBLE);
				MainActivity.this
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
				myCallBack.onCustomViewHidden();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
		baseUtil = new BaseUtil(MainActivity.this);
		dataList = new ArrayList<Map<String, String>>();
		myApplication = (MyApplication) getApplication();
		progressDialog = new ProgressDialog(MainActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在下载...");
		fLayout = findViewById(R.id.FrameLayout1);
		myWeb = findViewById(R.id.myWeb1);
		myWeb.setWebChromeClient(client);
		// Page scripts reach the MyjavaScript methods as window.MyJS.
		myWeb.maddJS(new MyjavaScript(), "MyJS");
		// After recreation, such as a rotation, the saved history is restored instead of reloading
		// the start page.
		if (savedInstanceState != null) {
			myWeb.restoreState(savedInstanceState);
		} else {
			myWeb.loadUrl(server() + "/gzfp/app/article!index.do");
		}
		// The network check runs off the main thread; its results come back only through
		// upHandler.
		new Thread(checkUpdate).start();
	}

	// 服务器地址，可由系统属性 krtfp2.server 设定
	private static String server() {
		// Uses the "krtfp2.server" system property when it is set, otherwise the built-in default.
		return System.getProperty("krtfp2.server", "http://203.0.113.10:8094");
	}

	private class MyjavaScript {

		/**
		 * 存储用户信息
		 * 
		 * @param keys 键
		 * @param info 值
		 */
		@JavascriptInterface
		public void setinfo(String keys,String info) {
			SharedPreferences sp = getSharedPreferences("GZFP",
					Activity.MODE_PRIVATE);
			// commit() writes synchronously on the bridge thread; getinfo returns "" for keys
			// never stored.
			sp.edit().putString(keys, info).commit();

		}

		@JavascriptInterface
		public String getinfo(String keys) {
			SharedPreferences sp = getSharedPreferences("GZFP",
					Activity.MODE_PRIVATE);
			return sp.getString(keys, "");
		}

		@JavascriptInterface
		public void showout() {
			// 网页在后台线程调用，对话框须在主线程创建
			runOnUiThread(new Runnable() {
				public void run() {
					showOutDialog();
				}
			});
		}

		@JavascriptInterface
		public void initpic() {

			// Clears the picked pictures and sets an empty JSON object as the update flag in the
			// application object.
			dataList = new ArrayList<Map<String, String>>();
			JSONObject jsonObject=new JSONObject();
			myApplication.setUpdateflag(jsonObject);
			Log.w("init", "init");
		}

		@JavascriptInterface
		public void getpic(int picno) {
			// The picture number is passed through the application object, while the current list
			// goes as an extra; the result arrives in onActivityResult.
			myApplication.setPicno(picno);
			Intent intent = new Intent(MainActivity.this, PICActivity.class);
			intent.putExtra("dataList", dataList);
			startActivityForResult(intent, GET_PIC);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isShowVideo) {
				client.onHideCustomView();
			} else {
				// Back navigation is left to the page's lcp_baseBack function, so the key never
				// closes the activity directly.
				myWeb.loadUrl("javascript:lcp_baseBack()");
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	protected void onSaveInstanceState(Bundle outState) {
		// 保存状态
		myWeb.saveState(outState);
	}

	private void showOutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认退出程序？");
		builder.setTitle("退出");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				MainActivity.this.finish();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == GET_PIC) {

			dataList = (ArrayList<Map<String, String>>) data
					.getSerializableExtra("dataList");
			Log.d("webdata", dataList.toString());
			// The page is updated through the handler's message 3, which builds the JavaScript
			// call.
			upHandler.sendEmptyMessage(3);
		}
	}

	private Runnable checkUpdate = new Runnable() {
		public void run() {
			UpdateInfoService updateinfoservice = new UpdateInfoService(
					MainActivity.this);
			try {
				info = updateinfoservice
						.getUpdateInfo(server() + "/gzfp/apk/updateinfo.xml");
				String newVersion = info.getVersion();
				// Exact string comparison: any version that differs, older or newer, brings up the
				// update dialog.
				if (newVersion.equals(baseUtil.getVersion())) {
					upHandler.sendEmptyMessage(1);
				} else {
					upHandler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				// 获取更新信息异常
				e.printStackTrace();
				upHandler.sendEmptyMessage(2);
			}
		}
	};

	/**
	 * Created with the activity on the main thread, so messages from worker threads are handled
	 * where dialogs and the WebView may be touched; message 1 (same version) falls to default and
	 * does nothing.
	 */
	private Handler upHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 弹出更新对话框
				showUpdateDialog();
				break;
			case 2:
				// 获取更新信息异常,提示错误信息
				baseUtil.showToast("获取更新信息异常，请稍后再试");
				break;
			case 3:
				// 处理完图片返回上一页，返回图片名称list
				StringBuffer names = new StringBuffer();
				for (int i = 0; i < dataList.size(); i++) {
					names.append("'").append(dataList.get(i).get("upname"))
							.append("'");
					if (i != dataList.size() - 1) {
						names.append(",");
					}
				}
				myWeb.loadUrl("javascript:lcp_setImg(" + names + ")");
				break;
			default:
				break;
			}
		}

	};

	private void showUpdateDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("发现新版本");
		builder.setMessage(info.getUpdateinfo());
		builder.setCancelable(false);
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 创建下载文件夹
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					File dir = new File(Environment
							.getExternalStorageDirectory(), "/"
							+ getResources().getString(R.string.app_name)
							+ "/update");
					if (!dir.exists())
						dir.mkdirs();
					String filePath = Environment
							.getExternalStorageDirectory()
							+ "/"
							+ getResources().getString(R.string.app_name)
							+ "/update/new.apk";
					UpdateTask task = new UpdateTask(info.getUrl(), filePath);
					// The dialog is shown before the download thread starts, and UpdateTask
					// dismisses it on success or failure.
					progressDialog.show();
					new Thread(task).start();

				} else {
					baseUtil.showToast("SD卡不可用，请插入SD卡");
				}

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void install(File apkfile) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(apkfile),
				"application/vnd.android.package-archive");
		// The activity is finished before the package installer opens with the downloaded file.
		finish();
		startActivity(intent);
	}

	/**
	 * Returns true only when the archive can be parsed, has signatures, and matches this app's
	 * package name and full signature array element by element.
	 */
	private boolean isSignedLikeThisApp(File apkfile) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getPath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo current = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, current.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	class UpdateTask implements Runnable {
		private String path;
		private String filePath;

		public UpdateTask(String path, String filePath) {
			this.path = path;
			this.filePath = filePath;
		}

		@Override
		public void run() {
			try {
				File file = DownLoadTask.getFile(path, filePath, progressDialog);
				progressDialog.dismiss();
				// An APK that fails the check is deleted rather than installed.
				if (isSignedLikeThisApp(file)) {
					install(file);
				} else {
					file.delete();
					baseUtil.showToast("更新失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
				progressDialog.dismiss();
				baseUtil.showToast("更新失败");
			}
		}
	}
}
