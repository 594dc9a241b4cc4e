package com.bsh.player;

import java.util.Locale;

public class StringUtil {

	/** A position in ms as mm:ss, or hh:mm:ss from an hour on: 65000 gives 01:05. */
	public static String formatVideoDuration(int duration) {
		int seconds = duration / 1000;
		int hours = seconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
		}
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
