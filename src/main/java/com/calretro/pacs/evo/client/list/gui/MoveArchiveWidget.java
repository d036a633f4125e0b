/*
 * Lets the user pick a target and asks the list service to retrieve a given map of studies to it,
 * all inside a notification. The constructor only stores the service and the studies. init fetches
 * the move targets asynchronously, and only its success path builds the dropdown and the confirm
 * and cancel button parameters, so the button getters return null until then. After that load,
 * loadCompleted becomes true and the callback registered through setNotificationCallback, if any,
 * is handed the stored notification. A failed target fetch is reported through NotificationManager
 * and leaves the widget unloaded.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.ListServiceAsync;
import com.calretro.pacs.evo.client.forms.KeyValuePair;
import com.calretro.pacs.evo.client.list.popup.RetrieveNotification;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationActionWidget;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.shared.resources.Resources;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.movestudy.RetrieveLocation;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.retrieve.RetrieveResult;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.calretro.pacs.modules.gwt.nyui.client.statusbar.StatusBar;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.core.client.Callback;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;

import java.util.List;
import java.util.Map;

public class MoveArchiveWidget extends FlowPanel implements NotificationActionWidget
{
	private String titleText = Messages.INSTANCE.QC_RETRIEVE_SELECT_DESTINATION();	
	private boolean loadCompleted = false;
	/**
	 * Set together with notf by setNotificationCallback. While it is null, finishing the load only
	 * flips loadCompleted, so a caller has to check isLoadCompleted.
	 */
	Callback<Notification, Throwable> callback;
	
	private Notification notf;
	private Notification.ButtonParams confirmButtonParams;
	private Notification.ButtonParams cancelButtonParams;
	protected List<Button> additionalButtons;
	
	
	@Override
	public void setAdditionalButtons(List<Button> additionalButtons){
		this.additionalButtons=additionalButtons;
	}
	

	private ListServiceAsync listService;

	private Map<String, RetrieveLocation> studies;
	
	
	public MoveArchiveWidget(ListServiceAsync listService, Map<String, RetrieveLocation> studies)
	{
		Resources.INSTANCE.cssNotificationWidgets().ensureInjected();
		this.listService = listService;
		this.studies = studies;
		setStyleName("DeleteStudyPanel");
		
	}

	@Override
	public void init()
	{
		// Load the available move targets
		listService.getMoveTargets(new AsyncCallback<List<String>>() {

			@Override
			public void onSuccess(List<String> result) {
				final DropDown<String> dd = new DropDown<String>();

				// Each target string is used as both label and value, so the selected value is the
				// target name passed to retrieve. An empty result gives an empty dropdown.
				for(final String target : result)
				{
					dd.add(target, target);
				}
				
				add(new KeyValuePair("Target", dd));
				
				confirmButtonParams = new Notification.ButtonParams(ImageButtonType.CONFIRM,
                        Messages.INSTANCE.BUTTON_CONFIRM(),
                        new ClickHandler() {
                            @Override
                            public void onClick(ClickEvent event) {
                                // The dropdown is read at click time, not when it is built, so the
                                // latest selection is used. The outcome goes to
                                // RetrieveNotification and an RPC failure goes to
                                // NotificationManager.
                                listService.retrieve(studies, dd.getSelected().value, 
                                		false,
                                		new AsyncCallback<RetrieveResult>() {

											@Override
											public void onSuccess(RetrieveResult result) {
												RetrieveNotification.notify(result);
											}

											@Override
											public void onFailure(Throwable caught) {
												NotificationManager.exception(caught);												
											}
                                
                                });
                            }
                        });

                // The null click handler means the cancel button carries no action of its own
                // here.
                cancelButtonParams = new Notification.ButtonParams(ImageButtonType.CANCEL,
                        Messages.INSTANCE.BUTTON_CANCEL(), null);
				
				// Set only after both button parameter objects exist, so a caller that sees true
				// can read them.
				loadCompleted = true;
				if (callback != null) {
					callback.onSuccess(notf);
				}
			}

			@Override
			public void onFailure(Throwable caught) {
				NotificationManager.exception(caught);												
			}
			
		});
			
	}

	@Override
	public boolean isLoadCompleted() {
		return loadCompleted;
	}

	@Override
	public void setNotificationCallback(
			Callback<Notification, Throwable> callback, Notification notf) {
		this.callback = callback;
		this.notf = notf;

	}

	@Override
	public String getTitleText() {
		return titleText;
	}

	@Override
	public Notification.ButtonParams getConfirmButtonParams() {
		return confirmButtonParams;
	}

	@Override
    public Notification.ButtonParams getCancelButtonParams() {
        return cancelButtonParams;
    }

	@Override
	public HandlerRegistration addCloseHandler(CloseHandler<Boolean> handler) {
		return addHandler(handler, CloseEvent.getType());
	}

	@Override
	public List<Notification.ButtonParams> getAdditionalButtons()
	{
		return null;
	}




	
	@Override
	public void setConfirmButton(Button confirm) {

		// The confirm button is enabled as soon as it is handed over, whether or not a target is
		// selected.
		confirm.setEnabled(true);
	}

	@Override
	public void setCancelButton(Button cancel) {
		
	}

	@Override
	public void setStatusBar(StatusBar statusBar) {}

	@Override
	public void onShow() {}

	
}
