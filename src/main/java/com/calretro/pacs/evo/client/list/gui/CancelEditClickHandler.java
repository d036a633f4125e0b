/*
 * Click handler that takes a series row out of edit mode. It re-enables the view and delete
 * buttons when they exist, disables cancel, and restores the edit button's icon and title. It
 * turns the row's edit mode off and then asks the list service to unlock the study. The study UID
 * is captured at construction. The lock ID is read from the parent widget at click time.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * ClickHandler that leaves the series edit mode and unlocks the study.
 */
public class CancelEditClickHandler implements ClickHandler {

	private App app;
	private SeriesDataRow row;
	private ImageButton editButton;
	private ImageButton deleteButton;
	private ImageButton viewButton;
	private ImageButton cancelButton;
	private String syui;
	private TechViewWidget parent;
	
	public CancelEditClickHandler(App app, SeriesDataRow row,
			ImageButton editButton, ImageButton deleteButton, ImageButton viewButton,ImageButton cancelButton, TechViewWidget parent) {
		this.app = app;
		this.row = row;
		this.editButton = editButton;
		this.deleteButton = deleteButton;
		this.viewButton = viewButton;
		this.cancelButton = cancelButton;
		this.parent = parent;
		// Read once here, so the study unlocked is the one the row held when the handler was
		// built.
		this.syui = row.getSeriesData().getStudyUID();
	}

	@Override
	public void onClick(ClickEvent event) {
		// View and delete buttons may be null; cancel and edit buttons are used unguarded.
		if(viewButton!=null)
			viewButton.setEnabled(true);
		if(deleteButton!=null)
			deleteButton.setEnabled(true);
		cancelButton.setEnabled(false);
		this.editButton.setIcon(ImageButtonType.EDIT);
		this.editButton.setTitle(Messages.INSTANCE.ALT_TEXT_EDIT_SERIES());
		row.setEditMode(false);
		// release the study lock
		RPC.LIST_SERVICE.unlockStudy(syui, parent.getLockID(), new AsyncCallback<String>() {
			
			// The UI has already been reset before the request, so neither outcome changes the
			// screen.
			@Override
			public void onSuccess(String result) {
				
			}
			
			@Override
			public void onFailure(Throwable caught) {				
			}
		});
	}

}
