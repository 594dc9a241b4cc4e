package imagepicker.view;

import android.content.Context;

/** The image picker's name for the tip dialog of com.bsh.view. */
public class CustomerDialog extends com.bsh.view.CustomerDialog {

	public CustomerDialog(Context context, int layoutId) {
		super(context, layoutId);
	}
}
