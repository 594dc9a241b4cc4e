/* Stand-in for the download provider's selection callback (com.jallemex.providers.downloads). */
package com.jallemex.providers.downloads;

public interface DownloadSelectListener {
	void onDownloadSelectionChanged(long downloadId, boolean isSelected);

	boolean isDownloadSelected(long id);

	/** In "select all" mode each row offers its id to the selection. */
	void addAllSelected(long id);
}
