/*
 * Pins font scaling to the default so pages keep their layout when the system font size is
 * changed.
 */
package el.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

public class BaseCordovaActivity extends Activity {
	/**
	 * 针对于安卓手机系统设置中调节字体大小而导致页面异常，进行相应处理
	 */
	boolean isNeedChange = true;

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		if (isNeedChange) {
			Configuration config = new Configuration();
			config.setToDefaults();
			res.updateConfiguration(config, res.getDisplayMetrics());
			// Setting this to false limits the reset to the first call after creation or after a
			// configuration change, rather than running it on every call.
			isNeedChange = !isNeedChange;
		}
		return res;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		isNeedChange = true;
		if (newConfig.fontScale > 1 || newConfig.fontScale < 1) {
			newConfig.fontScale = 1;
		}
	}
}
