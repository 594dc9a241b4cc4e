package com.bsh.tools;

public class StringsUtils {

	/** The file type of a path or url: what follows its last dot, e.g. "mp4"; "" when it has none. */
	public static String getFileType(String url) {
		int slash = url.lastIndexOf('/');
		int dot = url.lastIndexOf('.');
		return dot > slash ? url.substring(dot + 1) : "";
	}
}
