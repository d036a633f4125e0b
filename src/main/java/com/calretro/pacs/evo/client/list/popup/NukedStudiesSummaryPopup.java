/*
 * Shows a read-only summary of a study cleanup for one study UID: a collapsible group of related
 * study UIDs and a group with a success or fail row per device. The constructor first narrows each
 * device's result map from cleanUpSummary to the entry for studyUID, then builds both groups.
 * loadCompleted hides the confirm button, so the summary offers no confirm action.
 */
package com.calretro.pacs.evo.client.list.popup;

import com.calretro.pacs.evo.client.forms.Group;
import com.calretro.pacs.evo.client.list.gui.BasePopup;
import com.calretro.pacs.evo.shared.resources.Resources;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.StudyCleanupSummary;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;

import java.util.HashMap;
import java.util.Map;

public class NukedStudiesSummaryPopup extends BasePopup {

	private String title;

	public NukedStudiesSummaryPopup(String title, String studyUID, StudyCleanupSummary cleanUpSummary) {
		Resources.INSTANCE.cssNotificationWidgets().ensureInjected();
		Resources.INSTANCE.cssNukedStudies().ensureInjected();

		this.title = title;

		this.setStyleName("NukedStudySummaryWidget Form");

		// Maps device id to the cleanup result for studyUID only; a device whose map lacks
		// studyUID is left out and gets no row.
		Map<String, Boolean> studyCleanupResultsOnDevice = new HashMap<String, Boolean>();
		for (Map.Entry<String, HashMap<String, Boolean>> deviceMapEntry : cleanUpSummary.getResult().entrySet()) {
			Map<String, Boolean> studyCleanupResultMap = deviceMapEntry.getValue();
			// When a device reports more than one study UID, the error is logged but processing
			// continues, taking only the studyUID entry.
			if (studyCleanupResultMap.size() != 0 && studyCleanupResultMap.size() > 1) {
				Debug.error("ERROR! Multiple StudyUID cleanup summary!");
			}
			Boolean result = studyCleanupResultMap.get(studyUID);
			if (result != null) {
				studyCleanupResultsOnDevice.put(deviceMapEntry.getKey(), studyCleanupResultMap.get(studyUID));
			}

		}

		Group detailsGroup = new Group(Messages.INSTANCE.NUKEDSTUDIES_SUMMARY_RELATED_STUDIES());
		detailsGroup.setCollapsable(true);
		detailsGroup.setCollapseState(false);
		detailsGroup.setVisible(true);
		this.add(detailsGroup);

		// Three cases: missing details show a failure message, a non-empty related-study list
		// shows one row per UID, and a null or empty list hides the group.
		if (cleanUpSummary.getDetails() == null) {
			HorizontalPanel row = new HorizontalPanel();
			Label label = new Label(Messages.INSTANCE.NUKEDSTUDIES_DETAILS_FAILED());
			label.setStyleName("MessageLabel");
			row.add(label);
			detailsGroup.add(row);
		} else if (cleanUpSummary.getDetails().getRelatedStudyList() != null
				&& cleanUpSummary.getDetails().getRelatedStudyList().size() != 0) {
			for (String relatedStudyUid : cleanUpSummary.getDetails().getRelatedStudyList()) {
				HorizontalPanel row = new HorizontalPanel();
				Label label = new Label(relatedStudyUid);
				label.setStyleName("MessageLabel");
				row.add(label);
				detailsGroup.add(row);
			}
		} else {
			detailsGroup.setVisible(false);
		}

		// The summary group stays visible even when no device row is added to it.
		Group summaryGroup = new Group(Messages.INSTANCE.NUKEDSTUDIES_SUMMARY_STUDY() + " " + studyUID);
		summaryGroup.setCollapsable(true);
		summaryGroup.setCollapseState(false);
		this.add(summaryGroup);

		// Rows follow HashMap iteration order, so devices are not sorted; true gives the "Icon
		// Success" style and false gives "Icon Fail".
		for (Map.Entry<String, Boolean> resultOnDevice : studyCleanupResultsOnDevice.entrySet()) {
			HorizontalPanel row = new HorizontalPanel();

			SimplePanel icon = new SimplePanel();
			if (resultOnDevice.getValue() == null) {
				icon.setStyleName("Icon None");
			} else if (resultOnDevice.getValue().booleanValue()) {
				icon.setStyleName("Icon Success");
			} else {
				icon.setStyleName("Icon Fail");
			}
			row.add(icon);

			Label label = new Label(Messages.INSTANCE.NUKEDSTUDIES_SUMMARY_DEVICE() + " " + resultOnDevice.getKey());
			label.setStyleName("MessageLabel");
			row.add(label);

			summaryGroup.add(row);

		}

	}

	@Override
	public void init() {

	}

	@Override
	public String getTitleText() {
		return title;
	}

	public void resetToLoading() {
		this.loadCompleted = false;

	}

	public void loadCompleted() {

		callbackSuccess(true);
		// Only the confirm button is hidden here.
		confirmButton.setVisible(false);
	}

}
