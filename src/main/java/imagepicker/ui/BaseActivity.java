/*
 * On create, makes the status bar translucent where the system supports it and paints a tint in
 * the status_bar color behind it.
 */
package imagepicker.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.imagepicker.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/** A screen under a translucent status bar tinted with status_bar. */
public class BaseActivity extends Activity {
	/**
	 * Protected, so subclasses can reach the tint manager after onCreate.
	 */
	protected SystemBarTintManager tintManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_TRANSLUCENT_STATUS exists only from KitKat on, so older versions skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.status_bar);
	}
}
