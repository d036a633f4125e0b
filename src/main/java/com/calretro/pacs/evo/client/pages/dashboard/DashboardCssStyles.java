/*
 * Holds CSS class-name string constants for the dashboard page, extending the shared CssStyles
 * set.
 */
package com.calretro.pacs.evo.client.pages.dashboard;

import com.calretro.pacs.evo.client.list.gui.CssStyles;

public class DashboardCssStyles extends CssStyles{
	public static final String CREATOR_SELECTOR = "dashboard-create-type-selector";
	public static final String PARAMETERLINE = "dashlet-editor-parameterline";
}
