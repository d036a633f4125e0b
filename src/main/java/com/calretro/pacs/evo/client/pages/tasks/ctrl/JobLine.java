/*
 * Displays one job as a row: a proportional bar with one cell per task queue, plus buttons that
 * send kill, suspend, reschedule or relative-priority requests for that job to the task monitor
 * service. The constructor builds the layout and records each queue's cell in coordMap, and
 * doUpdate later uses those cells to relabel counts and animate widths. Clicking the row opens or
 * closes a JobDetails panel under it. Attaching grows the row from 0px, and die() collapses it
 * before removing it from its table. setButtonsEnabled locks the row while a request is pending
 * and can pass that state on to related subjob or parent rows.
 */
package com.calretro.pacs.evo.client.pages.tasks.ctrl;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.eptypes.Batchable;
import com.calretro.pacs.evo.client.list.ListOper;
import com.calretro.pacs.evo.client.list.gui.box.GetColidValueHandler;
import com.calretro.pacs.evo.client.list.gui.whoom.WhoomPopup;
import com.calretro.pacs.evo.client.pages.tasks.JobBatchable;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.Job;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskQueue;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button.AjaxState;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.animation.client.Animation;
import com.google.gwt.core.client.Callback;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style.Display;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasMouseOverHandlers;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A line in the Job control. This is the GUI element that is used in progress
 * report in either the main job table or the Job details box.
 */

public class JobLine extends Composite implements JobBatchable
{
	/**
	 * Duration in milliseconds of the row height animation; queue cell width animations run five
	 * times as long (1000 ms).
	 */
	private final int ANIMATION_SPEED = 200;
	/**
	 * Duration in milliseconds of the details panel opening and closing.
	 */
	private final int ROW_ANIMATION_SPEED = 500;
	/**
	 * Acts only as a positive "show" target: animateBase replaces any positive target with the
	 * row's scroll height.
	 */
	private final int ROW_HEIGHT = 28;

	/**
	 * Set once in the constructor; doUpdate does not replace it, so getID, getJob and the display
	 * names keep reflecting the constructing Job.
	 */
	private Job m_job;
	private Job m_parentJob;
	/**
	 * Dereferenced by getServerID, die, and by the constructor for top-level lines, so it must be
	 * set before any of these run.
	 */
	public JobTable m_parentTable;
	private LayoutPanel lineBase;
	private FlowPanel base;
	private ImageButton deleteButton, suspendButton, scheduleButton, editButton;
	/**
	 * Maps every TaskQueue value to its (row 0, column) cell in queueTable; doUpdate looks up each
	 * queue here, so the map must cover all enum values.
	 */
	private Map<TaskQueue, Coord> coordMap;
	private FlexTable queueTable;
	private Animation heightAnim, detailAnim;
	/**
	 * Non-null only while the details panel is open or its closing animation is still running.
	 */
	private JobDetails m_jobDetails = null;
	private boolean detailOpened = false;
	/**
	 * Starts true, so the first shouldItDie call returns false.
	 */
	private boolean shouldNotDie = true;
	/**
	 * First relative priority seen by the last doUpdate, or 0 when there is none; it seeds the
	 * priority popup.
	 */
	private int m_actrelpri = 0;
	/**
	 * Created only for top-level lines, so the selection methods below apply only to those.
	 */
	private ImageButtonToggle checkbox = null;

	/**
	 * Constructor will build the QueueTable based on the supplied Job. The
	 * supplied parentTable is required for top level lines, as it provides
	 * the selection popup and lets the JobLine know when it needs to die.
	 * parentJob is only set if the line represents a subjob.
	 *
	 * @param job
	 *            The Job to use to build the JobLine
	 * @param parentJob
	 *            Supply as null for top level job lines, otherwise supply the
	 *            parent job for subjob lines
	 * @param parentTable
	 *            The JobTable that owns this line; must not be null for top
	 *            level job lines
	 */
	public JobLine(Job job, Job parentJob, JobTable parentTable)
	{
		// Setup data
		m_job = job;
		m_parentJob = parentJob;
		m_parentTable = parentTable;
		coordMap = new HashMap<TaskQueue, Coord>();
		base = new FlowPanel();
		lineBase = new LayoutPanel();
		// The name label shows the job name followed by its id in brackets.
		final Label name = new Label(job.getJobName() + " ["
				+ job.getJobId() + "]");
		int cellCount = 0;
		queueTable = new FlexTable();
		// Cells are placed in enum order on row 0, so a queue's column equals its position among
		// TaskQueue.values().
		for (TaskQueue queue : TaskQueue.values())
		{
			// Pull stats from job
			int count = job.getTaskCountInQueue(queue);
			// Place table cells
			Widget widget = new Label(count + "");
			coordMap.put(queue, new Coord(0, cellCount));
			queueTable.setWidget(0, cellCount, widget);
			Element td = queueTable.getWidget(0, cellCount).getElement().getParentElement();
			// The queue name becomes the cell's CSS class, which lets each queue be styled
			// separately.
			td.setClassName(queue.toString());
			if (count != 0)
			{
				// Width is this queue's share of all tasks, e.g. 3 of 12 tasks gives 25%; cells
				// with no tasks are hidden, not given a zero width.
				td.getStyle().setWidth(((float) count / (float) job.getTaskCount()) * 100, Unit.PCT);
			}
			else
			{
				td.getStyle().setDisplay(Display.NONE);
			}
			cellCount++;
		}
		// Styles
		base.setStyleName("JobLine");
		lineBase.setStyleName("InfoLine");
		queueTable.setStyleName("QueueTable");
		name.setStyleName("JobName");
		// setup button controls
		deleteButton = new ImageButton(ImageButtonType.DELETE, "Delete");
		deleteButton.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				// The clicked button alone shows the waiting state; passing it as the exception
				// keeps setButtonsEnabled from resetting it while the others are disabled.
				deleteButton.setAjaxState(AjaxState.WAITING, false);
				setButtonsEnabled(false, deleteButton, true);
				ArrayList<Job> jobs = new ArrayList<Job>();
				jobs.add(job);
				// Sends a one-job list with this line's server id; the Boolean result is ignored,
				// and only the call's outcome picks success or failure.
				RPC.TASKMONITOR_SERVICE.killJob(jobs, getServerID(), new AsyncCallback<Boolean>()
				{
					@Override
					public void onFailure(Throwable caught)
					{
						deleteButton.setAjaxState(AjaxState.FAILURE, false);
						setButtonsEnabled(true, null, true);
					}

					@Override
					public void onSuccess(Boolean result)
					{
						deleteButton.setAjaxState(AjaxState.SUCCESS, false);
						setButtonsEnabled(true, null, true);
					}
				});

			}
		});
		suspendButton = new ImageButton(ImageButtonType.FILTER_RADIO_CONTAINS, "Suspend");
		suspendButton.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				// Same request pattern as delete: mark waiting, lock the other buttons, call the
				// service, then report the outcome and unlock.
				suspendButton.setAjaxState(AjaxState.WAITING, false);
				setButtonsEnabled(false, suspendButton, true);
				ArrayList<Job> jobs = new ArrayList<Job>();
				jobs.add(job);
				RPC.TASKMONITOR_SERVICE.suspendJob(jobs, getServerID(), new AsyncCallback<Boolean>()
				{
					@Override
					public void onFailure(Throwable caught)
					{
						suspendButton.setAjaxState(AjaxState.FAILURE, false);
						setButtonsEnabled(true, null, true);
					}

					@Override
					public void onSuccess(Boolean result)
					{
						suspendButton.setAjaxState(AjaxState.SUCCESS, false);
						setButtonsEnabled(true, null, true);
					}
				});
			}
		});
		scheduleButton = new ImageButton(ImageButtonType.APLAY, Messages.INSTANCE.GENERIC_RESCHEDULE());
		scheduleButton.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				// Same request pattern as delete, using the reschedule call.
				scheduleButton.setAjaxState(AjaxState.WAITING, false);
				setButtonsEnabled(false, scheduleButton, true);
				ArrayList<Job> jobs = new ArrayList<Job>();
				jobs.add(job);
				RPC.TASKMONITOR_SERVICE.scheduleJob(jobs, getServerID(), new AsyncCallback<Boolean>()
				{
					@Override
					public void onFailure(Throwable caught)
					{
						scheduleButton.setAjaxState(AjaxState.FAILURE, false);
						setButtonsEnabled(true, null, true);
					}

					@Override
					public void onSuccess(Boolean result)
					{
						scheduleButton.setAjaxState(AjaxState.SUCCESS, false);
						setButtonsEnabled(true, null, true);
					}
				});
			}
		});
		editButton = new ImageButton(ImageButtonType.EDIT, Messages.INSTANCE.TASKS_CHANGE_REL_PRI());
		editButton.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				// Unlike the other buttons this sends nothing itself; it opens a modal popup that
				// takes the new relative priority.
				List<Job> jobs = new ArrayList<Job>();
				jobs.add(job);
				createRelPriPopup(jobs);
			}
		});
		// Setup InfoLine Layout
		double left = 0, widgetlen = 250, buttonlen = 28;
		// select is top level only
		if (m_parentJob == null)
		{
			// The selection checkbox and the popup handler registration exist only for top-level
			// lines, which is why m_parentTable must not be null there.
			checkbox = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "");
			lineBase.add(checkbox);
			lineBase.setWidgetLeftWidth(checkbox, left, Unit.PX, left + buttonlen, Unit.PX);
			lineBase.setWidgetTopBottom(checkbox, 0, Unit.PX, 0, Unit.PX);
			m_parentTable.getWhoomPopup().addHandlers(this);
			left += buttonlen;
		}
		// Widgets are laid out left to right: checkbox 28px, name 250px, then four 28px buttons,
		// so a top-level line with an id starts its queue table at 28 + 250 + 4 × 28 = 390px.
		lineBase.add(name);
		lineBase.setWidgetLeftWidth(name, left, Unit.PX, widgetlen, Unit.PX);
		lineBase.setWidgetTopBottom(name, 0, Unit.PX, 0, Unit.PX);
		left += widgetlen;
		// control buttons only for jobs with an id
		if (job.getJobId() != null && !job.getJobId().isEmpty())
		{
			// Buttons are placed only for jobs with a non-empty id, yet they are still created,
			// and setButtonsEnabled updates them either way.
			lineBase.add(deleteButton);
			lineBase.setWidgetLeftWidth(deleteButton, left, Unit.PX, left + buttonlen, Unit.PX);
			lineBase.setWidgetTopBottom(deleteButton, 0, Unit.PX, 0, Unit.PX);
			left += buttonlen;
			lineBase.add(suspendButton);
			lineBase.setWidgetLeftWidth(suspendButton, left, Unit.PX, left + buttonlen, Unit.PX);
			lineBase.setWidgetTopBottom(suspendButton, 0, Unit.PX, 0, Unit.PX);
			left += buttonlen;
			lineBase.add(scheduleButton);
			lineBase.setWidgetLeftWidth(scheduleButton, left, Unit.PX, left + buttonlen, Unit.PX);
			lineBase.setWidgetTopBottom(scheduleButton, 0, Unit.PX, 0, Unit.PX);
			left += buttonlen;
			lineBase.add(editButton);
			lineBase.setWidgetLeftWidth(editButton, left, Unit.PX, left + buttonlen, Unit.PX);
			lineBase.setWidgetTopBottom(editButton, 0, Unit.PX, 0, Unit.PX);
			left += buttonlen;
		}
		lineBase.add(queueTable);
		// The queue table takes all width left over to the right edge of the line.
		lineBase.setWidgetLeftRight(queueTable, left, Unit.PX, 0, Unit.PX);
		lineBase.setWidgetTopBottom(queueTable, 0, Unit.PX, 0, Unit.PX);

		base.add(lineBase);

		initWidget(base);
		// Animate On
		base.setHeight("0px");
		addAttachHandler(new AttachEvent.Handler()
		{

			public void onAttachOrDetach(AttachEvent event)
			{
				if (event.isAttached())
					animateBase(ROW_HEIGHT, null);

			}
		});
		// The click handler sits on the DOM of the info line, so a click anywhere on the line
		// opens or closes the details panel.
		lineBase.addDomHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				toggleDetails();
			}
		}, ClickEvent.getType());
	}

	/**
	 * Returns null for a line without a parent table.
	 */
	public WhoomPopup getWhoomPopup()
	{
		if (m_parentTable != null)
			return m_parentTable.getWhoomPopup();
		return null;
	}

	@Override
	public void setButtonsEnabled(boolean enabled, ImageButton ajaxException, boolean recurse)
	{
		if (checkbox != null)
			checkbox.setEnabled(enabled);
		deleteButton.setEnabled(enabled);
		suspendButton.setEnabled(enabled);
		scheduleButton.setEnabled(enabled);
		// On disable, every button but the exception is reset to no state, so only the button
		// whose request is pending keeps showing progress.
		if (enabled == false)
		{
			if (!((Object) deleteButton).equals(ajaxException))
				deleteButton.setAjaxState(AjaxState.NONE, false);
			if (!((Object) suspendButton).equals(ajaxException))
				suspendButton.setAjaxState(AjaxState.NONE, false);
			if (!((Object) scheduleButton).equals(ajaxException))
				scheduleButton.setAjaxState(AjaxState.NONE, false);
		}
		editButton.setEnabled(enabled);
		if (recurse)
		{
			// A subjob line spreads the state to its parent job's row in the enclosing table and
			// to each sibling subjob in its own table, skipping its own id.
			if (m_parentJob != null)
			{
				// subsection enable/disable family
				if (m_parentTable.getParentTable() != null)
				{
					m_parentTable.getParentTable().setButtonsEnabled(m_parentJob.getJobId(), enabled);
				}
				for (String subjobid : m_parentJob.getSubjobBySubjobId().keySet())
				{
					if (!subjobid.equals(m_job.getJobId()))
					{
						m_parentTable.setButtonsEnabled(subjobid, enabled);
					}
				}
			}
			else
			{
				// top level disable/enable children
				for (String subjobid : m_job.getSubjobBySubjobId().keySet())
				{
					if (m_jobDetails != null)
					{
						m_jobDetails.table.setButtonsEnabled(subjobid, enabled);
					}
				}
			}
		}
	}

	protected void toggleDetails()
	{
		animateDetail(!detailOpened);
	}

	// EFFECTS: Toggles the animation of the Details box.
	public void animateDetail(final boolean open)
	{
		// Stopping a running animation lets its completion step run first, so an interrupted close
		// can remove and clear the old panel before a new one is made.
		if (detailAnim != null)
			detailAnim.cancel();
		if (open)
		{
			// Opening always creates a fresh details panel at 0px. Closing needs an existing
			// m_jobDetails, since its height is read next.
			m_jobDetails = new JobDetails(this);
			base.add(m_jobDetails);
			m_jobDetails.setHeight("0px");
		}
		final int currentHeight = m_jobDetails.getOffsetHeight();
		int targetHeight = 0;
		if (open)
			targetHeight = m_jobDetails.getElement().getScrollHeight();
		// Opening from 0 to a 180px content height gives diff 180, so halfway through the panel is
		// 90px tall.
		final int diff = targetHeight - currentHeight;

		detailAnim = new Animation()
		{
			@Override
			protected void onUpdate(double progress)
			{
				m_jobDetails.setHeight((currentHeight + (diff * progress)) + "px");
			}

			@Override
			protected void onComplete()
			{
				// After opening, height goes to auto so later content changes resize the panel;
				// after closing, the panel is removed and the field cleared.
				if ((currentHeight + diff) > 0)
				{
					m_jobDetails.setHeight("auto");
				}
				if (!open)
				{
					base.remove(m_jobDetails);
					m_jobDetails = null;
				}
			}
		};
		detailAnim.run(ROW_ANIMATION_SPEED);
		// The flag flips at once, so a second click during the animation reverses direction from
		// the current height.
		detailOpened = open;
	}

	/**
	 * Runs the opening animation again so the panel matches changed content.
	 */
	public void updateDetailHeight()
	{
		animateDetail(true);
	}

	// EFFECTS: Sets the table that owns this line
	public void setParentTable(JobTable parent)
	{
		m_parentTable = parent;
	}

	// REQUIRES: job must be equivalent to the Job used to construct this JobLine
	// MODIFIES: this
	// EFFECTS: Updates the JobLine based on the data in the supplied Job
	public void doUpdate(Job job)
	{
		// Reuses the cells recorded in coordMap: each label gets the new count, and each width
		// animates to the new share of the job's total task count.
		for (TaskQueue queue : TaskQueue.values())
		{
			// Pull stats from job
			int count = job.getTaskCountInQueue(queue);
			Coord coord = coordMap.get(queue);

			Element td = queueTable.getWidget((Integer) coord.getX(), (Integer) coord.getY()).getElement().getParentElement();

			((Label) queueTable.getWidget((Integer) coord.getX(), (Integer) coord.getY())).setText(count + "");
			if (count != 0)
			{
				td.setClassName(queue.toString());
				animateWidthChange(td, ((float) count / (float) job.getTaskCount()) * 100);
			}
			else
			{
				// An empty queue animates to 0% and is then hidden by animateWidthChange.
				animateWidthChange(td, 0);
			}

		}
		if (m_jobDetails != null)
		{
			m_jobDetails.doUpdate(job);
		}
		int size = job.getRelPriorities().size();
		if (size == 0)
		{
			m_actrelpri = 0;
		}
		else
		{
			// Takes the first element the priority collection's iterator returns.
			m_actrelpri = job.getRelPriorities().iterator().next();
		}
	}

	// EFFECTS: Destroys the JobLine removing it from the view
	public void die()
	{
		// Collapses the row to 0px and only then removes it from the parent table, which must be
		// set.
		animateBase(0, new Callback<Boolean, Throwable>()
		{
			@Override
			public void onFailure(Throwable reason)
			{
				// Noop
			}

			@Override
			public void onSuccess(Boolean result)
			{
				m_parentTable.remove(JobLine.this);
			}
		});

	}

	// EFFECTS: Animates the change in width of some element
	private void animateWidthChange(final Element td, final double targetWidth)
	{
		double cWidth;
		try
		{
			// Reads the current width by stripping the percent sign from the style value; an empty
			// or non-numeric width counts as 0.
			cWidth = Double.parseDouble(td.getStyle().getWidth().replaceAll("%", ""));
		}
		catch (NumberFormatException nfe)
		{
			cWidth = 0;
		}
		final double currentWidth = cWidth;
		// Example: from "25%" to a target of 50 gives diff 25, so halfway through the cell is
		// 37.5% wide.
		final double diff = targetWidth - currentWidth;

		if (targetWidth > 0)
		{
			// A hidden cell is shown again before it grows, otherwise the width change would not
			// be visible.
			td.getStyle().setProperty("display", "table-cell");
		}
		Animation wAnim = new Animation()
		{
			@Override
			protected void onUpdate(double progress)
			{
				td.getStyle().setWidth(currentWidth + (progress * diff), Unit.PCT);
			}

			@Override
			protected void onComplete()
			{
				td.getStyle().setWidth(currentWidth + diff, Unit.PCT);
				if (targetWidth == 0)
					td.getStyle().setDisplay(Display.NONE);

			}
		};
		wAnim.run(ANIMATION_SPEED * 5);
	}

	// MODIFIES: this
	// EFFECTS: Animates the height of the line, showing it or collapsing it
	// out of the view, then notifies the callback
	private void animateBase(int targetHeight, final Callback<Boolean, Throwable> callback)
	{
		// A positive target only means "show": it is replaced by the full scroll height, while 0
		// collapses the row.
		if (targetHeight > 0)
			targetHeight = base.getElement().getScrollHeight();
		final double currentHeight = base.getOffsetHeight();
		final double diff = (double) targetHeight - currentHeight;
		heightAnim = new Animation()
		{
			@Override
			protected void onUpdate(double progress)
			{
				base.getElement().getStyle().setHeight(currentHeight + (progress * diff), Unit.PX);
			}

			@Override
			protected void onComplete()
			{
				// A shown row ends at auto height so content can resize it; a collapsed row is
				// held at its final pixel height.
				if ((currentHeight + diff) > 0)
				{
					base.setHeight("auto");
				}
				else
				// Set the final height so that the callback height animation does not stutter
				{
					base.getElement().getStyle().setHeight(currentHeight + diff, Unit.PX);
				}
				if (callback != null)
				{
					// The callback always receives success; its failure path is never called here.
					callback.onSuccess(true);
				}
			}
		};
		heightAnim.run(ANIMATION_SPEED);
	}

	@Override
	public String getID()
	{
		return m_job.getJobId();
	}

	@Override
	public Job getJob()
	{
		return m_job;
	}

	/**
	 * Marks the line to survive the next shouldItDie check.
	 */
	public void shouldNotDie()
	{
		shouldNotDie = true;
	}

	/**
	 * Reports whether no shouldNotDie call has come since the previous check, then clears the
	 * mark, so each survival needs a fresh shouldNotDie.
	 */
	public boolean shouldItDie()
	{
		boolean result = !shouldNotDie;
		shouldNotDie = false;
		return result;
	}

	public void createRelPriPopup(List<Job> jobs)
	{
		final PopupPanel pp = new PopupPanel();
		// The popup opens at this line's absolute top-left corner, with a glass layer that blocks
		// the rest of the page while it is open.
		pp.setPopupPosition(getAbsoluteLeft(), getAbsoluteTop());
		pp.setModal(true);
		pp.setGlassEnabled(true);
		// The popup starts from the priority stored by the last doUpdate and sends its request to
		// this line's server.
		final GetRelPriPanel panel = new GetRelPriPanel(pp, jobs, m_actrelpri, getServerID());
		pp.add(panel);
		pp.show();
		// Focus is set in a deferred command so that it runs after the popup has been shown.
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand()
		{
			@Override
			public void execute()
			{
				panel.m_relpri.setFocus();
			}
		});
	}

	/**
	 * Null for top-level lines, set for subjob lines.
	 */
	public Job getParentJob()
	{
		return m_parentJob;
	}

	@Override
	public HandlerRegistration addMouseOverHandler(MouseOverHandler handler)
	{
		return addDomHandler(handler, MouseOverEvent.getType());
	}

	@Override
	public Batchable.Type getBatchType()
	{
		// The batch type comes from the task list type and not from this line.
		return ListOper.getBatchableTypeForListType(ListType.TASKS);
	}

	@Override
	public String getObjDisplayName(boolean plural)
	{
		return null;
	}

	@Override
	public void clearSelection()
	{
		// checkbox exists only on top-level lines.
		checkbox.setDown(false);
	}

	@Override
	public void setSelection()
	{
		checkbox.setDown(true);
	}

	@Override
	public Widget getBatchAnchorWidget()
	{
		return checkbox;
	}

	@Override
	public ImageButtonToggle getBatchCheckBox()
	{
		return checkbox;
	}

	@Override
	public Coord getBatchAnchorOffset()
	{
		return new Coord(-14, -12);
	}

	@Override
	public Coord getRelativePosition(Widget otherWidget)
	{
		// Offset from the other widget in absolute page coordinates, e.g. this at (300,120) and
		// the other at (100,20) gives (200,100).
		return new Coord(getAbsoluteLeft() - otherWidget.getAbsoluteLeft(), getAbsoluteTop() - otherWidget.getAbsoluteTop());
	}

	@Override
	public String getPrimaryDisplayName()
	{
		return m_job.getJobName();
	}

	@Override
	public String getSecondaryDisplayName()
	{
		return m_job.getJobId();
	}

	@Override
	public Widget getBaseWidget()
	{
		return this;
	}

	@Override
	public void getValueAsync(String colId, GetColidValueHandler handler)
	{
	}

	@Override
	public String getValue(String colId)
	{
		return null;
	}

	@Override
	public void setDisabled(boolean disabled)
	{
	}

	@Override
	public boolean isDisabled()
	{
		return false;
	}

	@Override
	public boolean isEmpty()
	{
		return false;
	}

	@Override
	public String getRadarTitle()
	{
		return null;
	}

	@Override
	public HasMouseOverHandlers getMouseOverTarget()
	{
		return this;
	}

	/**
	 * The task server the job runs on, the one its table shows.
	 */
	public String getServerID()
	{
		// Used by each action button and by the priority popup, so m_parentTable must be set
		// before they are used.
		return m_parentTable.getServerID();
	}
}
