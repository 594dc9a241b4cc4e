package com.galsara.ojwl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import el.activity.JsExitApp;

/**
 * The launcher: the Cordova page, plus the native parts that call back into it or end the app.
 */
public class MainActivity extends BaseCordovaActivity {
	private static final int EXIT_APP = 1;
	// PlayVideoAction's request code for the player
	private static final int NATIVE_CLOSE = 4;
	private static final String BROADCAST_CALLBACK_LOCK = "com.chinalife.elearning.callbacklock";

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == EXIT_APP) {
				finish();
			}
		}
	};

	/** Both lock screens report the page function to call with this broadcast. */
	private BroadcastReceiver lockReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			callPageFunction(intent.getBundleExtra("LockData").getString("functionName"));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadUrl(launchUrl);
		((WebView) appView.getView()).addJavascriptInterface(new JsExitApp(this, mHandler, EXIT_APP), "JsEixtApp");
		registerReceiver(lockReceiver, new IntentFilter(BROADCAST_CALLBACK_LOCK), Manifest.permission.LOCK_BROADCAST, null);
	}

	/** ExitAppActivity comes back here (CLEAR_TOP) with isExistApp true to end the app. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getBooleanExtra("isExistApp", false)) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == NATIVE_CLOSE && intent != null) {
			callPageFunction(intent.getStringExtra("functionName"));
		}
	}

	private void callPageFunction(String functionName) {
		appView.loadUrl("javascript:" + functionName + "()");
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(lockReceiver);
		super.onDestroy();
	}
}
