/*
 * Supplies the actions for a list of media. A download opens a server URL in a hidden frame, a log
 * view shows the log in a notification, and a delete removes media over the MCS RPC service and
 * collapses the rows. A priority change opens a modal panel, and any other action goes to the
 * superclass. Each handler resolves its targets through getObjectList, from the clicked row object
 * or the event source. Rows are identified by the "MCID" column, and each registered row gets a
 * media progress message with a callback in the application's PirosBox.
 */
package com.calretro.pacs.evo.client.list;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.eptypes.Batchable;
import com.calretro.pacs.evo.client.list.gui.GetMediaProgressCallback;
import com.calretro.pacs.evo.client.list.gui.TableWindow;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.evo.client.list.gui.mcs.MediaRelPriPanel;
import com.calretro.pacs.evo.client.list.gui.mcs.ViewMediaLogWidget;
import com.calretro.pacs.evo.client.list.gui.whoom.WhoomPopup;
import com.calretro.pacs.evo.client.notificationcenter.Icon;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.filter.QuickSearchParams;
import com.calretro.pacs.modules.gwt.descriptors.filter.QuickSearchStudies;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.HasAjaxStates;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.session.BrowserInfo;
import com.calretro.pacs.services.hermes.client.descriptors.GetMediaProgressMessage;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class McsOper extends ListOper {
	
	/**
	 * Held only for registerRowRefresh, which reaches the PirosBox through it.
	 */
	private final App app;
	
	public McsOper(App app, ToolBar toolbar) {
		super(toolbar);
		this.app = app;
	}
	
	public McsOper(App app) {
		super();
		this.app = app;
	}
	
	@Override
	public ClickHandler getHandler(ListAction action) {
		// Passing a null object makes every handler below resolve its targets from the event
		// source.
		return getHandler(action, null);
	}
	
	
	@Override
	public ClickHandler getHandler(final ListAction action, final Batchable obj) {
		Debug.console("McsOper.getHandler() " + action);
		switch (action.getType()) {

			case MEDIA_DOWNLOAD: 
				Debug.console("McsOper.getHandler() DOWNLOAD");
				return new ClickHandler() {
					public void onClick(ClickEvent event) {
                        // The handler expects at least one target, because next() on an empty map
                        // throws; only the first entry is downloaded.
                        Map<String,Batchable> objects = getObjectList(obj,event.getSource());
                        Map.Entry<String,Batchable> first = objects.entrySet().iterator().next();
                        TableRow row = (TableRow) first.getValue();                        
                        
                        // Open hidden window
                        StringBuilder urlBuilder = new StringBuilder();
                        urlBuilder.append(BrowserInfo.isSecure() ? "https://" : "http://").append(Window.Location.getHost());
                        urlBuilder.append("/epws/downloadMedia.mcw?Media=").append(row.getID());

                        // Loading the URL in a hidden frame lets the browser receive the file
                        // while the current page stays open.
                        App.getInstance().showUrlInHiddenFrame(urlBuilder.toString());  
					}
				};	
				
			// MEDIA_LOG falls through, so both log actions share the handler below.
			case MEDIA_LOG :
			case MEDIA_ERROR_LOG:
			    Debug.console("McsOper.getHandler() ERROR LOG");
			    return new ClickHandler() {
			        public void onClick(ClickEvent event) {
			            // A disabled row ignores the click, while a null object (a toolbar click)
			            // goes on to resolve targets from the event source.
			            if (obj != null && obj.isDisabled()) return;

                        Map<String,Batchable> objects = getObjectList(obj,event.getSource());
                        Map.Entry<String,Batchable> first = objects.entrySet().iterator().next();
                        TableRow row = (TableRow) first.getValue();                        
			        
			            String mediaId = row.getID();
			            
			            // The notification embeds a widget given the MCS service and the media id,
			            // and only the first selected row is used.
			            Notification notf = new Notification(Messages.INSTANCE.MCS_VIEW_LOG(), Notification.Urgency.CRITICAL, Icon.QUESTION);
			            notf.setWidget(new ViewMediaLogWidget(RPC.MCS_SERVICE, mediaId));
			            NotificationManager.notify(notf);	            
			            // The whoom popup's items are cleared after the action is handed off.
			            getBasePanel().getWhoomPopup().clearAllItems();
			        }
			    };
			case MEDIA_DELETE:
			    Debug.console("McsOper.getHandler() DELETE");
			    return new ClickHandler() {
                    public void onClick(ClickEvent event) {
                        if (obj != null && obj.isDisabled()) return;

                        Map<String,Batchable> objects = getObjectList(obj,event.getSource());
                        
                        // Compose the list of media ids
                        final List<String> mediaList = new ArrayList<String>();
                        // The rows are kept in the same order as their ids so that the success
                        // callback can collapse exactly the rows it sent.
                        final List<TableRow> rowList = new ArrayList<TableRow>();
                        for (Map.Entry<String,Batchable> entry:objects.entrySet()) {
                            TableRow row = (TableRow) entry.getValue();
                            rowList.add(row);
                            mediaList.add(row.getID());
                        }
                        
                        // All selected ids go to the server in one call; for example, selecting
                        // rows 7 and 9 sends [7, 9].
                        RPC.MCS_SERVICE.deleteMedia(mediaList, new AsyncCallback<Void>() {                                
                            public void onSuccess(Void result) {
                                for (TableRow row : rowList) {
                                    final TableWindow tableWindow = row.getTableWindow();
                                    // Rows collapse only after the server confirms, so a failed
                                    // delete leaves the list unchanged.
                                    tableWindow.collapseRow(row);
                                }
                                getBasePanel().getWhoomPopup().clearAllItems();
                            }
                            public void onFailure(Throwable caught) {
                                // On failure the exception is reported, and the rows and whoom
                                // popup stay as they were.
                                NotificationManager.exception(caught);
                            }
                        });   
                    }
                };
			case CHANGERELPRI:
				return new ClickHandler() {
					public void onClick(ClickEvent event) {
						if (obj != null && obj.isDisabled()) return;	                    
						Map<String,Batchable> objects = getObjectList(obj,event.getSource());
						// Compose the list of media ids						
						final List<String> mediaList = new ArrayList<String>();
	                    final List<TableRow> rowList = new ArrayList<TableRow>();
						for (Map.Entry<String,Batchable> entry:objects.entrySet()) {
							TableRow row = (TableRow) entry.getValue();
							rowList.add(row);
							mediaList.add(row.getID());
						}
						// The first selected row supplies both the current priority and the popup
						// position for the whole batch.
						TableRow firstRow = rowList.get(0);						
						// Get actual prority
						int actPriority = 0;
				        try {
				            // Any parse failure of the "MCJP" value, such as an empty or
				            // non-numeric string, leaves the priority at 0.
				            actPriority = Integer.parseInt(firstRow.getColIdValue("MCJP"));;
				        } catch (Throwable t) {}
				        
				        // The cast requires the click source to implement HasAjaxStates; its state
				        // is set to SUCCESS as soon as the panel opens.
				        HasAjaxStates sourceButton = (HasAjaxStates) event.getSource();
						sourceButton.setAjaxState(Button.AjaxState.SUCCESS);						
						
				        final PopupPanel pp = new PopupPanel();                                             
                        // The popup is anchored at the first row's screen position and is modal
                        // with a glass overlay, so the list cannot be used while it is open.
                        pp.setPopupPosition(firstRow.getAbsoluteLeft(),firstRow.getAbsoluteTop());
                        pp.setModal(true);
                        pp.setGlassEnabled(true);                    

                        final MediaRelPriPanel panel = new MediaRelPriPanel(pp,mediaList,actPriority);
                        pp.add(panel);
                        pp.show();	
                        // The focus is set in a deferred command so that it runs after the shown
                        // popup has been attached and rendered.
                        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
                            public void execute() {
                                panel.m_relpri.setFocus();                              
                            }
                        });
                        WhoomPopup whp = getBasePanel().getWhoomPopup();
                        // Unlike the other handlers, this one checks for a missing whoom popup
                        // before clearing it.
                        if (whp != null) whp.clearAllItems();						
					}
				};
			default:
				return super.getHandler(action, obj);
		}
	}

	@Override
	public List<Widget> getTopWidgets() {
		return new ArrayList<Widget>();
	}
	
	@Override
	public String getRowId() {
		if (getRowData() == null || getFields() == null) return null;
		// getIndex returns -1 when the result lacks an "MCID" column, which shows an error and
		// yields null.
		int idIndex = getFields().getIndex("MCID");
		if (idIndex == -1) {
		    NotificationManager.error("Cannot find ID field in result!");
		    return null;
		}
		return (String) getRowData().get(idIndex);
	}	
	
	@Override
	public List<ImageButton> getTopButtons() {
		ArrayList<ImageButton> result = new ArrayList<ImageButton>();
		return result;
	}

	@Override
	public QuickSearchParams getQuickSearchParams() {
		return new QuickSearchStudies();
	}
	
	@Override
	public void registerRowRefresh(TableRow row) {
		// Each row is registered with a progress message for its media id and a callback built
		// with the app and the row.
		app.getPirosBox().register(new GetMediaProgressMessage(row.getID()), new GetMediaProgressCallback(app, null, row));
	}
}
