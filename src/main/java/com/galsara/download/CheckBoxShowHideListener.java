package com.galsara.download;

/** The download list's selection mode, as its host and its rows see it. */
public interface CheckBoxShowHideListener {
	void showCheckBox();

	void hideCheckBox();

	void hideCheckBox(String color);

	/** Whether the rows show their checkboxes. */
	boolean showHide();

	/** Whether "select all" is on. */
	boolean allSelectedOrNot();
}
