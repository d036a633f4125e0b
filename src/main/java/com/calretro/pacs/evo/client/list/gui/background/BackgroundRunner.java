package com.calretro.pacs.evo.client.list.gui.background;

import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.exception.EPException;

import java.util.ArrayList;
import java.util.List;

/**
 * Background task runner
 * 
 */
public class BackgroundRunner implements BackgroundTaskListener {
	/**
	 * A task stays here from addTask until onCleanedUp, so finished and failed tasks still count
	 * toward the total and the percentage.
	 */
	private List<BackgroundTask> tasks = new ArrayList<BackgroundTask>();
	private BackgroundRunnerVisualizer visualizer;

	/**
	 * Sets the visualizer to be used by the runner.
	 * 
	 * @param visualizer the visualizer to be used
	 */
	public void setVisualizer(BackgroundRunnerVisualizer visualizer) {
		this.visualizer = visualizer;
	}

	/**
	 * Adds a new task to be run and visualized
	 * 
	 * @param task new task
	 */
	public void addTask(final BackgroundTask task) {
		// Wire and add the new task
		task.setListener(this);
		tasks.add(task);

		// The task must already be in the list, because the visualizer reads the count and rolls
		// in the overall panel when it is 1. setVisualizer must have been called before. The task
		// starts only afterwards, so taskUpdated can find its widget.
		visualizer.addTask(task);

		// Run the task
		task.start();
	}

	/**
	 * Returns the task count
	 * 
	 * @return task count
	 */
	public int getTaskCount() {
		return tasks.size();
	}

	/**
	 * Calculates the overall percentage from completed tasks
	 * 
	 * @return integer between 0-100
	 */
	public int getTotalPercentage() {
		// Error counts as complete. Example: Finished (100), Progress at 40 and Started (0) give
		// 140 / 3 = 46.67, truncated to 46.
		int totalProgress = 0;

		for (BackgroundTask task : tasks) {
			switch (task.getTaskState()) {
				case Created:
					totalProgress = totalProgress + 0;
					break;
				case Started:
					totalProgress = totalProgress + 0;
					break;
				case Progress:
					totalProgress = totalProgress + task.getProgress();
					break;
				case Finished:
					totalProgress = totalProgress + 100;
					break;
				case Error:
					totalProgress = totalProgress + 100;
					break;
			}
		}

		// An empty list returns 0 instead of dividing by zero.
		if (0 == tasks.size()) {
			return 0;
		} else {
			float perc = (float)totalProgress / tasks.size();
			return (int)perc;
		}
	}

	@Override
	public void onStarted(BackgroundTask task) {
		Debug.console("BGT '" + task.getName() + "' started");
		visualizer.taskUpdated(task);
	}

	@Override
	public void onError(BackgroundTask task, EPException exception) {
		Debug.console("BGT '" + task.getName() + "' error");
		visualizer.taskUpdated(task);
	}

	@Override
	public void onProgress(BackgroundTask task, int percentage) {
		Debug.console("BGT '" + task.getName() + "' progress " + percentage);
		visualizer.taskUpdated(task);
	}

	@Override
	public void onFinished(BackgroundTask task) {
		Debug.console("BGT '" + task.getName() + "' finished");
		visualizer.taskUpdated(task);
	}

	@Override
	public void onCleanedUp(BackgroundTask task) {
		Debug.console("BGT '" + task.getName() + "' cleanup");

		// Remove the visualizer
		visualizer.removeTask(task);
		// The widget is removed only after its animation, and by then the task is gone from the
		// list, so the refreshed count and percentage exclude it.
		tasks.remove(task);
	}

	@Override
	public void fixVisualizerWindow(boolean fix) {
		visualizer.fixVisualizerWindow(fix);
	}

	@Override
	public void closeAllInfoPopup() {
		// Each listed task has a visualizer, because addTask has the visualizer call
		// createVisualizer.
		for (BackgroundTask task : tasks) {
			task.getVisualizer().closeInfoPopup();
		}
	}
}
