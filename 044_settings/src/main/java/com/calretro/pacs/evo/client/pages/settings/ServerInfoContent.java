/*
 * Builds the content of one server-info settings section, chosen by the section id: license
 * request and upload buttons, disk-usage controls, or an embedded quality page; any other id adds
 * nothing here. For the disk section, updateDiskInfoButtons builds a form holding either two
 * recalculation buttons or a "recalculation running" label, plus a validate button that loads a
 * page into a frame below the form. After a confirmed recalculation starts, the same method runs
 * again with the section marked as recalculating, and the two fields let it remove the previous
 * form and frame before adding new ones. onSettingClick only reacts to monitor settings, by
 * scrolling to the top.
 */
package com.calretro.pacs.evo.client.pages.settings;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.forms.Form;
import com.calretro.pacs.evo.client.forms.builder.FormBuilder;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.evo.client.forms.builder.GroupBuilder;
import com.calretro.pacs.evo.client.notificationcenter.Icon;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.settings.resources.Resources;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerInfoSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSectionDiskInfo;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingType;
import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.SettingMonitor;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.Label;

public class ServerInfoContent extends SettingsContentBase {

	/**
	 * Disk form currently shown; kept so a rebuild can remove it before adding its replacement.
	 */
	private Form m_recalcForm = null;
	
	/**
	 * Frame that shows the validation page; recreated on every rebuild of the disk form.
	 */
	private Frame m_validateFrame = null;
	
	public ServerInfoContent(final App app, SettingSection section) {
		super(app, section);
		
		// The three request buttons load the same page into a hidden frame, differing only in the
		// cType parameter, with 10px spacers between buttons.
		if(ServerInfoSection.USER_LICENCE.equals(section.getId())) {
			Button requestButton = new Button(Messages.INSTANCE.SERVERINFO_DOWNLOAD_LICENSE_ORIG());
			requestButton.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					app.showUrlInHiddenFrame("/cases/getlicensereq.jsp?cType=license");
				}
			});
			add(requestButton);
			addPlaceHolder();
			Button requestButton2 = new Button(Messages.INSTANCE.SERVERINFO_DOWNLOAD_LICENSE_CHANGE());
			requestButton2.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					app.showUrlInHiddenFrame("/cases/getlicensereq.jsp?cType=change");
				}
			});
			add(requestButton2);
			addPlaceHolder();
			Button requestButton3 = new Button(Messages.INSTANCE.SERVERINFO_DOWNLOAD_LICENSE_EXT());
			requestButton3.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					app.showUrlInHiddenFrame("/cases/getlicensereq.jsp?cType=extension");
				}
			});
			add(requestButton3);
			addPlaceHolder();
			Button uploadButton = new Button(Messages.INSTANCE.SERVERINFO_UPLOAD_LICENSE());
			uploadButton.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					// Unlike the request buttons, upload navigates the whole browser window to the
					// upload page.
					Window.Location.assign("/cases/uploadlicense.jsp");			
				}
			});
			add(uploadButton);			
		} else if (ServerInfoSection.DISK.equals(section.getId())) {
			// Reporting the mismatch does not end the constructor; the cast below is still reached
			// for any section type.
			if(!(section instanceof SettingSectionDiskInfo)) {
				NotificationManager.exception(new EPException("section is not SettingSectionDiskInfo!"));
			}
			final SettingSectionDiskInfo disection = (SettingSectionDiskInfo)section;
			// Both style bundles are injected before the disk form is built; ensureInjected has no
			// effect once a bundle is already injected.
			Resources.INSTANCE.cssSettings().ensureInjected();
			com.calretro.pacs.evo.client.pages.devices.resources.Resources.INSTANCE.cssDevicesPage().ensureInjected();
			updateDiskInfoButtons(disection);			
			
		} else if (ServerInfoSection.QUALITY.equals(section.getId())) {
			Frame qFrame = new Frame();
			qFrame.setStyleName("ValidateFrame");
			qFrame.setUrl("/cases/showQuality.jsp");
			add(qFrame);
		}
		
	}//end constructor
	
	/**
	 * Builds or rebuilds the disk form from the section's recalc flag and appends it followed by
	 * the validation frame, replacing any form and frame from an earlier call.
	 */
	private void updateDiskInfoButtons(final SettingSectionDiskInfo section){
		//disk recalc/validate buttons
		final FormBuilder fb = (FormBuilder) FormsBuilder.Form().addStyleName("SettingsGrid");
		GroupBuilder configBuilder = FormsBuilder.FormGroup();

		// While a recalculation runs only a label is shown; otherwise two buttons differ only in
		// the flag passed to startCheckSpace, false for a plain update and true for
		// update-and-clean.
		if(section.isRecalc()){
			configBuilder.add(new Label(Messages.INSTANCE.MELVILOR_SRVINFO_RECALCULATION()));
		} else {
			ImageButton runRecol = new ImageButton(ImageButtonType.PLAY, Messages.INSTANCE.BUTTON_UPDATE());
			runRecol.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					// The server call is not made on the first click; it waits for the confirm
					// button of this critical warning, and cancel does nothing.
					Notification longTime = new Notification(Messages.INSTANCE.MELVILOR_SRVINFO_MESSAGE_UPDATING(), Notification.Urgency.CRITICAL, Icon.WARNING);
					
					longTime.setConfirmButton(new ClickHandler(){
						@Override
						public void onClick(ClickEvent arg0) {
							RPC.GENERAL_SERVICE.startCheckSpace(false, new AsyncCallback<Void>(){
								@Override public void onSuccess(Void result) {
									NotificationManager.info(Messages.INSTANCE.MELVILOR_SRVINFO_RECALCULATION_STARTED());
									// Marking the section as recalculating and rebuilding swaps
									// both buttons for the running label, so the user cannot start
									// a second run from this form.
									section.setRecalc(true);
									updateDiskInfoButtons(section);
								}
								@Override
								public void onFailure(Throwable caught) {
									NotificationManager.exception(caught);									
								}
							});
						}						
					}, "confirm");
					longTime.setCancelButton(new ClickHandler(){
						@Override 
						public void onClick(ClickEvent arg0) { }						
					}, "cancel");					
					NotificationManager.notify(longTime);					
				}
			});
			configBuilder.add(FormsBuilder.KeyValuePair(Messages.INSTANCE.MELVILOR_SRVINFO_UPDATE_DISK_USAGE()).setControl(runRecol).build());
			
			ImageButton runRecolClean = new ImageButton(ImageButtonType.PLAY, Messages.INSTANCE.BUTTON_UPDATE_CLEAN());
			runRecolClean.addClickHandler(new ClickHandler() {
				
				@Override
				public void onClick(ClickEvent event) {
					Notification longTime = new Notification(Messages.INSTANCE.MELVILOR_SRVINFO_MESSAGE_UPDATING(), Notification.Urgency.CRITICAL, Icon.WARNING);
					
					longTime.setConfirmButton(new ClickHandler(){
						@Override
						public void onClick(ClickEvent arg0) {
							// Same confirmation flow as the plain update, but requests cleaning as
							// well.
							RPC.GENERAL_SERVICE.startCheckSpace(true, new AsyncCallback<Void>(){
								@Override public void onSuccess(Void result) {
									NotificationManager.info(Messages.INSTANCE.MELVILOR_SRVINFO_RECALCULATION_STARTED());
									section.setRecalc(true);
									updateDiskInfoButtons(section);
								}
								@Override
								public void onFailure(Throwable caught) {
									NotificationManager.exception(caught);									
								}
							});
						}						
					}, "confirm");
					longTime.setCancelButton(new ClickHandler(){
						@Override 
						public void onClick(ClickEvent arg0) { }						
					}, "cancel");					
					NotificationManager.notify(longTime);					
				}
			});
			configBuilder.add(FormsBuilder.KeyValuePair(Messages.INSTANCE.MELVILOR_SRVINFO_UPDATE_DISK_AND_CLEAN()).setControl(runRecolClean).build());
		}
		
		// Removing the old frame first keeps repeated rebuilds from stacking several validation
		// frames.
		if(m_validateFrame!=null) remove(m_validateFrame);
		m_validateFrame = new Frame();
		m_validateFrame.setStyleName("ValidateFrame");
		ImageButton runValidate = new ImageButton(ImageButtonType.PLAY, Messages.INSTANCE.BUTTON_VALIDATE());
		runValidate.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The frame has no URL until this click, so the validation page loads only on
				// demand.
				m_validateFrame.setUrl("/melvilor/repo.jsp");
			}
		});
		configBuilder.add(FormsBuilder.KeyValuePair(Messages.INSTANCE.MELVILOR_SRVINFO_VALIDATE_REPOSITORY_SETTINGS()).setControl(runValidate).build());

		fb.add(configBuilder.build());
		// The old form is removed and the new one added before the frame, so the frame always ends
		// up below the form.
		if(m_recalcForm!=null) remove(m_recalcForm);
		m_recalcForm = fb.build();
		add(m_recalcForm);

		add(m_validateFrame);
	}
	
	/**
	 * Adds an empty 10px-high label used as vertical spacing between buttons.
	 */
	private void addPlaceHolder() {
		Label ph = new Label();
		ph.setHeight("10px");
		add(ph);
	}
	
	/* (non-Javadoc)
	 * @see com.calretro.pacs.evo.client.pages.settings.SettingsContentBase#onSettingClick(com.calretro.pacs.modules.gwt.descriptors.settings.SettingType)
	 */
	@Override
	public void onSettingClick(SettingType source) {
		// Only monitor settings cause a scroll; every other setting type is ignored here.
		if(source instanceof SettingMonitor){
			scrollToTop();
		}
	}

}//end class
