/*
 * Helpers bound to the Context given at construction: one reads the installed version name, the
 * other shows toasts from any thread.
 */
package krt.krtfp2.until;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

//常用工具
public class BaseUtil {

	private Context context;

	public BaseUtil(Context context) {
		this.context = context;
	}

	// 当前版本名
	public String getVersion() {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// An unknown package gives an empty version string instead of an exception.
			return "";
		}
	}

	// 提示信息，工作线程调用时在主线程显示
	public void showToast(final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
