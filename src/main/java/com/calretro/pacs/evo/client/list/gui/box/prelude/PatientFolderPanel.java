/*
 * Shows a patient's prior studies beside one viewer cell that holds a report, note or attachment
 * viewer. Prior records arrive asynchronously from PatientFolderCollector: first in setParentRow
 * when the settings collect priors, and again from open until an update has arrived. updatePriors
 * merges each batch into priorMap and refreshes the summary. An open that arrives before any
 * update is deferred through openRequest and replayed by updatePriors. lastViewer is the state
 * shared by the open, close and auto-open paths, and fECallback shows and starts that viewer
 * around the expand animation.
 */
package com.calretro.pacs.evo.client.list.gui.box.prelude;

import com.calretro.epvweb.client.CloseHandler;
import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.Evo;
import com.calretro.pacs.evo.client.list.gui.GetPriorsCallback;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.evo.client.list.gui.viewer.AttachmentViewer;
import com.calretro.pacs.evo.client.list.gui.viewer.NoteViewer;
import com.calretro.pacs.evo.client.list.gui.viewer.ReportViewer;
import com.calretro.pacs.evo.client.list.gui.viewer.ViewerBase;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.prior.PatientFolder;
import com.calretro.pacs.modules.gwt.descriptors.prior.PriorRec;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.ConfirmationBubblePopup;
import com.calretro.pacs.modules.gwt.session.BrowserInfo;
import com.google.gwt.core.client.Callback;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class PatientFolderPanel extends RowDetailPanel {

	public enum ExpandType {
		WEBVIEWER,
		REPORT,
		NOTE,
		ATTACHMENT
	}
	private String studyUID;
	/**
	 * Mirrors the last PatientFolder's completeness; false adds the "Incomplete" style in
	 * updateContent.
	 */
	private boolean complete = true;
	private FlowPanel panel;
	private PriorSummary priorSummary;
	private LayoutPanel viewerCell;

	/**
	 * Starts as an insertion-ordered map; updatePriors merges into it in place, while setPriors
	 * replaces it with the record list it is given.
	 */
	private Map<String, PriorRec> priorMap = new LinkedHashMap<String, PriorRec>();

	/**
	 * Viewer shown, or to be shown once the panel expands; null means the panel opens without a
	 * viewer.
	 */
	private ViewerBase lastViewer;

	/**
	 * Makes the viewer cell visible before the expand animation, but starts the viewer only after
	 * the animation completes; both steps are skipped when no viewer is set.
	 */
	DetailOpenCallback fECallback = new DetailOpenCallback() {
		public void onBeforeAnimationStarts() {
			if (lastViewer != null) {
				showViewer();
			}
		}
		public void onAnimationCompleted() {
			if (lastViewer != null) {
				PatientFolderPanel.this.startViewer(lastViewer);
			}
		}
	};

	private final App app;
	
	/**
	 * Starts with the "Empty" style, which updateContent removes once priorMap is non-null.
	 */
	public PatientFolderPanel(App app, BrowserInfo browserInfo, String studyUID) {
		super(browserInfo);
		this.addStyleName("Empty");
		this.app = app;
		this.studyUID = studyUID;
	}

	/**
	 * Registration with the app's priors box, set through setRefreshHandle and unregistered in
	 * setParentRow and unRegister.
	 */
	protected String refreshHandle;
	
	@Override
	public void setParentRow(TableRow parentRow) {
		super.setParentRow(parentRow);
		// Drops the earlier registration whenever the row is assigned again.
		if(refreshHandle != null){
			app.getPirosBox().unRegister(refreshHandle);
		}
		if (Evo.app.getSettings().isCollectPriors()) {
			// Passes false as the second argument, where open passes true; the result goes through
			// updatePriors and errors go to the notification center.
			PatientFolderCollector.getPatientFolder(this.studyUID, false, new GetPriorsCallback(app, getParentRow().getTableWindow().getBasePanel(), this), new AsyncCallback<PatientFolder>() {
				@Override
				public void onSuccess(PatientFolder priors) {
					updatePriors(priors);
				}
				@Override
				public void onFailure(Throwable caught) {
					NotificationManager.exception(caught);
				}
			});
		}
	}

	@Override
	protected Widget initContent() {
		panel = new FlowPanel();
		panel.setStyleName("PatientFolder");

		priorSummary = new PriorSummary(app, this);
		// Feeds the summary any priors that arrived before the content was built.
		priorSummary.updateContent(priorMap);
		priorSummary.selectBase();

		viewerCell = new LayoutPanel();
		FlowPanel rightCell = new FlowPanel();
		rightCell.setStyleName("RightCell");
		rightCell.add(viewerCell);

		panel.add(priorSummary);
		panel.add(rightCell);

		fixStyles();
		// Stops mouse-up events here so clicks inside the detail do not bubble to enclosing
		// widgets.
		panel.addDomHandler(new MouseUpHandler() {
			public void onMouseUp(MouseUpEvent event) {
				event.stopPropagation();
			}
		}, MouseUpEvent.getType());

		// Content counts as ready only once the panel is attached to the DOM.
		panel.addAttachHandler(new AttachEvent.Handler() {
			@Override
			public void onAttachOrDetach(AttachEvent event) {
				if (event.isAttached()) {
					setContentReady(true);
				}
			}
		});
		return panel;
	}

	/**
	 * Opens the given viewer unless it equals the last opened one.
	 */
	public void maybeOpenViewer(ViewerBase viewer) {
		// Reduces to lastViewer being null or not equal to viewer, so equality is decided by
		// ViewerBase.equals.
		if (lastViewer == null || (lastViewer != null && !lastViewer.equals(viewer))) {
			String lastViewerType = null;
			String lastStudy = null;
			if (lastViewer != null) {
				lastViewerType = lastViewer.getClass().getSimpleName();
				lastStudy = lastViewer.getStudy();
			}
			Evo.remoteLog("autoOpen in patient folder (last: " + lastViewerType + "[" + lastStudy + "] => new: " + viewer.getClass().getSimpleName() + "[" + viewer.getStudy() + "])");
			this.openViewer(viewer);
		}
	}

	public boolean autoOpenViewer(PriorRec record) {
		// Only local records are auto-opened, and only when the setting allows it and the panel is
		// open; the result is true whenever a viewer is chosen, even if maybeOpenViewer then skips
		// it as equal to the current one.
		if (record != null && !record.isRemote() && app.getSettings().isAutoOpenInPF()) {
			if (this.isOpen()) {
				// If there is some report, if not there is perhaps some attachment:
				if (record.isFinal() && record.getNumsOfReports() > 0) {
					maybeOpenViewer(new ReportViewer(record.getSourceStudy(), record.getReports().size(), app, record.getStudyKey(), record.isAccessible()));
					return true;
				}
				else if (!record.isFinal() && record.getNumsOfAttachments() > 0) {
					maybeOpenViewer(new AttachmentViewer(record.getSourceStudy(), record.getAttachments(), app));
					return true;
				}
				else if (!record.isFinal() && record.getNumsOfReports() > 0) {
					maybeOpenViewer(new ReportViewer(record.getSourceStudy(), record.getReports().size(), app, record.getStudyKey(), record.isAccessible()));
					return true;
				}
				else if (!record.isFinal() && record.getNumsOfNotes() > 0) {
					// On a successful note change the summary refreshes its details; failures are
					// ignored.
					maybeOpenViewer(new NoteViewer(record.getStudyUID(), record.getNotes(), app, !record.isAccessible(), new Callback<Void,Throwable>() {
						@Override
						public void onFailure(Throwable reason) {
							// Nothing
						}
						@Override
						public void onSuccess(Void result) {
							priorSummary.refreshDetails();
						}
					}));
					return true;
				}
				else if (record.isFinal() && record.getNumsOfReports() <= 0 && record.getNumsOfAttachments() > 0) {
					maybeOpenViewer(new AttachmentViewer(record.getSourceStudy(), record.getAttachments(), app));
					return true;
				}
				// Consider viewing notes even on a finalized report if they are available 
				else if (record.getNumsOfNotes() > 0) {
					maybeOpenViewer(new NoteViewer(record.getStudyUID(), record.getNotes(), app, !record.isAccessible(), new Callback<Void,Throwable>() {
						@Override
						public void onFailure(Throwable reason) {
							// Nothing
						}
						@Override
						public void onSuccess(Void result) {
							priorSummary.refreshDetails();
						}
					}));
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Set when open had to wait for priors; updatePriors checks it to call open again.
	 */
	private boolean openRequest = false;
	
	/**
	 * Set by the first updatePriors; once true, open no longer fetches.
	 */
	private boolean updated = false;
	
	@Override
	public void open() {
		// Fetches with the flag true and shows the row's loading state, then returns; the success
		// path re-enters open through updatePriors.
		if(!updated){
			this.openRequest = true;
			getParentRow().setLoading(true);
			PatientFolderCollector.getPatientFolder(this.studyUID, true, 
					new GetPriorsCallback(app, getParentRow().getTableWindow().getBasePanel(), this),
					new AsyncCallback<PatientFolder>() {
			         @Override
			         public void onSuccess(PatientFolder priors) {
			            getParentRow().setLoading(false);
			         	updatePriors(priors);
			         }
	
			         @Override
			         public void onFailure(Throwable caught) {
			            getParentRow().setLoading(false);
			            NotificationManager.exception(caught);
			         }
				});
			return;
		}else{
			// Cleared so later updates do not reopen the panel.
			openRequest = false;
		}
		
		// With no viewer selected, hides and empties the cell so a previously shown viewer does
		// not reappear.
		if (this.viewerCell != null && this.lastViewer == null) {
			hideViewer();
			if (this.viewerCell.getWidgetCount() != 0) {
				this.viewerCell.remove(0);
			}
		}
		// The first argument tells the base class whether a viewer will be shown.
		open(this.lastViewer != null, fECallback);
	}

	/**
	 * Asks the user if they want to override the current edits before delegating 
	 * to a simple openViewer().
	 */
	public void maybeOpenViewer(ClickEvent event, final ViewerBase viewer) {
		// Confirmation is needed only while the current viewer has unsaved edits; a second click
		// in the bubble switches anyway.
		if (lastViewer != null && lastViewer.isEditing()) {
			ConfirmationBubblePopup cbp = new ConfirmationBubblePopup("Are you sure you want to switch away?<br/>Unsaved edits will be lost.<br/>Click again to switch anyway.", event.getSource(), false);
			cbp.start(event, new ClickHandler() {
				
				@Override
				public void onClick(ClickEvent event) {
					openViewer(viewer);
				}
			});
		}
		else {
			openViewer(viewer);
		}
	}

	public void openViewer() {
		openViewer(lastViewer);
	}

	/**
	 * Open a particular viewer
	 * @param viewer
	 */
	public void openViewer(ViewerBase viewer) {
		// Stored before opening because fECallback reads lastViewer after the animation.
		this.lastViewer = viewer;

		Debug.console("openViewer( ViewerBase viewer )");
		// A collapsed panel expands first and the viewer starts from fECallback; an expanded one
		// starts it at once.
		if (!this.isExpanded) {
			open(true, fECallback);
		} else {
			startViewer(viewer);
		}
	}

	public void closeViewer() {
		// Clearing both fields makes open take the no-viewer path, hiding and emptying the cell.
		this.lastViewer = null;
		this.isExpanded = false;
		open();
	}

	protected void startViewer(ViewerBase viewer) {
		// The viewer's panel is added only if it is not already in the cell; clear removes any
		// previous viewer first.
		if (this.viewerCell.getWidgetIndex(viewer.getViewerPanel()) == -1) {
			this.viewerCell.clear();
			this.viewerCell.add(viewer.getViewerPanel());
		}
		// The viewer's own close action is routed to closeViewer, which resets lastViewer.
		viewer.setCloseHandler(new CloseHandler() {
			@Override
			public void onClose() {
				PatientFolderPanel.this.closeViewer();
			}
		});
		viewer.onResize();
		viewer.loadFirst();
		viewer.setHost(this);
		this.fixStyles();
	}

	private void showViewer() {
		if (viewerCell.getElement().getStyle().getProperty("display") != "block") {
			viewerCell.getElement().getStyle().setProperty("display", "block");
		}
	}

	private void hideViewer() {
		if (viewerCell != null && (viewerCell.getElement().getStyle().getProperty("display").toLowerCase() != Style.Display.NONE.toString().toLowerCase())) {
			viewerCell.getElement().getStyle().setDisplay(Style.Display.NONE);
		}
	}

	/**
	 * True only when the inline display is exactly "block", as showViewer sets it; hideViewer sets
	 * it to none.
	 */
	public boolean isViewerVisible() {
		return viewerCell.getElement().getStyle().getDisplay().equals("block");
	}

	public ViewerBase getLastViewer() {
		return this.lastViewer;
	}

	@Override
	public void maximizeContent() {
		// Passes the offset height less 6 pixels to the height overload.
		this.maximizeContent(getOffsetHeight() - 6);
	}

	/**
	 * Requires initContent to have run, since both widgets are created there.
	 */
	public void fixStyles() {
		priorSummary.setStyleName("epserv-sum-main");
		viewerCell.setStyleName("epserv-viewer-container");
	}

	public void updatePriors(PatientFolder priors) {
		complete = priors.isComplete();

		// priorMap can be null only if setPriors stored a null record list; the new list is then
		// taken as-is.
		if (priorMap == null) {
			priorMap = priors.getRecordList();
		}
		else {
			// Keys not yet seen in the loop; whatever is left afterwards has disappeared from the
			// new folder. For example, existing A,B with new B,C updates B in place, adds C and
			// removes A.
			Set<String> updatedPriors = new HashSet<String>(priors.getRecordList().keySet());
			// check for changed and new priors:
			for (Map.Entry<String, PriorRec> entry : priors.getRecordList().entrySet()) {
				PriorRec rec = priorMap.get(entry.getKey());
				if (rec == null) {
					rec = entry.getValue();
				}
				else {
					// Existing records are updated rather than replaced, so any other holder of
					// the same object sees the new data.
					rec.update(entry.getValue());
				}
				priorMap.put(entry.getKey(), rec);
				updatedPriors.remove(entry.getKey());
			}

			// remove priors which are no longer available:
			for (String uid : updatedPriors) {
				priorMap.remove(uid);
			}
		}

		if (priorMap != null) {
			setReadyForInitialization(true);
			updateContent();
		}
		updated = true;
		
		// Replays an open that was deferred while priors were loading.
		if(openRequest){
			open();
		}
	}

	/**
	 * Replaces the map without merging, and neither marks the panel updated nor replays a deferred
	 * open.
	 */
	public void setPriors(PatientFolder priors) {
		priorMap = priors.getRecordList();

		complete = priors.isComplete();

		if (priorMap != null) {
			setReadyForInitialization(true);
			updateContent();
		}
	}

	private void updateContent() {
		// The summary is absent until initContent runs; it then reads priorMap itself.
		if (priorSummary != null) {
			priorSummary.updateContent(priorMap);
		}
		if (priorMap != null) { 
			removeStyleName("Empty"); 
		}
		if (!complete) { 
			addStyleName("Incomplete"); 
		} else { 
			removeStyleName("Incomplete"); 
		}
		if (getParentRow() != null) {
			// Lets the row react to the changed detail content.
			getParentRow().onRowDetailContentChanged();
		}
	}

	public Map<String, PriorRec> getTimeLine() {
		return this.priorMap;
	}

	@Override
	public boolean containsMultiple() {
		// Multiple means more than one prior record.
		return this.priorMap != null && this.priorMap.size() > 1;
	}

	@Override
	protected void maximizeContent(int height) {
	}

	public String getStudyUId() {
		return this.studyUID;
	}

	public void setRefreshHandle(String refreshHandle) {
		this.refreshHandle = refreshHandle;
	}

	public PriorSummary getPriorSummary() {
		return priorSummary;
	}

	public void setPriorSummary(PriorSummary priorSummary) {
		this.priorSummary = priorSummary;
	}

	public String getSelectedSYUI() {
		// Requires initContent to have run, since the summary is created there.
		return priorSummary.getSelectedSYUI();
	}

	@Override
	public void unRegister() {
		app.getPirosBox().unRegister(refreshHandle);
		if(priorSummary != null){
			priorSummary.unRegister();
		}
	}
}
