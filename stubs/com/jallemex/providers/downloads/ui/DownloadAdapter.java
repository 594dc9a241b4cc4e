/*
 * Stand-in for the download provider's list adapter (com.jallemex.providers.downloads.ui): one row
 * per download, with its title, its size and a checkbox that the list's selection mode drives.
 */
package com.jallemex.providers.downloads.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.galsara.download.CheckBoxShowHideListener;
import com.galsara.ojwl.R;
import com.jallemex.providers.DownloadManager;
import com.jallemex.providers.downloads.DownloadSelectListener;

public class DownloadAdapter extends CursorAdapter {
	private final DownloadSelectListener mSelectionListener;
	private final CheckBoxShowHideListener mCheckBoxListener;

	public DownloadAdapter(Context context, Cursor cursor, DownloadSelectListener selectionListener,
			CheckBoxShowHideListener checkBoxListener, boolean autoRequery) {
		super(context, cursor, autoRequery);
		mSelectionListener = selectionListener;
		mCheckBoxListener = checkBoxListener;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.download_list_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final long id = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
		((TextView) view.findViewById(R.id.download_title))
				.setText(cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE)));
		((TextView) view.findViewById(R.id.size_text)).setText(Formatter.formatFileSize(context,
				cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_BYTES))));
		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.download_checkbox);
		checkBox.setVisibility(mCheckBoxListener.showHide() ? View.VISIBLE : View.GONE);
		if (mCheckBoxListener.allSelectedOrNot()) {
			mSelectionListener.addAllSelected(id);
		}
		checkBox.setChecked(mSelectionListener.isDownloadSelected(id));
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectionListener.onDownloadSelectionChanged(id, checkBox.isChecked());
			}
		});
	}
}
