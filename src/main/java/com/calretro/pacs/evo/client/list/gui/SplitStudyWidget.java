/*
 * A notification panel for splitting one study into parts by assigning accession numbers to its
 * series, image frames, non-image objects and reports. The constructor prepares the action widget,
 * the confirm and cancel button parameters and the toolbar buttons. init() checks the first study
 * id, locks the study, loads its split data, builds one row per series plus optional non-image and
 * report rows, and wires the lasso and assignment callbacks. Selection and assignment state is not
 * kept in a separate model: it lives in the row and frame widgets, and every helper walks
 * getChildren() again. On confirm, the children are scanned in display order and runs of equal
 * accessions become StudyFragment ranges for splitStudy.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.notificationcenter.AsyncButtonParams;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationActionWidget;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.shared.resources.Resources;
import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.split.StudyFragment;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.ObjectData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.SeriesData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.StudyData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.StudyReport;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.floating.FloatingActionPopup;
import com.calretro.pacs.modules.gwt.nyui.client.lasso.Lasso;
import com.calretro.pacs.modules.gwt.nyui.client.lasso.LassoSelector;
import com.calretro.pacs.modules.gwt.nyui.client.statusbar.StatusBar;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.core.client.Callback;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SplitStudyWidget extends FlowPanel implements NotificationActionWidget{

	/**
	 * Only the first element is ever read; it names the study that is locked, loaded, split and
	 * unlocked.
	 */
	private List<String> studies = new ArrayList<String>();

	/**
	 * Set only after the split data has been loaded and every row built; reported through
	 * isLoadCompleted().
	 */
	private boolean loadCompleted = false;
	private String titleText = "Study split";

	/**
	 * Receives the outcome of init(): onSuccess(notf) once the rows are built, onFailure on a bad
	 * study id or a failed RPC.
	 */
	Callback<Notification, Throwable> callback;

	private Notification notf;
	private Notification.ButtonParams confirmButtonParams;
	private Notification.ButtonParams cancelButtonParams;
	private Button confirmButton;
	private Button cancelButton;

	private StatusBar statusBar;
	private LassoSelector lassoSelector;
	private SplitActionWidget actionWidget;
	private FloatingActionPopup floatingActionPopup;
	private Label totalLabel;
	/**
	 * Number of selectable objects loaded: one per image frame, one per non-image object and one
	 * per report. updateTotalLabel subtracts the assigned ones from it.
	 */
	private int objCount = 0;

	private List<Notification.ButtonParams> additionalButtonList = new ArrayList<Notification.ButtonParams>();

	private final App app;
	
	/**
	 * Stays null until lockStudy succeeds; unlock() does nothing while it is null.
	 */
	private String lockId;
	
	/**
	 * Null until the split data arrives, so enableSelection must guard against it.
	 */
	private List<SimpleDataRow> rows;

	protected List<Button> additionalButtons;

	/**
	 * Cleared by unlock() so that onUnload does not send a second unlock after the close handler
	 * has already sent one.
	 */
	private boolean releaseLock = true; 


	public void setAdditionalButtons(List<Button> buttons) {
		this.additionalButtons = buttons;
	}

	public SplitStudyWidget(App app, List<String> studies) {
		Resources.INSTANCE.cssNotificationWidgets().ensureInjected();
		Resources.INSTANCE.cssSimpleDataRow().ensureInjected();
		this.app = app;
		this.studies = studies;
		lockId = null;
		setStyleName("SplitStudyPanel");
		setImageSize(64);
			
		
		lassoSelector = new LassoSelector(SplitStudyWidget.this);	
		// The first callback switches selection mode on or off. The second fills the selection: if
		// isUnused finds anything left, every unassigned frame is selected; otherwise the
		// selection is cleared and adding is turned off.
		actionWidget = new SplitActionWidget(new Callback<Boolean, Throwable>() {

			@Override
			public void onFailure(Throwable reason) {}

			@Override
			public void onSuccess(Boolean result) {
				enableSelection(result);
			}
		},new Callback<Void,Throwable>(){

			@Override
			public void onSuccess(Void result) {
				if (isUnused()) {
					selectRemaining();
				} else
				{
					deSelectAll();
					actionWidget.enableAdding(false);
				}	
			}
			@Override
			public void onFailure(Throwable reason) {}		
		});
	

		cancelButtonParams 	= new Notification.ButtonParams(ImageButtonType.CANCEL, Messages.INSTANCE.BUTTON_CANCEL(), null); 
		
		confirmButtonParams = new AsyncButtonParams<Boolean>(ImageButtonType.CONFIRM,Messages.INSTANCE.BUTTON_SPLIT()) {

			@Override
			protected void asyncExecution(AsyncCallback<Boolean> callback) {
				// The counters below are 1-based positions across the whole study, incremented
				// before use. A run is closed at current-1 when the accession changes, and the
				// last run is closed at current, so every range includes both ends.
				List<StudyFragment> splitData = new ArrayList<StudyFragment>();
				SplitActionWidget.Accession currentSeriesAccession = null;
				SplitActionWidget.Accession currentImagesAccession = null;
				SplitActionWidget.Accession currentExtrasAccession = null;
				// -1 marks that no run of this kind has been opened yet, which is why the trailing
				// fragments are emitted only when a start is not -1.
				int seriesStart = -1,seriesCurrent = 0;
				int imagesStart = -1,imagesCurrent = 0;
				int extrasStart = -1,extrasCurrent = 0;
				Set<String> seriesSet = new HashSet<String>(),imagesSet = new HashSet<String>(), extrasSet = new HashSet<String>();
				Set<SplitActionWidget.Accession> reportAccessions = new HashSet<SplitActionWidget.Accession>();

				// collect the accessions assigned to the report row
				for (Widget w:SplitStudyWidget.this.getChildren()) {
					if (w instanceof ReportDataRow) {
						reportAccessions = ((ReportDataRow)w).getAccessions();	
					}
				}

				for (Widget w:SplitStudyWidget.this.getChildren()) {				
					if (w instanceof SeriesDataRow) {
						seriesCurrent++;
						// A row becomes a single SERIES unit only when it carries exactly one
						// accession and real series data. Report rows, rows with no accession or
						// with several, and rows without series data are split frame by frame into
						// OBJECT and EXTRAS runs.
						if (((SeriesDataRow)w).getAccessions().isEmpty() || ((SeriesDataRow)w).getAccessions().size()!=1 || ((SeriesDataRow)w).getSeriesData() == null || (w instanceof ReportDataRow)) {	
							FlowPanel dataRowExpandable =  (FlowPanel)((SimpleDataRow)w).getSubPanel();	
							for (int i=0;i<dataRowExpandable.getWidgetCount();i++) {
								if (dataRowExpandable.getWidget(i) instanceof FrameUIImg) {
									imagesCurrent++;
									// Each frame is grouped by the first element of its accession
									// set, so the iterator call needs every frame to hold at least
									// one accession by the time the split runs.
									Set<SplitActionWidget.Accession> currAcc = ((FrameUIImg)dataRowExpandable.getWidget(i)).getAccessions();
									if (currentImagesAccession == (null)) {
										currentImagesAccession = currAcc.iterator().next();
										imagesSet.add(((FrameUIImg)dataRowExpandable.getWidget(i)).getFrameData().getFName());
										imagesStart = imagesCurrent;
									} else if (!currentImagesAccession.equals(currAcc.iterator().next())) {

										// Example: image frames at positions 1 and 2 are assigned
										// to A and position 3 to B. Reaching 3 emits OBJECT 1–2
										// for A and opens a new run at 3; at the end OBJECT 3–3
										// for B is emitted.
										StudyFragment stfr = new StudyFragment(StudyFragment.Type.OBJECT, imagesStart, imagesCurrent-1, 
												currentImagesAccession.getAccNo(),reportAccessions.contains(currentImagesAccession));
										// The fill set holds the names of the frames actually
										// collected in this run. The numeric range may also take
										// in positions counted for series-level rows in between,
										// because those rows advance the same counters.
										stfr.setFillSet(imagesSet);
										splitData.add(stfr);
										currentImagesAccession = currAcc.iterator().next();
										imagesSet = new HashSet<String>();
										imagesSet.add(((FrameUIImg)dataRowExpandable.getWidget(i)).getFrameData().getFName());
										imagesStart = imagesCurrent;	
									} else {
										imagesSet.add(((FrameUIImg)dataRowExpandable.getWidget(i)).getFrameData().getFName());
									}
								}
								if (dataRowExpandable.getWidget(i) instanceof FrameUIDoc) {
									extrasCurrent++;
									Set<SplitActionWidget.Accession> currAcc = ((FrameUIDoc)dataRowExpandable.getWidget(i)).getAccessions();
									if (currentExtrasAccession == (null)) {
										currentExtrasAccession = currAcc.iterator().next();
										extrasSet.add(((FrameUIDoc)dataRowExpandable.getWidget(i)).getObjectData().getFname());
										extrasStart = extrasCurrent;
									} else if (!currentExtrasAccession.equals(currAcc.iterator().next())) {

										StudyFragment stfr = new StudyFragment(StudyFragment.Type.EXTRAS, extrasStart, extrasCurrent-1,
												currentExtrasAccession.getAccNo(),reportAccessions.contains(currentExtrasAccession));
										stfr.setFillSet(extrasSet);
										splitData.add(stfr);
										currentExtrasAccession = currAcc.iterator().next();
										extrasSet = new HashSet<String>();
										extrasSet.add(((FrameUIDoc)dataRowExpandable.getWidget(i)).getObjectData().getFname());
										extrasStart = extrasCurrent;
									} else {
										extrasSet.add(((FrameUIDoc)dataRowExpandable.getWidget(i)).getObjectData().getFname());
									}
								}	
							}
						} else {		
							// Whole-series rows still advance the image and extras counters, so
							// object positions stay aligned with the full study order. The
							// continue skips the second counting loop below, which would otherwise
							// count this row's frames twice.
							if (currentSeriesAccession == (null)) {
								FlowPanel dataRowExpandable =  (FlowPanel)((SimpleDataRow)w).getSubPanel();	
								for (int i=0;i<dataRowExpandable.getWidgetCount();i++) {
									if (dataRowExpandable.getWidget(i) instanceof FrameUIImg) {
										imagesCurrent++;
									}
									if (dataRowExpandable.getWidget(i) instanceof FrameUIDoc) {
										extrasCurrent++;								
									}
								}

								currentSeriesAccession = ((SeriesDataRow)w).getAccessions().iterator().next();
								
								seriesStart = seriesCurrent;
								seriesSet.add(((SeriesDataRow)w).getSeriesData().getSeriesUID());
								Debug.console("Series started for "+currentSeriesAccession.getAccNo()+" at "+seriesStart);
								continue;
							} else if (!(currentSeriesAccession.equals(((SeriesDataRow)w).getAccessions().iterator().next()))) {

								Debug.console("Series changed to "+((SeriesDataRow)w).getAccessions().iterator().next()+" from "+currentSeriesAccession.getAccNo()+", series saved  "+seriesStart+" - "+(seriesCurrent-1));
								// Example: three series rows assigned A, A, B. Row 3 emits SERIES
								// 1–2 for A and starts a new run at 3; after the loop SERIES 3–3
								// for B is emitted.
								StudyFragment stfr = new StudyFragment(StudyFragment.Type.SERIES, seriesStart, seriesCurrent-1,
										currentSeriesAccession.getAccNo(),reportAccessions.contains(currentSeriesAccession));
								stfr.setFillSet(seriesSet);
								splitData.add(stfr);
								currentSeriesAccession = ((SeriesDataRow)w).getAccessions().iterator().next();
								seriesSet = new HashSet<String>();
								seriesSet.add(((SeriesDataRow)w).getSeriesData().getSeriesUID());
								seriesStart = seriesCurrent;
							} else {
								seriesSet.add(((SeriesDataRow)w).getSeriesData().getSeriesUID());
							}
							FlowPanel dataRowExpandable =  (FlowPanel)((SimpleDataRow)w).getSubPanel();	
							for (int i=0;i<dataRowExpandable.getWidgetCount();i++) {
								if (dataRowExpandable.getWidget(i) instanceof FrameUIImg) {
									imagesCurrent++;							
								}
								if (dataRowExpandable.getWidget(i) instanceof FrameUIDoc) {
									extrasCurrent++;								
								}
							}
						}
					}
				}
				if (seriesStart!=-1) {
					StudyFragment stfr = new StudyFragment(StudyFragment.Type.SERIES, seriesStart, seriesCurrent, 
							currentSeriesAccession.getAccNo(),reportAccessions.contains(currentSeriesAccession));
					stfr.setFillSet(seriesSet);
					splitData.add(stfr);
				}
				if (imagesStart!=-1) {
					StudyFragment stfr = new StudyFragment(StudyFragment.Type.OBJECT, imagesStart, imagesCurrent,
							currentImagesAccession.getAccNo(),reportAccessions.contains(currentImagesAccession));
					stfr.setFillSet(imagesSet);
					splitData.add(stfr);
				}
				if (extrasStart!=-1) {
					StudyFragment stfr = new StudyFragment(StudyFragment.Type.EXTRAS, extrasStart, extrasCurrent,
							currentExtrasAccession.getAccNo(),reportAccessions.contains(currentExtrasAccession));
					stfr.setFillSet(extrasSet);
					splitData.add(stfr);
				}
				// Here callback is asyncExecution's parameter, which hides the notification
				// callback field; the Boolean reply goes to doSuccess.
				RPC.LIST_SERVICE.splitStudy(studies.get(0), splitData, callback);
			}

			@Override
			protected void doSuccess(Boolean result) {
				// A true result only means the server accepted the split and began it, so the
				// message reports it as started.
				if(result){
					NotificationManager.info(Messages.INSTANCE.SPLIT_ACTION_STARTED());
				}else{
					NotificationManager.error(Messages.INSTANCE.SPLIT_ACTION_ERROR());
				}
			}
		};

		additionalButtonList.add(new Notification.ButtonParams(ImageButtonType.LIST_EXPAND_ALL, Messages.INSTANCE.SPLIT_EXPAND_ALL(), new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// While selection mode is off, this button does nothing.
				if (!selectionEnabled) {
					return;
				}
				// The current icon's style name is the toggle state. Until it shows the collapse
				// icon, a click opens every series row and swaps the icon; the next click closes
				// them and swaps it back.
				if (!((ImageButton)event.getSource()).getStyleName().contains(ImageButtonType.LIST_COLLAPSE_ALL.toString())) {
					((ImageButton)event.getSource()).setTitle("Collapse all");
					((ImageButton)event.getSource()).setIcon(ImageButtonType.LIST_COLLAPSE_ALL);
					for (Widget w:SplitStudyWidget.this.getChildren()) {
						if (w instanceof SeriesDataRow) {
							((SeriesDataRow)w).open();		
						}
					}						
				} else {
					((ImageButton)event.getSource()).setTitle("Expand all");
					((ImageButton)event.getSource()).setIcon(ImageButtonType.LIST_EXPAND_ALL);
					for (Widget w:SplitStudyWidget.this.getChildren()) {
						if (w instanceof SeriesDataRow) {
							((SeriesDataRow)w).close();		
						}
					}
				}							
			}
		}));		
		additionalButtonList.add(new Notification.ButtonParams(ImageButtonType.RESET_FORM, Messages.INSTANCE.SPLIT_START_OVER() , new ClickHandler() {		
			@Override
			public void onClick(ClickEvent event) {
				// Start over resets the action widget, clears the accessions on every series row
				// and brings back any report row marked as deleted.
				for (Widget w:SplitStudyWidget.this.getChildren()) {
					SplitStudyWidget.this.actionWidget.reset();
					if (w instanceof SeriesDataRow) {
						((SeriesDataRow)w).clearAccessions();
						if (w instanceof ReportDataRow) {
							((ReportDataRow)w).setDeleted(false);
						}
					}

				}
			}
		}));

		additionalButtonList.add(new Notification.ButtonParams(ImageButtonType.SMALLIMAGES, Messages.INSTANCE.SPLIT_SMALL_IMG(), new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				setImageSize(64);
			}
		}));
		additionalButtonList.add(new Notification.ButtonParams(ImageButtonType.MEDIUMIMAGES, Messages.INSTANCE.SPLIT_MEDIUM_IMG(), new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				setImageSize(128);
			}
		}));
		additionalButtonList.add(new Notification.ButtonParams(ImageButtonType.LARGEIMAGES, Messages.INSTANCE.SPLIT_LARGE_IMG(), new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				setImageSize(256);
			}
		}));
		
		// Closing hides the floating action popup and releases the study lock; unlock() clears
		// releaseLock so onUnload will not unlock again.
		addCloseHandler(new CloseHandler<Boolean>() {
			
			@Override
			public void onClose(CloseEvent<Boolean> event) {
				floatingActionPopup.hidePopup();
				SplitStudyWidget.this.unlock();
			}
		});
		
	}


	public void init(){
		// A null list, or a null or empty first id, is reported to the user and to the callback,
		// and nothing further is built.
		if (studies == null || studies.get(0) == null || studies.get(0).isEmpty()) {
			UserlandException caught = new UserlandException(Messages.INSTANCE.EXCEPTION_CASES_NO_SUCH_STUDY());
			NotificationManager.exception(caught);
			if(callback != null){
				callback.onFailure(caught);
			}
			return;
		}
		
		floatingActionPopup = new FloatingActionPopup(actionWidget);
		
		// The popup appears after one default animation length, at a third of the window's width
		// and height.
		Timer t = new Timer() {
			@Override
			public void run() {
				floatingActionPopup.showPopup(Window.getClientWidth()/3, Window.getClientHeight()/3);		
			}
		};
		t.schedule(Animator.TransitionTiming.getDefaultAnimationLength());

		// The split data is requested only after the lock is granted, so a failed lock leaves the
		// panel empty and reports the failure.
		RPC.LIST_SERVICE.lockStudy(studies.get(0),new AsyncCallback<String>() {
			
			@Override
			public void onSuccess(String lockID) {
				lockId = lockID;
				RPC.LIST_SERVICE.getStudySplitData(studies.get(0), new AsyncCallback<StudyData>() {

					@Override
					public void onSuccess(StudyData result) {
						boolean firstRow = true;
						// The total label is added first, so it stays above all rows.
						totalLabel = new Label();
						totalLabel.setStyleName("Total");
						rows = new ArrayList<SimpleDataRow>();
						SplitStudyWidget.this.add(totalLabel);
						for (SeriesData series:result.getSeriesList()) {

							SeriesDataRow row = new SeriesDataRow(series);
							// Only the first row created, whichever kind it is, starts open;
							// firstRow carries across the series, non-image and report sections.
							if (firstRow) {
								row.open();
								firstRow = false;
							}
							SplitStudyWidget.this.add(row);
							// Rows start disabled; they are enabled only when the action widget
							// switches selection on through enableSelection.
							row.setEnabled(false);
							rows.add(row);
							FlowPanel rowWidget = new FlowPanel(); 
							for (ObjectData obj:series.getFiles()) {
								for (ObjectData.Frame frame:obj.getFrames()){
									objCount++;
									final FrameUIBase img = new FrameUIImg(app,studies.get(0),frame);
									// When one frame is toggled, the popup moves to it and adding
									// is enabled only while something is still selected anywhere
									// in the panel.
									img.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
										@Override
										public void onValueChange(ValueChangeEvent<Boolean> event) {
											floatingActionPopup.moveToWidget(img);
											actionWidget.enableAdding(isSelected());
										}
									});
									rowWidget.add(img);

									row.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
										@Override
										public void onValueChange(ValueChangeEvent<Boolean> event) {
											floatingActionPopup.moveToWidget(row.getCheckBox());
											actionWidget.enableAdding(isSelected());
										}
									});				
								}
							}
							row.setSubPanel(rowWidget);
						}

						if (result.getNonImages()!=null && !result.getNonImages().isEmpty()) {
							// Objects that are not images are all gathered into one extra row.
							// Each object counts once, with no per-frame expansion.
							SeriesDataRow row = new SeriesDataRow(true);	
							row.add(new Label(Messages.INSTANCE.CASES_INDEX_NON_IMAGE()), Messages.INSTANCE.SPLIT_SERIES_DESCRIPTION(), 100.0f);					
							if (firstRow) {
								row.open();
								firstRow = false;
							}
							SplitStudyWidget.this.add(row);
							row.setEnabled(false);
							rows.add(row);
							FlowPanel rowWidget = new FlowPanel();  	
							for (ObjectData obj:result.getNonImages()) {
								objCount++;
								// The skin's default foreground colour is passed without its
								// leading '#'.
								final FrameUIBase img = new FrameUIDoc(studies.get(0),obj,app.getSkin().getDefaultFg().replace("#", ""));
								img.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
									@Override
									public void onValueChange(ValueChangeEvent<Boolean> event) {
										floatingActionPopup.moveToWidget(img);
										actionWidget.enableAdding(isSelected());
									}
								});
								rowWidget.add(img);

								row.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
									@Override
									public void onValueChange(ValueChangeEvent<Boolean> event) {
										floatingActionPopup.moveToWidget(row.getCheckBox());
										actionWidget.enableAdding(isSelected());
									}
								});			
							}
							row.setSubPanel(rowWidget);
						}

						//////////// Reports ///////////////////////////////////////////
						if (result.getStudyReports()!=null && !result.getStudyReports().isEmpty()) {
							ReportDataRow row = new ReportDataRow();	
							row.add(new Label(Messages.INSTANCE.JSPUTIL_SPLITTER_REPORT_OBJECTS()), Messages.INSTANCE.SPLIT_SERIES_DESCRIPTION(), 100.0f);					
							if (firstRow) {
								row.open();
								firstRow = false;
							}
							// Deleting the report row changes the outstanding count, so the total
							// label is recalculated.
							row.registerDeleteButtonCallback(new Callback<Boolean, Throwable>() {
								@Override
								public void onSuccess(Boolean result) {
									updateTotalLabel();
								}
								
								@Override
								public void onFailure(Throwable reason) {
								}
							});
							
							SplitStudyWidget.this.add(row);
							row.setEnabled(false);
							rows.add(row);
							FlowPanel rowWidget = new FlowPanel();  	
							for (StudyReport obj:result.getStudyReports()) {
								objCount++;
								final FrameUIBase img = new FrameUIReport(studies.get(0),obj,app.getSkin().getDefaultFg().replace("#", ""));
								// Report tiles cannot be selected individually and may carry
								// several accessions; they are assigned only through their row.
								img.setSelectionEnabled(false);
								img.setMultipleAccessionsEnabled(true);
								rowWidget.add(img);

								row.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
									@Override
									public void onValueChange(ValueChangeEvent<Boolean> event) {
										floatingActionPopup.moveToWidget(row.seriesIDLabel);
										actionWidget.enableAdding(isSelected());
									}
								});			
							}
							row.setSubPanel(rowWidget);
						}

						// Nothing is assigned yet, so the remaining count starts at objCount.
						actionWidget.setRemainingObjects(objCount);
						// updateTotalLabel writes to statusBar without a null check, so
						// setStatusBar must be called before this reply arrives.
						updateTotalLabel();
				

						
						loadCompleted = true;
						if(callback != null){
							callback.onSuccess(notf);
						}
					}

					@Override
					public void onFailure(Throwable caught) {
						NotificationManager.exception(caught);
						if(callback != null){
							callback.onFailure(caught);
						}
					}
				});

				
			}
			
			@Override
			public void onFailure(Throwable caught) {
				NotificationManager.exception(caught);
				if(callback != null){
					callback.onFailure(caught);
				}
			
			}
		});
		
		lassoSelector.addValueChangeHandler(new ValueChangeHandler<Lasso>() {
				@Override
				public void onValueChange(ValueChangeEvent<Lasso> lasso) {
					// Remembers the last frame the lasso selected, so the popup can be moved next
					// to it.
					Widget last = null;
					for (Widget w:SplitStudyWidget.this.getChildren()) {
						// An additive lasso affects only open rows. A non-additive one visits
						// every row: it clears frames in closed rows and frames outside the lasso
						// in open rows.
						if (w instanceof SeriesDataRow && (((SeriesDataRow)w).isOpen() || !lasso.getValue().isAdditive())) {
							FlowPanel dataRowExpandable =  (FlowPanel)((SeriesDataRow)w).getSubPanel();	
							for (int i=0;i<dataRowExpandable.getWidgetCount();i++) {
								if (dataRowExpandable.getWidget(i) instanceof FrameUIBase) {
									if (!((SeriesDataRow)w).isOpen()) {
										((FrameUIBase)dataRowExpandable.getWidget(i)).deSelect();
									}
									else if (lasso.getValue().isSelected(dataRowExpandable.getWidget(i))) {
										// A non-additive lasso replaces a whole-row selection with
										// the individual frames it covers.
										if (((SeriesDataRow)w).isSelected())
											if (!lasso.getValue().isAdditive()) {
												((SeriesDataRow)w).deSelect();
											}
										((FrameUIBase)dataRowExpandable.getWidget(i)).select();
										last = dataRowExpandable.getWidget(i);
									} else
									if (!lasso.getValue().isAdditive()) {
										((FrameUIBase)dataRowExpandable.getWidget(i)).deSelect();
									}
								}
							}
						}
					}
					// If the lasso selected nothing, the popup stays put and the adding state is
					// left unchanged.
					if (last!=null) {
						floatingActionPopup.moveToWidget(last);
						actionWidget.enableAdding(true);
					}
				}
		});

		actionWidget.registerSelectionCallback(new Callback<SplitActionWidget.AccessionLine,Throwable>(){
			
			@Override
			public void onSuccess(SplitActionWidget.AccessionLine accLine) {
				// An attached line means an accession was just assigned to the current selection;
				// a detached one means it was removed and is stripped from every row and frame.
				if (accLine.isAttached()) {
					for (Widget w:SplitStudyWidget.this.getChildren()) {
						if (w instanceof SeriesDataRow) {

							// A selected row takes the accession as a whole. Otherwise only its
							// selected frames take it, and the row then summarises what its frames
							// hold.
							if (((SeriesDataRow)w).isSelected()){
								((SeriesDataRow)w).addAccession(accLine);
							} else {
								boolean hasUnassigned = false;
								Set<SplitActionWidget.AccessionLine> set = new HashSet<SplitActionWidget.AccessionLine>();
								FlowPanel dataRowExpandable =  (FlowPanel)((SeriesDataRow)w).getSubPanel();	
								for (int i=0;i<dataRowExpandable.getWidgetCount();i++) {
									if (dataRowExpandable.getWidget(i) instanceof FrameUIBase) {
										FrameUIBase img = (FrameUIBase)dataRowExpandable.getWidget(i);
										if (img.isSelected()) {
											img.addAccession(accLine);
										}
										Set<SplitActionWidget.AccessionLine> imgAccessions = img.getAccessionLines();
										if (imgAccessions.isEmpty()) {
											hasUnassigned = true;
										}
										set.addAll(imgAccessions);				
									}
								}

								// Example: frames holding {A}, {A} and {} give a set of size 1
								// with an unassigned frame, so the row is marked partial. Frames
								// {A}, {A} make the row wholly A, and {A}, {B} are partial. A row
								// whose frames are all empty is left alone.
								if (set.size()>1 || (set.size() == 1 && hasUnassigned)) {
									((SeriesDataRow)w).setPartialAccessions(set);									
								} else
								if (set.size() == 1 && !hasUnassigned) {
									((SeriesDataRow)w).addAccession(set.iterator().next());
								}							
							}					
						}
					}
				} else {
					for (Widget w:SplitStudyWidget.this.getChildren()) {
						if (w instanceof SeriesDataRow) {	
							((SeriesDataRow)w).removeAccession(accLine);
							FlowPanel dataRowExpandable =  (FlowPanel)((SeriesDataRow)w).getSubPanel();	
							for (int i=0;i<dataRowExpandable.getWidgetCount();i++) {
								if (dataRowExpandable.getWidget(i) instanceof FrameUIBase) {
									FrameUIBase img = (FrameUIBase)dataRowExpandable.getWidget(i);	
									img.removeAccession(accLine);
								}
							}
						}
					}						
				}	

				// After any change the totals are recounted and adding is disabled until a new
				// selection is made.
				updateTotalLabel();
				actionWidget.enableAdding(false);
			}

			@Override
			public void onFailure(Throwable reason) {}
			
		});
	}

		
	/**
	 * Clears both row checkboxes and the selection of every frame.
	 */
	private void deSelectAll() {
		for (Widget w:SplitStudyWidget.this.getChildren()) {
			if (w instanceof SeriesDataRow) {
				((SeriesDataRow)w).deSelect();
				FlowPanel dataRowExpandable =  (FlowPanel)((SeriesDataRow)w).getSubPanel();	
				for (int i=0;i<dataRowExpandable.getWidgetCount();i++) {
					if (dataRowExpandable.getWidget(i) instanceof FrameUIBase) {
						((FrameUIBase)dataRowExpandable.getWidget(i)).deSelect();
					}
				}
			}
		}		
	}
	
	/**
	 * True as soon as any series row is selected or any frame in any row is selected.
	 */
	private boolean isSelected() {
		for (Widget w:SplitStudyWidget.this.getChildren()) {
			if (w instanceof SeriesDataRow) {
				if (((SeriesDataRow)w).isSelected()){
					return true;
				} 
				FlowPanel dataRowExpandable =  (FlowPanel)((SeriesDataRow)w).getSubPanel();	
				for (int i=0;i<dataRowExpandable.getWidgetCount();i++) {
					if (dataRowExpandable.getWidget(i) instanceof FrameUIBase &&
						((FrameUIBase)dataRowExpandable.getWidget(i)).isSelected()) {
						return true;
					}
				}						
			}
		}
		return false;
	}	
	
	/**
	 * True if a report row is not selected, or if any frame is neither assigned nor selected,
	 * meaning work remains that selectRemaining can pick up.
	 */
	private boolean isUnused() {
		for (Widget w:SplitStudyWidget.this.getChildren()) {
			if (w instanceof ReportDataRow) {
				ReportDataRow rdr = (ReportDataRow)w;
				if (!rdr.isSelected()) {
					return true;
				}
			}
			else	
			if (w instanceof SeriesDataRow) {
				SeriesDataRow sdr = (SeriesDataRow)w;
				FlowPanel dataRowExpandable =  (FlowPanel)sdr.getSubPanel();	
				for (int i=0;i<dataRowExpandable.getWidgetCount();i++) {
					if (dataRowExpandable.getWidget(i) instanceof FrameUIBase) {
						FrameUIBase base = ((FrameUIBase)dataRowExpandable.getWidget(i));
						if (!base.isAdded() && !base.isSelected()) {
							return true;
						}
					}
				}					
			}
		}
		return false;
	}		

	/**
	 * Selects every frame not yet assigned. A row's checkbox is pressed only when all of its
	 * frames were selected here; rows with any assigned frame, or with no frames at all, stay
	 * unchecked.
	 */
	private void selectRemaining() {
		boolean select = false, noselect = false, selectever = false;
		for (Widget w:SplitStudyWidget.this.getChildren()) {
			if (w instanceof SeriesDataRow) {
				SeriesDataRow sdr = (SeriesDataRow)w;
				select = false;
				noselect = false;
				FlowPanel dataRowExpandable =  (FlowPanel)sdr.getSubPanel();	
				for (int i=0;i<dataRowExpandable.getWidgetCount();i++) {
					if (dataRowExpandable.getWidget(i) instanceof FrameUIBase) {
						FrameUIBase base = ((FrameUIBase)dataRowExpandable.getWidget(i));
						if (!base.isAdded()) {
							base.select();
							select = true;
							selectever = true;
						} else {
							noselect = true;
						}
					}
				}		
				if (select && !noselect) {
					sdr.seriesCheckbox.setDown(true);
				}
			}		
		}
		// Adding is enabled only if at least one frame was selected.
		if (selectever) {
			actionWidget.enableAdding(true);
		}	
	}
	
	/**
	 * Only image frames change size; document and report tiles keep their size.
	 */
	private void setImageSize(int size){
		for (Widget w:SplitStudyWidget.this.getChildren()) {
			if (w instanceof SeriesDataRow) {
				FlowPanel dataRowExpandable =  (FlowPanel)((SeriesDataRow)w).getSubPanel();	
				for (int i=0;i<dataRowExpandable.getWidgetCount();i++) {
					if (dataRowExpandable.getWidget(i) instanceof FrameUIImg) {
						((FrameUIImg)dataRowExpandable.getWidget(i)).setFrameSize(size);
					}
				}					
			}
		}		
	}
	
	/**
	 * Counts assigned objects over every data row, including frames in a report row marked as
	 * deleted, subtracts that from objCount and updates both the status text and the confirm
	 * button.
	 */
	private void updateTotalLabel() {
		int added = 0;	
		boolean willDeleteReports = false;
		for (Widget w:SplitStudyWidget.this.getChildren()) {
			if (w instanceof SimpleDataRow) {							
				FlowPanel dataRowExpandable =  (FlowPanel)((SimpleDataRow)w).getSubPanel();	
				for (int i=0;i<dataRowExpandable.getWidgetCount();i++) {
					if (dataRowExpandable.getWidget(i) instanceof FrameUIBase) {									
						FrameUIBase img = ((FrameUIBase)dataRowExpandable.getWidget(i));				
						if (!img.getAccessions().isEmpty()) {						
							added++;
						}
						if (w instanceof ReportDataRow && ((ReportDataRow)w).isDeleted()) {
							willDeleteReports = true;
							added++;
						}
						
					}
				}	
			}
		}
			
		// Example: objCount 10 with 7 assigned gives 3, so the plural message is shown and confirm
		// stays disabled.
		int total = objCount-added;
	
		
		actionWidget.setRemainingObjects(total);
		
		// A total of 1 uses the singular message and anything above 1 the plural one. A pending
		// report deletion adds a warning in both branches.
		if (total!=0) {
			statusBar.setText((total>1?Messages.INSTANCE.SPLIT_SOME_ASSIGNED_PLURAL(""+total):Messages.INSTANCE.SPLIT_SOME_ASSIGNED(""+total))+(willDeleteReports?", "+Messages.INSTANCE.SPLIT_REPORT_WARNING():""));
			if( confirmButton != null){
				confirmButton.setEnabled(false);
			}
		} else {	
			statusBar.setText(Messages.INSTANCE.SPLIT_ALL_ASSIGNED()+(willDeleteReports?", "+Messages.INSTANCE.SPLIT_REPORT_WARNING():""));
			if( confirmButton != null){
				// Even with nothing left to assign, confirm is enabled only if the series rows use
				// at least two different accession numbers.
				confirmButton.setEnabled(isMoreAccNoUsed());
			}
		}

	}
	
	/**
	 * Compares every accession number on non-report series rows with the first one found. Example:
	 * rows [A] and [A, B] return true, rows [A] and [A] return false, and with no accessions the
	 * result is false.
	 */
	private boolean isMoreAccNoUsed() {
		String accNo = null;
		for (Widget w:SplitStudyWidget.this.getChildren()) {
			if (w instanceof SeriesDataRow && !(w instanceof ReportDataRow)) {									
				if (!((SeriesDataRow)w).getAccessions().isEmpty()) {
					for (Iterator<SplitActionWidget.Accession> it = ((SeriesDataRow)w).getAccessions().iterator();it.hasNext();) {
						String currAccNo = it.next().getAccNo();
						if (accNo == null) {
							accNo = currAccNo;
							continue;
						}
						if (!accNo.equals(currAccNo))
							return true;
					}
				}
			}
		}		
		return false;
	}

	private void unlock() {
		if (lockId == null) {
			return;
		}
		// Cleared before the RPC is sent, so a later onUnload will not unlock again; the server's
		// reply is ignored.
		releaseLock = false;
		RPC.LIST_SERVICE.unlockStudy(studies.get(0), lockId,new AsyncCallback<String>() {
			
			@Override
			public void onSuccess(String result) {
			}
			
			@Override
			public void onFailure(Throwable caught) {
			}
		});
	}

	public boolean isLoadCompleted(){
		return loadCompleted;
	}

	/**
	 * Must be set before init's RPCs return, otherwise the load result is not reported.
	 */
	public void setNotificationCallback(Callback<Notification, Throwable> callback, Notification notf){
		this.callback = callback;
		this.notf = notf;
	}

	public String getTitleText(){
		return titleText;
	}

	public Notification.ButtonParams getConfirmButtonParams(){
		return confirmButtonParams;
	}

	public Notification.ButtonParams getCancelButtonParams(){
		return cancelButtonParams;
	}

	public HandlerRegistration addCloseHandler(CloseHandler<Boolean> handler){
		return addHandler(handler, CloseEvent.getType());
	}

	public List<Notification.ButtonParams> getAdditionalButtons() {
		return additionalButtonList;
	}

	/**
	 * The confirm button starts disabled; only updateTotalLabel enables it, once everything is
	 * assigned and more than one accession number is used.
	 */
	public void setConfirmButton(Button confirm){
		this.confirmButton = confirm;
		this.confirmButton.setEnabled(false);
	}

	public void setCancelButton(Button cancel){
		this.cancelButton = cancel;
	}

	public void setStatusBar(StatusBar statusBar){
		this.statusBar = statusBar;
	}

	public void onShow(){

	}
	
	/**
	 * Read by the expand-all button; set by enableSelection through the action widget's first
	 * callback.
	 */
	private boolean selectionEnabled = false;
	
	/**
	 * Turning selection off also drops the current selection and disables adding. Rows are enabled
	 * or disabled only after they have been loaded.
	 */
	private void enableSelection(boolean enable) {
		selectionEnabled = enable;
		actionWidget.enableSelection(enable);
		if (!enable) {
			deSelectAll();	
			actionWidget.enableAdding(false);			
		}
		if (rows != null) {
			for (SimpleDataRow row:rows) {
				row.setEnabled(enable);
			}
		}
	}
	
	/**
	 * Releases the lock if the panel is removed without the close handler having run.
	 */
	public void onUnload() {
		if (releaseLock) {
			unlock();
		}
	}
}
