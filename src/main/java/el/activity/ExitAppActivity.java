/*
 * Passes the incoming isExistApp extra, which defaults to false, to MainActivity along with
 * FROME=false, then closes itself.
 */
package el.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galsara.ojwl.MainActivity;

public class ExitAppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		boolean isExistApp = getIntent().getBooleanExtra("isExistApp", false);

		Intent mainIntent = new Intent();

		mainIntent.putExtra("isExistApp", isExistApp);
		mainIntent.putExtra("FROME", false);
		mainIntent.setClass(this, MainActivity.class);
		// setFlags replaces any earlier flags; CLEAR_TOP reuses a running MainActivity and closes
		// the activities above it.
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		this.startActivity(mainIntent);
		finish();
	}

}
