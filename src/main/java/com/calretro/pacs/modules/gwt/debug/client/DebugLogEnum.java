package com.calretro.pacs.modules.gwt.debug.client;

/**
 * Each constant tags messages with its name and carries its own on/off switch; global console
 * logging must also be enabled for anything to show.
 */
public enum DebugLogEnum
{
	// TODO: Gradually remove these; we are putting class name in order
	// to be able to follow the method calls.
	AdminPrefs(true),

	AreaChart(true),

	ContentRefreshingDropdown(true),

	EPType(true),

	EPFilterNegate(true),

	EPFilterCustomSelect(true),

	EPFilterMultiChoice(true),

	FilterBox(true),

	HeaderedContent(true),

	PopupWindow(true),

	PopupPanelSmart(true),

	RepoVisualizerWidget(true),

	SearchableDropDown(true),

	StudyEditGrid(true),

	ValueWidget(true),

	ViewerProfileCopyView(true),

	ViewerProfileBackupView(true),

	WorklistExportBackgroundTask(true);

	private boolean logDebug;

	/**
	 *
	 * @param logDebug
	 *            with true, means that the debug messages from this class are
	 *            going to be shown, and with false, messages are not going to
	 *            be displayed
	 */
	private DebugLogEnum(final boolean logDebug)
	{
		this.logDebug = logDebug;
	}

	/**
	 * Logs if the class is set to logDebug. And if the console logging is
	 * enabled
	 *
	 * @param message
	 */
	public void console(final String message)
	{
		// Prefixes the constant name, e.g. "[FilterBox] loaded" for FilterBox.console("loaded").
		Debug.console("[" + name() + "] " + message, logDebug, Debug.LogLevel.LOG, false);
	}

	/**
	 * Logs if the class is set to logDebug. And if the console logging is
	 * enabled
	 *
	 * @param message
	 */
	public void error(final String message)
	{
		Debug.console("[" + name() + "] " + message, logDebug, Debug.LogLevel.ERROR, false);
	}

	public boolean isDebugEnabled()
	{
		return logDebug;
	}

	public static boolean isConsoleLogEnabled()
	{
		return Debug.isConsoleLogEnabled();
	}
}
