package com.calretro.pacs.evo.client.list.gui.background;

import com.calretro.pacs.modules.gwt.exception.EPException;

/**
 * Base for work run by BackgroundRunner. Subclasses implement start and cleanup and report through
 * the notify methods. Each notify method stores state before calling the listener, which reads it
 * back.
 */
public abstract class BackgroundTask {
	/**
	 * The notify methods move the state through Created, Started, Progress, then Finished or
	 * Error. The order is not enforced here.
	 */
	protected TaskState taskState = TaskState.Created;
	protected BackgroundTaskListener listener = null;
	protected String taskName = "";
	protected int progress = 0;
	protected EPException error;
	protected BackgroundTaskVisualizer<? extends BackgroundTask> visualizer;

	protected BackgroundTask(String taskName) {
		this.taskName = taskName;
	}

	/**
	 * The new widget is stored for getVisualizer, which returns null until this is called. A
	 * second call replaces the stored widget.
	 */
	public BackgroundTaskVisualizer<? extends BackgroundTask> createVisualizer() {
		final BackgroundTaskVisualizer<BackgroundTask> v = new BackgroundTaskVisualizer<BackgroundTask>(this);

		visualizer = v;
		return v;
	}

	public BackgroundTaskVisualizer<? extends BackgroundTask> getVisualizer() {
		return visualizer;
	}

	/**
	 * Returns the task name
	 * 
	 * @return string
	 */
	public String getName() {
		return taskName;
	}

	/**
	 * Returns the current state of the task
	 * 
	 * @return TaskState
	 */
	public TaskState getTaskState() {
		return taskState;
	}

	/**
	 * Returns the current progress
	 * 
	 * @return
	 */
	public int getProgress() {
		return progress;
	}

	/**
	 * Returns the last error
	 * 
	 * @return
	 */
	public EPException getError() {
		return error;
	}

	/**
	 * Sets a single listener
	 * 
	 * @param listener
	 */
	public void setListener(BackgroundTaskListener listener) {
		this.listener = listener;
	}

	public BackgroundTaskListener getListener() {
		return listener;
	}

	/**
	 * Starts the task. The task should move into the Started or Error state.
	 */
	public abstract void start();

	/**
	 * Deallocates the task.
	 */
	public abstract void cleanup();

	/**
	 * Notifies started state
	 */
	protected void notifyStarted() {
		// The state is set first because the runner's visualizer reads getTaskState during the
		// callback.
		taskState = TaskState.Started;
		if (null != listener) listener.onStarted(this);
	}

	/**
	 * Notifies error
	 */
	protected void notifyError(EPException ex) {
		taskState = TaskState.Error;
		// The error is stored first because the widget shows getError().getMessage().
		error = ex;
		if (null != listener) listener.onError(this, ex);
	}

	/**
	 * Notifies progress
	 */
	protected void notifyProgress(int percentage) {
		taskState = TaskState.Progress;
		// The progress is not clamped. The runner's percentage assumes a 0-100 value.
		progress = percentage;
		if (null != listener) listener.onProgress(this, percentage);
	}

	/**
	 * Notifies finished
	 */
	protected void notifyFinished() {
		taskState = TaskState.Finished;
		if (null != listener) listener.onFinished(this);
	}

	/**
	 * Notifies that the task is cleaned up
	 */
	protected void notifyCleanedUp() {
		// The state is left unchanged. Only this notification removes the task from the runner and
		// its widget from the list.
		if (null != listener) listener.onCleanedUp(this);
	}

	/**
	 * Passes info popup open and close on to the listener's reference count. Without a listener
	 * the call is dropped.
	 */
	protected void fixVisualizerWindow(boolean fix) {
		if (null != listener) listener.fixVisualizerWindow(fix);
	}
}
