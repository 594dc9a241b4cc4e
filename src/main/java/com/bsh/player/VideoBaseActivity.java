package com.bsh.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/** A player screen: builds its views, then its listeners, then reads its data; clicks go to processClick. */
public abstract class VideoBaseActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(savedInstanceState);
		initListener();
		initData(savedInstanceState);
	}

	protected abstract void initView(Bundle savedInstanceState);

	protected abstract void initListener();

	protected abstract void initData(Bundle savedInstanceState);

	protected abstract void processClick(View v);

	@Override
	public void onClick(View v) {
		processClick(v);
	}
}
