/*
 * Shows the warning messages from a customize-labels save and a confirm button that returns the
 * popup to the list view. The constructor builds the button and bottom bar once. Each load stores
 * the table and column in a new parameter object, rebuilds the messages and reports success to the
 * popup. The confirm handler reads that stored parameter, so load must run before any click.
 */
package com.calretro.pacs.evo.client.pages.settings.customizelabels;

import com.calretro.pacs.evo.client.list.popup.CustLabelsPopup;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.ChangeViewParam;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.CustLabelsViewStateEnum;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

public class CustLabelsInfoView extends CustLabelsBaseView {
	
	
	/**
	 * Returns to the list view for the table and column recorded by the latest load.
	 */
	private ImageButton				confirmButton;

	//table and column to return to; the popup hands on no save result, so saveResult stays null
	private ChangeViewParam			changeViewParam;


	public CustLabelsInfoView(CustLabelsPopup parentPopup) {
		super(parentPopup);
		staticInit();
	}

	
	@Override
	public String getTitleText() {
		return Messages.INSTANCE.CUST_LABELS_WARNING_TITLE();
	}




	/**
	 * Runs once, from the constructor, so the bottom bar is added to the view a single time.
	 */
	protected void staticInit() {
		super.staticInit("CustLabelsInfo");
		
				
		confirmButton = new ImageButton(ImageButtonType.CONFIRM, Messages.INSTANCE.CUST_LABELS_INFO_OK_HINT());
		confirmButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Depends on load having run first, because changeViewParam is assigned only
				// there.
				parentPopup.changeView(CustLabelsPopup.ViewStateEnum.LIST, changeViewParam.selectedTableSqlName, changeViewParam.colId);
			}

		});

		FlowPanel bottomBar = new FlowPanel();
		bottomBar.setStyleName("InfoBottomBar");
		bottomBar.add(confirmButton);
		add(bottomBar);

		
	}

	/**
	 * changeViewParam must already be set. A missing save result or warning map shows no
	 * messages.
	 */
	private void init() {
		// Clearing first stops messages from an earlier load from piling up alongside the new
		// ones.
		clearMessages();
		if (changeViewParam.saveResult != null && changeViewParam.saveResult.getWarningMap() != null) {
			for (String message: changeViewParam.saveResult.getWarningMap().values()) {
				Label label = new Label(message);
				label.setStyleName("Label");
				messagesPanel.add(label);
			}
		}
	}

	
	@Override
	public void load(String selectedTable, String colId, String label) {
		// A fresh parameter object each load replaces the earlier table and column the confirm
		// button returns to.
		this.changeViewParam = new ChangeViewParam(CustLabelsViewStateEnum.INFO, selectedTable, colId, label);
		init();
		// Reported only after the messages are rebuilt, so the popup is told once the content is
		// in place.
		parentPopup.onActualViewLoadSuccess(false);
	}
	
	
}
