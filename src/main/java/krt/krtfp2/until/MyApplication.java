/*
 * Application subclass that holds process-wide state: an update-flag JSON object and the picture
 * limit PICActivity checks before starting the camera.
 */
package krt.krtfp2.until;

import android.app.Application;

import org.json.JSONObject;

//全局数据
public class MyApplication extends Application {

	// 图片更新标记
	private JSONObject updateflag;

	// 允许的图片张数
	private int picno;

	public void setUpdateflag(JSONObject updateflag) {
		this.updateflag = updateflag;
	}

	public int getPicno() {
		return picno;
	}

	public void setPicno(int picno) {
		this.picno = picno;
	}
}
