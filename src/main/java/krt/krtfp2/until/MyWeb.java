/*
 * WebView that can be built from layout XML, with JavaScript turned on and links kept inside the
 * view; maddJS exposes a Java object to page scripts under the given name.
 */
package krt.krtfp2.until;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

//网页视图
public class MyWeb extends WebView {

	@SuppressLint("SetJavaScriptEnabled")
	public MyWeb(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		// 链接在本视图中打开
		setWebViewClient(new WebViewClient());
	}

	// 注册网页调用的接口
	@SuppressLint("JavascriptInterface")
	public void maddJS(Object object, String name) {
		addJavascriptInterface(object, name);
	}
}
