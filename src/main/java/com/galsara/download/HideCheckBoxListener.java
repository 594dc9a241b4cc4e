package com.galsara.download;

/** The host of the download list: its edit button. */
public interface HideCheckBoxListener {
	void showRightHideBtn(boolean show);

	void changeTextBtn();
}
