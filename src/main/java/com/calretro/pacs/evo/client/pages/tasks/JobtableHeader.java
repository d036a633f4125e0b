/*
 * Header row of a job table, laid out as a four-state checkbox, a Job Name label and a Task Count
 * By Queue label. It implements Batchable mostly with empty or null-returning members, and its
 * checkbox serves as the batch anchor. Each click registers the header with the table's batch
 * popup, then acts on the checkbox's new state: ALL adds each enabled job line from the table,
 * ALL_PLUS asks the task monitor service for jobs under the view's filters and server id and adds
 * those not yet present, and NONE clears the popup.
 */
package com.calretro.pacs.evo.client.pages.tasks;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.eptypes.Batchable;
import com.calretro.pacs.evo.client.list.gui.box.GetColidValueHandler;
import com.calretro.pacs.evo.client.pages.tasks.ctrl.JobLine;
import com.calretro.pacs.evo.client.pages.tasks.ctrl.JobTable;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.descriptors.taskd.Job;
import com.calretro.pacs.modules.gwt.descriptors.taskd.JobInfo;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonFourStateToggle;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasMouseOverHandlers;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.Collection;

public class JobtableHeader extends LayoutPanel implements Batchable {

	/**
	 * Supplies the filter list and server id for the ALL_PLUS query.
	 */
	private TasksViewPerServer m_tasksView;
	private ImageButtonFourStateToggle m_checkbox = null;

	
	public JobtableHeader( final JobTable table, final TasksViewPerServer tasksView){
		setStyleName("TableHeader");
		addStyleName("JobLine");

		m_tasksView = tasksView;
		m_checkbox = new ImageButtonFourStateToggle(ImageButtonType.TOGGLE_FOUR_STATE_CHECKBOX, "");
			m_checkbox.addClickHandler(
				new ClickHandler() {
					
					public void onClick(ClickEvent event) {
						// Set on every click, before the popup contents change.
						table.getWhoomPopup().setHeaderRow(JobtableHeader.this);
						switch(m_checkbox.getState() ){
						case ALL:
							Collection< JobLine > list =  table.getJoblines();
							for(JobLine row : list){
								// Disabled rows are left out, so ALL picks only enabled lines.
								if(!row.isDisabled())
									table.getWhoomPopup().add((Batchable) row);
							}
							break;
						case ALL_PLUS:
							//gather not visible rows !
							RPC.TASKMONITOR_SERVICE.getJobs(0, m_tasksView.getFilterList(), m_tasksView.getServerID(),new AsyncCallback<JobInfo>() {
								public void onFailure(Throwable caught) {
									// not error handling for that method
								}
								
								public void onSuccess(JobInfo result) {
									for(Job job : result.getJobs()) {
										// Keyed by job id and wrapped by getBatchable, so server
										// jobs need no JobLine.
										table.getWhoomPopup().addIfNotExists(job.getJobId(), getBatchable(job));
									}	
								}
							});
							break;
						case NONE:
							// NONE empties the popup entirely, including items added by ALL_PLUS.
							table.getWhoomPopup().clearAllItems();
							break;
						default:
							break;
						}
						
					}
				}
			);

		 // Pixel layout: left tracks the x offset of the next column.
		 double widgetlen = 250;
		 double buttonlen = 28;
		 double left = 0;
		 
		 add(m_checkbox); 
		 // The fourth argument is a width, so left+buttonlen gives the checkbox a 28 px width at
		 // left 0.
		 setWidgetLeftWidth(m_checkbox, left, Unit.PX, left+buttonlen, Unit.PX);
		 setWidgetTopBottom(m_checkbox, 0, Unit.PX, 0, Unit.PX);
		 
		 // The next column starts after the checkbox plus a 2 px gap: 0 + 28 + 2 = 30.
		 left += buttonlen + 2;
		 
		 Label name = new Label("Job Name");
		 add(name); 
		 setWidgetLeftWidth(name, left, Unit.PX, widgetlen, Unit.PX);
		 setWidgetTopBottom(name, 0, Unit.PX, 0, Unit.PX);
		 
		 // Skips the name column and four button widths: 30 + 250 + 4 × 28 = 392 px.
		 left += widgetlen + buttonlen * 4;
		 
		 Label taskcou = new Label("Task Count By Queue");
		 add(taskcou); 
		 // Left/right anchoring stretches the count label from 392 px to the panel's right edge.
		 setWidgetLeftRight(taskcou, left, Unit.PX, 0, Unit.PX);
		 setWidgetTopBottom(taskcou,  0, Unit.PX, 0, Unit.PX);
	}

	/**
	 * Wraps a server-side Job as a JobBatchable whose only real values are the job id, the job
	 * name and the job itself; every other member is empty or returns null or false.
	 */
	private JobBatchable getBatchable(final Job job) {
		return new JobBatchable(){

			
			public void fireEvent(GwtEvent<?> event) {
				
			}

			public HandlerRegistration addMouseOverHandler(MouseOverHandler handler) {
				return null;
			}

			public void setSelection() {
				
			}

			// The job id serves as both the secondary display name and the ID.
			public String getSecondaryDisplayName() {
				return job.getJobId();
			}

			public Coord getRelativePosition(Widget widget) {
				return null;
			}

			public String getPrimaryDisplayName() {
				return job.getJobName();
			}

			public String getObjDisplayName(boolean plural) {
				return null;
			}

			public String getID() {
				return job.getJobId();
			}

			public Type getBatchType() {
				return null;
			}

			public ImageButtonToggle getBatchCheckBox() {
				return null;
			}

			public Widget getBatchAnchorWidget() {
				return null;
			}

			public Coord getBatchAnchorOffset() {
				return null;
			}

			public Widget getBaseWidget() {
				return null;
			}

			public void clearSelection() {
				
			}

			public void getValueAsync(String colId, GetColidValueHandler getColidValueHandler) {
			}

			public void setDisabled(boolean disable) {}

			public boolean isDisabled() {
				return false;
			}

			public String getValue(String colId) {
				return null;
			}

			public boolean isEmpty() {
				return false;
			}

			public String getRadarTitle() {
				return null;
			}

			public Job getJob() {
				return job;
			}

			public void setButtonsEnabled(boolean enable,
					ImageButton btn, boolean retryButtonEnabled) {
				
			}

			public HasMouseOverHandlers getMouseOverTarget() {
				return null;
			}
			
		};
	}

	/**
	 * Mouse-over is registered as a DOM handler on the whole header.
	 */
	public HandlerRegistration addMouseOverHandler(MouseOverHandler handler) {
		return addDomHandler(handler, MouseOverEvent.getType());
	}

	public Type getBatchType() {		
		return null;
	}

	public String getID() {
		return null;
	}

	public String getObjDisplayName(boolean plural) {	
		return null;
	}

	public void clearSelection() {
		
	}

	public void setSelection() {
		
	}

	/**
	 * The checkbox acts as both the anchor widget and the batch checkbox.
	 */
	public Widget getBatchAnchorWidget() {
		return m_checkbox;
	}

	public ImageButtonToggle getBatchCheckBox() {
		return m_checkbox;
	}

	public Coord getBatchAnchorOffset() {
		return new Coord(-14,-12);
	}

	public Coord getRelativePosition(Widget widget) {		
		return null;
	}

	public String getPrimaryDisplayName() {	
		return null;
	}

	public String getSecondaryDisplayName() {
		return null;
	}

	public Widget getBaseWidget() {
		return null;
	}

	public void getValueAsync(String colId, GetColidValueHandler getColidValueHandler) {
		
	}

	public String getValue(String colId) {
		return null;
	}

	public void setDisabled(boolean disable) {		
		
	}

	public boolean isDisabled() {
		return false;
	}

	public boolean isEmpty() {
		return false;
	}

	public String getRadarTitle() {
		return null;
	}

	/**
	 * The header itself is the mouse-over target, matching addMouseOverHandler.
	 */
	public HasMouseOverHandlers getMouseOverTarget() {
		return this;
	}

}
