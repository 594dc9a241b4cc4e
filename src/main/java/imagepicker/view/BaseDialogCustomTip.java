/*
 * Builds and shows the tip dialogs of the lock screens from layout resources and connects each
 * button to a listener from the caller. Each show method creates a new CustomerDialog and fills
 * its views by id. It hands that same dialog to the listener, so the caller decides what to do
 * with it, and shows the dialog only after every view is set.
 */
package imagepicker.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.imagepicker.R;

/** Tip dialogs of the lock screens. */
public class BaseDialogCustomTip {
	/**
	 * One shared instance serves every caller, since the class keeps no fields besides it.
	 */
	private static final BaseDialogCustomTip DEFAULT = new BaseDialogCustomTip();

	public static BaseDialogCustomTip getDefault() {
		return DEFAULT;
	}

	public interface DialogButtonOnclickListener {
		void onButtonClick(CustomerDialog dialog);
	}

	public interface DialogOnClickListener {
		void onLeftClick(CustomerDialog dialog);

		void onRightClick(CustomerDialog dialog);
	}

	/** A network state image, a message and one button. */
	public void showOneTMsgBtnNet(final DialogButtonOnclickListener listener, Context context, String msg,
			String btnText, int resId) {
		final CustomerDialog dialog = new CustomerDialog(context, R.layout.base_one_dialog);
		ImageView image = (ImageView) dialog.findViewById(R.id.imageView);
		// The image comes from the caller's resource id and is made visible here, so the layout
		// can keep it hidden in other uses.
		image.setImageResource(resId);
		image.setVisibility(View.VISIBLE);
		// A null listener gives the message text no click handler.
		dialog.setText(R.id.tv_one_msg, msg, null);
		dialog.setText(R.id.one_btn_ok, btnText, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener receives the dialog rather than the view, so it can close it or
				// keep it open.
				listener.onButtonClick(dialog);
			}
		});
		dialog.show();
	}

	public void showMsg(final DialogOnClickListener listener, Context context, String msg, String leftText,
			String rightText) {
		final CustomerDialog dialog = new CustomerDialog(context, R.layout.base_twobtnonemsg_dialog);
		dialog.setText(R.id.twobtn_onemsg_txt_msg, msg, null);
		// leftText labels the view with the ok id and reports onLeftClick; rightText labels the
		// dismiss id and reports onRightClick.
		dialog.setText(R.id.twobtn_onemsg_btn_ok, leftText, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onLeftClick(dialog);
			}
		});
		dialog.setText(R.id.twobtn_onemsg_btn_dismiss, rightText, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onRightClick(dialog);
			}
		});
		// Shown last, after every text and handler is in place.
		dialog.show();
	}
}
