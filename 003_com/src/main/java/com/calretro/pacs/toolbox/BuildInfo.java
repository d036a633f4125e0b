/*
 * Holds constants that describe the build and its source-control state. main prints them as
 * KEY=value lines, putting double quotes around most string values, so the output can be read by a
 * shell or other tooling.
 */
package com.calretro.pacs.toolbox;

public class BuildInfo {

	public static final String BUILD_TIME = "2026-07-27 11:17:11";

	public static final boolean BUILD_DEBUG = false;
	
	public static final String GIT_COMMIT_ID = "ef0e795e23558287662edcb284d72f687f5d5f1f";

	public static final String GIT_COMMIT_PRETTY = "server-8.0-76-1-0-gef0e795";

	public static final String GIT_COMMIT_DATE = "20250922_162829";

	public static final String GIT_BRANCH = "(detached";

	public static final int GIT_COMMIT_NUMBER = 6848;
	
	public static final int GIT_BUILD_TAGS = 3;

	/**
	 * Prints all eight constants, one per line. Strings are quoted and booleans and numbers are
	 * printed bare.
	 */
	public static void main(String[] args) {
		System.out.println("BUILD_TIME=\"" + BUILD_TIME + "\"");

		System.out.println("BUILD_DEBUG=" + BUILD_DEBUG);

		System.out.println("GIT_COMMIT_ID=\"" + GIT_COMMIT_ID + "\"");

		System.out.println("GIT_COMMIT_PRETTY=\"" + GIT_COMMIT_PRETTY + "\"");

		System.out.println("GIT_COMMIT_DATE=\"" + GIT_COMMIT_DATE + "\"");
		
		System.out.println("GIT_COMMIT_NUMBER=" + GIT_COMMIT_NUMBER);

		// Unlike the other string constants, the branch value is printed without quotes.
		System.out.println("GIT_BRANCH=" + GIT_BRANCH);
		
		System.out.println("GIT_BUILD_TAGS=" + GIT_BUILD_TAGS);

	}

}
