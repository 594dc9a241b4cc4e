package com.bsh.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/** A dialog without a title bar that shows one of the tip layouts. */
public class CustomerDialog extends Dialog {

	public CustomerDialog(Context context, int layoutId) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutId);
	}

	/** Shows the text in the view with that id, which then runs the action when tapped. */
	public TextView setText(int viewId, String text, View.OnClickListener action) {
		TextView view = (TextView) findViewById(viewId);
		view.setText(text);
		view.setVisibility(View.VISIBLE);
		view.setOnClickListener(action);
		return view;
	}
}
