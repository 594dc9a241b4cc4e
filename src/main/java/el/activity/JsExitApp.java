/*
 * Bridges a JavaScript call from a WebView to Android by posting an empty message with the
 * configured what value to the given Handler.
 */
package el.activity;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

public class JsExitApp {
	private Context context;
	private Handler mHandler;
	private int msgWhat;

	public JsExitApp(Context context, Handler mHandler, int what) {
		this.context = context;
		this.mHandler = mHandler;
		msgWhat = what;
	}

	@JavascriptInterface
	public void jsExistApp() {
		mHandler.sendEmptyMessage(msgWhat);
	}
}
