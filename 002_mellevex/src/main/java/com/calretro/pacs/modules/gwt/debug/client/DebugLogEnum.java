package com.calretro.pacs.modules.gwt.debug.client;

/**
 * Allow to enable / disable debug console.log by class
 */
public enum DebugLogEnum
{
	/**
	 * Every entry turns logging on; passing false to an entry silences only that class.
	 */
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
	SearchableDropDown(true),
	StudyEditGrid(true),
	ValueWidget(true),
	ViewerProfileCopyView(true),
	ViewerProfileBackupView(true),
	WorklistExportBackgroundTask(true),
	;

	private boolean logDebug;

	private DebugLogEnum(boolean logDebug)
	{
		this.logDebug = logDebug;
	}

	/**
	 * Print in console.log
	 * @param message
	 */
	public void console(String message)
	{
		// The class name is put in front of each message so the console shows which class wrote
		// it.
		Debug.console("[" + name() + "] " + message, logDebug, Debug.LogLevel.LOG, false);
	}

	/**
	 * Print in console.error
	 * @param message
	 */
	public void error(String message)
	{
		Debug.console("[" + name() + "] " + message, logDebug, Debug.LogLevel.ERROR, false);
	}

	/**
	 * Return true if the debug is enabled
	 * @return true if the logs are enabled
	 */
	public boolean isDebugEnabled() {
		return logDebug;
	}

	/**
	 * Alias to keep consistency
	 * If true: allow the logs to be display in the console.log
	 * @return true if console.log is enabled
	 */
	public static boolean isConsoleLogEnabled(){
		return Debug.isConsoleLogEnabled();
	}
}
