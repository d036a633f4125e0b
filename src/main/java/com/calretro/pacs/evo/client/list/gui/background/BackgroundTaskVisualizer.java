/*
 * Builds the row for one task: its name with an info button, a progress bar, and a details pane
 * that starts at zero height and holds a message label, a details area and a dismiss button. The
 * constructor calls makeContent, which builds the widgets and a hidden info bubble. It then runs
 * the buildDetailsPopupContent hook, wires the handlers and shows the created state. The runner
 * visualizer calls the state methods from taskUpdated. The info button opens the bubble and asks
 * the task's listener to pin the list, and the bubble's close handler releases it. Dismiss calls
 * the task's cleanup, and the row goes away when the runner receives onCleanedUp.
 */
package com.calretro.pacs.evo.client.list.gui.background;

import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.BubblePopup;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.progressbar.ProgressBar;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * The basic visualizer of a {@link BackgroundTask}. Tasks can specialize this class.
 * 
 */
public class BackgroundTaskVisualizer<T extends BackgroundTask> extends Composite {
	protected final T task;
	protected FlowPanel base;
	protected FlowPanel fpInfo;
	protected ImageButton detailsInfoButton;
	protected ProgressBar progressBar;
	protected FlowPanel fpDetailsPane;
	protected Label infoLabel;
	protected FlowPanel fpDetails;
	protected FlowPanel fpButtonBar;
	protected Button dismissButton;
	protected BubblePopup infoBubble;
	/**
	 * Set when the info button opens the bubble and cleared only by its close handler; it blocks a
	 * second opening and tells closeInfoPopup whether there is anything to hide.
	 */
	protected boolean bubbleOpened = false;

	public BackgroundTaskVisualizer(T task) {
		this.task = task;

		// Runs from the constructor, so subclass overrides of makeContent and its hooks run before
		// the subclass's own field initializers.
		makeContent();
	}

	/**
	 * Rebuilds the details popup content
	 */
	protected void buildDetailsPopupContent() {
		// The base row has no details to show, so the info button is hidden; subclasses override
		// this to fill the bubble and keep the button.
		detailsInfoButton.setVisible(false);
	}

	/**
	 * The infobutton will update the info popup content
	 */
	protected void updateInfoPopup(Element infoButtonElement) {
	}

	/**
	 * Builds the widget content
	 */
	protected void makeContent() {
		// @formatter:off
		base = Builder
			.FlowPanel()
				.styleName("BackgroundTaskVisualizer")
				.add(fpInfo = Builder
					.FlowPanel()
						.styleName("Info")
						.add(FormsBuilder
								.KeyValuePair(task.getName())
								.setControl(detailsInfoButton = new ImageButton(ImageButtonType.INFO, ""))
								.build())
						.add(progressBar = Builder
							.ProgressBar()
							.build())
						.build())
				.add(fpDetailsPane = Builder
					.FlowPanel()
						.styleName("DetailsPane")
						.height("0")
						.add(infoLabel = Builder
							.Label("")
								.styleName("Label")
							.build())
						.add(fpDetails = Builder
							.FlowPanel()
								.styleName("Details")
							.build())
						.add(fpButtonBar = Builder
							.FlowPanel()
								.styleName("ButtonBar")
								.add(dismissButton = new Button(Messages.INSTANCE.BACKGROUNDTASK_DISMISS_BUTTON()))
							.build())
						.build())						
				.build();
		// @formatter:on

		infoBubble = new BubblePopup();
		infoBubble.addStyleName("BackgroundTaskVisualizer");
		infoBubble.setVisible(false);

		// Called after infoBubble exists, so overrides can put content into it.
		buildDetailsPopupContent();

		detailsInfoButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// A click while the bubble is open does nothing, so the pin counter is raised only
				// once per opening.
				if (!bubbleOpened) {
					// Pins the list before showing the bubble; the close handler makes the
					// matching unpin call.
					task.fixVisualizerWindow(true);
					updateInfoPopup(((Widget) event.getSource()).getElement());
					infoBubble.showRelativeToEventSource(event);
					bubbleOpened = true;
				}
			}
		});

		infoBubble.addCloseHandler(new CloseHandler<PopupPanel>() {
			@Override
			public void onClose(CloseEvent<PopupPanel> event) {
				task.fixVisualizerWindow(false);
				bubbleOpened = false;
			}
		});

		dismissButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The button stays in its waiting state because this row is removed once cleanup
				// is reported.
				dismissButton.setAjaxState(Button.AjaxState.WAITING);
				task.cleanup();
			}
		});

		taskCreated();
		initWidget(base);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (obj instanceof BackgroundTask) {
			BackgroundTask otherTask = (BackgroundTask)obj;
			// A row also equals the task it wraps, compared by identity; the runner visualizer
			// looks rows up by comparing their tasks.
			return task == otherTask;
		}
		if (getClass() != obj.getClass()) return false;
		BackgroundTaskVisualizer<?> other = (BackgroundTaskVisualizer<?>)obj;
		if (task == null) {
			if (other.task != null) return false;
		} else if (!task.equals(other.task)) return false;
		return true;
	}

	/**
	 * Statechange functions
	 */
	public void taskCreated() {
		progressBar.setText(0, Messages.INSTANCE.BACKGROUNDTASK_START_MESSAGE());
	}

	/**
	 * Statechange functions
	 */
	public void taskStarted() {
		progressBar.setValue(0);
	}

	/**
	 * Statechange functions
	 */
	public void taskProgressed(int percentage) {
		// Reads the stored progress rather than the parameter; both hold the same value because
		// notifyProgress stores it before notifying.
		progressBar.setValue(task.getProgress());
	}

	/**
	 * Statechange functions
	 */
	public void taskFinished() {
		base.addStyleName("Finished");
		progressBar.setText(100, Messages.INSTANCE.BACKGROUNDTASK_COMPLETED_MESSAGE());
		// Opens the details pane from its initial zero height so the dismiss button shows.
		Animator.animateHeight(fpDetailsPane, 1, true, null);
	}

	/**
	 * Statechange functions
	 */
	public void taskError(EPException ex) {
		base.addStyleName("Error");
		progressBar.setText(100, Messages.INSTANCE.BACKGROUNDTASK_ERROR_MESSAGE());
		// The error is stored by notifyError before the listener is called, so it is set when this
		// runs from taskUpdated.
		infoLabel.setText(task.getError().getMessage());
		Animator.animateHeight(fpDetailsPane, 1, true, null);
	}

	public BackgroundTask getTask() {
		return task;
	}

	public void closeInfoPopup() {
		if (bubbleOpened) {
			// Hides the bubble only if the info button opened it.
			infoBubble.hidePopup();
		}
	}
}
