/*
 * Bridges JavaScript calls from a WebView into the app. Each exposed method posts a Message to a
 * Handler, which either forwards the text to LocalService.onReceiveMsg or runs the two-step exit.
 */
package com.bosch.vdi.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class WebInterface {
	private static boolean		isExit		= false;

	@SuppressLint("HandlerLeak")
	private Handler				mHandler	= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					localService.onReceiveMsg(msg.obj.toString());
					break;
				case 0:
					exit();
					break;
				default:
					localService.onReceiveMsg(msg.obj.toString());
					
					break;
			}
			super.handleMessage(msg);
		}
	};

	private Activity			context		= null;
	private LocalService		localService = null;

	public WebInterface(Activity context,LocalService localService) {
		this.context = context;
		this.localService=localService;
	}

	@JavascriptInterface
	public void msgHandle(String msg) {
		Message m = mHandler.obtainMessage();
		m.what = 1;
		m.obj = msg;
		mHandler.sendMessage(m);
	}

	@JavascriptInterface
	public void exitApp() {//js into here
		Message m = mHandler.obtainMessage();
		m.what = 0;
		mHandler.sendMessage(m);
	}

	/**
	 * The first call only shows a toast and sets the static flag; any later call, even from
	 * another instance, finishes the activity and ends the process.
	 */
	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(context.getApplicationContext(), "再按一次退出程序", Toast.LENGTH_LONG).show();
		} else {
			context.finish();
			System.exit(0);
		}
	}
}
