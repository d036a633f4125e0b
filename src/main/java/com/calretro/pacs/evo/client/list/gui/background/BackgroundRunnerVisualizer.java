/*
 * Lists one visualizer row per background task under a summary row, and keeps that summary in step
 * with the app's runner. The constructor registers itself with the runner, which then calls
 * addTask, taskUpdated and removeTask here. Each of those calls finds or changes the matching row
 * and re-reads the count and total percentage from the runner. The runner calls its visualizer
 * without a null check, so this widget has to be constructed before the runner gets its first
 * task. A counter of open info popups decides when the list is pinned, and scrolling, window
 * resizing and attaching all close every popup through the runner.
 */
package com.calretro.pacs.evo.client.list.gui.background;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.shared.resources.Resources;
import com.calretro.pacs.modules.gwt.animator.client.AnimationCallback;
import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.google.gwt.event.dom.client.ScrollEvent;
import com.google.gwt.event.dom.client.ScrollHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.Widget;

public class BackgroundRunnerVisualizer extends Composite implements RequiresResize {
	private FlowPanel base;
	private BackgroundOverallVisualizer overall;
	private FlowPanel taskContainer;
	/**
	 * Number of info popups currently open; the "Fixed" style is on the task list only while this
	 * is above zero.
	 */
	private int infoPopupCounter = 0;
	private final App app;

	public BackgroundRunnerVisualizer(final App app) {
		this.app = app;

		Resources.INSTANCE.cssBackgroundTask().ensureInjected();

		// From here on, every task event the runner receives is forwarded to this widget.
		app.getBackgroundRunner().setVisualizer(this);

		overall = new BackgroundOverallVisualizer();

		// @formatter:off
        base = Builder
            .FlowPanel()
                .styleName("BackgroundRunnerVisualizer")
                .add(overall)
                .add(Builder
                    .ScrollPanel()
                        .styleName("ScrollPanel")
                        .add(taskContainer = Builder
                            .FlowPanel()
                                .styleName("TaskList PopupShadow")
                            .build())
                    .build())
            .build();
		// @formatter:on

		taskContainer.addDomHandler(new ScrollHandler() {
			@Override
			public void onScroll(ScrollEvent event) {
				// Info bubbles are shown relative to their button, so they are closed once the
				// list scrolls under them.
				app.getBackgroundRunner().closeAllInfoPopup();
			}
		}, ScrollEvent.getType());

		Window.addResizeHandler(new ResizeHandler() {
			@Override
			public void onResize(ResizeEvent event) {
				BackgroundRunnerVisualizer.this.onResize();
			}
		});

		initWidget(base);
	}

	/**
	 * Adds a new task to visualize
	 * 
	 * @param task
	 */
	public void addTask(BackgroundTask task) {
		// The runner adds the task to its list before calling this, so the count already includes
		// the new task: for the first task the count is 1, the summary reads "1 background task",
		// and the summary row rolls in.
		taskContainer.add(task.createVisualizer());
		overall.setTaskCount(app.getBackgroundRunner().getTaskCount());
		overall.setPercentage(app.getBackgroundRunner().getTotalPercentage());

		if (app.getBackgroundRunner().getTaskCount() == 1) {
			Animator.rollDownFadeIn(overall, null);
		}
	}

	/**
	 * Removes a task from the visualizer
	 * 
	 * @param task
	 */
	public void removeTask(BackgroundTask task) {

		// Find the task in the stack
		for (Widget widget : taskContainer) {
			// Every child of the task list comes from addTask as a task visualizer, so this cast
			// holds.
			BackgroundTaskVisualizer<?> taskV = (BackgroundTaskVisualizer<?>)widget;
			if (taskV.getTask().equals(task)) {
				// Remove this one panel
				Animator.rollUpFadeOut(taskV, new AnimationCallback() {
					@Override
					public void onBeforeAnimation() {
					}

					@Override
					public void onAnimationCompleted() {
						// The summary is re-read from the runner when the animation completes, so
						// it reflects the runner's list at that moment; once it reaches 0 the
						// summary row is rolled up as well.
						taskV.removeFromParent();
						overall.setTaskCount(app.getBackgroundRunner().getTaskCount());
						overall.setPercentage(app.getBackgroundRunner().getTotalPercentage());

						if (app.getBackgroundRunner().getTaskCount() == 0) {
							Animator.rollUpFadeOut(overall, null);
						}
					}
				});
			}
		}
	}

	/**
	 * Handles updates to an existing task.
	 * 
	 * @param task
	 */
	public void taskUpdated(final BackgroundTask task) {
		// Find the task in the stack
		for (Widget widget : taskContainer) {
			BackgroundTaskVisualizer<?> taskV = (BackgroundTaskVisualizer<?>)widget;
			if (taskV.getTask().equals(task)) {
				// Maps the task's current state onto the matching row; Progress also passes the
				// stored progress value.
				switch (task.getTaskState()) {
					case Created:
						taskV.taskCreated();
						break;
					case Started:
						taskV.taskStarted();
						break;
					case Progress:
						taskV.taskProgressed(task.getProgress());
						break;
					case Finished:
						taskV.taskFinished();
						break;
					case Error:
						taskV.taskError(task.getError());
						break;
				}
			}
		}

		// The overall percentage is recomputed even when no row matched the task.
		overall.setPercentage(app.getBackgroundRunner().getTotalPercentage());
	}

	/**
	 * Nested opens are counted. With two bubbles open, the first adds "Fixed" and the second
	 * raises the counter to 2. Closing one leaves it at 1 and the list still pinned, and closing
	 * the other brings it to 0 and removes the style.
	 */
	public void fixVisualizerWindow(boolean fix) {
		if (fix) {
			if (infoPopupCounter == 0) {
				taskContainer.addStyleName("Fixed");
			}
			infoPopupCounter++;
		} else {
			infoPopupCounter--;
			if (infoPopupCounter == 0) {
				taskContainer.removeStyleName("Fixed");
			}
		}
	}

	/**
	 * The list's max height follows the browser window: a client height of 800 gives a 740px
	 * limit. Open popups are closed because the layout under them may have moved.
	 */
	protected void resize() {
		if (taskContainer != null) {
			// Calculate the max height
			int cssMaxHeight = Window.getClientHeight() - 60;

			// Set the max height.
			taskContainer.getElement().getStyle().setPropertyPx("maxHeight", cssMaxHeight);
		}

		// Hide info popups
		app.getBackgroundRunner().closeAllInfoPopup();
	}

	@Override
	protected void onAttach() {
		super.onAttach();
		// Sizes the list as soon as it enters the page, before any resize event arrives.
		resize();
	}

	@Override
	public void onResize() {
		resize();
	}
}
