/*
 * Supplies click handlers for the job rows of the task monitor list. Delete, suspend and schedule
 * share one path: collect the jobs of the selected rows, disable each row's buttons, clear the
 * first row's whoom popup, and call the matching task-monitor service method with the server id of
 * the first row. Either callback then re-enables the rows and sets the clicked button to success
 * or failure. Relative priority opens a popup on the first row without a server call, and all
 * other actions are handled by ListOper. The toolbar and row-display overrides return empty lists
 * or null.
 */
package com.calretro.pacs.evo.client.list;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.eptypes.Batchable;
import com.calretro.pacs.evo.client.list.gui.whoom.WhoomPopup;
import com.calretro.pacs.evo.client.pages.tasks.JobBatchable;
import com.calretro.pacs.evo.client.pages.tasks.ctrl.JobLine;
import com.calretro.pacs.modules.gwt.descriptors.filter.QuickSearchParams;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar;
import com.calretro.pacs.modules.gwt.descriptors.taskd.Job;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.HasAjaxStates;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TaskOper extends ListOper {

	public TaskOper() {
	}
	
	/**
	 * Passes the toolbar to ListOper.
	 */
	public TaskOper(ToolBar toolbar) {
		super(toolbar);
	}

	@Override
	public ClickHandler getHandler(ListAction action, final Batchable object) {
		switch(action.getType()) {
		case DELETE: return new ClickHandler() {
			public void onClick(ClickEvent event) {
				// The clicked widget must implement HasAjaxStates, or this cast fails.
				final HasAjaxStates sourceButton = (HasAjaxStates)event.getSource();
				List<Job> jobs = new ArrayList<Job>();
				final List<JobBatchable> joblines = new ArrayList<JobBatchable>();
				// Each value in the map is cast to JobBatchable below, so the selection must hold
				// only job rows.
				final Map<String,Batchable> olist = ListOper.getObjectList(object, event.getSource());
				boolean first = true;
				// Stays null if the selection is empty, in which case an empty job list and a null
				// server id are sent.
				String serverID = null;
				for (Map.Entry<String,Batchable> entry : olist.entrySet()) {
					JobBatchable jline = (JobBatchable)entry.getValue();
					joblines.add(jline);
					jobs.add(jline.getJob());
					// Buttons stay disabled until a callback re-enables them, which stops a second
					// request on the same rows.
					jline.setButtonsEnabled(false,null,true);
					// Only the first row supplies the server id, so every job in the batch is sent
					// to that one server.
					if (first) {
						// Remove whoom if there is one
						WhoomPopup whp = ((JobLine)jline).getWhoomPopup();
						if (whp != null) {
							whp.clearAllItems();
						}
						// Get server id
						serverID = ((JobLine)jline).getServerID();
						first = false;
					}
				}
				// Waiting is shown until the reply arrives, then replaced by FAILURE or SUCCESS.
				sourceButton.setAjaxState(Button.AjaxState.WAITING);
				RPC.TASKMONITOR_SERVICE.killJob(jobs,serverID,new AsyncCallback<Boolean>(){

					// On failure the rows are still re-enabled so the user can retry.
					public void onFailure(Throwable caught) {
						sourceButton.setAjaxState(Button.AjaxState.FAILURE);
						for (JobBatchable jline : joblines) {
							jline.setButtonsEnabled(true,null,true);
						}
					}

					// The Boolean payload is not inspected, so any reply that arrives here marks
					// the button SUCCESS.
					public void onSuccess(Boolean result) {
						sourceButton.setAjaxState(Button.AjaxState.SUCCESS);
						for (JobBatchable jline : joblines) {
							jline.setButtonsEnabled(true,null,true);
						}
					}
					
				});
			}
		};
		// Same steps as DELETE, but calls suspendJob.
		case SUSPEND: return new ClickHandler() {
			public void onClick(ClickEvent event) {
				final HasAjaxStates sourceButton = (HasAjaxStates)event.getSource();
				List<Job> jobs = new ArrayList<Job>();
				final List<JobBatchable> joblines = new ArrayList<JobBatchable>();
				final Map<String,Batchable> olist = ListOper.getObjectList(object, event.getSource());
				boolean first = true;
				String serverID = null;
				for (Map.Entry<String,Batchable> entry : olist.entrySet()) {
					JobBatchable jline = (JobBatchable)entry.getValue();
					joblines.add(jline);
					jobs.add(jline.getJob());
					jline.setButtonsEnabled(false,null,true);
					if (first) {
						// Remove whoom if there is one
						WhoomPopup whp = ((JobLine)jline).getWhoomPopup();
						if (whp != null) {
							whp.clearAllItems();
						}
						// Get server id
						serverID = ((JobLine)jline).getServerID();
						first = false;
					}
				}
				sourceButton.setAjaxState(Button.AjaxState.WAITING);
				RPC.TASKMONITOR_SERVICE.suspendJob(jobs,serverID,new AsyncCallback<Boolean>(){

					public void onFailure(Throwable caught) {
						sourceButton.setAjaxState(Button.AjaxState.FAILURE);
						for (JobBatchable jline : joblines) {
							jline.setButtonsEnabled(true,null,true);
						}
					}

					public void onSuccess(Boolean result) {
						sourceButton.setAjaxState(Button.AjaxState.SUCCESS);
						for (JobBatchable jline : joblines) {
							jline.setButtonsEnabled(true,null,true);
						}
					}
					
				});
			}
		};
		// Same steps as DELETE, but calls scheduleJob.
		case SCHEDULE: return new ClickHandler() {
			public void onClick(ClickEvent event) {
				final HasAjaxStates sourceButton = (HasAjaxStates)event.getSource();
				List<Job> jobs = new ArrayList<Job>();
				final List<JobBatchable> joblines = new ArrayList<JobBatchable>();
				final Map<String,Batchable> olist = ListOper.getObjectList(object, event.getSource());
				boolean first = true;
				String serverID = null;
				for (Map.Entry<String,Batchable> entry : olist.entrySet()) {
					JobBatchable jline = (JobBatchable)entry.getValue();
					joblines.add(jline);
					jobs.add(jline.getJob());
					jline.setButtonsEnabled(false,null,true);
					if (first) {
						// Remove whoom if there is one
						WhoomPopup whp = ((JobLine)jline).getWhoomPopup();
						if (whp != null) {
							whp.clearAllItems();
						}
						// Get server id
						serverID = ((JobLine)jline).getServerID();
						first = false;
					}
				}
				sourceButton.setAjaxState(Button.AjaxState.WAITING);
				RPC.TASKMONITOR_SERVICE.scheduleJob(jobs,serverID,new AsyncCallback<Boolean>(){

					public void onFailure(Throwable caught) {
						sourceButton.setAjaxState(Button.AjaxState.FAILURE);
						for (JobBatchable jline : joblines) {
							jline.setButtonsEnabled(true,null,true);
						}
					}

					public void onSuccess(Boolean result) {
						sourceButton.setAjaxState(Button.AjaxState.SUCCESS);
						for (JobBatchable jline : joblines) {
							jline.setButtonsEnabled(true,null,true);
						}
					}
					
				});
			}
		};
		// No server call happens here, so the button is set to SUCCESS at once and the popup takes
		// over.
		case CHANGERELPRI: return new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				HasAjaxStates sourceButton = (HasAjaxStates)event.getSource();
				sourceButton.setAjaxState(Button.AjaxState.SUCCESS);
				List<Job> jobs = new ArrayList<Job>();
				final List<JobBatchable> joblines = new ArrayList<JobBatchable>();
				final Map<String,Batchable> olist = ListOper.getObjectList(object, event.getSource());
				for (Map.Entry<String,Batchable> entry : olist.entrySet()) {
					JobBatchable jline = (JobBatchable)entry.getValue();
					joblines.add(jline);
					jobs.add(jline.getJob());
				}
				// The first selected row hosts the popup, and it gets the jobs of every selected
				// row.
				JobLine firstLine = (JobLine)joblines.get(0);
				if (firstLine != null) {
					// Remove whoom if there is one
					WhoomPopup whp = firstLine.getWhoomPopup();
					if (whp != null) {
						whp.clearAllItems();
					}
					firstLine.createRelPriPopup(jobs);
				}
			}
			
		};
		// Actions not handled above use ListOper's handlers.
		default: return super.getHandler(action,object);
		}
	}
	
	/**
	 * Passes a null object, so the handlers rely on getObjectList working out the selection from
	 * the event source alone.
	 */
	@Override
	public ClickHandler getHandler(ListAction action) {
		return getHandler(action,null);
	}

	/**
	 * A new empty list, so this list shows no top widgets.
	 */
	@Override
	public List<Widget> getTopWidgets() {
		return new ArrayList<Widget>();
	}
	
	@Override
	public Batchable.Type getBatchType() {
		return Batchable.Type.TASK;
	}

	/**
	 * This list supplies no row id, display names or quick-search parameters and returns null for
	 * each.
	 */
	@Override
	public String getRowId() {
		return null;
	}

	@Override
	public String getPrimaryDisplayName() {
		return null;
	}

	@Override
	public String getSecondaryDisplayName() {
		return null;
	}

	@Override
	public List<ImageButton> getTopButtons() {
		// A new empty list, so no top buttons are added.
		return new ArrayList<ImageButton>();
	}

	@Override
	public QuickSearchParams getQuickSearchParams() {
		return null;
	}
}
