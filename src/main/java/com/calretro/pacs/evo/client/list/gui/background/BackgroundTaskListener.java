package com.calretro.pacs.evo.client.list.gui.background;

import com.calretro.pacs.modules.gwt.exception.EPException;

/**
 * This listener will be used by {@link BackgroundTask}s to notify their state changes.
 * 
 */
public interface BackgroundTaskListener {
	/**
	 * Notifies when a task is started
	 */
	public void onStarted(BackgroundTask task);

	/**
	 * Notifies when a task reports an error.
	 */
	public void onError(BackgroundTask task, EPException exception);

	/**
	 * Notifies when a task reports a progress change
	 */
	public void onProgress(BackgroundTask task, int percentage);

	/**
	 * Notifies when a task is finished
	 */
	public void onFinished(BackgroundTask task);

	/**
	 * Notifies when a task has cleaned up
	 */
	public void onCleanedUp(BackgroundTask task);

	/**
	 * Called with true when a task's info popup opens and false when it closes. The calls must
	 * pair up.
	 */
	public void fixVisualizerWindow(boolean fix);

	/**
	 * Closes every task's info popup, for example on scroll or resize.
	 */
	public void closeAllInfoPopup();
}
