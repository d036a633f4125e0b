package com.calretro.pacs.serverrole.farm;

/**
 * Settings of the farm control commands: whether the commands they run at the servers of the farm
 * report verbosely. Off unless set.
 */
public class Ctrl {

	private static volatile boolean verboseOutput = false;

	public static boolean isVerboseOutput() {
		return verboseOutput;
	}
}
