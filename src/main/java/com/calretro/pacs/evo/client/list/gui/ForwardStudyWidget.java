/*
 * Builds a notification panel that lets the user send the given studies to DICOM devices or web
 * services, copy them into a folder, or burn them onto DICOM media, optionally limited to chosen
 * series or objects. The constructor prepares the confirm and cancel button parameters and the
 * media option controls, and init() fetches the widget data asynchronously and builds the study
 * grid and the target table. Selecting a target checkbox keeps the choices mutually exclusive
 * through rowCheckMap and enables the confirm button. Confirming reads rowCheckMap to fill a
 * ForwardStudyParams and either starts a background burning task or calls the forward service. The
 * hosting notification must supply the confirm button and status bar, because the click handlers
 * use them.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.app.place.ListPlace;
import com.calretro.pacs.evo.client.gui.BaseUserFromDbDropdown;
import com.calretro.pacs.evo.client.list.gui.background.DicomBurningBackgroundTask;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.Notification.ButtonParams;
import com.calretro.pacs.evo.client.notificationcenter.NotificationActionWidget;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.shared.resources.Resources;
import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.datastructure.BaseUser;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.forward.ForwardStudyParams;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.forward.ForwardStudyParams.FolderOper;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.forward.ForwardStudyParams.Oper;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.forward.ForwardStudyParams.WebserviceOper;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.forward.ForwardStudyRetval;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.forward.ForwardWidgetData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.forward.ForwardWidgetData.DevicesRecordRow;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.StudyRecordRow;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button.AjaxState;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.calretro.pacs.modules.gwt.nyui.client.statusbar.StatusBar;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.google.gwt.core.client.Callback;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.place.shared.Place;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ForwardStudyWidget extends FlowPanel implements NotificationActionWidget {

	/**
	 * Reserved rowCheckMap keys for the folder-copy and media-burn rows; all other keys are device
	 * or web service names from the server tables.
	 */
	private static String COPY_FOLDER_ROW_NAME = "__COPYFOLDER";
	private static String DICOM_ROW_NAME = "__DICOMBURN";
	
	/**
	 * Study UIDs from the fetched study table whose rows are not marked bad; only these are sent
	 * on confirm, while bad rows are still shown in the grid.
	 */
	private List<String> goodStudies = new ArrayList<String>();
	/**
	 * Set to true only after init() has built the whole panel; stays false if the fetch fails or
	 * returns an empty study table.
	 */
	private boolean loadCompleted = false;
	
	/**
	 * Per-row controls read on confirm: device rows fill selected, updates and reportOnly, web
	 * service rows fill selected and opers, and the folder and burn rows fill only selected.
	 */
	private class RowCheckBoxData {
		public ImageButtonToggle selected;
		public ImageButtonToggle updates;
		public ImageButtonToggle reportOnly;
		public DropDown<WebserviceOper> opers;

		public RowCheckBoxData(ImageButtonToggle selected, ImageButtonToggle updates, ImageButtonToggle reportOnly) {
			this.selected = selected;
			this.reportOnly = reportOnly;
			this.updates = updates;
		}

		public RowCheckBoxData(ImageButtonToggle selected, DropDown<WebserviceOper> opers) {
			this.selected = selected;
			this.opers = opers;
		}

		/**
		 * A web service row is recognised by having an operation dropdown, so the folder and burn
		 * rows, built with the first constructor, count as non-webservice.
		 */
		public boolean isWebservice() {
			return this.opers != null;
		}
	}
	/**
	 * Keyed by target name; a device or web service name that repeats replaces the earlier entry,
	 * so only the last row with that name is read on confirm or cleared by the exclusivity
	 * handlers.
	 */
	Map<String, RowCheckBoxData> rowCheckMap = new HashMap<String, RowCheckBoxData>();
	private String titleText = "";
	Callback<Notification, Throwable> callback;
	private Notification notf;
	private BaseUserFromDbDropdown copyUserDrop;
	private DropDown<String> copyFolderDrop;
	private TextBox copyFolderText;
	private BaseUserFromDbDropdown shortUserDrop;
	private DropDown<String> shortFolderDrop;
	private TextBox shortFolderText;
	/**
	 * autoClose is turned off on these parameters, so the notification stays open until the
	 * handler dismisses it; on a failed burning check the user still sees the error.
	 */
	private ButtonParams confirmButtonParams;
	private Button confirmButton;
	private ButtonParams cancelButtonParams;
	private Button cancelButton;
	private ForwardWidgetData widgetData;
	private StatusBar statusBar;
	/**
	 * The media option controls are created in the constructor so they are never null on confirm,
	 * even when no burn row is built; init() fills them and replaces ddProfileUser.
	 */
	private DropDown<String> ddMediaType;
	private DropDown<String> ddCompression;
	private ImageButtonToggle chkAddViewer;
	private ImageButtonToggle chkOmitSR;
	private DropDown<BaseUser> ddProfileUser;
	private ImageButtonToggle chkSetAsDefault;
	private List<String> studies;
	private App app;
	/**
	 * Present only when the constructor got non-null partial data, which m_partial records; every
	 * use of m_partialData is guarded by m_partial or by values that only partial data sets.
	 */
	private PartialForwardData m_partialData;
	private boolean m_partial = false;

	@Override
	public void setAdditionalButtons(List<Button> additionalButtons) {
		this.additionalButtons = additionalButtons;
	}

	protected List<Button> additionalButtons;

	/**
	 * partialData may be null for a whole-study forward; studies is the UID list sent to the
	 * server in init(), while goodStudies holds what is forwarded on confirm.
	 */
	public ForwardStudyWidget(final App app, List<String> studies, PartialForwardData partialData) {
        Resources.INSTANCE.cssNotificationWidgets().ensureInjected();
		
		this.app = app;
		this.studies = studies;
		if(partialData != null) {
			m_partial = true;
			m_partialData = partialData;
		}
		
		setStyleName("ForwardStudyPanel");
		confirmButtonParams = new ButtonParams(ImageButtonType.CONFIRM, Messages.INSTANCE.BUTTON_FORWARD(), new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// The operation is set by the first selected row met while iterating the HashMap,
				// whose order is not defined. The click handlers make the folder and burn rows
				// exclusive, so the mix that reaches here is either device and web service rows,
				// or one special row.
				final ForwardStudyParams fsp = new ForwardStudyParams();
				fsp.setStudies(goodStudies);
				for (Entry<String, RowCheckBoxData> entry : rowCheckMap.entrySet()) {
					String key = entry.getKey();
					if(entry.getValue().selected.isDown()) {
						if(fsp.getOperation() == null) {
							if(COPY_FOLDER_ROW_NAME.equals(key)) {
								fsp.setOperation(Oper.FOLDER);
							} else if(DICOM_ROW_NAME.equals(key)) {
								fsp.setOperation(Oper.DICOM);
							} else {
								fsp.setOperation(Oper.FORWARD);
							}
						}
						// Each selected row also adds its own details, so several device and web
						// service rows can be forwarded in a single request.
						if(COPY_FOLDER_ROW_NAME.equals(key)) {
							if(copyFolderDrop != null) {
								fsp.setFolderName(copyFolderDrop.getSelected().value);
								// When the folder dropdown holds the "__ADD_NEW__" value, the text
								// box contents are sent as the name of the folder to create.
								if(copyFolderDrop.getSelected().value.equals("__ADD_NEW__")) {
									fsp.setNewFolderName(copyFolderText.getText());
								}
							}
							// copyUserDrop exists only for admins (see createFolderRow), so other
							// users send no folder user.
							if(copyUserDrop != null) {
								fsp.setFolderUser(copyUserDrop.getSelected().value.getUserId());
							}
							fsp.setFolderOperation(FolderOper.COPY);
						} else if(entry.getKey().equals(DICOM_ROW_NAME)) {
							fsp.setMediaType(ddMediaType.getSelected().value);
							fsp.setCompression(ddCompression.getSelected().value);
							fsp.setAddViewer(chkAddViewer.isDown());
							fsp.setOmitSR(chkOmitSR.isDown());
							// ddProfileUser is either the admin user dropdown or the single-entry
							// dropdown built in init(); both hold a BaseUser whose user id is
							// sent.
							fsp.setProfileUser(ddProfileUser.getSelected().value.getUserId());
							fsp.setSetAsDefault(chkSetAsDefault.isDown());
						} else if(entry.getValue().isWebservice()) {
							fsp.addWebserviceRecord(entry.getKey(), entry.getValue().opers.getValue());
						} else {
							fsp.addDeviceRecord(entry.getKey(), entry.getValue().updates.isDown(), entry.getValue().reportOnly.isDown());
						}
					}
				}
				// Partial forwards limit the request to the chosen series UIDs and object file
				// names; whole-study forwards leave both unset.
				if(m_partial) {
					fsp.setSeriesUIDs(m_partialData.getSeriesUIDs());
					fsp.setObjectFileNames(m_partialData.getObjectFileNames());
				}
				// Media burning first asks the server to check it can burn and runs the burn as a
				// background task; all other operations dismiss the notification at once and call
				// the forward service.
				if(fsp.getOperation() == Oper.DICOM) {
					confirmButton.setAjaxState(AjaxState.WAITING);
					RPC.LIST_SERVICE.dicomBurning_Check(new AsyncCallback<Void>() {
						
						@Override
						public void onSuccess(Void result) {
							Set<String> sopiuids = null;
							// Object file names are only set for partial forwards, so
							// m_partialData is non-null here. Each file name is mapped to its SOP
							// instance UID, and names without a mapping are logged and skipped.
							if(fsp.getObjectFileNames() != null) {
								sopiuids = new HashSet<String>();
								Map<String, String> sopiMap = m_partialData.getSopiMap();
								if(sopiMap != null) {
									for(String fname : fsp.getObjectFileNames()) {
										String sopi = sopiMap.get(fname);
										if(sopi != null) {
											sopiuids.add(sopi);
											Debug.console("added to sopiuids:" + sopi);
										} else {
											Debug.console("couldn't find sopiuid for FNAME:" + fname);
										}
									}
								}
							}
							DicomBurningBackgroundTask task = new DicomBurningBackgroundTask(
									RPC.LIST_SERVICE, fsp.getStudies().toArray(new String[0]),
									widgetData.getDicomBurningParam(), fsp.getMediaType(),
									fsp.getCompression(), fsp.isAddViewer(), fsp.isOmitSR(),
									fsp.getProfileUser(), fsp.isSetAsDefault(),
									fsp.getSeriesUIDs(), sopiuids);
							app.getBackgroundRunner().addTask(task);
							// The notification is dismissed only after the task is queued; on
							// failure it stays open with the error in the status bar.
							NotificationManager.dismissCurrentNotification();
						}
						
						@Override
						public void onFailure(Throwable caught) {
							// The button is marked failed instead of closing the panel, since
							// autoClose is off.
							statusBar.setText(caught.getMessage(), StatusBar.State.ERROR);
							confirmButton.setAjaxState(AjaxState.FAILURE);
						}
					});
				} else {
					NotificationManager.dismissCurrentNotification();
					RPC.LIST_SERVICE.forwardStudies(fsp, new AsyncCallback<ForwardStudyRetval>() {
						@Override
						public void onSuccess(final ForwardStudyRetval result) {
							// The follow-up prompt waits one second after the forward call
							// returns, and it appears only for the FORWARD operation; folder
							// copies end silently.
							Timer t = new Timer() {

								@Override
								public void run() {
									if(fsp.getOperation() == Oper.FORWARD) {
										List<String> filters = new ArrayList<String>();
										filters.add("0LED=(-1 days)()()");
										if(result.getJobIDs() != null && !result.getJobIDs().isEmpty()) {
											String joburl = "";
											// Job IDs are joined with semicolons and the leading
											// one is cut off, e.g. [12, 15] gives ";12;15" and
											// then "12;15", used as the job filter.
											for(int i = 0; i < result.getJobIDs().size(); i++) {
												joburl += ";" + result.getJobIDs().get(i);
											}
											if(joburl.length() > 0) {
												joburl = joburl.substring(1);
											}
											filters.add("JTJI=" + joburl);
										}
										List<String> fields = new ArrayList<String>(Arrays.asList("0LID", "0LED", "0LLS", "0LUI", "0LAC", "0LLP", "SYUI", "0LMO", "0LHO", "0LIN", "JTJI", "JTNT", "JTNS", "JTNF", "JTNR", "JTPT"));
										// Opens a log list with the fixed filters and columns
										// above, sorted by the job column; the last argument is
										// true when the user lacks the SeeLog right.
										Place place = new ListPlace(ListType.LOGS, null, filters , "d_JTJI" , fields, true, !app.getSession().getRights().hasRight(PacsRight.SeeLog));
										NotificationManager.choose(result.getMessage() + ". You may view the tasks related to this forward or just continue working." , ImageButtonType.VIEW_LIST_SIMPLE, Messages.INSTANCE.TECHVIEW_VIEW_TASKS(), app, place);
									}
								}
							};
							t.schedule(1000);
						}
						
						@Override
						public void onFailure(Throwable caught) {
							NotificationManager.exception(caught);
						}
					});
				}
			}
		});
		// Cancel has no click handler of its own; closing is left to the notification.
		confirmButtonParams.autoClose = false;
		cancelButtonParams = new ButtonParams(ImageButtonType.CANCEL, Messages.INSTANCE.BUTTON_CANCEL(), null);
		
		ddMediaType = new DropDown<String>();
		ddCompression = new DropDown<String>();
		chkAddViewer = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, Messages.INSTANCE.BURN_MEDIA_OPTION_ADD_VIEWER());
		chkOmitSR = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, Messages.INSTANCE.BURN_MEDIA_OPTION_OMIT_SR());
		ddProfileUser = new DropDown<BaseUser>();
		chkSetAsDefault = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, Messages.INSTANCE.BURN_SET_AS_DEFAULT());
	}
	
	@Override
	public void init() {
        Debug.console("jdoe: ForwardStudyWidget init");
		
		// The partial flag is sent with the study list so the server can shape the returned data
		// for a partial forward.
		RPC.LIST_SERVICE.getForwardWidgetData(studies, m_partial, new AsyncCallback<ForwardWidgetData>() {
			
			@Override
			public void onSuccess(final ForwardWidgetData result) {
				widgetData = result;
				// An empty study table adds nothing, leaves loadCompleted false and never calls
				// the notification callback.
				if(result.getStudyTable().size() > 0) {
					titleText = result.getTitleMsg();
					String[] colids = result.getStudyColids();
					// The grid gets one extra row for the header, e.g. three studies and four
					// column ids give a 4x4 grid with row 0 holding the column ids.
					Grid g = new Grid(result.getStudyTable().size() + 1, colids.length);
					for(int j = 0; j < colids.length; j++) {
						g.setWidget(0, j, new Label(colids[j]));
					}
					for(int i = 0; i < result.getStudyTable().size(); i++) {
						StudyRecordRow row = result.getStudyTable().get(i);
						// Bad studies are still displayed but are left out of goodStudies, so they
						// are not forwarded.
						if(!row.isBad()) {
							goodStudies.add(row.getSyui());
						}
						for(int j = 0; j < colids.length; j++) {
							g.setWidget(i + 1, j, new Label(row.getData().getEntry(j).getValue()));
						}
					}
					add(g);
					if(!m_partial) {
						Label total = new Label(result.getTotalSizeStr());
						total.setStyleName("Total");
						add(total);
					} else { // m_partial
						if(m_partialData.getSeriesNumbers() != null && !m_partialData.getSeriesNumbers().isEmpty()) {
							String text = Messages.INSTANCE.CASES_FORWARD_SERIES();
							String nums = "";
							// Series numbers are joined with a comma and two spaces, and
							// substring(3) drops the leading separator, e.g. ["1", "4"] gives ",
							// 1,  4" and then "1,  4". Object names below are joined the same way.
							for(String num : m_partialData.getSeriesNumbers()) {
								nums += ",  " + num;
							}
							if(nums.length() > 0) {
								nums = nums.substring(3);
							}
							Label series = new Label(text + nums);
							series.setStyleName("Heading");
							add(series);
						}
						if(m_partialData.getObjectFileNames() != null && !m_partialData.getObjectFileNames().isEmpty()) {
							String text = Messages.INSTANCE.CASES_FORWARD_OBJECTS();
							String names = "";
							for(String name : m_partialData.getObjectFileNames()) {
								names += ",  " + name;
							}
							if(names.length() > 0) {
								names = names.substring(3);
							}
							Label objects = new Label(text + names);
							objects.setStyleName("Heading");
							add(objects);
						}
						Label numObjects = new Label(Messages.INSTANCE.CASES_FORWARD_TOTAL_NUMBER_OF_OBJECTS() + " " + m_partialData.getObjectNum());
						numObjects.setStyleName("Heading");
						add(numObjects);
					}
					Label devicesHeader = new Label(result.getDevicesTitle());
					devicesHeader.setStyleName("Heading");
					add(devicesHeader);
					FlexTable g2 = new FlexTable();
					int flexTableRow = 0;
					int colnum;
					// onlyObjects means a partial forward of single objects with no whole series;
					// onlyPbr further requires that the only object is one whose file name starts
					// with "PbR".
					boolean onlyObjects = m_partial && ((m_partialData.getSeriesUIDs() == null) || (m_partialData.getSeriesUIDs().isEmpty()));
					boolean onlyPbr = onlyObjects && (m_partialData.getObjectFileNames() != null) && (m_partialData.getObjectFileNames().size() == 1) && (m_partialData.getObjectFileNames().iterator().next().startsWith("PbR"));
					
					// Device and web service rows need the ForwardExport right; without it row 0
					// is left empty and only the folder and burn rows may follow.
					if(app.getSession().getRights().hasRight(PacsRight.ForwardExport)) {
						// Headers start at column 1 because column 0 of each data row holds the
						// select checkbox.
						colnum = 1;
						g2.setWidget(flexTableRow, colnum++, new Label(Messages.INSTANCE.GENERIC_NAME()));
						g2.setWidget(flexTableRow, colnum++, new Label(Messages.INSTANCE.GENERIC_HOST()));
						g2.setWidget(flexTableRow, colnum++, new Label(Messages.INSTANCE.GENERIC_PORT()));
						g2.setWidget(flexTableRow, colnum++, new Label(Messages.INSTANCE.GENERIC_AE()));
						g2.setWidget(flexTableRow, colnum++, new Label(Messages.INSTANCE.GENERIC_SENDING_UPDATES()));
						g2.setWidget(flexTableRow, colnum++, new Label(Messages.INSTANCE.GENERIC_REPORT_ONLY()));
						flexTableRow++;
						for(int i = 0; i < result.getDevicesTable().size(); i++) {
							DevicesRecordRow row = result.getDevicesTable().get(i);
							ImageButtonToggle selectChk = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "");
							
							colnum = 0;
							g2.setWidget(flexTableRow, colnum++, selectChk);
							g2.setWidget(flexTableRow, colnum++, new Label(row.getName()));
							g2.setWidget(flexTableRow, colnum++, new Label(row.getHost()));
							g2.setWidget(flexTableRow, colnum++, new Label(row.getPort()));
							g2.setWidget(flexTableRow, colnum++, new Label(row.getAE()));
							ImageButtonToggle updatesChk = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "");
							// Sending updates is disabled when only objects are forwarded;
							// otherwise it starts with the device's default.
							if(onlyObjects) {
								updatesChk.setEnabled(false);
							} else {
								updatesChk.setDown(row.isUpdates());
							}
							g2.setWidget(flexTableRow, colnum++, updatesChk);
							ImageButtonToggle reportChk = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "");
							// Report-only is disabled for every partial forward.
							if(m_partial) {
								reportChk.setEnabled(false);
							}
							g2.setWidget(flexTableRow, colnum++, reportChk);
							// Selecting a device clears the folder and burn rows but leaves other
							// devices alone, so several devices can be sent to at once.
							selectChk.addClickHandler(new ClickHandler() {
								public void onClick(ClickEvent event) {
									if(rowCheckMap.get(COPY_FOLDER_ROW_NAME) != null) {
										rowCheckMap.get(COPY_FOLDER_ROW_NAME).selected.setDown(false);
									}
									if(rowCheckMap.get(DICOM_ROW_NAME) != null) {
										rowCheckMap.get(DICOM_ROW_NAME).selected.setDown(false);
									}
									updateConfirmButtonState();
								}
							});
							rowCheckMap.put(row.getName(), new RowCheckBoxData(selectChk, updatesChk, reportChk));
							
							flexTableRow++;
						}
						// Web service rows have no AE or updates columns; the operation dropdown
						// takes column 4 and defaults to its first entry, order.
						for(int i = 0; i < result.getWebservicesTable().size(); i++) {
							DevicesRecordRow row = result.getWebservicesTable().get(i);
							
							ImageButtonToggle selectChk = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "");
							g2.setWidget(flexTableRow, 0, selectChk);
							g2.setWidget(flexTableRow, 1, new Label(row.getName()));
							g2.setWidget(flexTableRow, 2, new Label(row.getHost()));
							g2.setWidget(flexTableRow, 3, new Label(row.getPort()));
							DropDown<WebserviceOper> drop = new DropDown<WebserviceOper>();
							drop.add("order", WebserviceOper.ORDER);
							drop.add("report", WebserviceOper.REPORT);
							g2.setWidget(flexTableRow, 4, drop);
							selectChk.addClickHandler(new ClickHandler() {
								public void onClick(ClickEvent event) {
									if(rowCheckMap.get(COPY_FOLDER_ROW_NAME) != null) {
										rowCheckMap.get(COPY_FOLDER_ROW_NAME).selected.setDown(false);
									}
									if(rowCheckMap.get(DICOM_ROW_NAME) != null) {
										rowCheckMap.get(DICOM_ROW_NAME).selected.setDown(false);
									}
									updateConfirmButtonState();
								}
							});
							rowCheckMap.put(row.getName(), new RowCheckBoxData(selectChk, drop));
							
							flexTableRow++;
						}
					} else {
						flexTableRow++;
					}
					// The folder row needs both the server's folder flag and the Copy right, and
					// it is placed after all device and web service rows.
					if(widgetData.isFolderEnabled() && app.getSession().getRights().hasRight(PacsRight.Copy)) {
						createFolderRow(g2, flexTableRow, app, result);
						flexTableRow++;
					}
					// The burn row needs the media flag and the ForwardExport right, and it is
					// hidden when the only object forwarded starts with "PbR".
					if(widgetData.isMediaEnabled() && app.getSession().getRights().hasRight(PacsRight.ForwardExport) && !onlyPbr) { // don't allow dicom burning if forwarding only pbr object
						ImageButtonToggle selectChk = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "");
						g2.setWidget(flexTableRow, 0, selectChk);
						FlowPanel burnRow = new FlowPanel();
						burnRow.add(new Label(Messages.INSTANCE.BURN_CREATE_DICOM_MEDIA()));
						g2.setWidget(flexTableRow, 1, burnRow);
						g2.getFlexCellFormatter().setColSpan(flexTableRow, 1, 6);
						rowCheckMap.put(DICOM_ROW_NAME, new RowCheckBoxData(selectChk, null, null));
						// Selecting the burn row clears every other row, devices and folder copy
						// included, since burning cannot be combined with another operation.
						selectChk.addClickHandler(new ClickHandler() {
							public void onClick(ClickEvent event) {
								for(final Entry<String, RowCheckBoxData> entry : rowCheckMap.entrySet()) {
									if(entry.getKey() != DICOM_ROW_NAME) {
										rowCheckMap.get(entry.getKey()).selected.setDown(false);
									}
								}
								updateConfirmButtonState();
							}
						});
						
						final FlowPanel fpMediaOptions = new FlowPanel();
						// The options panel starts at height 0 and is animated open when the burn
						// checkbox goes down and closed when it comes up.
						selectChk.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
							public void onValueChange(com.google.gwt.event.logical.shared.ValueChangeEvent<Boolean> event) {
								if(event.getValue()) {
									Animator.animateHeight(fpMediaOptions, 1, true, null);	
								} else {
									Animator.animateHeight(fpMediaOptions, 0, false, null);
								}
							}
						});
						
						// The options occupy their own table row under the burn row, spanning the
						// same six columns.
						flexTableRow++;
						g2.setWidget(flexTableRow, 1, fpMediaOptions);
						g2.getCellFormatter().setStyleName(flexTableRow, 0, "VerticalLine");
						g2.getFlexCellFormatter().setColSpan(flexTableRow, 1, 6);
						g2.getCellFormatter().setStyleName(flexTableRow, 1, "NoPadding");

						fpMediaOptions.setStyleName("MediaOptions");
						fpMediaOptions.setHeight("0");
						FlexTable grMediaOptions = new FlexTable();
						
						grMediaOptions.setWidget(0, 0, new Label(Messages.INSTANCE.BURN_MEDIA_OPTION_MEDIA_TYPE()));
						// Dropdown entries show each item's value and store its key, and the
						// server's current value becomes the preselected key; compression follows
						// the same pattern.
						for(SimpleEntry<String, String> mt : result.getMediaTypes().getItems()) {
							ddMediaType.add(mt.getValue(), mt.getKey());
						}
						ddMediaType.setSelectedByValue(result.getMediaTypes().getValue());
						grMediaOptions.setWidget(0, 1, ddMediaType);
						
						grMediaOptions.setWidget(1, 0, new Label(Messages.INSTANCE.BURN_MEDIA_OPTION_MEDIA_PROFILE()));
						for(SimpleEntry<String, String> c : result.getCompression().getItems()) {
							ddCompression.add(c.getValue(), c.getKey());
						}
						ddCompression.setSelectedByValue(result.getCompression().getValue());
						grMediaOptions.setWidget(1, 1, ddCompression);
						
						grMediaOptions.setWidget(2, 0, new Label(Messages.INSTANCE.BURN_MEDIA_OPTION_ADD_VIEWER()));
						chkAddViewer.setDown(result.isAddViewer());
						grMediaOptions.setWidget(2, 1, chkAddViewer);
						
						grMediaOptions.setWidget(3, 0, new Label(Messages.INSTANCE.BURN_MEDIA_OPTION_OMIT_SR()));
						chkOmitSR.setDown(result.isOmitSR());
						grMediaOptions.setWidget(3, 1, chkOmitSR);
						
						grMediaOptions.setWidget(4, 0, new Label(Messages.INSTANCE.BURN_MEDIA_PROFILE_USER()));
						// Admins can pick any user as the burn profile owner; other users get a
						// fixed single-entry dropdown holding the default profile user.
						if(app.getSession().getRights().hasAdminRight()) {
							BaseUserFromDbDropdown dd = new BaseUserFromDbDropdown();
							dd.initializeAndSet(result.getDefaultProfileUser(), true);
							ddProfileUser = dd;
						} else {
							BaseUser defaultBaseUser = new BaseUser();
							defaultBaseUser.setUserId(result.getDefaultProfileUser());
							ddProfileUser = new DropDown<BaseUser>();
							ddProfileUser.add(result.getDefaultProfileUser(), defaultBaseUser);
							ddProfileUser.setSelected(result.getDefaultProfileUser());
						}
						grMediaOptions.setWidget(4, 1, ddProfileUser);
						
						FlowPanel fpSetAsDefault = new FlowPanel();
						fpSetAsDefault.setStyleName("SetAsDefault");
						fpSetAsDefault.add(chkSetAsDefault);
						fpSetAsDefault.add(new Label(Messages.INSTANCE.BURN_SET_AS_DEFAULT()));
						
						fpMediaOptions.add(grMediaOptions);
						fpMediaOptions.add(fpSetAsDefault);
					}
					
					add(g2);
					
					// The warning text differs for partial forwards, where the folder row may
					// still appear, so it names the limit that applies.
					Label warnMsg = new Label(m_partial ? Messages.INSTANCE.CASES_FORWARD_ALERT_ONLY_ONE_NOFOLDER() : Messages.INSTANCE.CASES_FORWARD_ALERT_ONLY_ONE_OP());					
					add(warnMsg);
					
					loadCompleted = true;
					// The callback exists only if setNotificationCallback was called before
					// loading finished; otherwise the host can poll isLoadCompleted().
					if(callback != null) {
						callback.onSuccess(notf);
					}
				}
			}
			
			@Override
			public void onFailure(Throwable caught) {
				NotificationManager.exception(caught);
			}
		});
	}

	/**
	 * Builds the folder-copy row at the given row index and stores its dropdown, text box and, for
	 * admins, the user dropdown in fields for the confirm handler.
	 */
	private void createFolderRow(FlexTable g2, int flexTableRow, App app, ForwardWidgetData result) {
		ImageButtonToggle selectChk = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "");
		selectChk.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Selecting folder copy clears every other row, including the burn row and all
				// devices.
				for(final Entry<String, RowCheckBoxData> entry : rowCheckMap.entrySet()) {
					if(entry.getKey() != COPY_FOLDER_ROW_NAME) {
						rowCheckMap.get(entry.getKey()).selected.setDown(false);
					}
				}
				updateConfirmButtonState();
			}
		});
		g2.setWidget(flexTableRow, 0, selectChk);
		FlowPanel folderAdd = new FlowPanel();
		folderAdd.setStyleName("FolderForm");
		folderAdd.add(new Label(Messages.INSTANCE.CREATE_COPY_TITLE()));
		final DropDown<String> folderDrop = new DropDown<String>();
		// The folder list first comes from the server data for the session user.
		for(SimpleEntry<String, String> entry : result.getSessionUserFolderList()) {
			folderDrop.add(entry.getValue(), entry.getKey());
		}
		folderAdd.add(folderDrop);
		
		if(app.getSession().getRights().hasAdminRight()) {
			folderAdd.add(new Label(Messages.INSTANCE.LINK_FORM_USER() + ":"));
			BaseUserFromDbDropdown userDrop = new BaseUserFromDbDropdown();
			userDrop.initializeAndSet(app.getSession().getUser().getUserId());
			// Changing the user clears the folder list at once and refills it when the server
			// returns that user's folders, so for a moment the list is empty.
			userDrop.addValueChangeHandler(new ValueChangeHandler<BaseUser>() {
				public void onValueChange(ValueChangeEvent<BaseUser> event) {
					folderDrop.clear();
					RPC.LIST_SERVICE.getFolderDropDownData(event.getValue().getUserId(), new AsyncCallback<List<SimpleEntry<String,String>>>() {
						@Override
						public void onSuccess(List<SimpleEntry<String, String>> result) {
							for(SimpleEntry<String, String> entry : result) {
								folderDrop.add(entry.getValue(), entry.getKey());
							}
						}
						
						@Override
						public void onFailure(Throwable caught) {
							NotificationManager.exception(caught);
						}
					});
				}
			});
			folderAdd.add(userDrop);
			copyUserDrop = userDrop;
		}
		folderAdd.add(new Label(Messages.INSTANCE.LINK_FORM_NEW() + ": "));
		TextBox folderText = new TextBox(Messages.INSTANCE.CASES_FOLDERS_NEW_FOLDER_NAME());
		folderAdd.add(folderText);
		g2.setWidget(flexTableRow, 1, folderAdd);
		g2.getFlexCellFormatter().setColSpan(flexTableRow, 1, 6);
		// The folder row stores no updates or report controls; the confirm handler reads only its
		// selected state and the folder fields.
		rowCheckMap.put(COPY_FOLDER_ROW_NAME, new RowCheckBoxData(selectChk, null, null));
		copyFolderDrop = folderDrop;
		copyFolderText = folderText;
	}
	
	/**
	 * Enables confirm when any row in rowCheckMap is selected and disables it with the "disabled"
	 * style when none is. confirmButton must already be set through setConfirmButton before any
	 * checkbox is clicked.
	 */
	private void updateConfirmButtonState() {
		boolean atLeastOneSelected = false;
		for(Entry<String, RowCheckBoxData> entry : rowCheckMap.entrySet()) {
			atLeastOneSelected |= entry.getValue().selected.isDown();
		}
		confirmButton.setEnabled(atLeastOneSelected);
		if(atLeastOneSelected) {
			confirmButton.removeStyleName("disabled");
		} else {
			confirmButton.addStyleName("disabled");
		}
	}
	
	@Override
	public void onShow() {
	}

	@Override
	public boolean isLoadCompleted() {
		return loadCompleted;
	}

	/**
	 * Stores the callback and notification that init() reports back to once the panel is built.
	 */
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
	public ButtonParams getConfirmButtonParams() {
		return confirmButtonParams;
	}

	@Override
	public ButtonParams getCancelButtonParams() {
		return cancelButtonParams;
	}

	/**
	 * Close handlers are registered on this widget's own handler manager under the CloseEvent
	 * type.
	 */
	@Override
	public HandlerRegistration addCloseHandler(CloseHandler<Boolean> handler) {
		return addHandler(handler, CloseEvent.getType());
	}

	@Override
	public List<ButtonParams> getAdditionalButtons() {
		return null;
	}

	/**
	 * The handlers use this button for enable state and for waiting or failure feedback during the
	 * burning check.
	 */
	@Override
	public void setConfirmButton(Button confirm) {
		this.confirmButton = confirm;
	}

	@Override
	public void setCancelButton(Button cancel) {
		this.cancelButton = cancel;
	}
	
	/**
	 * The status bar shows the error message when the burning check fails.
	 */
	@Override
	public void setStatusBar(StatusBar statusBar) {
		this.statusBar = statusBar;
	}
}
