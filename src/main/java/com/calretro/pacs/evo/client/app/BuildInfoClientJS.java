/*
 * Holds build and version details as static fields, filled once by the native fillInfoFromJS when
 * the class is first initialised, and exposes them as a string array.
 */
package com.calretro.pacs.evo.client.app;

public class BuildInfoClientJS {

	public static String BUILD_TIME = "";
	public static boolean BUILD_DEBUG = true;
	public static String GIT_COMMIT_ID = "";
	public static String GIT_COMMIT_PRETTY = "";
	public static String GIT_COMMIT_DATE = "";
	public static String GIT_BRANCH = "";
	public static int GIT_COMMIT_NUMBER = 0;
	public static int GIT_BUILD_TAGS = 0;

	static {
		fillInfoFromJS();
	}

	/**
	 * The array order is fixed: time, debug or release, commit id, pretty form, date, branch,
	 * commit number, build tags. Numbers become strings, so 0 gives "0".
	 */
	public static String[] getBuildInfoArray() {
		String[] bi = new String[8];

		bi[0] = BUILD_TIME;
		bi[1] = BUILD_DEBUG ? "debug" : "release";
		bi[2] = GIT_COMMIT_ID;
		bi[3] = GIT_COMMIT_PRETTY;
		bi[4] = GIT_COMMIT_DATE;
		bi[5] = GIT_BRANCH;
		bi[6] = GIT_COMMIT_NUMBER + "";
		bi[7] = GIT_BUILD_TAGS + "";

		return bi;
	}

	public static native void fillInfoFromJS();
}
