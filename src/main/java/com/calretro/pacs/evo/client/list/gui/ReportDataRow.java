/*
 * Displays report objects as a series row with an extra delete button that toggles a deleted
 * state. That state exists only as the "Deleted" style name, which isDeleted reads back. While the
 * row is deleted, setEnabled records the requested value but changes no widgets, and setDeleted
 * reapplies the recorded value afterwards.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.core.client.Callback;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

import java.util.Arrays;

public class ReportDataRow extends SeriesDataRow {

	private ImageButton deleteButton;
	private Callback<Boolean,Throwable> deleteCallback;

	public ReportDataRow () {
		this(true);
	}
	
	public ReportDataRow(boolean addSelectionCheckbox) {
		super(addSelectionCheckbox);

		seriesIDLabel.setText(Messages.INSTANCE.JSPUTIL_SPLITTER_REPORT_OBJECTS());
		// Report rows accept more than one accession.
		MULTIPLE_ACCESSION_ALLOWED = true;
		deleteButton = new ImageButton(ImageButtonType.DELETE, Messages.INSTANCE.RDR_DELETE_REPORTS(), new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The click toggles the state first, then tells any registered callback, always
				// with true.
				setDeleted(!isDeleted());
				if (deleteCallback != null) {
					deleteCallback.onSuccess(true);
				}
			}
		});
		add(deleteButton, Messages.INSTANCE.RDR_DELETE_REPORTS(), 5f);
		Animator.addTransitionProperty(this, Arrays.asList(
				new Animator.Transition(Animator.CssProperty.OPACITY, new Animator.TransitionTiming()),
				new Animator.Transition(Animator.CssProperty.FILTER, new Animator.TransitionTiming()),
				new Animator.Transition(Animator.CssProperty.BACKGROUND, new Animator.TransitionTiming())
		));
	}

	@Override
	public void setDeleted(boolean deleted) {
		if (deleted == true) {
			// Deleting clears the row's accessions, and they are not restored when it is
			// undeleted.
			clearAccessions();
			seriesCheckbox.setEnabled(false);
			addStyleName("Deleted");

		} else {
			seriesCheckbox.setEnabled(true);
			removeStyleName("Deleted");
		}
		// Reapplying the stored flag re-enables the checkbox and delete button only if the row was
		// enabled before.
		setEnabled(enabled);
	}

	public boolean isDeleted() {
		return getStyleName().contains("Deleted");
	}

	public void registerDeleteButtonCallback(Callback<Boolean, Throwable> callback) {
		this.deleteCallback = callback;
	}
	
	@Override
	public void setEnabled(boolean b) {
		enabled = b;
		// The flag is stored even while deleted, so a later undelete uses the latest value.
		if (isDeleted() == true) {
			return;
		}
		super.setEnabled(b);
		deleteButton.setEnabled(b);
	}
}
