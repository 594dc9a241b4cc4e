/*
 * Builds tip dialogs from layout resources and passes each button tap, together with the dialog,
 * to a DialogButtonOnclickListener. The code here never dismisses a dialog, so closing it is left
 * to the listener. All callers share one instance, reached through getDefault.
 */
package com.bsh.view;

import android.content.Context;
import android.view.View;

import com.galsara.ojwl.R;

/** Tip dialogs of the download screens. */
public class BaseDialogCustomTip {
	/**
	 * Created eagerly; the class keeps no other state, so every caller can share it.
	 */
	private static final BaseDialogCustomTip DEFAULT = new BaseDialogCustomTip();

	public static BaseDialogCustomTip getDefault() {
		return DEFAULT;
	}

	public interface DialogButtonOnclickListener {
		void onLeftButtonClick(CustomerDialog dialog);

		void onRightButtonClick(CustomerDialog dialog);
	}

	/** A title, a message and one button, which counts as the left one. */
	public void showOneTMsgBtn(final DialogButtonOnclickListener listener, Context context, String title, String msg,
			String btnText) {
		// The title and message get a null click action, so only the button reacts to taps.
		final CustomerDialog dialog = new CustomerDialog(context, R.layout.base_one_dialog);
		dialog.setText(R.id.tv_one_title, title, null);
		dialog.setText(R.id.tv_one_msg, msg, null);
		dialog.setText(R.id.one_btn_ok, btnText, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onLeftButtonClick(dialog);
			}
		});
		dialog.show();
	}

	/**
	 * The left text goes on the ok button and the right text on the dismiss button; their taps go
	 * to onLeftButtonClick and onRightButtonClick.
	 */
	public void showOneMsgTwoBtnDialog(final DialogButtonOnclickListener listener, Context context, String msg,
			String leftText, String rightText) {
		final CustomerDialog dialog = new CustomerDialog(context, R.layout.base_twobtnonemsg_dialog);
		dialog.setText(R.id.twobtn_onemsg_txt_msg, msg, null);
		dialog.setText(R.id.twobtn_onemsg_btn_ok, leftText, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onLeftButtonClick(dialog);
			}
		});
		dialog.setText(R.id.twobtn_onemsg_btn_dismiss, rightText, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onRightButtonClick(dialog);
			}
		});
		dialog.show();
	}
}
