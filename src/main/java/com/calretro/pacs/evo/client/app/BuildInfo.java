package com.calretro.pacs.evo.client.app;

public class BuildInfo {
	/**
	 * Reads the page's buildinfo object, falling back to placeholder values when it is absent.
	 * BUILD_DEBUG is never assigned here, so it keeps its default of true.
	 */
	public native static void fillInfoFromJS() /*-{
		var info = $wnd.buildinfo;
		if (!info) {
			info = {"time": "TIME", "debug": "DEBUG", "id": "ID", "pretty": "PRETTY", "date": "DATE", "branch": "BRANCH", "commit_sequence": 0, "build_tags": 0};
		}
		@com.calretro.pacs.evo.client.app.BuildInfo::BUILD_TIME = info.time;
		@com.calretro.pacs.evo.client.app.BuildInfo::GIT_COMMIT_ID = info.id;
		@com.calretro.pacs.evo.client.app.BuildInfo::GIT_COMMIT_PRETTY = info.pretty;
		@com.calretro.pacs.evo.client.app.BuildInfo::GIT_COMMIT_DATE = info.date;
		@com.calretro.pacs.evo.client.app.BuildInfo::GIT_BRANCH = info.branch;
		@com.calretro.pacs.evo.client.app.BuildInfo::GIT_COMMIT_NUMBER = info.commit_sequence;
		@com.calretro.pacs.evo.client.app.BuildInfo::GIT_BUILD_TAGS = info.build_tags;
	}-*/;

	public static String BUILD_TIME = "";
	public static boolean BUILD_DEBUG = true;
	public static String GIT_COMMIT_ID = "";
	public static String GIT_COMMIT_PRETTY = "";
	public static String GIT_COMMIT_DATE = "";
	public static String GIT_BRANCH = "";
	public static int GIT_COMMIT_NUMBER = 0;
	public static int GIT_BUILD_TAGS = 0;

	// runs after the field defaults so the values from JS are kept
	static {
		fillInfoFromJS();
	}
	
	/**
	 * Returns eight strings in a fixed order: time, "debug" or "release", commit id, pretty, date,
	 * branch, commit number, build tags.
	 */
	public static String[] getBuildInfoArray() {
		return new String[] { BUILD_TIME, BUILD_DEBUG ? "debug" : "release", 
				GIT_COMMIT_ID, GIT_COMMIT_PRETTY, GIT_COMMIT_DATE, 
				GIT_BRANCH, GIT_COMMIT_NUMBER + "", GIT_BUILD_TAGS + "" };
	}
}
