/*
 * Single shared instance that keeps the application context, creates the app's directories on
 * external storage and sends HTTP requests through TXHttpUtil. The RequestParams overloads sign
 * the parameters with TXSignUtil before sending. The requestType string is passed on as the tag
 * that response callbacks compare against. cleanData removes the stored user and Bluetooth device.
 * init must run before the HttpEntity post, because that overload uses the stored context.
 */
package com.lanrenor.fit.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.lanrenor.fit.LanrenorApplication;
import com.lanrenor.fit.Constants;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.mireno.android.utils.TXDebug;
import com.mireno.android.utils.TXFileUtils;
import com.mireno.android.utils.TXHttpUtil;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXSignUtil;
import com.vise.baseble.model.BluetoothLeDevice;

import java.io.File;

import org.apache.http.HttpEntity;

public class LanrenorManager {

	private Context context;

	/**
	 * Created on the first getInstance call and returned on every later call.
	 */
	private static LanrenorManager instance;

	/**
	 * Secret passed to makeSign for both the signed GET and the signed POST.
	 */
	public static final String APP_SECRET = "YOUR_APP_SECRET";

	public static Activity currentActivity;

	private LanrenorManager() {

	}

	public static LanrenorManager getInstance() {
		if (instance == null) {
			instance = new LanrenorManager();

		}
		return instance;
	}

	/**
	 * Stores the context used later by the HttpEntity post, then creates the directories.
	 */
	public void init(Context context) {
		this.context = context;
		createAppDir(context);

	}

	/**
	 * 创建必要的目录
	 * 
	 * @param context
	 */
	public void createAppDir(Context context) {
		// Directories are created only when external storage is mounted and writable; otherwise a
		// toast is shown and nothing is created.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())
				&& Environment.getExternalStorageDirectory().canWrite()) {
			TXFileUtils.createDir(Constants.APP_DIR);
			TXFileUtils.createDir(Constants.IMAGE_DIR);
			TXFileUtils.createDir(Constants.CACHE_DIR);
			TXFileUtils.createDir(Constants.CRASH_DIR);
			TXFileUtils.createDir(Constants.UPDATE_DIR);
			TXFileUtils.createDir(Constants.LOG_DIR);
		} else {
			Toast.makeText(context, "SD Card Can not write", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Only wraps the image directory path; the directory is not created here.
	 */
	public static File getImgShot() {
		return new File(Constants.IMAGE_DIR);
	}

	/**
	 * 发送post请求
	 * 
	 * @param url
	 * @param params
	 * @param requestType
	 */
	public void makePostRequest(String url, RequestParams params,
			String requestType) {
		TXDebug.log("url------------------>", url);
		TXDebug.log("params------------------>", params.getParamString());

		// Signing happens after the log lines, so the logged parameter string is the one from
		// before makeSign ran.
		TXSignUtil.getInstance().makeSign(url, "POST", params, APP_SECRET,
				Constants.DBG_ENV);

		TXHttpUtil httpUtil = TXHttpUtil.getInstance();
		httpUtil.setHttpClientHeadInfo(LanrenorApplication.getInstance());
		httpUtil.post(url, params, requestType);

	}

	/**
	 * 
	 * @param url
	 * @param postBody
	 * @param requestType
	 */
	public void makePostRequest(String url, HttpEntity postBody,
			String requestType) {

		// Unlike the other overloads, this one neither signs nor sets header info, and it sends
		// the body as application/json using the context stored by init.
		TXHttpUtil.getInstance().post(context, url, postBody, "application/json",
				requestType);
	}

	/**
	 * 发送get请求
	 * 
	 * @param url
	 * @param requestParams
	 * @param requestType
	 */
	public void makeGetRequest(String url, RequestParams requestParams,
			String requestType) {
		TXDebug.log("url------------------>", url);
		TXDebug.log("params------------------>", requestParams.getParamString());
		// Header info is set before signing and sending, the same order that makePostRequest uses.
		TXHttpUtil.getInstance().setHttpClientHeadInfo(LanrenorApplication.getInstance());

		TXSignUtil.getInstance().makeSign(url, "GET", requestParams, APP_SECRET,
				Constants.DBG_ENV);
		TXHttpUtil.getInstance().get(url, requestParams, requestType);

	}

	/**
	 * 清除用户数据
	 */
	public void cleanData() {

		// After these are cleared, history requests send an empty USER_CODE.
		TXShareFileUtil.getInstance().putString("USER_INFO", "");
		TXShareFileUtil.getInstance().putString("USER_CODE", "");
		LanrenorApplication.mDfuing=false;
		// When no device was stored, Gson yields null, so no disconnect is attempted and the
		// stored entry is left alone.
		BluetoothLeDevice savedDevice = new Gson().fromJson(TXShareFileUtil.getInstance().getString("BLUETOOTH_DEVICE", ""), BluetoothLeDevice.class);
		if (savedDevice != null) {
			BluetoothDeviceManager.getInstance().disconnect(savedDevice);
			TXShareFileUtil.getInstance().putString("BLUETOOTH_DEVICE", "");
		}
	}

}
