/*
 * Shows a summary row with a task-count label above one progress bar, built once in the
 * constructor and changed afterwards only through the two setters. Callers pass in the runner's
 * task count and overall percentage; this class only picks the label wording and forwards the
 * number to the bar.
 */
package com.calretro.pacs.evo.client.list.gui.background;

import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.calretro.pacs.modules.gwt.nyui.client.progressbar.ProgressBar;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

/**
 * Overall panel for the background task manager
 * 
 */
public class BackgroundOverallVisualizer extends Composite {
	private FlowPanel base;
	private Label nameLabel;
	private ProgressBar progressBar;

	public BackgroundOverallVisualizer() {
		// @formatter:off
        base = Builder
            .FlowPanel()
                .styleName("OverallVisualizer")
                .add(Builder
                    .FlowPanel()
                        .styleName("Info")
                        .add(nameLabel = Builder
                            .Label("0 background task")
                                .styleName("Name")
                            .build())
                        .add(progressBar = Builder
                            .ProgressBar()
                            .build())
                        .build())
                .build();
		// @formatter:on

		initWidget(base);
	}

	/**
	 * Only a count of exactly 1 gets the singular wording; 0 and every larger count read "N
	 * background tasks", so setTaskCount(0) replaces the constructor's initial "0 background task"
	 * text.
	 */
	public void setTaskCount(int count) {
		if (count == 1) {
			nameLabel.setText("1 background task");
		} else {
			nameLabel.setText(count + " background tasks");
		}
	}

	public void setPercentage(int percentage) {
		progressBar.setValue(percentage);
	}
}
