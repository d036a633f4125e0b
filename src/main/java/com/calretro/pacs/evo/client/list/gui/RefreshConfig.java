/*
 * Holds two refresh constants, the second twice the first.
 */
package com.calretro.pacs.evo.client.list.gui;

public class RefreshConfig {
	public static final int PRIORDETAIL = 60;
	public static final int PRIORS = 60*2;
}
