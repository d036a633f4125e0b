/*
 * Supplies list operations for a corrections list. CREATE_ORDER navigates to scheduling for the
 * first selected study. DELETE deletes that study and collapses its row on success. MERGE works
 * out a study uid and an order uid from where the clicked row sits, then opens a QCMergeWidget in
 * a critical notification. Other actions go to ListOper unchanged. The row id comes from the SYUI
 * column, with an error if that column is missing. There are no top widgets or buttons, and quick
 * search uses QuickSearchStudies.
 */
package com.calretro.pacs.evo.client.list;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.app.place.CorrectionsExpiredListPlace;
import com.calretro.pacs.evo.client.app.place.SchedulePlace;
import com.calretro.pacs.evo.client.eptypes.Batchable;
import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.evo.client.list.gui.CellProxy;
import com.calretro.pacs.evo.client.list.gui.QCMergeWidget;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.evo.client.list.gui.box.prelude.RowDetailPanel;
import com.calretro.pacs.evo.client.notificationcenter.Icon;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.descriptors.filter.QuickSearchParams;
import com.calretro.pacs.modules.gwt.descriptors.filter.QuickSearchStudies;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.delete.DeleteStudyParams;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CorrectionsOper extends ListOper {
	
	private static Map<String, String> listOfLists;
	private static String lastUserForLists;
	/**
	 * Used for navigation in the CREATE_ORDER handler.
	 */
	private final App app;

    public CorrectionsOper(App app, ToolBar toolbar)
    {
		super(toolbar);
		this.app = app;
    }
	

	public CorrectionsOper(App app) {
		this.app = app;
	}

    @Override
    public ClickHandler getHandler(ListAction action)
    {
        return getHandler(action, null);
    }

	@Override
	public ClickHandler getHandler(ListAction action, final Batchable obj)
    {
		switch(action.getType()) {
            case CREATE_ORDER:
            {
                return new ClickHandler() {
                    @Override
                    public void onClick(ClickEvent event) {
                        Map<String, Batchable> objects = ListOper.getObjectList(obj, event.getSource());

                        // Ids of all selected rows are collected, but only the first one is passed
                        // to SchedulePlace. The second argument is a new
                        // CorrectionsExpiredListPlace.
                        final List<String> studyList = new ArrayList<>();

                        for( Map.Entry<String, Batchable> entry: objects.entrySet() ) {
                            studyList.add(entry.getValue().getID());
                        }
                        app.navigate(new SchedulePlace(studyList.get(0), new CorrectionsExpiredListPlace()));
                    }
                };
            }
            case DELETE:
            {
                return new ClickHandler() {
                    @Override
                    public void onClick(ClickEvent event) {
                        Map<String, Batchable> objects = ListOper.getObjectList(obj, event.getSource());
                        // The row whose id is deleted below is the first in the same map
                        // iteration, so the row collapsed on success matches the study deleted.
                        TableRow row = (TableRow)objects.entrySet().iterator().next().getValue();

                        final List<String> studyList = new ArrayList<>();

                        for( Map.Entry<String, Batchable> entry: objects.entrySet() ) {
                            studyList.add(entry.getValue().getID());
                        }
                        DeleteStudyParams dsp = new DeleteStudyParams();
                        // Only the first collected id goes into the delete request.
                        dsp.addStudy(studyList.get(0), false, true);
                        RPC.LIST_SERVICE.deleteStudies(dsp, new AsyncCallback<String>()
                        {
                            @Override
                            public void onSuccess(String result)
                            {
                                row.getTableWindow().collapseRow(row);
                            }

                            @Override
                            public void onFailure(Throwable caught)
                            {
                                NotificationManager.exception(caught);
                            }
                        });
                    }
                };
            }
            case MERGE:
            {
                return new ClickHandler() {
                    @Override
                    public void onClick(final ClickEvent event)
                    {
                        Map<String, Batchable> objects = ListOper.getObjectList(obj, event.getSource());

                        // An empty selection does nothing.
                        if( objects.isEmpty() )
                            return;

                        final TableRow row = (TableRow)objects.entrySet().iterator().next().getValue();
                        // The MTCH cell decides the context. A row with that cell sits in the main
                        // list, and its dropdown holds the chosen study. A row without it sits in
                        // a detail panel and is itself the study.
                        CellProxy cell = row.getFirstCell("MTCH");
                        String studyUid = "";
                        String orderUid = row.getColIdValue("SYUI");
                        boolean isInsideRow = (cell == null);
                        // Inside a detail panel the clicked row supplies the study uid and the
                        // parent row supplies the order uid. In the main list the row's SYUI stays
                        // as the order uid.
                        if( isInsideRow ) {
                            studyUid = row.getColIdValue("SYUI");
                            // inside a detail panel the order is the parent row
                            orderUid = ((RowDetailPanel)getBasePanel().getParent()).getParentRow().getColIdValue("SYUI");
                        }  else {
                            // The cell's widget is cast to a String dropdown whose selected value
                            // is taken as the study uid.
                            DropDown<String> dd = (DropDown<String>)cell.getWidget();
                            if( dd.getSelected() != null )
                                studyUid = dd.getSelected().value;
                        }
                        // studyUid starts as "", so a main-list row with no dropdown selection
                        // reaches this warning and no merge is offered.
                        if( (studyUid == null) || studyUid.isEmpty() ) {
                            NotificationManager.warning("No study selected for merge");
                            return;
                        }

                        // Inside a detail panel the widget gets the outer list's base panel
                        // instead of this oper's own panel.
                        BasePanel basePanel = isInsideRow
                                ? ((RowDetailPanel)getBasePanel().getParent()).getParentRow().getTableWindow().getBasePanel()
                                : getBasePanel();
                        Notification notf = new Notification("Merge", Notification.Urgency.CRITICAL, Icon.QUESTION);
                        notf.setWidget(new QCMergeWidget(RPC.LIST_SERVICE, studyUid, orderUid, basePanel));
                        NotificationManager.notify(notf);
                    }
                };
            }
		    default:
		    {
	            return super.getHandler(action, obj);
		    }
		}
	}
	
	@Override
	public List<Widget> getTopWidgets()
	{
		return new ArrayList<>();
	}

	@Override
	public String getRowId()
	{
	    if (getRowData() != null && getFields() != null){
            int idIndex = getFields().getIndex("SYUI");
            // A missing SYUI column gives index -1, which raises an error notification and returns
            // null instead of reading the row.
            if (idIndex == -1){
                NotificationManager.error("Cannot find ID field in result!");
                return null;
            }
            return (String) getRowData().get(idIndex);
        }
	    return null;
	}

    @Override
    public List<ImageButton> getTopButtons()
    {
        return new ArrayList<>();
    }

    @Override
    public QuickSearchParams getQuickSearchParams() {
        // Quick search on this list uses study search parameters.
        return new QuickSearchStudies();
    }

}
