/*
 * Builds and keeps up to date a panel for one study: a table of study fields, one expandable row
 * per series with a carousel backed by a frame provider, and optional rows for non-image objects
 * and attachments. The constructor prepares toolbar button parameters and two shared delete
 * popups. init() then fetches the data over RPC, fills the panel, adds the forward button, tells
 * the notification host that loading finished and registers two push subscriptions. Both pushes
 * feed handleRefresh, which patches the existing widgets in place: a light refresh updates values
 * and only marks vanished series, while a hard one also adds and removes frames, objects and rows.
 * Delete buttons check the study lock before opening a shared popup, and close() releases the lock
 * and both subscriptions.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.app.place.TasksPlace;
import com.calretro.pacs.evo.client.eptypes.EPTypewlac;
import com.calretro.pacs.evo.client.list.gui.viewer.WebViewer;
import com.calretro.pacs.evo.client.notificationcenter.Icon;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.Notification.ButtonParams;
import com.calretro.pacs.evo.client.notificationcenter.Notification.Urgency;
import com.calretro.pacs.evo.client.notificationcenter.NotificationActionWidget;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.piros.PirosCallback;
import com.calretro.pacs.evo.shared.resources.Resources;
import com.calretro.pacs.modules.gwt.animator.client.Animation;
import com.calretro.pacs.modules.gwt.animator.client.AnimationCallback;
import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.animator.client.HeightAnimation;
import com.calretro.pacs.modules.gwt.animator.client.UnitValue;
import com.calretro.pacs.modules.gwt.animator.client.WidthAnimation;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.akac.LockDescriptor;
import com.calretro.pacs.modules.gwt.descriptors.akac.LockState;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.params.ListParams;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.ObjectData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.ObjectData.Frame;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.SeriesData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.StudyRecordRow;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.TechViewData;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.ConfirmationBubblePopup;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.ErrorBubblePopup;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.client.carousel.BackedCarousel;
import com.calretro.pacs.modules.gwt.nyui.client.carousel.Carousel;
import com.calretro.pacs.modules.gwt.nyui.client.carousel.ItemInsertedHandler;
import com.calretro.pacs.modules.gwt.nyui.client.statusbar.StatusBar;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.hermes.client.descriptors.HardRefreshTechViewMessage;
import com.calretro.pacs.services.hermes.client.descriptors.HermesAnswer;
import com.calretro.pacs.services.hermes.client.descriptors.RefreshTechViewMessage;
import com.google.gwt.core.client.Callback;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the content of a notification: the host reads the title, confirm and additional button
 * parameters from it and supplies the status bar. It also forwards resize events to its rows.
 */
public class TechViewWidget extends FlowPanel implements NotificationActionWidget, RequiresResize {
	/**
	 * Passed as the enable flag to the debug console calls, so the verbose logging that takes it
	 * stays off while this is false.
	 */
	private final boolean DEBUG=false;

	private String studyUID = null;
	private boolean loadCompleted = false;
	private String titleText = Messages.INSTANCE.TECHVIEW_TITLE();
	/**
	 * Set through setNotificationCallback; init calls its onSuccess once the data is in, so the
	 * host is only told after the panel is built.
	 */
	Callback<Notification, Throwable> callback;
	private Notification notf;
	private Notification.ButtonParams confirmButtonParams;
	private Notification.ButtonParams cancelButtonParams;
	private StatusBar statusBar;

	/**
	 * Maps each series UID to its row. handleRefresh rebuilds this map on every push; after a
	 * light refresh it can still hold rows for series the server no longer lists, marked deleted.
	 */
	private Map<String, SeriesDataRow> seriesMap = new HashMap<String, SeriesDataRow>();
	/**
	 * Stays -1 until init receives the data; it is then passed unchanged to the deleteObject and
	 * deleteSeries RPCs.
	 */
	private int objSum=-1; // total number of images + non-images
	private List<ButtonParams> additionalButtonList = new ArrayList<ButtonParams>();
	/**
	 * Starts at 64, so a later setImageSize(64) returns early; new carousel items and the carousel
	 * stepping read this value.
	 */
	private int imageSize = 64; // the current img size in seriescaro, default is 64px
	/**
	 * Set from outside through setLockID; close() only asks the server to remove a lock when this
	 * is non-null.
	 */
	private String lockID; // study lock
	private App app;
	private ListElem listElem;
	private ListParams listParams;
	/**
	 * Push handles returned by the piros box; close() needs them to unregister, and delete
	 * handlers use the hard one to force an early poll.
	 */
	private String m_hermesMessageID = null;
	private String m_hermesHardMessageID = null;


	private FlowPanel m_studyTable;
	private FlowPanel m_nonImages = null;
	/**
	 * File names of the objects shown in the non-image row; handleRefresh treats names missing
	 * here as new, and delete handlers remove names from it.
	 */
	private Set<String> m_nonImageNames = null;

	private FlowPanel m_attachments;
	private SeriesDataRow m_attachmentsrow = null;
	/**
	 * File names of the objects shown in the attachments panel, kept in step with m_attachments in
	 * the same way as m_nonImageNames.
	 */
	private Set<String> m_attachmentNames = null;

	private boolean m_hasDeleteButtons = true;
	private String m_studyKey = null;
	private boolean m_isAccessible = true;

	/**
	 * Set in init when the study's STAT value parses to a negative number; it turns off selection,
	 * image reset and the forward button.
	 */
	private boolean m_isOrder = false;

	/**
	 * Fed from every object that has both a file name and a SOP instance UID, in init and on each
	 * refresh, and handed whole to the forward widget.
	 */
	private Map<String, String> m_sopiMap = new HashMap<String, String>(); // first: fname, 2nd: sopInstanceUID for forward

	private DeleteSeriesPopup m_deleteSeriesPopup;
	private ImageButton m_deleteSeriesButton;
	private ImageButton m_deleteSeriesClose;
	private ImageButtonToggle m_deleteImmediateCheckBox;

	private DeleteObjectPopup m_deleteObjectPopup;
	private ImageButton m_deleteObjectButton;
	private ImageButton m_deleteObjectClose;
	private ImageButtonToggle m_deleteImmediateObjectCheckBox;

	/**
	 * Holds the server's delete-immediate flag from init.
	 */
	private boolean m_isImmediateDefault = true;

	@Override
	public void setAdditionalButtons(List<Button> additionalButtons) {
		this.additionalButtons = additionalButtons;
	}

	/**
	 * Precondition: studies must be non-empty, because only studies.get(0) is used and an empty
	 * list throws. Builds only the toolbar parameters and the popups; no data is loaded until
	 * init() is called.
	 */
	public TechViewWidget(final App app, ListElem listElem, ListParams listParams, List<String> studies, String key, boolean isAccessible) {

		// Inject Stylesheets
		Resources.INSTANCE.cssNotificationWidgets().ensureInjected();
		Resources.INSTANCE.cssSimpleDataRow().ensureInjected();

		this.app = app;
		this.listElem = listElem;
		this.listParams = listParams;
		m_studyKey = key;
		this.studyUID = studies.get(0);
		this.m_isAccessible = isAccessible;

		// Delete controls need both the Delete right and an accessible study; every later delete
		// button checks this single flag.
		m_hasDeleteButtons = app.getSession().getRights().hasRight(PacsRight.Delete) && m_isAccessible;
		setStyleName("StudyDetailsPanel");

		// This is stuff for the study detail window.
		additionalButtonList.add(new Notification.ButtonParams(
				ImageButtonType.VIEW_LIST_SIMPLE,
				Messages.INSTANCE.TECHVIEW_VIEW_TASKS(),
				new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						// close() runs before navigating so the lock and push subscriptions are
						// released before the tasks place opens.
						TechViewWidget.this.close();
						app.navigate(new TasksPlace(studyUID));
						NotificationManager.clearNotification(TechViewWidget.this.notf);
					}
				}));

		// The initial icon and text follow the saved expand-all setting, so the button offers the
		// opposite action of the current state.
		additionalButtonList.add(new Notification.ButtonParams(
				(app.getSettings().isTechView_allSeriesExpanded()) ? ImageButtonType.LIST_COLLAPSE_ALL
						: ImageButtonType.LIST_EXPAND_ALL,
				(app.getSettings().isTechView_allSeriesExpanded()) ? Messages.INSTANCE.BUTTON_COLLAPSE_ALL() : Messages.INSTANCE.BUTTON_EXPAND_ALL(),
				new ClickHandler() {
					@Override
					public void onClick(ClickEvent event)
					{
						// The icon style is the state: if the button does not show the collapse
						// icon yet, the rows are expanded and the icon switches to collapse, and
						// the other way round. The choice is saved in the settings so later rows
						// follow it.
						if (!((ImageButton) event.getSource()).getStyleName().contains(ImageButtonType.LIST_COLLAPSE_ALL.toString()))
						{
							((ImageButton) event.getSource()).setTitle(Messages.INSTANCE.BUTTON_COLLAPSE_ALL());
							((ImageButton) event.getSource()).setIcon(ImageButtonType.LIST_COLLAPSE_ALL);
							app.getSettings().setTechView_allSeriesExpanded(true);
							setRowStates(true);
						}
						else
						{
							((ImageButton) event.getSource()).setTitle(Messages.INSTANCE.BUTTON_EXPAND_ALL());
							((ImageButton) event.getSource()).setIcon(ImageButtonType.LIST_EXPAND_ALL);
							app.getSettings().setTechView_allSeriesExpanded(false);
							setRowStates(false);
						}
					}
				}));

		// The three size buttons pass 64, 128 and 256 pixels to setImageSize, which ignores a
		// click on the size already in use.
		additionalButtonList.add(new Notification.ButtonParams(
				ImageButtonType.SMALLIMAGES,
				Messages.INSTANCE.SPLIT_SMALL_IMG(),
				new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						setImageSize(64);
					}
				}));

		additionalButtonList.add(new Notification.ButtonParams(
				ImageButtonType.MEDIUMIMAGES,
				Messages.INSTANCE.SPLIT_MEDIUM_IMG(),
				new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						setImageSize(128);
					}
				}));

		additionalButtonList.add(new Notification.ButtonParams(
				ImageButtonType.LARGEIMAGES,
				Messages.INSTANCE.SPLIT_LARGE_IMG(),
				new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						setImageSize(256);
					}
				}));

		additionalButtonList.add(new Notification.ButtonParams(
				ImageButtonType.CLEAR_CACHE,
				Messages.INSTANCE.BUTTON_CLEAR_CACHE(),
				new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						// The button shows WAITING until the RPC returns, then SUCCESS or FAILURE.
						// statusBar must already have been given through setStatusBar, or these
						// handlers throw.
						final Button sourceButton = (Button) event.getSource();
						sourceButton.setAjaxState(Button.AjaxState.WAITING);
						statusBar.setText(Messages.INSTANCE.TECHVIEW_CLEAR_RUNNING());
						RPC.GENERAL_SERVICE.clearCache(studyUID, new AsyncCallback<Boolean>() {
							@Override
							public void onSuccess(Boolean result) {
								sourceButton.setAjaxState(Button.AjaxState.SUCCESS);
								statusBar.setText(Messages.INSTANCE.TECHVIEW_CLEAR_SUCCESS());
							}

							@Override
							public void onFailure(Throwable caught) {
								sourceButton.setAjaxState(Button.AjaxState.FAILURE);
								statusBar.setText(Messages.INSTANCE.TECHVIEW_CLEAR_FAIL(), StatusBar.State.ERROR);
							}
						});
					}
				}));

		additionalButtonList.add(new Notification.ButtonParams(
				ImageButtonType.FULL_REPROCESS,
				Messages.INSTANCE.TECHVIEW_FULL_REPROCESS(),
				new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						final Button sourceButton = (Button) event.getSource();
						sourceButton.setAjaxState(Button.AjaxState.WAITING);
						statusBar.setText(Messages.INSTANCE.TECHVIEW_FULL_REPROCESS_RUNNING());
						RPC.GENERAL_SERVICE.fullReprocess(studyUID, new AsyncCallback<Boolean>() {
							@Override
							public void onSuccess(Boolean result) {
								sourceButton.setAjaxState(Button.AjaxState.SUCCESS);
								statusBar.setText(Messages.INSTANCE.TECHVIEW_FULL_REPROCESS_SUCCESS());
							}

							@Override
							public void onFailure(Throwable caught) {
								sourceButton.setAjaxState(Button.AjaxState.FAILURE);
								statusBar.setText(Messages.INSTANCE.TECHVIEW_FULL_REPROCESS_ERROR(), StatusBar.State.ERROR);
							}
						});
					}

				}));

		//////////////////////////// Delete popups /////////////////////////////

		// Series
		FlowPanel pContent = new FlowPanel();
		// The series delete popup: a label with the delete-immediate toggle above a row holding
		// Delete and Close buttons.
		FlowPanel immPart = new FlowPanel();
		FlowPanel buttPart = new FlowPanel();
		immPart.add(new Label(Messages.INSTANCE.CASES_DELETE_IMMEDIATE()));

		m_deleteImmediateCheckBox = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "");
		m_deleteImmediateCheckBox.setTitle(Messages.INSTANCE.CASES_DELETE_IMMEDIATE());
		// The toggle adds or removes the "Selected" style on this whole widget, not on the popup.
		m_deleteImmediateCheckBox.addValueChangeHandler(new ValueChangeHandler<Boolean>() {

			@Override
			public void onValueChange(ValueChangeEvent<Boolean> event) {
                if (event.getValue()) {
                	TechViewWidget.this.addStyleName("Selected");
                }
                else {
                	TechViewWidget.this.removeStyleName("Selected");
                }

			}
		});

		immPart.add(m_deleteImmediateCheckBox);

		// The popup keeps a single instance for all series; whichever row last opened it supplies
		// the row, button and UID its Delete button acts on.
		m_deleteSeriesClose = new ImageButton(ImageButtonType.CLOSE, "Close",
		new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				m_deleteSeriesPopup.hidePopup();
			}
		});

		m_deleteSeriesButton = new ImageButton(ImageButtonType.DELETE, "Delete",
		new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The immediate flag is read from the toggle when Delete is pressed, so the user's
				// last change wins over the default set when the popup opened.
				deleteSeries(m_deleteSeriesPopup.getRow(), m_deleteSeriesPopup.getSourceButton(), m_deleteSeriesPopup.getSeriesUID(), m_deleteImmediateCheckBox.getValue());
				m_deleteSeriesPopup.hidePopup();
			}
		});

		buttPart.add(m_deleteSeriesButton);
		buttPart.add(m_deleteSeriesClose);
		buttPart.setStyleName("Buttons");

		pContent.add(immPart);
		pContent.add(buttPart);

		m_deleteSeriesPopup = new DeleteSeriesPopup();
		m_deleteSeriesPopup.addStyleName("NotBlue");
		m_deleteSeriesPopup.setContent(pContent);

		// Object
		pContent = new FlowPanel();
		immPart = new FlowPanel();
		buttPart = new FlowPanel();
		immPart.add(new Label(Messages.INSTANCE.CASES_DELETE_IMMEDIATE()));

		m_deleteImmediateObjectCheckBox = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "");
		m_deleteImmediateObjectCheckBox.setTitle(Messages.INSTANCE.CASES_DELETE_IMMEDIATE());
		m_deleteImmediateObjectCheckBox.addValueChangeHandler(new ValueChangeHandler<Boolean>() {

			@Override
			public void onValueChange(ValueChangeEvent<Boolean> event) {
                if (event.getValue()) {
                	TechViewWidget.this.addStyleName("Selected");
                }
                else {
                	TechViewWidget.this.removeStyleName("Selected");
                }

			}
		});
		immPart.add(m_deleteImmediateObjectCheckBox);

		m_deleteObjectClose = new ImageButton(ImageButtonType.CLOSE, "Close",
		new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				m_deleteObjectPopup.hidePopup();
			}
		});

		m_deleteObjectButton = new ImageButton(ImageButtonType.DELETE, "Delete",
		new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Order attachments go to their own RPC and take the immediate flag from the
				// popup's stored value, while other objects take it from the toggle.
				if (m_deleteObjectPopup.isOrderAttachment()) {
					deleteOrderAttachment(m_deleteObjectPopup.getImg(), m_deleteObjectPopup.getFname(), m_deleteObjectPopup.getNamesRemoveFrom(), m_deleteObjectPopup.getSourceButton(), m_deleteObjectPopup.isImmediate());
				}
				else {
					deleteObject(m_deleteObjectPopup.getImg(), m_deleteObjectPopup.getFname(), m_deleteObjectPopup.getNamesRemoveFrom(), m_deleteObjectPopup.getSourceButton(), m_deleteImmediateObjectCheckBox.getValue());
				}
				m_deleteObjectPopup.hidePopup();
			}
		});

		buttPart.add(m_deleteObjectButton);
		buttPart.add(m_deleteObjectClose);
		buttPart.setStyleName("Buttons");

		pContent.add(immPart);
		pContent.add(buttPart);

		m_deleteObjectPopup= new DeleteObjectPopup();
		m_deleteObjectPopup.addStyleName("NotBlue");
		m_deleteObjectPopup.setContent(pContent);

	}

	// Call this to populate the series and total object count informations.
	@Override
	public void init() {

		// Loads the study in one RPC and builds every child in order: study table, series rows,
		// non-image row, attachments row. It then adds the forward button, reports completion and
		// registers the two pushes. Calling it twice would add a second copy of the panels.
		RPC.LIST_SERVICE.getTechViewData(listElem, listParams, studyUID, m_studyKey, true, new AsyncCallback<TechViewData> (){
			@Override
			public void onSuccess(TechViewData result)
			{

				// The server's delete-immediate default seeds both popups; each opening of a popup
				// copies it onto the toggle.
				m_deleteSeriesPopup.setImmediate(result.isDeleteImmediate());
				m_deleteObjectPopup.setImmediate(result.isDeleteImmediate());
				setImmediateDefault(result.isDeleteImmediate());

				m_studyTable = new FlowPanel();
				m_studyTable.setStyleName("StudyData");
				// Only columns with a non-null value get a label pair, so the i-th pair matches
				// the i-th non-null column; handleRefresh depends on that order.
				for (String colId : result.getStudyColids()) {
					String label = DomainColId.getFieldName(colId);
					String rawValue = result.getStudyRecordRow().getData().get(colId);
					if (rawValue != null) {
						String value = DomainColId.getDomainElem(colId).getSharedType().displayTextMul(rawValue);
						FlowPanel labeledValue = new FlowPanel();
						labeledValue.setStyleName("ValuePair");
						labeledValue.add(new Label(label));
						labeledValue.add(new Label(value));
						m_studyTable.add(labeledValue);
					}
				}

				// A STAT that parses to a negative number marks the study as an order, e.g. "-1"
				// sets m_isOrder, "3" does not; a value such as "x" is only logged and leaves it
				// false.
				String stat = result.getStudyRecordRow().getData().get("STAT");
				if (stat != null) {
					try {
						int intStat=Integer.parseInt(stat);
						if (intStat < 0) {
							m_isOrder = true;
						}
					} catch(NumberFormatException e) {
						Debug.console("strange stat:" + stat + " for study:"+studyUID);
					}
				}

				add(m_studyTable);

				// The saved thumbnail size is a string such as "128x128": the text before the 'x'
				// gives 128. A non-numeric prefix falls back to 64.
				String initialThumbSize = app.getSettings().getQvThumbSize();
				try {
					setImageSize(Integer.valueOf(initialThumbSize.substring(0, initialThumbSize.indexOf('x'))));
				} catch (NumberFormatException nfe) {
					setImageSize(64);
				}

				// objSum is read from the result only here.
				objSum = result.getTotalObjectCount(); // init objectsum

				// Collect data.
				for (SeriesData series : result.getSeriesList())
				{
					// Each series row is appended in the server's order and registered in
					// seriesMap by createNewSeriesRow.
					SeriesDataRow seriesRow = createNewSeriesRow(result, series);
					add(seriesRow);
				}

				// non-image
				m_nonImageNames = new HashSet<String>();

				// The non-image row is only created when there is at least one non-image;
				// otherwise m_nonImages stays null until a hard refresh brings some.
				if (result.getNonImages() != null && !result.getNonImages().isEmpty()) {
					// Non-images are shown in a separate row after the series.
					SeriesDataRow row = new SeriesDataRow(!m_isOrder);
					row.setName(Messages.INSTANCE.CASES_INDEX_NON_IMAGE());
					add(row);
					m_nonImages = new FlowPanel();
					for (ObjectData obj : result.getNonImages()) {
						// Objects without a file name or SOP UID are still shown but are left out
						// of the forward map.
						if (obj.getFname() != null && obj.getSopIUid() != null) {
							m_sopiMap.put(obj.getFname(), obj.getSopIUid());
						}
						FrameUIDoc img = createNonImageObj(obj);
						img.setSelectionEnabled(!m_isOrder); // In case of order it is false. Otherwise true.
						m_nonImages.add(img);
					}
					row.setSubPanel(m_nonImages);
				}

				// attachments
				m_attachmentNames = new HashSet<String>();

				// The attachments row is only created when attachments exist;
				// createAttachmentPanel may create it later during a hard refresh.
				if (result.getAttachments() != null && !result.getAttachments().isEmpty()) {

					createAttachmentPanel();

					for (ObjectData obj : result.getAttachments()) {
						if (obj.getFname() != null && obj.getSopIUid() != null) {
							m_sopiMap.put(obj.getFname(), obj.getSopIUid());
						}
						// Four attachment kinds are handled: IMAGE and ORDERATTIMAGE add one
						// widget per frame, OTHER and ORDERATTPDF add one document widget. Order
						// kinds never allow selection and set the order-attachment flag on their
						// delete button.
						if (obj.getType() == ObjectData.Type.IMAGE) {
							for (Frame frame : obj.getFrames()) {
								FrameUIImg img = new FrameUIImg(app, studyUID, frame);
								img.setFrameSize(result.getQvImgWidth());
								img.setSelectionEnabled(!m_isOrder);  // In case of order it is false. Otherwise true.
								String fname = img.getFrameData().getFName();
								if (m_hasDeleteButtons) {
									// The attachment's name set is passed so that a successful
									// delete can drop the name, keeping the set equal to what is
									// shown.
									addDeleteButton(img, fname, m_attachmentNames, false);
								}
								m_attachments.add(img);
								m_attachmentNames.add(frame.getFName());
							}
						} else if (obj.getType() == ObjectData.Type.OTHER) {
							// Other attachments are shown directly.
							FrameUIDoc img = new FrameUIDoc(studyUID, obj, app.getSkin().getDefaultFg().replace("#", ""));
							// Documents get a delete button only if the document reports itself
							// deletable, on top of the user's delete right.
							img.addStyleName("Doc");
							img.setSelectionEnabled(!m_isOrder);  // In case of order it is false. Otherwise true.
							String fname = img.getObjectData().getFname();
							if (m_hasDeleteButtons && img.isDeletable()) {
								addDeleteButton(img, fname, m_attachmentNames, false);
							}
							m_attachments.add(img);
							m_attachmentNames.add(obj.getFname());
						} else if (obj.getType() == ObjectData.Type.ORDERATTIMAGE) {
							for (Frame frame : obj.getFrames()) {
								FrameUIOrderAttachment img = new FrameUIOrderAttachment(app, studyUID, frame);
								img.setFrameSize(result.getQvImgWidth());
								// Order attachment images cannot be selected, so they are never
								// collected for forwarding.
								img.setSelectionEnabled(false);
								String fname = img.getFrameData().getFName();
								Debug.console("marek: got order image attachment, fname:"+fname, DEBUG);
								if (m_hasDeleteButtons) {
									addDeleteButton(img, fname, m_attachmentNames, true);
								}
								m_attachments.add(img);
								m_attachmentNames.add(frame.getFName());
							}
						} else if (obj.getType() == ObjectData.Type.ORDERATTPDF) {
							FrameUIDoc img = new FrameUIDoc(studyUID, obj, app.getSkin().getDefaultFg().replace("#", ""));
							img.addStyleName("Doc");
							img.setSelectionEnabled(false);
							String fname = img.getObjectData().getFname();
							Debug.console("marek: got order pdf attachment, fname:"+fname + " ,click URL:"+obj.getDocumentIcon().getClickURL(), DEBUG);
							if (m_hasDeleteButtons && img.isDeletable()) {
								addDeleteButton(img, fname, m_attachmentNames, true);
							}
							m_attachments.add(img);
							m_attachmentNames.add(obj.getFname());
						}
					}
				}

				// The host's confirm button only closes the panel; no cancel parameters are set
				// here.
				confirmButtonParams = new Notification.ButtonParams (
						ImageButtonType.CANCEL,
						Messages.INSTANCE.BUTTON_CLOSE(),
						new ClickHandler() {
							@Override
							public void onClick(ClickEvent event) {
								TechViewWidget.this.close();
							}
						});
				// Forwarding needs the ForwardExport right, an accessible study and a study that
				// is not an order; the button is appended before the host is notified, so it is in
				// the list the host reads.
				if (app.getSession().getRights().hasRight(PacsRight.ForwardExport) && m_isAccessible && !m_isOrder) {
					additionalButtonList.add(new Notification.ButtonParams(
							ImageButtonType.FORWARD,
							Messages.INSTANCE.TECHVIEW_FORWARD(),
							new ClickHandler() {
								@Override
								public void onClick(ClickEvent event)
								{
									// Builds the forward request: whole selected series, plus
									// single selected images from unselected series, selected
									// non-image documents and selected attachment images.
									List<String> studies = new ArrayList<String>();
									studies.add(studyUID);

									// Series UIDs
									List<String> seriesUIDs = new ArrayList<String>();
									List<String> seriesNumbers = new ArrayList<String>();

									Set<String> objectFileNames = new HashSet<String>();
									int objectNum = 0;

									// Check selected series.
									if (seriesMap != null && !seriesMap.isEmpty()) {
										Iterator<String> serKey = seriesMap.keySet().iterator();
										while (serKey.hasNext()) {
											String key = serKey.next();
											SeriesDataRow row = seriesMap.get(key);
											// A selected series counts all its files; e.g. a
											// selected series with 10 files and 3 single images
											// elsewhere gives objectNum 13.
											if (row.isSelected()) {
												seriesUIDs.add(key);
												// File names go into a set, so a name picked twice
												// counts once in objectNum.
												int numf = row.getSeriesData().getNumberOfFiles();

												objectNum += numf;
												String num = row.getSeriesData().getSeriesID();
												if (num != null) {
													seriesNumbers.add(num);
												}
											} else {
												// Check selected images.
												List<FrameUIImg> imgs = row.getSelectedImages();
												// Single images are only read from rows that are not
												// selected as a whole, so no image is counted twice.
												if (imgs != null && !imgs.isEmpty()) {
													for (FrameUIImg img : imgs) {
														if (img.getFrameData() != null && img.getFrameData().getFName() != null) {
															objectFileNames.add(img.getFrameData().getFName());
														}
													}
												}
											}
										}
									}

									// Non-images.
									if (m_nonImages != null) {
										for (int i = 0; i < m_nonImages.getWidgetCount(); ++i) {
											Widget frame = m_nonImages.getWidget(i);
											if (frame instanceof FrameUIDoc) {
												FrameUIDoc doc = (FrameUIDoc) frame;
												if (doc.isSelected()) {
													String fname = doc.getObjectData().getFname();
													if (fname != null) {
														objectFileNames.add(fname);
													}
												}
											}
										}
									}

									// Attachments.
									if (m_attachmentsrow != null) {
										// Only attachment images are read here; attachment
										// documents are not part of the forward set.
										List<FrameUIImg> imgs = m_attachmentsrow.getSelectedImages();
										if (imgs != null && !imgs.isEmpty()) {
											for (FrameUIImg img : imgs) {
												if (img.getFrameData() != null && img.getFrameData().getFName() != null) {
													objectFileNames.add(img.getFrameData().getFName());
												}
											}
										}
									}

									// objectNum is the files of whole series plus the distinct
									// single file names.
									objectNum += objectFileNames.size();

									// Nothing to forward?
									if (objectNum == 0) {
										// With nothing selected an error bubble is shown next to
										// the button and the button goes to FAILURE; nothing else
										// happens.
										ImageButton sourceButton = (ImageButton) event.getSource();
										Element eventSource = event.getSource() instanceof Widget ? ((Widget) event
												.getSource()).getElement() : (Element) event.getSource();
										// Show error popup.
										ErrorBubblePopup ebp = new ErrorBubblePopup(Messages.INSTANCE.TECHVIEW_FORWARD_NOSELECT());
										ebp.showRelativeToElement(eventSource);
										sourceButton.setAjaxState(Button.AjaxState.FAILURE);
									} else {

										// The forward widget gets the study, the series and file
										// selections, the total and the file-to-SOP UID map in a
										// new notification, after which this panel closes itself.
										Notification forwardNot = new Notification(
												Messages.INSTANCE.BUTTON_FORWARD(), Urgency.CRITICAL,
												Icon.QUESTION);
										forwardNot.setWidget(new ForwardStudyWidget(
												app,
												studies,
												new PartialForwardData(seriesUIDs, seriesNumbers, objectFileNames, objectNum, m_sopiMap)));

										NotificationManager.notify(forwardNot);
										TechViewWidget.this.close();
										NotificationManager.clearNotification(TechViewWidget.this.notf);
									}
								}
							}));
				}

				// loadCompleted is set before the callback, so the host sees the load as finished
				// when it reacts.
				loadCompleted = true;
				if (callback != null) {
					callback.onSuccess(notf);
				}

				// Update all expanded-collapsed states.
				setRowStates(app.getSettings().isTechView_allSeriesExpanded());

				// register hermes push
				app.getPirosBox().register(new RefreshTechViewMessage(studyUID, listElem, listParams, m_studyKey), new PirosCallback(2) {

					@Override
					public void onHandleAvailable(String messageId) {
						// The handle is stored so close() can unregister and the delete handlers
						// can target the hard push.
						super.onHandleAvailable(messageId);
						m_hermesMessageID = messageId;
					}

					@Override
					public void onFailure(HermesAnswer answer) {
						// A failed light refresh shows an error and goes through handleRefresh
						// with no data, which marks the whole panel deleted.
						Debug.console("marek: data collection failed, study may be deleted", DEBUG);

						statusBar.setText(Messages.INSTANCE.TECHVIEW_ERROR_DATA_COLLECTION());
						statusBar.setState(StatusBar.State.ERROR);
						handleRefresh(null, false, false);
						return;
					}

					@Override
					public void onAnswerReceived(HermesAnswer answer) {
						Debug.console("marek: answer received", DEBUG);

						// The answer carries back the message it was sent with, and the refreshed
						// data rides on that message.
						TechViewData tvd = ((RefreshTechViewMessage) answer.getMessage()).getResult();

						// Missing data is treated like a deleted study: the status bar shows the
						// error and handleRefresh marks everything deleted.
						if (tvd == null) {
							Debug.console("marek: tv data is null!", DEBUG);
							statusBar.setText(Messages.INSTANCE.TECHVIEW_ERROR_DATA_REFRESH());
							statusBar.setState(StatusBar.State.ERROR);
							handleRefresh(tvd, false, false);
						} else {
							handleRefresh(tvd, false, true);
						}
					}
					
				});
				
				// register hard refresh hermes push
				app.getPirosBox().register(new HardRefreshTechViewMessage(studyUID, listElem, listParams, m_studyKey), new PirosCallback(app.getSettings().getAutomaticWLperiod()*60) {
					
					// These three overrides only log and defer to the base class, so the hard push
					// polls as any other.
					@Override
					public boolean isSentForPoll() {
						Debug.console("Hardrefreshtechview "+getClass().getSimpleName()+"@"+getClass().hashCode()+": is sentforpoll asked? " + super.isSentForPoll(), DEBUG);
						return super.isSentForPoll();
					}
					
					@Override
					public void clearSentForPoll() {
						Debug.console("Hardrefreshtechview "+getClass().getSimpleName()+"@"+getClass().hashCode()+": back with results", DEBUG);
						super.clearSentForPoll();
					}
					
					@Override
					public void setSentForPoll(Long sentForPollMs) {
						Debug.console("Hardrefreshtechview "+getClass().getSimpleName()+"@"+getClass().hashCode()+": sent for poll", DEBUG);
						super.setSentForPoll(sentForPollMs);
					}

					@Override
					public void onHandleAvailable(String messageId) {
						super.onHandleAvailable(messageId);
						m_hermesHardMessageID = messageId;
					}

					@Override
					public void onFailure(HermesAnswer answer) {
						// A failed hard refresh also shows an error and marks the panel deleted.
						Debug.console("marek: HARD data collection failed, study may be deleted", DEBUG);
						
						statusBar.setText(Messages.INSTANCE.TECHVIEW_ERROR_DATA_COLLECTION_HARD());
						statusBar.setState(StatusBar.State.ERROR);
						handleRefresh(null, true, false);
						return;
					}

					@Override
					public void onAnswerReceived(HermesAnswer answer) {
						Debug.console("marek: HARD answer received", DEBUG);
						
						// Non-null data takes the full path in handleRefresh: frames, series,
						// non-images and attachments are added or removed.
						TechViewData tvd = ((HardRefreshTechViewMessage) answer.getMessage()).getResult();

						if (tvd == null) {
							Debug.console("marek: tv data is null!", DEBUG);
							statusBar.setText(Messages.INSTANCE.TECHVIEW_ERROR_DATA_REFRESH());
							statusBar.setState(StatusBar.State.ERROR);
							handleRefresh(tvd, true, false);
						} else {
							handleRefresh(tvd, true, true);
						}
					}
				});
			}

			@Override
			public void onFailure(Throwable caught)
			{
				// Only the notification manager reports a failed load; loadCompleted stays false
				// and the host callback is not called.
				NotificationManager.exception(caught);
			}
		});
	}

	/**
	 * Releases what this panel holds: pending thumbnail work, the study lock, both push
	 * subscriptions and any child viewer windows. The outcome of the lock removal is ignored.
	 */
	private void close() {

		// Runs first so the thumbnail loader stops sending events to this panel while it is being
		// closed.
		discardPendingThumbs();

		// Remove lock, if applicable.
		if (lockID != null) {
			RPC.LIST_SERVICE.removeStudyLock(studyUID, lockID, new AsyncCallback<Void>() {

				@Override
				public void onSuccess(Void result) {
				}

				@Override
				public void onFailure(Throwable caught) {
				}
			});
		}

		// Each handle is only present after its push was registered, so a panel closed before init
		// finished skips these calls.
		if (m_hermesMessageID != null) {
			app.getPirosBox().unRegister(m_hermesMessageID);
		}
		
		if (m_hermesHardMessageID != null) {
			app.getPirosBox().unRegister(m_hermesHardMessageID);
		}

		new WebViewer(app).closeChildren();
	}

	/**
	 * Native script: if the global viewer has a techView proxy, it is made deaf and its event
	 * handler cleared; if any part is missing nothing happens.
	 */
	public static native void discardPendingThumbs() /*-{
		if (medViewer && medViewer.techView && medViewer.techView.proxy) {
			medViewer.techView.proxy.setDeaf(true);
			medViewer.techView.proxy.setEventHandler(null);
		}
	}-*/;

	/**
	 * Wires the delete button of one frame or document. A click asks for the lock state, stops if
	 * the study is gone, shows an error if the lock cannot be broken, asks before breaking a
	 * breakable lock, and then opens the shared object popup.
	 */
	private void addDeleteButton(final FrameUIBase img, final String fname, final Set<String> namesRemoveFrom, final boolean isOrderAttachment) {
		img.setDeleteEnabled(true);
		img.getDeleteButton().addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The source is cast to ImageButton, so the handler must stay attached to an image
				// button.
				final ImageButton sourceButton = (ImageButton) event.getSource();
				sourceButton.setAjaxState(Button.AjaxState.WAITING);

				// The bubble popups need a DOM element, taken from the widget when the source is a
				// widget.
				final Element eventSource = event.getSource() instanceof Widget ? ((Widget) event
						.getSource()).getElement() : (Element) event.getSource();
				final List<String> studyList = new ArrayList<String>();
				studyList.add(studyUID);
				RPC.LIST_SERVICE.getLockStates(studyList, new AsyncCallback<Map<String, LockState>>() {
					@Override
					public void onSuccess(Map<String, LockState> result) {

						sourceButton.setAjaxState(Button.AjaxState.NONE);
						LockState lockState = result.get(studyUID);
						// No lock state for the study means it is gone; the button returns to NONE
						// and nothing is shown.
						if (lockState == null) {
							return; // Study does not exist, no point in continuing.
						}

						// Show confirmation popup.
						String confirmMessage = Messages.INSTANCE.TECHVIEW_DELETE_CONFIRM();
						// A confirmation normally lasts 5 here; when a lock has to be broken the
						// message is longer and 9 is used.
						int confSecs = 5;
						if (lockState != null && lockState.getState() != LockState.State.NOT_LOCKED) {
							String lockerName = EPTypewlac.getLockerName(lockState);
							String lockAge = (lockState.getLockAge() != null ? Messages.INSTANCE
									.TECHVIEW_LOCKAGE(lockState.getLockAge()) : "");
							// The lock holder's name and the user's rights decide whether the lock
							// may be broken; if not, the error is shown with its line breaks
							// turned into spaces.
							if (!LockDescriptor.canBreakLock(app.getSession().getRights(), lockerName)) {
								String text = Messages.INSTANCE.TECHVIEW_DELETE_LOCKED(lockerName, lockAge);
								ErrorBubblePopup ebp = new ErrorBubblePopup(text.replace("<br>", " "));
								ebp.showRelativeToElement(eventSource);
								sourceButton.setAjaxState(Button.AjaxState.FAILURE);
								return;
							} else {
								confirmMessage += Messages.INSTANCE.TECHVIEW_DELETE_LOCKED_BREAK(lockerName, lockAge);
								confSecs = 9;
								ConfirmationBubblePopup cbp = new ConfirmationBubblePopup(confirmMessage, eventSource, confSecs);
								cbp.start(eventSource, new ClickHandler() {
									@Override
									public void onClick(ClickEvent event) {
										sourceButton.setAjaxState(Button.AjaxState.WAITING);
										// After the user confirms, the lock is broken first; only
										// on success is the delete popup opened, so no delete
										// request goes out while the study is still locked by
										// someone else.
										RPC.LIST_SERVICE.breakStudyLock(studyUID, false, new AsyncCallback<String> () {
											@Override
											public void onSuccess(String result) {
												// Lock broken, now ready for deletion, showing delete popup.
												img.closeActionPopup();

												// The shared popup is loaded with this object's
												// widget, name, name set, button and kind just
												// before showing, since all delete buttons share one
												// popup.
												m_deleteObjectPopup.setImg(img);
												m_deleteObjectPopup.setFname(fname);
												m_deleteObjectPopup.setNamesRemoveFrom(namesRemoveFrom);
												m_deleteObjectPopup.setSourceButton(sourceButton);
												m_deleteObjectPopup.setOrderAttachment(isOrderAttachment);
												// The toggle is reset to the popup's immediate value
												// each time it opens, so an earlier choice does not
												// carry over.
												m_deleteImmediateObjectCheckBox.setDown(m_deleteObjectPopup.isImmediate());

												m_deleteObjectPopup.showRelativeToElement(eventSource);
											}

											@Override
											public void onFailure(Throwable caught) {
												NotificationManager.exception(caught);
												sourceButton.setAjaxState(Button.AjaxState.FAILURE);
											}

										});
									}
								});
							}
						} else {
							// List not locked, display delete confirmation
							img.closeActionPopup();

							// Without a lock the popup opens at once, filled the same way as after
							// breaking a lock.
							m_deleteObjectPopup.setImg(img);
							m_deleteObjectPopup.setFname(fname);
							m_deleteObjectPopup.setNamesRemoveFrom(namesRemoveFrom);
							m_deleteObjectPopup.setSourceButton(sourceButton);
							m_deleteObjectPopup.setOrderAttachment(isOrderAttachment);
							m_deleteImmediateObjectCheckBox.setDown(m_deleteObjectPopup.isImmediate());

							m_deleteObjectPopup.showRelativeToElement(eventSource);
						}
					}

					@Override
					public void onFailure(Throwable caught) {
						// A failed lock query is reported and the button goes to FAILURE.
						NotificationManager.exception(caught);
						sourceButton.setAjaxState(Button.AjaxState.FAILURE);
					}
				});
			}
		});
	}

	/**
	 * Builds a series row with its header buttons, lock-checked delete handling and a carousel
	 * over all frames of all files. It also registers the row in seriesMap and fills the row's
	 * frame map and m_sopiMap.
	 */
	private SeriesDataRow createNewSeriesRow(TechViewData result, final SeriesData series)
	{
		final String seriesUID = series.getSeriesUID();

		List<Button> buttons = new ArrayList<Button>();
		// Edit needs the Edit right and an accessible study, view needs only the Open right,
		// delete needs m_hasDeleteButtons; each missing button is left null.
		boolean isEdit = app.getSession().getRights().hasRight(PacsRight.Edit) && m_isAccessible;
		boolean isOpen = app.getSession().getRights().hasRight(PacsRight.Open);
		ImageButton editButton = (isEdit ? new ImageButton(ImageButtonType.EDIT,
				Messages.INSTANCE.ALT_TEXT_EDIT_SERIES()) : null);
		ImageButton cancelButton = (isEdit ? new ImageButton(ImageButtonType.CANCEL,
				Messages.INSTANCE.ALT_TEXT_CANCEL()) : null);
		if (isEdit) {
			editButton.setEnabled(true);
			buttons.add(editButton);
			// Cancel starts disabled; the edit and cancel handlers get both buttons and the row to
			// switch between modes.
			cancelButton.setEnabled(false, true);
			buttons.add(cancelButton);
		}
		ImageButton viewButton = (isOpen ? new ImageButton(ImageButtonType.QUICKVIEW,
				Messages.INSTANCE.ALT_TEXT_OPEN_SERIES()) : null);
		if (isOpen) {
			viewButton.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					WebViewer wv = new WebViewer(app);
					wv.initViewer();
					wv.openSeries(app, studyUID, seriesUID, null);
				}
			});
			viewButton.setEnabled(true);
			buttons.add(viewButton);
		}
		final ImageButton deleteButton = m_hasDeleteButtons ? new ImageButton(ImageButtonType.DELETE, Messages.INSTANCE.ALT_TEXT_DELETE_SERIES()) : null;
		if (deleteButton != null) {
			buttons.add(deleteButton);
		}
		// Series header
		final SeriesDataRow seriesRow = new SeriesDataRow(series, !m_isOrder,buttons); // In case of order no image reset is needed. Otherwise it is.
		// The row is registered before its handlers are wired. When called from handleRefresh, the
		// entry also lands in the old map, which is replaced right after.
		seriesMap.put(seriesUID, seriesRow);

		// Set up edit, cancel, and delete buttons.
		if (isEdit) {
			editButton.addClickHandler(new SeriesEditClickHandler(app, seriesRow, editButton, deleteButton, viewButton, cancelButton, TechViewWidget.this));
			cancelButton.addClickHandler(new CancelEditClickHandler(app, seriesRow, editButton, deleteButton, viewButton, cancelButton, TechViewWidget.this));
		}

		if (deleteButton != null) {
			deleteButton.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					// Series deletion repeats the object flow: lock check, error or break
					// confirmation, then the shared series popup.
					final ImageButton sourceButton = (ImageButton) event.getSource();
					sourceButton.setAjaxState(Button.AjaxState.WAITING);

					final Element eventSource = event.getSource() instanceof Widget ? ((Widget) event
							.getSource()).getElement() : (Element) event.getSource();
					final List<String> studyList = new ArrayList<String>();
					studyList.add(studyUID);
					RPC.LIST_SERVICE.getLockStates(studyList, new AsyncCallback<Map<String, LockState>>() {
						@Override
						public void onSuccess(Map<String, LockState> result) {

							sourceButton.setAjaxState(Button.AjaxState.NONE);
							LockState lockState = result.get(studyUID);
							if (lockState == null) {
								return; // Study does not exist, no point in continuing.
							}

							// Show confirmation popup.
							String confirmMessage = Messages.INSTANCE.TECHVIEW_DELETE_CONFIRM_SERIES();
							int confSecs = 5;
							if (lockState != null && lockState.getState() != LockState.State.NOT_LOCKED) {
								String lockerName = EPTypewlac.getLockerName(lockState);
								String lockAge = (lockState.getLockAge() != null ? Messages.INSTANCE
										.TECHVIEW_LOCKAGE(lockState.getLockAge()) : "");
								if (!LockDescriptor.canBreakLock(app.getSession().getRights(), lockerName)) {
									String text = Messages.INSTANCE.TECHVIEW_DELETE_LOCKED(lockerName, lockAge);
									ErrorBubblePopup ebp = new ErrorBubblePopup(text.replace("<br>", " "));
									ebp.showRelativeToElement(eventSource);
									sourceButton.setAjaxState(Button.AjaxState.FAILURE);
									return;
								} else {
									confirmMessage += Messages.INSTANCE.TECHVIEW_DELETE_LOCKED_BREAK(lockerName, lockAge);
									// Breaking the lock here passes true, while the object flow
									// passes false.
									confSecs = 9;
									ConfirmationBubblePopup cbp = new ConfirmationBubblePopup(confirmMessage, eventSource, confSecs);
									cbp.start(eventSource, new ClickHandler() {
										@Override
										public void onClick(ClickEvent event) {
											sourceButton.setAjaxState(Button.AjaxState.WAITING);
											// On success the button returns to NONE and the series
											// popup is filled and shown.
											RPC.LIST_SERVICE.breakStudyLock(studyUID, true, new AsyncCallback<String> () {
												@Override
												public void onSuccess(String result) {
													// Lock broken, now ready for deletion, showing delete popup.
													sourceButton.setAjaxState(Button.AjaxState.NONE);

													m_deleteSeriesPopup.setRow(seriesRow);
													m_deleteSeriesPopup.setSourceButton(sourceButton);
													m_deleteSeriesPopup.setSeriesUID(seriesUID);

													// The series toggle is reset from the popup's
													// immediate value each time it opens.
													m_deleteImmediateCheckBox.setDown(m_deleteSeriesPopup.isImmediate());

													m_deleteSeriesPopup.showRelativeToElement(eventSource);
												}

												@Override
												public void onFailure(Throwable caught) {
													NotificationManager.exception(caught);
													sourceButton.setAjaxState(Button.AjaxState.FAILURE);
												}

											});
										}
									});
								}
							} else {
								// List not locked, display delete confirmation
								m_deleteSeriesPopup.setRow(seriesRow);
								// An unlocked study opens the series popup directly.
								m_deleteSeriesPopup.setSourceButton(sourceButton);
								m_deleteSeriesPopup.setSeriesUID(seriesUID);

								m_deleteImmediateCheckBox.setDown(m_deleteSeriesPopup.isImmediate());

								m_deleteSeriesPopup.showRelativeToElement(eventSource);
							}
						}

						@Override
						public void onFailure(Throwable caught) {
							NotificationManager.exception(caught);
							sourceButton.setAjaxState(Button.AjaxState.FAILURE);
						}
					});
				}
			});
		}

		// Construct the frame creators.
		List<ObjectData.Frame> frames = new ArrayList<ObjectData.Frame>();
		// Every frame of every file goes into both the carousel list and the row's frame map,
		// keyed by frame file name; handleRefresh compares new data against that map.
		for (ObjectData obj : series.getFiles()) {
			Debug.console("marek: image Fname:"+obj.getFname()+" sopi:"+obj.getSopIUid());
			if (obj.getFname() != null && obj.getSopIUid() != null) {
				m_sopiMap.put(obj.getFname(), obj.getSopIUid());
			}
			for (Frame frame : obj.getFrames()) {
				frames.add(frame);
				seriesRow.addToFrameMap(frame.getFName(), frame);
			}
		}

		// Set-up the row.
		FrameImgProvider provider = new FrameImgProvider(app, this, frames, seriesRow);
		if (m_hasDeleteButtons) {
			provider.setDeleteCallback(deleteFrameCallback);
		}
		// Items are built when the carousel inserts them, so each new widget takes the imageSize
		// current at that moment; the cast requires the provider to produce FrameUIImg widgets.
		ItemInsertedHandler insertionHandler = new ItemInsertedHandler() {
			@Override
			public void onElementInserted(final Widget newElement) {
				((FrameUIImg) newElement).setFrameSize(TechViewWidget.this.imageSize);
			}
		};

		// The stepping is one image plus 4 pixels of gap, e.g. 64 becomes 68; setImageSize updates
		// it when the size changes.
		BackedCarousel<ObjectData.Frame> rowCaro = new BackedCarousel<ObjectData.Frame>(provider, insertionHandler);

		// Fixed stepping: image size plus the gap between the images.
		rowCaro.setElemStepping(imageSize + 4 /* padding between the images */);

		// The carousel is both the visible sub-panel and the row's stored carousel, whose provider
		// handleRefresh edits on hard refreshes.
		seriesRow.setSubPanel(rowCaro);
		seriesRow.setCaro(rowCaro);
		return seriesRow;
	}

	/**
	 * Deletes one object on the server, passing the object count from init and the immediate flag.
	 * On success it shrinks the widget away, then removes it, drops its name from the given set
	 * and asks for an early hard refresh.
	 */
	private void deleteObject(final FrameUIBase img, final String fname, final Set<String> namesRemoveFrom, final ImageButton sourceButton, boolean isImmediate) {
		// The frame's action popup is closed before the request so it does not stay open over a
		// widget that is about to go.
		img.closeActionPopup();

		RPC.LIST_SERVICE.deleteObject(studyUID, fname, objSum, isImmediate, new AsyncCallback<String>() {
			@Override
			public void onSuccess(String result) {
				sourceButton.setAjaxState(Button.AjaxState.SUCCESS);
				List<Animation> animations = new ArrayList<Animation>();
				// Height and width both go to 0 px, so the widget collapses before it is removed.
				animations.add(new HeightAnimation(new UnitValue(0, Unit.PX), false));
				animations.add(new WidthAnimation(new UnitValue(0, Unit.PX), false));
				Animator.animate(img, animations, new AnimationCallback() {
					@Override
					public void onBeforeAnimation() {
					}

					@Override
					public void onAnimationCompleted() {
						img.removeFromParent();
						// Dropping the name keeps the set equal to what is shown; if the server
						// still lists the object, the next hard refresh adds it back.
						if (namesRemoveFrom != null) {
							namesRemoveFrom.remove(fname);
						}
						// Forcing the hard push on its next poll brings fresh counts and lists
						// without waiting for the regular period.
						if (m_hermesHardMessageID != null) {
							app.getPirosBox().forceOnNextPoll(m_hermesHardMessageID);
						}
					}
				});
			}

			@Override
			public void onFailure(Throwable caught) {
				sourceButton.setAjaxState(Button.AjaxState.FAILURE);
				// A userland exception carries an HTML message; it is parsed and reduced to plain
				// text for the status bar, and any other failure goes to the notification manager.
				if (caught instanceof UserlandException) {
					HTML messageHtml = new HTML();
					messageHtml.setHTML(caught.getMessage());
					statusBar.setText(messageHtml.getText());
					statusBar.setState(StatusBar.State.ERROR);
				} else {
					NotificationManager.exception(caught);
				}
			}
		});
	}

	/**
	 * Works like deleteObject but calls the order-attachment RPC with only the study and file
	 * name.
	 */
	private void deleteOrderAttachment(final FrameUIBase img, final String fname, final Set<String> namesRemoveFrom, final ImageButton sourceButton, boolean isImmediate) {
		img.closeActionPopup();

		RPC.LIST_SERVICE.deleteOrderAttachment(studyUID, fname, new AsyncCallback<String>() {
			@Override
			public void onSuccess(String result) {
				sourceButton.setAjaxState(Button.AjaxState.SUCCESS);
				List<Animation> animations = new ArrayList<Animation>();
				animations.add(new HeightAnimation(new UnitValue(0, Unit.PX), false));
				animations.add(new WidthAnimation(new UnitValue(0, Unit.PX), false));
				Animator.animate(img, animations, new AnimationCallback() {
					@Override
					public void onBeforeAnimation() {
					}

					@Override
					public void onAnimationCompleted() {
						img.removeFromParent();
						if (namesRemoveFrom != null) {
							namesRemoveFrom.remove(fname);
						}
						if (m_hermesHardMessageID != null) {
							app.getPirosBox().forceOnNextPoll(m_hermesHardMessageID);
						}
					}
				});
			}

			@Override
			public void onFailure(Throwable caught) {
				sourceButton.setAjaxState(Button.AjaxState.FAILURE);
				if (caught instanceof UserlandException) {
					HTML messageHtml = new HTML();
					messageHtml.setHTML(caught.getMessage());
					statusBar.setText(messageHtml.getText());
					statusBar.setState(StatusBar.State.ERROR);
				} else {
					NotificationManager.exception(caught);
				}
			}
		});
	}

	/**
	 * Deletes a whole series on the server; on success the row rolls up and fades out, then leaves
	 * the panel and seriesMap, and the hard push is forced early.
	 */
	private void deleteSeries(final SeriesDataRow row, final ImageButton sourceButton, final String seriesUID, boolean isImmediate) {
		// The button is set to WAITING again here because the popup path may have left it at NONE.
		sourceButton.setAjaxState(Button.AjaxState.WAITING);
		RPC.LIST_SERVICE.deleteSeries(studyUID, seriesUID, objSum, isImmediate, new AsyncCallback<String>() {
			@Override
			public void onSuccess(String result) {
				sourceButton.setAjaxState(Button.AjaxState.SUCCESS);
				// The status bar is reset to DEFAULT first so the success text does not show in an
				// earlier error style.
				statusBar.setState(StatusBar.State.DEFAULT);
				statusBar.setText(Messages.INSTANCE.TECHVIEW_DELETE_SERIES_SUCCESS());
				Animator.rollUpFadeOut(row, new AnimationCallback() {
					@Override
					public void onBeforeAnimation() {
					}

					@Override
					public void onAnimationCompleted() {
						row.removeFromParent();
						// The entry is only removed after the animation, so until then a refresh
						// still finds the row.
						seriesMap.remove(seriesUID);
						if (m_hermesHardMessageID != null) {
							app.getPirosBox().forceOnNextPoll(m_hermesHardMessageID);
						}
					}
				});
			}

			@Override
			public void onFailure(Throwable caught) {
				sourceButton.setAjaxState(Button.AjaxState.FAILURE);
				if (caught instanceof UserlandException) {
					HTML messageHtml = new HTML();
					messageHtml.setHTML(caught.getMessage());
					statusBar.setText(messageHtml.getText());
					statusBar.setState(StatusBar.State.ERROR);
				} else {
					NotificationManager.exception(caught);
				}
			}
		});
	}

	/**
	 * Applies pushed data to the existing widgets. With isBigRefresh false it updates study values
	 * except NIMG and ATNM, updates series rows and marks vanished series deleted; with it true it
	 * also syncs frames, non-images and attachments and removes vanished rows. Missing data or
	 * studyOK false marks everything deleted.
	 */
	private void handleRefresh(TechViewData tvd, boolean isBigRefresh, boolean studyOK) {
		Debug.console("marek: handlerefresh called "+(isBigRefresh ? "HARD" : "light"), DEBUG);
		if (!studyOK || tvd == null) {
			Debug.console("marek: study deleted (1)", DEBUG);
			setDeleted();
			return;
		}

		StudyRecordRow studyrow = tvd.getStudyRecordRow();

		// A study row with no data means the study no longer exists, so the panel is marked
		// deleted instead of being emptied.
		if (studyrow == null || studyrow.getData() == null || studyrow.getData().isEmpty()) {
			Debug.console("marek: study deleted (2)", DEBUG);
			setDeleted();
			return;
		}

		// i walks the study table's label pairs in step with the non-null columns, following the
		// order init used.
		int i = 0;
		if (tvd.getStudyColids() != null) {
			for (String colId : tvd.getStudyColids()) {
				// Stops when there are more columns than pairs built in init, so getWidget(i)
				// stays in range.
				if (i >= m_studyTable.getWidgetCount()) {
					break;
				}
				String rawValue = studyrow.getData().get(colId);
				if (rawValue != null ) {
					// A light refresh skips NIMG and ATNM but still advances i, keeping the
					// following columns lined up with their pairs.
					if (!isBigRefresh && ("NIMG".equals(colId) || "ATNM".equals(colId))) {
						// light refresh leaves the NIMG and ATNM fields unchanged
						i++;
					}
					else {
						if ("NIMG".equals(colId)) {
							Debug.console("HARD: NIMG="+rawValue, DEBUG);
						}
						String value = DomainColId.getDomainElem(colId).getSharedType().displayTextMul(rawValue);
						// Each pair holds the label first and the value second, so only the second
						// Label is replaced.
						FlowPanel labeledValue = (FlowPanel) m_studyTable.getWidget(i);
						if (labeledValue.getWidgetCount() >= 2) {
							Label data =(Label) labeledValue.getWidget(1);
							data.setText(value);
						}
						else {
							// A pair without a value label is reported on the status bar instead
							// of throwing.
							statusBar.setText("Flowpanel doesn't have data field for colid:"+colId);
						}
						i++;
					}
				}
			}
		}


		// Examine the two datasets and update difference
		// Collect data.
		Map<String, SeriesDataRow> newSeriesMap = new HashMap<String, SeriesDataRow>();
		// newUids collects every series in the new data; removing them from the old map leaves
		// only the series that vanished.
		Set<String> newUids = new HashSet<String>();
		// lastRow is the last row placed in the server's order; a new row goes right after it, or
		// right after the study table when it comes first.
		SeriesDataRow lastRow = null;
		for (SeriesData series : tvd.getSeriesList()) {
			final String seriesUID = series.getSeriesUID();
			final SeriesDataRow row = seriesMap.get(seriesUID);
			if (row == null) { // new row was added
				final SeriesDataRow newrow = createNewSeriesRow(tvd, series);
				GUIHelper.addWidgetToPanelAfter(this, newrow, lastRow == null ? m_studyTable : lastRow);
				// A newly added row follows the saved expand-all choice instead of its default
				// state.
				if (app.getSettings().isTechView_allSeriesExpanded()) {
					newrow.open();
				} else {
					newrow.close();
				}
				newSeriesMap.put(seriesUID, newrow);
				newUids.add(seriesUID);
				lastRow = newrow;
			} else { // new row is part of the current set, just need to refresh the elements
				newSeriesMap.put(seriesUID, row);
				newUids.add(seriesUID);

				// Rows being edited keep their current values; setRowData is told to reset images
				// only on a light refresh.
				if (!row.isEditMode()) {
					row.setRowData(series, !isBigRefresh);
					row.setDeleted(false);
				}
				if (isBigRefresh) {
					// check the frames for new ones
					Set<String> frameFiles = new HashSet<String>();
					// Both passes rely on the carousel holding frames in the server's order.
					int frameIndex = 0;
					for (ObjectData obj : series.getFiles()) {
						if (obj.getFname() != null && obj.getSopIUid() != null) {
							m_sopiMap.put(obj.getFname(), obj.getSopIUid());
						}
						for (Frame frame : obj.getFrames()) {
							String filename = frame.getFName();
							frameFiles.add(filename);
							// A file name missing from the row's frame map is a new frame, added
							// at its position in the new data.
							Frame f = row.getFromFrameMap(filename);
							if (f == null) {
								Debug.console("marek: HARD new frame arrived, frameIndex: " + frameIndex + " ,filename: " + filename, DEBUG);
								// When earlier frames are missing from the carousel the index can
								// run past its end; it is clamped so the frame is appended.
								if (frameIndex > row.getCaro().getProvider().getItemCount()) {
									Debug.console("marek: HARD frameIndex: " + frameIndex + " > row.m_frames.size(): " + row.getCaro().getProvider().getItemCount() + " , put to the end", DEBUG);
									frameIndex = row.getCaro().getProvider().getItemCount();
								}

								// add frame here
								row.addToFrameMap(filename, frame);
								row.getCaro().getProvider().addItemAt(frameIndex, frame);
							}
							// The index advances for known and new frames alike, e.g. new data A,
							// X, B over items A, B puts X at index 1.
							frameIndex++;
						}
					}

					// search for removed frames
					frameIndex = 0;
					// The carousel's items are copied first because removeItemAt changes the
					// provider's list while it is being walked.
					if (row.getCaro() != null) {
						List<ObjectData.Frame> caroFrames = new ArrayList<ObjectData.Frame>(row.getCaro().getProvider().getItems());
						for (ObjectData.Frame frame : caroFrames) {
							String filename = frame.getFName();
							// A removed frame is dropped without advancing the index, since the
							// next item moves into its slot, e.g. items A, B, C and new data A, C
							// remove B at index 1.
							if (!frameFiles.contains(filename)) {
								Debug.console("marek: HARD frame deleted, frameIndex: " + frameIndex + " itemNo in caro: " + row.getCaro().getProvider().getItemCount() + " ,filename: " + filename);

								// remove it from the caro
								row.removeFromFrameMap(filename);
								Debug.console("marek: HARD caro remove");
								row.getCaro().getProvider().removeItemAt(frameIndex);
							} else {
								frameIndex++;
							}
						}
					}
				}

				lastRow = row;

			}
		}
		// series that vanished / were deleted
		seriesMap.keySet().removeAll(newUids);
		// What is left in the old map are series the server no longer lists.
		if (!seriesMap.isEmpty()) {
			Iterator<String> serKey = seriesMap.keySet().iterator();
			while (serKey.hasNext()) {
				String key = serKey.next();
				final SeriesDataRow row = seriesMap.get(key);

				// A hard refresh animates such rows out and drops them from the map; a light one
				// keeps them, marked deleted.
				if (isBigRefresh) {
					Debug.console("marek: HARD series deleted, ID:" + row.seriesIDLabel.getText());

					Animator.rollUpFadeOut(row, new AnimationCallback() {
						@Override
						public void onBeforeAnimation() {
						}

						@Override
						public void onAnimationCompleted() {
							row.removeFromParent();
						}
					});
					newSeriesMap.remove(key);
				} else {
					Debug.console("marek: series deleted, ID:" + row.seriesIDLabel.getText());

					row.setDeleted(true);
					newSeriesMap.put(key, row);
				}
			}
		}

		// The new map holds current rows plus, after a light refresh, the vanished rows still
		// marked deleted.
		seriesMap = newSeriesMap;

		// m_nonImageNames is set in init, so this part only runs once the panel has been built.
		if (m_nonImageNames != null) {
			Set<String> actualObjs = new HashSet<String>();
			int frameIndex = 0;
			for (ObjectData obj : tvd.getNonImages()) {
				String fname = obj.getFname();
				if (fname != null && obj.getSopIUid() != null) {
					m_sopiMap.put(fname, obj.getSopIUid());
				}
				actualObjs.add(fname);
				// Non-images are added only on a hard refresh, at the position their name has in
				// the new list.
				if (!m_nonImageNames.contains(fname)) {
					if (isBigRefresh) {
						// The non-image row is created on first need and placed before the
						// attachments row.
						if (m_nonImages == null) {
							m_nonImages = new FlowPanel();
							SeriesDataRow newrow = new SeriesDataRow(!m_isOrder);
							newrow.setName(Messages.INSTANCE.CASES_INDEX_NON_IMAGE());
							GUIHelper.addWidgetToPanelBefore(this, newrow, m_attachmentsrow);
							newrow.setSubPanel(m_nonImages);
							if (app.getSettings().isTechView_allSeriesExpanded()) {
								newrow.open();
							} else {
								newrow.close();
							}
						}
						FrameUIDoc img = createNonImageObj(obj);
						GUIHelper.addWidgetToPanelPos(m_nonImages, img, frameIndex);
						Debug.console("marek: HARD nonimage added, filename:"+fname);
						actualObjs.add(fname);
						frameIndex++;
					}
				} else {
					// Objects already shown only advance the index, so new ones land between them
					// as in the server's list.
					frameIndex++;
				}
			}
			// search for removed objects
			if (m_nonImages != null) {
				i=0;
				// Walks by index, advancing only when nothing is removed, since a removal moves
				// the next widget into slot i.
				while (i<m_nonImages.getWidgetCount()) {
					Widget frame = m_nonImages.getWidget(i);
					if (frame instanceof FrameUIDoc) {
						String fname = ((FrameUIDoc) frame).getObjectData().getFname();
						if (!actualObjs.contains(fname)) {
							if (isBigRefresh) {
								// Objects the server no longer lists are removed only on a hard
								// refresh; a light one leaves them in place.
								m_nonImages.remove(frame);
								m_nonImageNames.remove(fname);
								Debug.console("marek: HARD nonimage removed, filename:"+fname);
							} else {
								i++;
							}
						} else {
							i++;
						}
					} else {
						i++;
					}
				}
			}
		}

		// Attachments are synced the same way, per frame for image kinds and per object for
		// document kinds.
		if (m_attachmentNames != null) {
			Set<String> actualObjs = new HashSet<String>();
			int frameIndex = 0;
			for (ObjectData obj : tvd.getAttachments()) {
				if (obj.getFname() != null && obj.getSopIUid() != null) {
					m_sopiMap.put(obj.getFname(), obj.getSopIUid());
				}
				String fname = "";
				if (obj.getType() == ObjectData.Type.IMAGE || obj.getType() == ObjectData.Type.ORDERATTIMAGE) {
					for (Frame frame : obj.getFrames()) {
						fname = frame.getFName();
						actualObjs.add(fname);
						// A frame name not yet shown is added only on a hard refresh, at its
						// position in the new list.
						if (!m_attachmentNames.contains(fname)) {
							if (isBigRefresh) {
								// createAttachmentPanel does nothing once the panel exists, so
								// calling it for each new attachment is harmless.
								createAttachmentPanel();
								if (obj.getType() == ObjectData.Type.IMAGE) {
									FrameUIImg img = new FrameUIImg(app, studyUID, frame);
									img.setFrameSize(tvd.getQvImgWidth());
									img.setSelectionEnabled(!m_isOrder); // In case of order it is false. Otherwise true.
									if (m_hasDeleteButtons) {
										addDeleteButton(img, fname, m_attachmentNames, false);
									}
									GUIHelper.addWidgetToPanelPos(m_attachments, img, frameIndex);
								} else {
									FrameUIOrderAttachment img = new FrameUIOrderAttachment(app, studyUID, frame);
									img.setFrameSize(tvd.getQvImgWidth());
									img.setSelectionEnabled(false);
									if (m_hasDeleteButtons) {
										addDeleteButton(img, fname, m_attachmentNames, true);
									}
									GUIHelper.addWidgetToPanelPos(m_attachments, img, frameIndex);
								}
								Debug.console("marek: HARD attachment added (1), filename:"+fname);
								m_attachmentNames.add(fname);
								frameIndex++;
							}

						} else {
							frameIndex++;
						}
					}
				} else {
					// Document kinds are tracked by object file name rather than frame name.
					fname = obj.getFname();
					actualObjs.add(fname);
					if (!m_attachmentNames.contains(fname)) {
						if (isBigRefresh) {
							createAttachmentPanel();
							FrameUIDoc img = new FrameUIDoc(studyUID, obj, app.getSkin().getDefaultFg().replace("#", ""));
							img.addStyleName("Doc");
							img.setSelectionEnabled(!m_isOrder);  // In case of order it is false. Otherwise true.
							if (m_hasDeleteButtons && img.isDeletable()) {
								// The order-attachment flag for the delete button is set from the
								// object's kind, so an order PDF goes to the order-attachment
								// delete.
								addDeleteButton(img, fname, m_attachmentNames, obj.getType() == ObjectData.Type.ORDERATTPDF);
							}
							// New documents are appended at the end, while new images are inserted
							// at their index.
							m_attachments.add(img);
							Debug.console("marek: HARD attachment added (2), filename:"+fname);
							m_attachmentNames.add(fname);
							frameIndex++;
						}

					} else {
						frameIndex++;
					}
				}
			}
			// search for removed objects
			if (m_attachments != null) {
				// The same index walk removes attachment widgets whose names the server no longer
				// lists, only on a hard refresh.
				i=0;
				while (i<m_attachments.getWidgetCount()) {
					Widget frame = m_attachments.getWidget(i);
					String fname = null;
					if (frame instanceof FrameUIImg) {
						FrameUIImg img = (FrameUIImg) frame;
						fname = img.getFrameData().getFName();
					} else if (frame instanceof FrameUIDoc) {
						FrameUIDoc doc = (FrameUIDoc) frame;
						fname = doc.getObjectData().getFname();
					} else if (frame instanceof FrameUIOrderAttachment) {
						FrameUIOrderAttachment img = (FrameUIOrderAttachment) frame;
						fname = img.getFrameData().getFName();
					}
					// Widgets of other types get no name and are kept.
					if (fname != null && !actualObjs.contains(fname)) {
						if (isBigRefresh) {
							m_attachments.remove(frame);
							m_attachmentNames.remove(fname);
							Debug.console("marek: HARD attachment removed, filename:"+fname);
						} else {
							i++;
						}
					} else {
						i++;
					}
				}
			}
		}
	}

	/**
	 * Builds a non-image document widget and records its name in m_nonImageNames, so
	 * m_nonImageNames must be set first, as init and handleRefresh do.
	 */
	private FrameUIDoc createNonImageObj(ObjectData obj) {
		FrameUIDoc img = new FrameUIDoc(studyUID, obj, app.getSkin().getDefaultFg().replace("#", ""));
		img.setSelectionEnabled(!m_isOrder);  // In case of order it is false. Otherwise true.
		img.addStyleName("Doc");
		m_nonImageNames.add(obj.getFname());
		if (m_hasDeleteButtons && img.isDeletable()) {
			String fname = img.getObjectData().getFname();
			// The name set handed to the delete button is m_nonImageNames, so a deleted document's
			// name leaves it.
			addDeleteButton(img, fname, m_nonImageNames, false);
		}
		return img;
	}

	/**
	 * Creates the attachments row and panel once and appends them at the end of this widget,
	 * opened or closed as the saved setting says.
	 */
	private void createAttachmentPanel() {
		if (m_attachments == null) {
			m_attachments = new FlowPanel();
			m_attachmentsrow = new SeriesDataRow(!m_isOrder);
			m_attachmentsrow.setName(Messages.INSTANCE.GENERIC_ATTACHMENTS());
			TechViewWidget.this.add(m_attachmentsrow);
			m_attachmentsrow.setSubPanel(m_attachments);
			if (app.getSettings().isTechView_allSeriesExpanded()) {
				m_attachmentsrow.open();
			} else {
				m_attachmentsrow.close();
			}
		}
	}

	/**
	 * Greys out the whole panel with the "Deleted" style and marks each row in seriesMap deleted;
	 * the non-image and attachments rows are not in that map.
	 */
	public void setDeleted() {
		this.addStyleName("Deleted");
		if (!seriesMap.isEmpty()) {
			Iterator<String> serKey = seriesMap.keySet().iterator();
			while (serKey.hasNext()) {
				SeriesDataRow row = seriesMap.get(serKey.next());
				row.setDeleted(true);
			}
		}
	}

	/**
	 * True when there are no series or none is in edit mode.
	 */
	public boolean isAllSeriesInNonEdit() {
		if (seriesMap.isEmpty()) {
			return true;
		} else {
			Iterator<String> serKey = seriesMap.keySet().iterator();
			while (serKey.hasNext()) {
				SeriesDataRow row = seriesMap.get(serKey.next());
				if (row.isEditMode()) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Opens or closes every SeriesDataRow child, which also covers the non-image and attachments
	 * rows.
	 */
	private void setRowStates(boolean opened) {

		Iterator<Widget> iter = getChildren().iterator();
		while (iter.hasNext()) {
			Widget w = iter.next();
			if (w instanceof SeriesDataRow) {
				if (opened) {
					((SeriesDataRow) w).open();
				} else ((SeriesDataRow) w).close();
			}
		}
	}

	/*
	 * This method also takes care of switching to the requested image size.
	 */
	private void setImageSize(int size) {
		// An unchanged size returns at once, so the initial 64 does no work.
		if (imageSize == size) return;

		imageSize = size;
		Iterator<Widget> iter = getChildren().iterator();
		while (iter.hasNext()) {
			Widget w = iter.next();
			if (w instanceof SeriesDataRow) {
				// Resizes widgets already present; carousel items built later take the new
				// imageSize through the insertion handler. Every row's sub-panel must implement
				// HasWidgets for this cast.
				for (Widget frame : ((HasWidgets) ((SeriesDataRow) w).getSubPanel())) {
					if (frame instanceof FrameUIImg) {
						((FrameUIImg) frame).setFrameSize(size);
					} else if (frame instanceof FrameUIOrderAttachment) {
						((FrameUIOrderAttachment) frame).setFrameSize(size);
					}
				}
				// Carousel stepping follows the size plus the 4-pixel gap, e.g. 128 gives 132.
				if (((SeriesDataRow) w).getSubPanel() instanceof Carousel<?>) {
					((Carousel<?>) ((SeriesDataRow) w).getSubPanel()).setElemStepping(size + 4);
				}
			}
		}
	}

	/**
	 * Read by the notification host; it turns true only after init's data arrived and the panel
	 * was built.
	 */
	@Override
	public boolean isLoadCompleted() {
		return this.loadCompleted;
	}

	/**
	 * The host supplies the callback and its notification; init calls back with that notification,
	 * and other handlers clear it when the panel closes.
	 */
	@Override
	public void setNotificationCallback(Callback<Notification, Throwable> callback,
			Notification notf)
	{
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
	 * Registers the handler for CloseEvent on this widget.
	 */
	@Override
	public HandlerRegistration addCloseHandler(CloseHandler<Boolean> handler)
	{
		return addHandler(handler, CloseEvent.getType());
	}

	/**
	 * Returns the live list, so the forward button added in init shows up in it after loading.
	 */
	@Override
	public List<ButtonParams> getAdditionalButtons() {
		return additionalButtonList;
	}

	@Override
	public void setConfirmButton(Button confirm)
	{
		// The host's confirm button is enabled right away, since it only closes the panel.
		confirm.setEnabled(true);
	}

	@Override
	public void setCancelButton(Button cancel)
	{

	}

	protected List<Button> additionalButtons;

	/**
	 * Every status message in this class goes through this bar, so it must be set before any
	 * button or push handler runs.
	 */
	@Override
	public void setStatusBar(StatusBar statusBar) {
		this.statusBar = statusBar;
	}

	@Override
	public void onShow() {
	}

	/**
	 * Only children that implement RequiresResize get the call.
	 */
	@Override
	public void onResize() {
		// Propagate the resize to all children who need it.
		for (Widget w : getChildren()) {
			if (w instanceof RequiresResize) {
				((RequiresResize) w).onResize();
			}
		}
	}

	/*
	 * Getters and setters.
	 */
	public String getLockID() {
		return lockID;
	}

	/**
	 * Set from outside when a lock is taken; close() removes that lock.
	 */
	public void setLockID(String lock) {
		lockID = lock;
	}

	public String getStudyUID() {
		return studyUID;
	}

	public int getImgSize() {
		return imageSize;

	}
	/**
	 * Returns -1 until init has loaded the data.
	 */
	public int getObjSum() {
		return objSum;
	}

	public boolean hasDeleteButtons() {
		return m_hasDeleteButtons;
	}

	/**
	 * Shared by every series carousel provider created while delete rights hold. Userland failures
	 * show as plain text in the status bar; a success updates the row's frame map and forces an
	 * early hard refresh.
	 */
	DeleteCallback deleteFrameCallback = new DeleteCallback() {

		@Override
		public void onFailure(Throwable reason) {
			if (reason instanceof UserlandException) {
				HTML messageHtml = new HTML();
				messageHtml.setHTML(reason.getMessage());
				statusBar.setText(messageHtml.getText());
				statusBar.setState(StatusBar.State.ERROR);
			}
		}

		@Override
		public void onSuccess(String result) {
		}

		@Override
		public void onSuccess(String fname, SeriesDataRow row) {
			// Dropping the frame name means a later hard refresh adds the frame back if the server
			// still lists it.
			if (row != null) {
				row.removeFromFrameMap(fname);
				Debug.console("marek: frame removed by user, fname:" + fname);
			}
			if (m_hermesHardMessageID != null) {
				app.getPirosBox().forceOnNextPoll(m_hermesHardMessageID);
			}
		}

	};

	/**
	 * Stores the server's delete-immediate default from init.
	 */
	public boolean isImmediateDefault() {
		return m_isImmediateDefault;
	}

	public void setImmediateDefault(boolean m_isImmediateDefault) {
		this.m_isImmediateDefault = m_isImmediateDefault;
	}
}
