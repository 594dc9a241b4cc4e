/*
 * Keeps one static progress dialog: showing a new one first dismisses the old one, and closing
 * does nothing when none is shown.
 */
package imagepicker.util;

import android.app.Activity;
import android.app.ProgressDialog;

/** One waiting dialog at a time. */
public class DialogUtils {
	private static ProgressDialog waitingDialog;

	public static void showDialog(Activity activity, String msg) {
		closeDialog();
		waitingDialog = new ProgressDialog(activity);
		waitingDialog.setMessage(msg);
		// Not cancelable, so it stays until closeDialog is called.
		waitingDialog.setCancelable(false);
		waitingDialog.show();
	}

	public static void closeDialog() {
		if (waitingDialog != null) {
			waitingDialog.dismiss();
			waitingDialog = null;
		}
	}
}
