/*
 * Reads string settings from the app's private preferences file config, returning the default when
 * the key is absent.
 */
package el.util;

import android.content.Context;

public class SharePreUtils {
	public static final String PREFERENCES_NAME = "config";

	public static String getString(Context context, String key, String defValue) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, defValue);
	}
}
