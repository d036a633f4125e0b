/*
 * Supplies list operations for an archive query list. GET and MOVE handlers turn each selected row
 * into a map from study id to a RetrieveLocation built from the row's RSRC and REAE columns. GET
 * sends that map straight to retrieve and reports the result; MOVE opens a critical notification
 * holding a MoveArchiveWidget. Other actions are handed to ListOper after casting the object to
 * TableRow. The Run Query button and the result-generation hooks both drive the play button's wait
 * state. Row id and display names are read from the SYUI, PANM and REAE columns of the current row
 * data.
 */
package com.calretro.pacs.evo.client.list;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.eptypes.Batchable;
import com.calretro.pacs.evo.client.list.gui.MoveArchiveWidget;
import com.calretro.pacs.evo.client.list.gui.TableWindow;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.evo.client.list.popup.RetrieveNotification;
import com.calretro.pacs.evo.client.notificationcenter.Icon;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.list.TableRecord;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.movestudy.RetrieveLocation;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.retrieve.RetrieveResult;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.core.client.Callback;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArchiveOper extends ListOper {
	
	private App app;
	
	public ArchiveOper(App app) {
	    super();
		this.app = app;
	}

	public ArchiveOper(App app, ToolBar toolbar) {
        super(toolbar);
		this.app = app;
	}
	
	/**
	 * Passes a null object, so the handlers rely on the click source to find the rows.
	 */
	@Override
	public ClickHandler getHandler(ListAction action)
	{
	    return getHandler(action, null);
	}

	@Override
	public ClickHandler getHandler(ListAction action, final Batchable object)
	{
		switch(action.getType()) {
		    case GET:
		    {
                return new ClickHandler() {
                    @Override
                    public void onClick(ClickEvent event) {

                        // Gets the rows to act on from ListOper.getObjectList, using the bound
                        // object and the click source.
                        Map<String, Batchable> objects = ListOper.getObjectList(object, event.getSource());

                        final Map<String, RetrieveLocation> studies = new HashMap<>();

                        for( Map.Entry<String, Batchable> entry: objects.entrySet() ) {
                            // Each entry is cast to TableRow, so only table rows may reach this
                            // handler.
                            TableRow row = (TableRow)entry.getValue();
                            // Keyed by study id, so two rows with the same id leave only the later
                            // one.
                            studies.put(entry.getValue().getID(), new RetrieveLocation( row.getValue("RSRC"), row.getValue("REAE")));
                        }

                        RPC.LIST_SERVICE.retrieve(studies, null, false, new AsyncCallback<RetrieveResult>()
                                    {
                                        @Override
                                        public void onSuccess(RetrieveResult result) {
                                            // RetrieveNotification reports the result. Failures go
                                            // to the notification center as exceptions.
                                            RetrieveNotification.notify(result);
                                        }

                                        @Override
                                        public void onFailure(Throwable caught) {
                                            NotificationManager.exception(caught);
                                        }
                                    }

                        );
                    }
                };
            }
            // Builds the same id-to-location map as GET but makes no call here. The widget
            // receives the list service and the map.
            case MOVE:
            {

                return new ClickHandler() {
                    @Override
                    public void onClick(ClickEvent event) {

                        Map<String, Batchable> objects = ListOper.getObjectList(object, event.getSource());

                        final Map<String, RetrieveLocation> studies = new HashMap<>();

                        for( Map.Entry<String, Batchable> entry: objects.entrySet() ) {
                            TableRow row = (TableRow)entry.getValue();
                            studies.put(entry.getValue().getID(), new RetrieveLocation( row.getValue("RSRC"), row.getValue("REAE")));
                        }

                        MoveArchiveWidget maw = new MoveArchiveWidget(RPC.LIST_SERVICE, studies);
                        // The widget sits inside a critical question notification whose title asks
                        // for a destination.
                        Notification notf = new Notification(Messages.INSTANCE.QC_RETRIEVE_SELECT_DESTINATION(), Notification.Urgency.CRITICAL, Icon.QUESTION);
                        notf.setWidget(maw);
                        NotificationManager.notify(notf);

                    }
                };
            }
            default:
            {
                // The object is cast before delegating. A null object stays null, as with the
                // one-argument getHandler.
                TableRow row = (TableRow)object;
                return super.getHandler(action, row);
            }
        }
	}

    @Override
    public List<Widget> getTopWidgets()
    {
        return new ArrayList<>();
    }
    
    @Override
    public List<ImageButton> getTopButtons()
    {
        ArrayList<ImageButton> result = new ArrayList<>();

        // Final so that the click handler and the refresh callbacks can update its state and
        // title.
        final ImageButton run = new ImageButton(ImageButtonType.PLAY, "Run Query");
        
        run.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event)
            {
                // Shows waiting and a running title until refreshList calls back. Both outcomes
                // restore the title, while failure leaves the FAILURE state until the next run.
                run.setAjaxState(Button.AjaxState.WAITING);
                run.setTitle("Query running...");
                getBasePanel().refreshList(null, false, true, new Callback<TableRecord, Throwable>() {
                    @Override
                    public void onSuccess(TableRecord result)
                    {
                        run.setTitle("Run Query");
                        run.setAjaxState(Button.AjaxState.NONE);
                    }

                    @Override
                    public void onFailure(Throwable reason)
                    {
                        run.setTitle("Run Query");
                        run.setAjaxState(Button.AjaxState.FAILURE);
                    }
                });
            }
        });
        result.add(run);
        
        return result;
    }

    @Override
    public String getRowId()
    {
        // Needs both row data and field definitions, otherwise null. The id is the value in the
        // SYUI column.
        if (getRowData() != null && getFields() != null){
            return (String) getRowData().get(getFields().getIndex("SYUI"));
        }
        return null;
    }

    @Override
    public String getPrimaryDisplayName()
    {
        if (getRowData() != null && getFields() != null){
            String result =  (String)getRowData().get(getFields().getIndex("PANM"));
            return result;
        }
        return null;
    }

    @Override
    public String getPrimaryDisplayColId()
    {
        // Matches the column that getPrimaryDisplayName reads.
        return "PANM";
    }

    @Override
    public String getSecondaryDisplayName() {
        if (getRowData() != null && getFields() != null){
            String result = (String)getRowData().get(getFields().getIndex("REAE"));
            return result;
        }
        return null;
    }

    @Override
    public String getSecondaryDisplayColId() {
        // Matches the column that getSecondaryDisplayName reads.
        return "REAE";
    }

    /**
     * Looks up the buttons on the base panel rather than keeping a reference, so it changes every
     * top button with the PLAY icon, including the Run Query button from getTopButtons.
     */
    private void setPlayButtonState(Button.AjaxState state) {
        for (ImageButton button : getBasePanel().getTopButtons()) {
            if (ImageButtonType.PLAY.equals(button.getIcon())) {
                button.setAjaxState(state);
            }
        }
    }

    @Override
    public void onGenerateResultStart() {
        // Puts the play button into waiting while results are generated, the same state as a
        // manual run.
        setPlayButtonState(Button.AjaxState.WAITING);
    }

    @Override
    public void onGenerateResultCompleted(TableWindow tableWindow) {
        // Each filter of the top filter panel is tested against the condition below. Every match
        // removes the table window's empty result row.
        List<FilterElem> filters = getBasePanel().getTopPanel().getFilterPanel().getFilters();
        for(FilterElem filter: filters){
            if(filter.getColId() == "RSRC" && (filter.getValue() == null || filter.getValue() == "" || filter.getValue() == "<searchfilter>\"\"</searchfilter>")){
                tableWindow.removeEmptyResultRow();
            }
        }
        // The play button returns to NONE after the filter pass, whatever filters were present.
        setPlayButtonState(Button.AjaxState.NONE);
    }
}
