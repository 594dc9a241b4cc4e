package com.galsara.download;

/** The host of the download list: its edit button. */
public interface HideCheckBoxListener {
	void showRigthHideBtn(boolean show);

	void changeTextBtn();
}
