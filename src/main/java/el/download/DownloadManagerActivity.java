/*
 * Hosts DownloadedFragment in download_content and switches the list's selection mode from the
 * edit button, whose text flips between edit and cancel. It implements HideCheckBoxListener so
 * that the edit button's visibility and text can also be set from outside.
 */
package el.download;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.galsara.download.HideCheckBoxListener;
import com.galsara.ojwl.R;

/**
 * The download screen: a title bar with a close button and an edit button over the list of
 * finished downloads.
 */
public class DownloadManagerActivity extends FragmentActivity implements HideCheckBoxListener, View.OnClickListener {
	private static final String EDIT_TXT = "编辑";
	private static final String CANCEL_TXT = "取消";
	private DownloadedFragment mDownloadedFragment;
	private TextView btn_delete_file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_download_manager);
		findViewById(R.id.down_imgbtn_close).setOnClickListener(this);
		btn_delete_file = (TextView) findViewById(R.id.btn_delete_file);
		btn_delete_file.setOnClickListener(this);
		// A recreated screen gets its fragment back from the fragment manager.
		mDownloadedFragment = (DownloadedFragment) getSupportFragmentManager().findFragmentById(R.id.download_content);
		// Only a fresh screen creates the fragment and hands it the intent's actionData bundle.
		// Adding it again after recreation would stack a second fragment over the restored one.
		if (mDownloadedFragment == null) {
			mDownloadedFragment = new DownloadedFragment();
			mDownloadedFragment.setArguments(getIntent().getBundleExtra("actionData"));
			getSupportFragmentManager().beginTransaction().add(R.id.download_content, mDownloadedFragment).commit();
		}
	}

	@Override
	public void onClick(View v) {
		// Any other click comes from the edit button, the only other view wired to this listener.
		if (v.getId() == R.id.down_imgbtn_close) {
			finish();
		} else if (mDownloadedFragment.showHide()) {
			mDownloadedFragment.hideCheckBox();
			changeTextBtn();
		} else {
			mDownloadedFragment.showCheckBox();
			btn_delete_file.setText(CANCEL_TXT);
		}
	}

	@Override
	public void showRightHideBtn(boolean show) {
		// GONE rather than INVISIBLE, so the button also gives up its space in the title bar.
		btn_delete_file.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void changeTextBtn() {
		btn_delete_file.setText(EDIT_TXT);
	}
}
