/*
 * Enumerates three build modes, reset, resize and redraw, in declaration order.
 */
package com.calretro.pacs.evo.client.pages.settings.repoHandler;

public enum RepoVisualizerBuildMode {
	RESET, RESIZE, REDRAW;
}
