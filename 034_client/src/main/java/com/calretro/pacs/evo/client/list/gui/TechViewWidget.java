/*
 * Builds and keeps current a panel, hosted in a notification, that shows one study's field values,
 * one expandable row per series with a thumbnail carousel, an optional non-image row and an
 * optional attachments row. From that panel the user can forward, delete, reprocess or clear the
 * cache for the study. The constructor only prepares toolbar button descriptions. init() fetches
 * the study by RPC, builds the rows, calls the notification callback and registers a light and a
 * hard polling message, whose answers go to handleRefresh to bring the rows in line with the
 * server. seriesMap, m_nonImageNames, m_attachmentNames and m_sopiMap are shared bookkeeping for
 * the build, refresh, delete and forward paths. close() releases the study lock and unregisters
 * both pollers.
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
import com.calretro.pacs.modules.gwt.nyui.client.button.Button.AjaxState;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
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
 * Implements the notification host's contract (title, button descriptions, status bar, load state
 * and callback) and passes resize events on to any child that needs them.
 */
public class TechViewWidget extends FlowPanel implements NotificationActionWidget, RequiresResize {

    private final boolean DEBUG = true;
    /**
     * The study every RPC and polling message in this class addresses. It is taken from the first
     * entry of the constructor's list.
     */
    private String studyUID;
    /**
     * Becomes true only in init's success path, just before the notification callback runs. It
     * stays false if the initial fetch fails.
     */
    private boolean loadCompleted = false;
    private String titleText = Messages.INSTANCE.TECHVIEW_TITLE();
    /**
     * Set by setNotificationCallback and invoked once, with notf, when init finishes building the
     * rows. If it is set only after that point, this class does not invoke it.
     */
    Callback<Notification, Throwable> callback;
    private Notification notf;
    private ButtonParams confirmButtonParams, cancelButtonParams;
    private StatusBar statusBar;
    /**
     * Maps series UID to its row. createNewSeriesRow fills it, handleRefresh replaces it with a
     * rebuilt map, and deleteSeries and the forward handler read or trim it.
     */
    private Map<String, SeriesDataRow> seriesMap = new HashMap<String, SeriesDataRow>();
    /**
     * Total object count from the initial fetch, and -1 before it arrives. deleteObject and
     * deleteSeries send it to the server unchanged, because refreshes never update it.
     */
    private int objSum = -1;
    private List<ButtonParams> additionalButtonList = new ArrayList<ButtonParams>();
    /**
     * Thumbnail edge in pixels. Newly inserted carousel items read it at insertion time, and the
     * carousel stepping is this value plus 4.
     */
    private int imageSize = 64;
    /**
     * Supplied from outside through setLockID. close() asks the server to remove the lock only
     * when this is non-null.
     */
    private String lockID;
    private App app;
    private ListElem listElem;
    private ListParams listParams;
    /**
     * Shared by every delete button. Each lock check resets it, and the confirmation click reads
     * it. The value used at confirmation is therefore the one set by the most recent lock check of
     * any button.
     */
    private boolean m_shouldBreaklock = false;
    /**
     * Handle of the light refresh registration. It is filled when the polling box hands out an id,
     * and close() uses it to unregister.
     */
    private String m_hermesMessageID = null;
    /**
     * Handle of the hard refresh registration. Every successful delete forces this poll to run
     * next, so the view catches up with the server's new contents.
     */
    private String m_hermesHardMessageID = null;
    /**
     * m_nonImages stays null until a non-image row is built, either at init or when a hard refresh
     * finds the first non-image object.
     */
    private FlowPanel m_studyTable, m_nonImages = null;
    /**
     * Names of the non-image objects currently shown. It is null before init succeeds, and
     * handleRefresh skips non-image reconciliation while it is null.
     */
    private Set<String> m_nonImageNames = null;
    /**
     * Content panel of the attachments row. createAttachmentPanel creates it on first need, and it
     * is null while the study has no attachments.
     */
    private FlowPanel m_attachments;
    private SeriesDataRow m_attachmentsrow = null;
    /**
     * Names of the attachment frames and documents currently shown. Delete handlers remove names
     * from it, and hard refreshes add and remove names to match the server.
     */
    private Set<String> m_attachmentNames = null;
    /**
     * Fixed in the constructor from the Delete right and accessibility. It decides whether delete
     * buttons are wired on series, frames, non-images and attachments.
     */
    private boolean m_hasDeleteButtons = true;
    private String m_studyKey = null;
    private boolean m_isAccessible = true;
    /**
     * Set when the study's STAT value parses to a negative number. It then turns off selection on
     * series and objects and keeps the forward button from being added.
     */
    private boolean m_isOrder = false;
    /**
     * Maps object file name to SOP instance UID, filled from every object that has both values.
     * Entries are only added here, and the map is handed to the forward dialog.
     */
    private Map<String,String> m_sopiMap = new HashMap<>();

    /**
     * Handed to each series carousel's provider when delete buttons are enabled. Only the overload
     * that receives the row does any work.
     */
    DeleteCallback deleteFrameCallback = new DeleteCallback() {

        @Override
        public void onFailure(Throwable reason) {

        }

        @Override
        public void onSuccess(String result) {

        }

        @Override
        public void onSuccess(String fname, SeriesDataRow row) {
            // Dropping the name from the row's frame map keeps the hard refresh's frame check in
            // step with the carousel. If a later answer still lists the file, it is inserted
            // again.
            if (row != null) {
                row.removeFromFrameMap(fname);
                Debug.console("jdoe: frame removed by user, fname:" + fname);
            }
            // Asks the hard refresh to run on the next poll, so the carousel and counts are
            // checked against the server soon after the deletion.
            if (m_hermesHardMessageID != null) {
                app.getPirosBox().forceOnNextPoll(m_hermesHardMessageID);
            }
        }
    };

    protected List<Button> additionalButtons;

    @Override
    public void setAdditionalButtons(List<Button> additionalButtons) {
        this.additionalButtons = additionalButtons;
    }

    /**
     * Only the first entry of studies is used, and an empty list makes get(0) throw. key is stored
     * and passed on to getTechViewData and to both refresh messages.
     */
    public TechViewWidget(final App app, ListElem listElem, ListParams listParams, List<String> studies, String key, final boolean isAccessible) {
        // Injects the style sheets before any widget that uses their classes is built. Calling it
        // again for later widgets has no further effect.
        Resources.INSTANCE.cssNotificationWidgets().ensureInjected();
        Resources.INSTANCE.cssSimpleDataRow().ensureInjected();
        this.app = app;
        this.listElem = listElem;
        this.listParams = listParams;
        m_studyKey = key;
        studyUID = studies.get(0);
        m_isAccessible = isAccessible;
        // Delete buttons need both the Delete right and an accessible study. The same flag later
        // controls every addDeleteButton call and the provider's delete callback.
        m_hasDeleteButtons = app.getSession().getRights().hasRight(PacsRight.Delete) && m_isAccessible;
        setStyleName("StudyDetailsPanel");
        // The tasks button calls close() first, so the lock is released and both pollers are
        // unregistered, before navigating away and clearing this notification.
        additionalButtonList.add(new ButtonParams(ImageButtonType.VIEW_LIST_SIMPLE, Messages.INSTANCE.TECHVIEW_VIEW_TASKS(), new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                close();
                app.navigate(new TasksPlace(studyUID));
                NotificationManager.clearNotification(notf);
            }
        }));

        // The initial icon and title show the opposite of the stored expansion setting. When
        // everything is expanded, the button offers to collapse.
        additionalButtonList.add(new ButtonParams((app.getSettings().isTechView_allSeriesExpanded() ? ImageButtonType.LIST_COLLAPSE_ALL : ImageButtonType.LIST_EXPAND_ALL),
                (app.getSettings().isTechView_allSeriesExpanded() ? Messages.INSTANCE.BUTTON_COLLAPSE_ALL() : Messages.INSTANCE.BUTTON_EXPAND_ALL()), new ClickHandler() {

                    @Override
                    public void onClick(ClickEvent event) {
                        // The current state is read from the clicked button's style name, not from
                        // a field. Example: with the setting true the icon is LIST_COLLAPSE_ALL,
                        // so a click takes the else branch, switches the icon to expand, stores
                        // false and closes every row.
                        if (!(((ImageButton) event.getSource()).getStyleName()).contains(ImageButtonType.LIST_COLLAPSE_ALL.toString())) {
                            ((ImageButton) event.getSource()).setTitle(Messages.INSTANCE.BUTTON_COLLAPSE_ALL());
                            ((ImageButton) event.getSource()).setIcon(ImageButtonType.LIST_COLLAPSE_ALL);
                            app.getSettings().setTechView_allSeriesExpanded(true);
                            setRowStates(true);
                        } else {
                            ((ImageButton) event.getSource()).setTitle(Messages.INSTANCE.BUTTON_EXPAND_ALL());
                            ((ImageButton) event.getSource()).setIcon(ImageButtonType.LIST_EXPAND_ALL);
                            app.getSettings().setTechView_allSeriesExpanded(false);
                            setRowStates(false);
                        }
                    }
                }));

        // The three size buttons pass 64, 128 or 256 to setImageSize. None of them writes the
        // chosen size to the settings, which init reads only once.
        additionalButtonList.add(new ButtonParams(ImageButtonType.SMALLIMAGES, Messages.INSTANCE.SPLIT_SMALL_IMG(), new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                setImageSize(64);
            }
        }));

        additionalButtonList.add(new ButtonParams(ImageButtonType.MEDIUMIMAGES, Messages.INSTANCE.SPLIT_MEDIUM_IMG(), new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                setImageSize(128);
            }
        }));

        additionalButtonList.add(new ButtonParams(ImageButtonType.LARGEIMAGES, Messages.INSTANCE.SPLIT_LARGE_IMG(), new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                setImageSize(256);
            }
        }));
        // statusBar must have been supplied through setStatusBar before this or any other
        // status-writing handler runs.
        additionalButtonList.add(new ButtonParams(ImageButtonType.CLEAR_CACHE, Messages.INSTANCE.BUTTON_CLEAR_CACHE(), new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                final Button sourceButton = (Button) event.getSource();
                // The button shows WAITING until the RPC replies, and then SUCCESS or FAILURE.
                sourceButton.setAjaxState(AjaxState.WAITING);
                statusBar.setText(Messages.INSTANCE.TECHVIEW_CLEAR_RUNNING());
                RPC.GENERAL_SERVICE.clearCache(studyUID, new AsyncCallback<Boolean>() {

                    @Override
                    public void onSuccess(Boolean result) {
                        sourceButton.setAjaxState(AjaxState.SUCCESS);
                        statusBar.setText(Messages.INSTANCE.TECHVIEW_CLEAR_SUCCESS());
                    }

                    @Override
                    public void onFailure(Throwable caught) {
                        sourceButton.setAjaxState(AjaxState.FAILURE);
                        statusBar.setText(Messages.INSTANCE.TECHVIEW_CLEAR_FAIL(), StatusBar.State.ERROR);
                    }
                });
            }
        }));
        // Works like the clear-cache button but calls fullReprocess. The Boolean reply is not
        // inspected, so any successful reply shows the success text.
        additionalButtonList.add(new ButtonParams(ImageButtonType.FULL_REPROCESS, Messages.INSTANCE.TECHVIEW_FULL_REPROCESS(), new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                final Button sourceButton = (Button) event.getSource();
                sourceButton.setAjaxState(AjaxState.WAITING);
                statusBar.setText(Messages.INSTANCE.TECHVIEW_FULL_REPROCESS_RUNNING());
                RPC.GENERAL_SERVICE.fullReprocess(studyUID, new AsyncCallback<Boolean>() {

                    @Override
                    public void onSuccess(Boolean result) {
                        sourceButton.setAjaxState(AjaxState.SUCCESS);
                        statusBar.setText(Messages.INSTANCE.TECHVIEW_FULL_REPROCESS_SUCCESS());
                    }

                    @Override
                    public void onFailure(Throwable caught) {
                        sourceButton.setAjaxState(AjaxState.FAILURE);
                        statusBar.setText(Messages.INSTANCE.TECHVIEW_FULL_REPROCESS_ERROR(), StatusBar.State.ERROR);
                    }
                });
            }
        }));

    }

    /**
     * All UI is built inside the async success handler. Until it runs, the widget is empty,
     * confirmButtonParams is null and isLoadCompleted returns false.
     */
    @Override
    public void init() {
        RPC.LIST_SERVICE.getTechViewData(listElem, listParams, studyUID, m_studyKey, true, new AsyncCallback<TechViewData>() {

            @Override
            public void onSuccess(TechViewData result) {
                m_studyTable = new FlowPanel();
                m_studyTable.setStyleName("StudyData");

                // A ValuePair is added only for columns whose raw value is non-null. handleRefresh
                // relies on this order: it walks the same columns, counts only non-null ones and
                // uses that count as the panel index.
                for (String colId : result.getStudyColids()) {
                    String label = DomainColId.getFieldName(colId);
                    String rawValue = result.getStudyRecordRow().getData().get(colId);

                    if (rawValue != null) {
                        // The raw value is turned into display text by the column's shared domain
                        // type, and the same conversion is used again on refresh.
                        String value = DomainColId.getDomainElem(colId).getSharedType().displayTextMul(rawValue);
                        FlowPanel labeledValue = new FlowPanel();
                        labeledValue.setStyleName("ValuePair");
                        labeledValue.add(new Label(label));
                        labeledValue.add(new Label(value));
                        m_studyTable.add(labeledValue);
                    }
                }

                // A STAT value that parses below zero marks the study as an order. A value that
                // does not parse is only logged, and the study is treated as a normal one.
                String stat = result.getStudyRecordRow().getData().get("STAT");
                if (stat != null) {
                    try {
                        int intStat = Integer.parseInt(stat);
                        if (intStat < 0) {
                            m_isOrder = true;
                        }

                    } catch (NumberFormatException e) {
                        Debug.console("strange stat:" + stat + " for study:" + studyUID);
                    }
                }

                // The study table is always the first child. New series rows inserted by refresh
                // are placed after it when they come first in server order.
                add(m_studyTable);
                String initialThumbSize = app.getSettings().getQvThumbSize();
                try {
                    // The thumbnail setting is cut at the first 'x'. "128x128" gives 128, and a
                    // non-numeric prefix falls back to 64. At this point no series row exists yet,
                    // so only imageSize is set.
                    setImageSize(Integer.valueOf(initialThumbSize.substring(0, initialThumbSize.indexOf('x'))));
                } catch (NumberFormatException nfe) {
                    setImageSize(64);
                }

                objSum = result.getTotalObjectCount();

                for (SeriesData series : result.getSeriesList()) {
                    // createNewSeriesRow also records the row in seriesMap and fills m_sopiMap, so
                    // this loop only has to add the row to the panel.
                    SeriesDataRow seriesRow = createNewSeriesRow(result, series);
                    add(seriesRow);
                }

                // The name set is created even when there are no non-images. That lets later hard
                // refreshes reconcile them and build the row when the first one appears.
                m_nonImageNames = new HashSet<>();
                if ((result.getNonImages() != null) && !result.getNonImages().isEmpty()) {
                    SeriesDataRow row = new SeriesDataRow(!m_isOrder);
                    row.setName(Messages.INSTANCE.CASES_INDEX_NON_IMAGE());
                    add(row);
                    m_nonImages = new FlowPanel();
                    // createNonImageObj records each name in m_nonImageNames and may wire a delete
                    // button that later removes the name from that set.
                    for (ObjectData obj : result.getNonImages()) {
                        if ((obj.getFname() != null) && (obj.getSopIUid() != null)) m_sopiMap.put(obj.getFname(),obj.getSopIUid());
                        FrameUIDoc img = createNonImageObj(obj);
                        img.setSelectionEnabled(!m_isOrder);
                        m_nonImages.add(img);
                    }
                    row.setSubPanel(m_nonImages);
                }

                // The attachments row is created only if there is at least one attachment.
                // Otherwise createAttachmentPanel builds it later, at the end of the panel.
                m_attachmentNames = new HashSet<>();
                if ((result.getAttachments() != null) && !result.getAttachments().isEmpty()) {
                    createAttachmentPanel();

                    for (ObjectData obj : result.getAttachments()) {
                        if ((obj.getFname() != null) && (obj.getSopIUid() != null)) m_sopiMap.put(obj.getFname(),obj.getSopIUid());
                        // Image and order-image attachments add one widget per frame, keyed by
                        // frame file name. Other documents and order PDFs add one widget per
                        // object, keyed by the object's file name.
                        if (obj.getType() == ObjectData.Type.IMAGE) {
                            for (ObjectData.Frame frame : obj.getFrames()) {
                                FrameUIImg img = new FrameUIImg(app, studyUID, frame);
                                img.setFrameSize(result.getQvImgWidth());
                                img.setSelectionEnabled(!m_isOrder);
                                String fname = img.getFrameData().getFName();
                                if (m_hasDeleteButtons) {
                                    addDeleteButton(img, fname, m_attachmentNames, false);
                                }
                                m_attachments.add(img);
                                // The name goes into the same set that addDeleteButton received,
                                // so a successful delete removes it again.
                                m_attachmentNames.add(frame.getFName());
                            }
                        } else if (obj.getType() == ObjectData.Type.OTHER) {
                            FrameUIDoc img = new FrameUIDoc(studyUID, obj, app.getSkin().getDefaultFg().replace("#", ""));
                            img.addStyleName("Doc");
                            img.setSelectionEnabled(!m_isOrder);
                            String fname = img.getObjectData().getFname();
                            if (m_hasDeleteButtons && img.isDeletable()) {
                                addDeleteButton(img, fname, m_attachmentNames, false);
                            }
                            m_attachments.add(img);
                            m_attachmentNames.add(obj.getFname());
                        } else if (obj.getType() == ObjectData.Type.ORDERATTIMAGE) {
                            for (ObjectData.Frame frame : obj.getFrames()) {
                                // Order image attachments are never selectable. Their delete
                                // buttons go through deleteOrderAttachment because the last
                                // argument is true.
                                FrameUIOrderAttachment img = new FrameUIOrderAttachment(app, studyUID, frame);
                                img.setFrameSize(result.getQvImgWidth());
                                img.setSelectionEnabled(false);
                                String fname = img.getFrameData().getFName();
                                Debug.console("jdoe: got order image attachment, fname:"+fname,true);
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
                            Debug.console("jdoe: got order pdf attachment, fname:"+fname+" ,click URL:"+obj.getDocumentIcon().getClickURL(),true);
                            // Documents get a delete button only if they report themselves
                            // deletable. Order PDFs then use the order-attachment delete path.
                            if (m_hasDeleteButtons && img.isDeletable()) {
                                addDeleteButton(img, fname, m_attachmentNames, true);
                            }
                            m_attachments.add(img);
                            m_attachmentNames.add(obj.getFname());
                        }
                    }
                }

                // The confirm button closes the view, which releases the lock and unregisters both
                // pollers. It exists only once the data has loaded.
                confirmButtonParams = new ButtonParams(ImageButtonType.CANCEL, Messages.INSTANCE.BUTTON_CLOSE(), new ClickHandler() {

                    @Override
                    public void onClick(ClickEvent event) {

                        close();
                    }
                });

                // The forward button is appended only after loading, and only with the
                // ForwardExport right on an accessible study that is not an order.
                if (app.getSession().getRights().hasRight(PacsRight.ForwardExport) && m_isAccessible && !m_isOrder) {
                    additionalButtonList.add(new ButtonParams(ImageButtonType.FORWARD, Messages.INSTANCE.TECHVIEW_FORWARD(), new ClickHandler() {

                        @Override
                        public void onClick(ClickEvent event) {
                            // A fully selected series counts all of its files. Otherwise its
                            // individually selected frames are added by name, and the set removes
                            // duplicates. Example: series A selected with 10 files, 2 frames
                            // picked in B and one document selected give objectNum 10 + 3 = 13.
                            List<String> studies = new ArrayList<String>();
                            studies.add(studyUID);
                            List<String> seriesUIDs = new ArrayList<String>();
                            List<String> seriesNumbers = new ArrayList<String>();
                            Set<String> objectFileNames = new HashSet<String>();
                            int objectNum = 0;
                            if ((seriesMap != null) && !seriesMap.isEmpty()) {
                                Iterator<String> serKey = seriesMap.keySet().iterator();
                                while (serKey.hasNext()) {
                                    String key = serKey.next();
                                    SeriesDataRow row = seriesMap.get(key);
                                    if (row.isSelected()) {
                                        seriesUIDs.add(key);
                                        int numf = row.getSeriesData().getNumberOfFiles();
                                        objectNum += numf;
                                        String num = row.getSeriesData().getSeriesID();
                                        if (num != null) {
                                            seriesNumbers.add(num);
                                        }
                                    } else {
                                        List<FrameUIImg> imgs = row.getSelectedImages();
                                        if ((imgs != null) && !imgs.isEmpty()) {
                                            for (FrameUIImg img : imgs) {
                                                if ((img.getFrameData() != null) && (img.getFrameData().getFName() != null)) {
                                                    objectFileNames.add(img.getFrameData().getFName());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Only selected FrameUIDoc widgets with a file name count among the
                            // non-images. Other widget types in the panel are skipped.
                            if (m_nonImages != null) {
                                for (int i = 0; i < m_nonImages.getWidgetCount(); i++) {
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
                            if (m_attachmentsrow != null) {
                                List<FrameUIImg> imgs = m_attachmentsrow.getSelectedImages();
                                if ((imgs != null) && !imgs.isEmpty()) {
                                    for (FrameUIImg img : imgs) {
                                        if ((img.getFrameData() != null) && (img.getFrameData().getFName() != null)) {
                                            objectFileNames.add(img.getFrameData().getFName());
                                        }
                                    }
                                }
                            }
                            // The per-object names are added to the whole-series file counts, so
                            // objectNum is the total passed to the forward dialog.
                            objectNum += objectFileNames.size();

                            // With nothing selected, the click only shows an error bubble at the
                            // button and marks it failed. No notification opens, and the view
                            // stays open.
                            if (objectNum == 0) {
                                ImageButton sourceButton = (ImageButton) event.getSource();
                                Element eventSource = (event.getSource() instanceof Widget) ? ((Widget) event.getSource()).getElement()
                                        : (Element) event.getSource();
                                ErrorBubblePopup ebp = new ErrorBubblePopup(Messages.INSTANCE.TECHVIEW_FORWARD_NOSELECT());
                                ebp.showRelativeToElement(eventSource);
                                sourceButton.setAjaxState(AjaxState.FAILURE);

                            } else {
                                // The forward dialog receives the study, the chosen series UIDs
                                // and numbers, the object names, the count and the SOP UID map.
                                // This view is then closed and its notification cleared.
                                Notification forwardNot = new Notification(Messages.INSTANCE.BUTTON_FORWARD(), Urgency.CRITICAL, Icon.QUESTION);
                                forwardNot.setWidget(new ForwardStudyWidget(app, studies, new PartialForwardData(seriesUIDs, seriesNumbers, objectFileNames, objectNum, m_sopiMap)));
                                NotificationManager.notify(forwardNot);
                                close();
                                NotificationManager.clearNotification(notf);
                            }
                        }
                    }));
                }

                // loadCompleted is set and the callback runs only after every row and button,
                // including the forward button, exists.
                loadCompleted = true;
                if (callback != null) {
                    callback.onSuccess(notf);
                }

                // Opens or closes every SeriesDataRow now present to match the stored setting,
                // including the non-image and attachments rows.
                setRowStates(app.getSettings().isTechView_allSeriesExpanded());
                // The light refresh registration. Its PirosCallback gets a fixed argument of 2,
                // while the hard one below gets the automatic period setting multiplied by 60.
                app.getPirosBox().register(new RefreshTechViewMessage(studyUID, TechViewWidget.this.listElem, TechViewWidget.this.listParams, m_studyKey), new PirosCallback(2) {

                    @Override
                    public void onHandleAvailable(String messageId) {
                        // The superclass is notified first, and then the id is kept so close() can
                        // unregister it.
                        super.onHandleAvailable(messageId);
                        m_hermesMessageID = messageId;
                    }

                    // A failed light refresh shows an error and calls handleRefresh with no data,
                    // which marks the whole study as deleted.
                    @Override
                    public void onFailure(HermesAnswer answer) {

                        Debug.console("jdoe: data collection failed, study may be deleted", true);
                        statusBar.setText(Messages.INSTANCE.TECHVIEW_ERROR_DATA_COLLECTION());
                        statusBar.setState(StatusBar.State.ERROR);
                        handleRefresh(null, false, false);
                    }

                    @Override
                    public void onAnswerReceived(HermesAnswer answer) {
                        Debug.console("jdoe: answer received", true);
                        // The answer's message is cast back to the type that was registered, which
                        // carries the fresh TechViewData.
                        TechViewData tvd = ((RefreshTechViewMessage) answer.getMessage()).getResult();
                        if (tvd == null) {
                            Debug.console("jdoe: tv data is null!", true);
                            statusBar.setText(Messages.INSTANCE.TECHVIEW_ERROR_DATA_REFRESH());
                            statusBar.setState(StatusBar.State.ERROR);
                            // A null result passes studyOK false, so handleRefresh takes its
                            // deleted branch after the error text has been set.
                            handleRefresh(tvd, false, false);
                        } else {
                            handleRefresh(tvd, false, true);
                        }

                    }
                });

                // The hard refresh registration. Its answers may add and remove frames, series,
                // non-images and attachments, not just update values.
                app.getPirosBox().register(new HardRefreshTechViewMessage(studyUID, TechViewWidget.this.listElem, TechViewWidget.this.listParams, m_studyKey),
                        new PirosCallback(app.getSettings().getAutomaticWLperiod() * 60) {

                            @Override
                            public void onHandleAvailable(String messageId) {
                                super.onHandleAvailable(messageId);
                                m_hermesHardMessageID = messageId;
                            }

                            @Override
                            public void onFailure(HermesAnswer answer) {

                                Debug.console("jdoe: HARD data collection failed, study may be deleted", true);
                                statusBar.setText(Messages.INSTANCE.TECHVIEW_ERROR_DATA_COLLECTION_HARD());
                                statusBar.setState(StatusBar.State.ERROR);
                                handleRefresh(null, true, false);
                            }

                            @Override
                            public void onAnswerReceived(HermesAnswer answer) {
                                Debug.console("jdoe: HARD answer received", true);
                                TechViewData tvd = ((HardRefreshTechViewMessage) answer.getMessage()).getResult();
                                if (tvd == null) {
                                    Debug.console("jdoe: tv data is null!", true);
                                    statusBar.setText(Messages.INSTANCE.TECHVIEW_ERROR_DATA_REFRESH());
                                    statusBar.setState(StatusBar.State.ERROR);
                                    handleRefresh(tvd, true, false);
                                } else {
                                    handleRefresh(tvd, true, true);
                                }
                            }

                            // The three polling-state overrides only log before delegating to the
                            // superclass, so the polling behaviour itself is unchanged.
                            @Override
                            public boolean isSentForPoll() {
                                Debug.console("Hardrefreshtechview " + this.getClass().getSimpleName() + "@" + this.getClass().hashCode()
                                        + ": is sentforpoll asked? " + super.isSentForPoll());
                                return super.isSentForPoll();
                            }

                            @Override
                            public void clearSentForPoll() {
                                Debug.console("Hardrefreshtechview " + this.getClass().getSimpleName() + "@" + this.getClass().hashCode()
                                        + ": back with results");
                                super.clearSentForPoll();
                            }

                            @Override
                            public void setSentForPoll(Long sentForPollMs) {
                                Debug.console("Hardrefreshtechview " + this.getClass().getSimpleName() + "@" + this.getClass().hashCode()
                                        + ": sent for poll");
                                super.setSentForPoll(sentForPollMs);
                            }
                        });
            }

            // If the initial fetch fails, the exception is reported. The widget stays empty,
            // loadCompleted stays false and the notification callback is never invoked.
            @Override
            public void onFailure(Throwable caught) {
                NotificationManager.exception(caught);
            }
        });

    }

    /**
     * Removing the lock is fire-and-forget, and both outcomes are ignored. Both pollers are
     * unregistered when their ids are known, and viewer windows opened from here are closed.
     */
    private void close() {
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
        if (m_hermesMessageID != null) {
            app.getPirosBox().unRegister(m_hermesMessageID);
        }
        if (m_hermesHardMessageID != null) {
            app.getPirosBox().unRegister(m_hermesHardMessageID);
        }
        new WebViewer(app).closeChildren();
    }

    /**
     * Delete flow: read the study's lock state, refuse with a bubble if it is locked by someone
     * this user cannot override, ask for confirmation, break the lock if needed, and then run the
     * delete RPC that matches isOrderAttachment.
     */
    private void addDeleteButton(final FrameUIBase img, final String fname, final Set<String> namesRemoveFrom, final boolean isOrderAttachment) {
        img.setDeleteEnabled(true);
        img.getDeleteButton().addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {

                final ImageButton sourceButton = (ImageButton) event.getSource();
                sourceButton.setAjaxState(AjaxState.WAITING);
                final Element eventSource = (event.getSource() instanceof Widget) ? ((Widget) event.getSource()).getElement()
                        : (Element) event.getSource();
                List<String> studyList = new ArrayList<String>();
                studyList.add(studyUID);
                // The lock state is fetched fresh on each click, so the decision reflects the
                // server at click time, not at load time.
                RPC.LIST_SERVICE.getLockStates(studyList, new AsyncCallback<Map<String, LockState>>() {

                    @Override
                    public void onSuccess(Map<String, LockState> result) {
                        sourceButton.setAjaxState(AjaxState.NONE);

                        // Without a lock state for this study, the click ends silently with the
                        // button back in state NONE.
                        LockState lockState = result.get(studyUID);
                        if (lockState == null) {
                            return;
                        }
                        String confirmMessage = Messages.INSTANCE.TECHVIEW_DELETE_CONFIRM();
                        int confSecs = 5;
                        m_shouldBreaklock = false;
                        if ((lockState != null) && (lockState.getState() != LockState.State.NOT_LOCKED)) {
                            String lockerName = EPTypewlac.getLockerName(lockState);
                            String lockAge = (lockState.getLockAge() != null) ? Messages.INSTANCE.TECHVIEW_LOCKAGE(lockState.getLockAge()) : "";

                            // Whether the lock may be broken depends on the session's rights and
                            // the locker's name. If it may not, the delete stops here with the
                            // button marked failed.
                            if (!LockDescriptor.canBreakLock(app.getSession().getRights(), lockerName)) {
                                String text = Messages.INSTANCE.TECHVIEW_DELETE_LOCKED(lockerName, lockAge);
                                // Line breaks in the localized lock message are flattened to
                                // spaces for the bubble.
                                ErrorBubblePopup ebp = new ErrorBubblePopup(text.replace("<br>", " "));
                                ebp.showRelativeToElement(eventSource);
                                sourceButton.setAjaxState(AjaxState.FAILURE);
                                return;
                            } else {
                                m_shouldBreaklock = true;
                                confirmMessage += Messages.INSTANCE.TECHVIEW_DELETE_LOCKED_BREAK(lockerName, lockAge);
                                // When lock details are appended to the question, the confirmation
                                // time passed to the popup grows from 5 to 9.
                                confSecs = 9;
                            }

                        }
                        ConfirmationBubblePopup cbp = new ConfirmationBubblePopup(confirmMessage, eventSource, confSecs);

                        cbp.start(eventSource, new ClickHandler() {

                            @Override
                            public void onClick(ClickEvent event2) {
                                sourceButton.setAjaxState(AjaxState.WAITING);
                                // Breaking the lock must succeed before the delete RPC is sent. If
                                // it fails, the exception is reported and nothing is deleted.
                                if (m_shouldBreaklock) {
                                    RPC.LIST_SERVICE.breakStudyLock(studyUID, false, new AsyncCallback<String>() {

                                        @Override
                                        public void onSuccess(String result) {
                                            if (isOrderAttachment) {
                                                deleteOrderAttachment(img, fname, namesRemoveFrom, sourceButton);
                                            } else {
                                                deleteObject(img, fname, namesRemoveFrom, sourceButton);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Throwable caught) {
                                            NotificationManager.exception(caught);
                                            sourceButton.setAjaxState(AjaxState.FAILURE);
                                        }
                                    });
                                } else {
                                    if (isOrderAttachment) {
                                        deleteOrderAttachment(img, fname, namesRemoveFrom, sourceButton);
                                    } else {
                                        deleteObject(img, fname, namesRemoveFrom, sourceButton);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Throwable caught) {
                        NotificationManager.exception(caught);
                        sourceButton.setAjaxState(AjaxState.FAILURE);
                    }
                });

            }
        });

    }

    /**
     * Buttons are created according to rights, in the order edit, cancel, view, delete. Editing
     * also needs an accessible study, and viewing needs only the Open right.
     */
    private SeriesDataRow createNewSeriesRow(TechViewData result, SeriesData series) {
        final String seriesUID = series.getSeriesUID();
        List<Button> buttons = new ArrayList<Button>();
        boolean isEdit = app.getSession().getRights().hasRight(PacsRight.Edit) && m_isAccessible;
        boolean isOpen = app.getSession().getRights().hasRight(PacsRight.Open);
        ImageButton editButton = isEdit ? new ImageButton(ImageButtonType.EDIT, Messages.INSTANCE.ALT_TEXT_EDIT_SERIES()) : null;
        ImageButton cancelButton = isEdit ? new ImageButton(ImageButtonType.CANCEL, Messages.INSTANCE.ALT_TEXT_CANCEL()) : null;
        if (isEdit) {
            editButton.setEnabled(true);
            buttons.add(editButton);
            // Cancel starts disabled. The edit and cancel click handlers, which also receive the
            // other buttons, switch them between states.
            cancelButton.setEnabled(false, true);
            buttons.add(cancelButton);
        }
        ImageButton viewButton = isOpen ? new ImageButton(ImageButtonType.QUICKVIEW, Messages.INSTANCE.ALT_TEXT_OPEN_SERIES()) : null;
        if (isOpen) {
            viewButton.addClickHandler(new ClickHandler() {

                @Override
                public void onClick(ClickEvent event) {
                    // Each click builds a new viewer and opens this one series of the study.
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

        // The row is recorded in seriesMap before the handlers are wired, because the series
        // delete and refresh paths find it there by UID.
        final SeriesDataRow seriesRow = new SeriesDataRow(series, !m_isOrder, buttons);
        seriesMap.put(seriesUID, seriesRow);

        if (isEdit) {
            editButton.addClickHandler(new SeriesEditClickHandler(app, seriesRow, editButton, deleteButton, viewButton, cancelButton, this));
            cancelButton.addClickHandler(new CancelEditClickHandler(app, seriesRow, editButton, deleteButton, viewButton, cancelButton, this));
        }

        if (deleteButton != null) {
            // Series deletion follows the same lock check, confirmation and optional lock break as
            // object deletion, but ends in deleteSeries and uses the series confirmation text.
            deleteButton.addClickHandler(new ClickHandler() {

                @Override
                public void onClick(ClickEvent event) {
                    final ImageButton sourceButton = (ImageButton) event.getSource();
                    sourceButton.setAjaxState(AjaxState.WAITING);
                    final Element eventSource = (event.getSource() instanceof Widget) ? ((Widget) event.getSource()).getElement()
                            : (Element) event.getSource();
                    List<String> studyList = new ArrayList<String>();
                    studyList.add(studyUID);
                    RPC.LIST_SERVICE.getLockStates(studyList, new AsyncCallback<Map<String, LockState>>() {

                        @Override
                        public void onSuccess(Map<String, LockState> result) {
                            sourceButton.setAjaxState(AjaxState.NONE);

                            LockState lockState = result.get(studyUID);
                            if (lockState == null) {
                                return;
                            }
                            String confirmMessage = Messages.INSTANCE.TECHVIEW_DELETE_CONFIRM_SERIES();
                            int confSecs = 5;
                            m_shouldBreaklock = false;
                            if ((lockState != null) && (lockState.getState() != LockState.State.NOT_LOCKED)) {
                                String lockerName = EPTypewlac.getLockerName(lockState);
                                String lockAge = (lockState.getLockAge() != null) ? Messages.INSTANCE.TECHVIEW_LOCKAGE(lockState.getLockAge()) : "";

                                if (!LockDescriptor.canBreakLock(app.getSession().getRights(), lockerName)) {
                                    String text = Messages.INSTANCE.TECHVIEW_DELETE_LOCKED(lockerName, lockAge);
                                    ErrorBubblePopup ebp = new ErrorBubblePopup(text.replace("<br>", " "));
                                    ebp.showRelativeToElement(eventSource);
                                    sourceButton.setAjaxState(AjaxState.FAILURE);
                                    return;
                                } else {
                                    m_shouldBreaklock = true;
                                    confirmMessage += Messages.INSTANCE.TECHVIEW_DELETE_LOCKED_BREAK(lockerName, lockAge);
                                    confSecs = 9;
                                }

                            }
                            ConfirmationBubblePopup cbp = new ConfirmationBubblePopup(confirmMessage, eventSource, confSecs);

                            cbp.start(eventSource, new ClickHandler() {

                                @Override
                                public void onClick(ClickEvent event2) {
                                    sourceButton.setAjaxState(AjaxState.WAITING);
                                    if (m_shouldBreaklock) {
                                        RPC.LIST_SERVICE.breakStudyLock(studyUID, false, new AsyncCallback<String>() {

                                            @Override
                                            public void onSuccess(String result) {

                                                deleteSeries(seriesRow, sourceButton, seriesUID);

                                            }

                                            @Override
                                            public void onFailure(Throwable caught) {
                                                NotificationManager.exception(caught);
                                                sourceButton.setAjaxState(AjaxState.FAILURE);
                                            }
                                        });
                                    } else {
                                        deleteSeries(seriesRow, sourceButton, seriesUID);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(Throwable caught) {
                            NotificationManager.exception(caught);
                            sourceButton.setAjaxState(AjaxState.FAILURE);
                        }
                    });

                }
            });
        }
        // Every frame of every file in the series goes into one flat list for the carousel and
        // into the row's frame map, which hard refresh uses to detect new frames.
        List<Frame> frames = new ArrayList<Frame>();
        for (ObjectData obj : series.getFiles()) {
            Debug.console("jdoe: image Fname:"+obj.getFname()+" sopi:"+obj.getSopIUid());
            if ((obj.getFname() != null) && (obj.getSopIUid() != null)) m_sopiMap.put(obj.getFname(),obj.getSopIUid());
            for (Frame frame : obj.getFrames()) {
                frames.add(frame);
                seriesRow.addToFrameMap(frame.getFName(), frame);
            }
        }
        // The provider creates the carousel's frame widgets on demand. With delete rights it also
        // gets the shared callback that updates the row's frame map.
        FrameImgProvider provider = new FrameImgProvider(app, this, frames, seriesRow);
        if (m_hasDeleteButtons) {
            provider.setDeleteCallback(deleteFrameCallback);
        }
        ItemInsertedHandler insertionHandler = new ItemInsertedHandler() {

            // Inserted widgets are sized with the current imageSize, so frames that scroll in
            // after a size change already have the new size.
            @Override
            public void onElementInserted(Widget newElement) {
                ((FrameUIImg) newElement).setFrameSize(imageSize);
            }
        };

        BackedCarousel<Frame> rowCaro = new BackedCarousel<Frame>(provider, insertionHandler);
        // The stepping is the thumbnail edge plus 4 pixels. Example: at 128 the carousel moves 132
        // pixels per element.
        rowCaro.setElemStepping(imageSize + 4);
        seriesRow.setSubPanel(rowCaro);
        seriesRow.setCaro(rowCaro);

        return seriesRow;
    }

    /**
     * On success the widget shrinks to zero size and is then removed. Its name is dropped from the
     * given set, and the hard refresh is forced so counts and frames are fetched again.
     */
    private void deleteObject(final FrameUIBase img, final String fname, final Set<String> namesRemoveFrom, final ImageButton sourceButton) {

        img.closeActionPopup();

        // objSum is the count captured at load time, and it is sent with each object delete.
        RPC.LIST_SERVICE.deleteObject(studyUID, fname, objSum, new AsyncCallback<String>() {

            @Override
            public void onSuccess(String result) {
                sourceButton.setAjaxState(AjaxState.SUCCESS);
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
                sourceButton.setAjaxState(AjaxState.FAILURE);
                // Server messages of this exception type are HTML. Putting them through an HTML
                // widget and reading the text strips the markup before it reaches the status bar.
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
     * Matches deleteObject except for the RPC, which takes only the study and file name and no
     * object count.
     */
    private void deleteOrderAttachment(final FrameUIBase img, final String fname, final Set<String> namesRemoveFrom, final ImageButton sourceButton) {

        img.closeActionPopup();

        RPC.LIST_SERVICE.deleteOrderAttachment(studyUID,fname, new AsyncCallback<String>() {

            @Override
            public void onSuccess(String result) {
                sourceButton.setAjaxState(AjaxState.SUCCESS);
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
                sourceButton.setAjaxState(AjaxState.FAILURE);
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
     * After the roll-up animation the row is removed and its UID dropped from seriesMap, so later
     * refreshes and the forward handler no longer see it. A hard poll is then forced.
     */
    private void deleteSeries(final SeriesDataRow row, final ImageButton sourceButton, final String seriesUID) {
        sourceButton.setAjaxState(AjaxState.WAITING);
        RPC.LIST_SERVICE.deleteSeries(studyUID, seriesUID, objSum, new AsyncCallback<String>() {

            @Override
            public void onSuccess(String result) {
                sourceButton.setAjaxState(AjaxState.SUCCESS);
                statusBar.setState(StatusBar.State.DEFAULT);
                statusBar.setText(Messages.INSTANCE.TECHVIEW_DELETE_SERIES_SUCCESS());
                Animator.rollUpFadeOut(row, new AnimationCallback() {

                    @Override
                    public void onBeforeAnimation() {
                    }

                    @Override
                    public void onAnimationCompleted() {
                        row.removeFromParent();
                        seriesMap.remove(seriesUID);
                        if (m_hermesHardMessageID != null) {
                            app.getPirosBox().forceOnNextPoll(m_hermesHardMessageID);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable caught) {
                sourceButton.setAjaxState(AjaxState.FAILURE);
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
     * Brings the view in line with one polling answer. Missing or empty data marks everything
     * deleted. Otherwise study values, series rows, non-images and attachments are reconciled, and
     * only a hard refresh inserts or removes objects.
     */
    private void handleRefresh(TechViewData tvd, boolean isBigRefresh, boolean studyOK) {

        Debug.console("jdoe: handlerefresh called " + (isBigRefresh ? "HARD" : "light"), true);
        if (studyOK && (tvd != null)) {
            StudyRecordRow studyrow = tvd.getStudyRecordRow();
            // An answer that carries no study data is taken to mean the study no longer exists,
            // which leads to the same marking as a failed or null answer.
            if ((studyrow == null) || (studyrow.getData() == null) || studyrow.getData().isEmpty()) {
                Debug.console("jdoe: study deleted (2)", true);
                setDeleted();
            } else {
                // update study data:
                if (tvd.getStudyColids() != null) {
                    // i follows the ValuePair order built in init, advancing only for non-null
                    // values. Example: columns A, B, C with B null built panels [A, C], so A
                    // updates panel 0 and C updates panel 1. Extra columns beyond the panel count
                    // stop the loop.
                    int i = 0;
                    for (String colId : tvd.getStudyColids()) {
                        if (i >= m_studyTable.getWidgetCount()) {
                            break;
                        }
                        String rawValue = studyrow.getData().get(colId);
                        if (rawValue != null) {
                            // Light refreshes leave the NIMG and ATNM values untouched but still
                            // advance i, so later columns stay aligned with their panels.
                            if (!isBigRefresh && (("NIMG".equals(colId)) || ("ATNM".equals(colId)))) {
                                i++;
                                continue;
                            }
                            if ("NIMG".equals(colId)) {
                                Debug.console("HARD: NIMG="+rawValue,true);
                            }
                            String value = DomainColId.getDomainElem(colId).getSharedType().displayTextMul(rawValue);
                            FlowPanel labeledValue = (FlowPanel) m_studyTable.getWidget(i);
                            // Each ValuePair holds the label at position 0 and the value at
                            // position 1. A panel without a second child only produces a status
                            // message.
                            if (labeledValue.getWidgetCount() >= 2) {
                                Label data = (Label) labeledValue.getWidget(1);
                                data.setText(value);
                            } else {
                                statusBar.setText("Flowpanel doesn't have data field for colid:" + colId);
                            }
                            i++;
                        }
                    }
                }

                // The map is rebuilt in server order while the old map still identifies the rows
                // that vanished.
                Map<String, SeriesDataRow> newSeriesMap = new HashMap<String, SeriesDataRow>();
                Set<String> newUids = new HashSet<String>();

                // list through Series rows:
                SeriesDataRow newrow, row, lastRow = null;
                for (SeriesData series : tvd.getSeriesList()) {
                    String seriesUID = series.getSeriesUID();
                    row = seriesMap.get(seriesUID);
                    // A new series is inserted after the last row already seen, or after the study
                    // table if it comes first. Example: server order A, X, B with X new puts X
                    // right after A.
                    if (row == null) { // add
                        newrow = createNewSeriesRow(tvd, series);
                        GUIHelper.addWidgetToPanelAfter(this, newrow,
                                (lastRow == null) ? m_studyTable : lastRow);
                        if (app.getSettings().isTechView_allSeriesExpanded()) {
                            newrow.open();
                        } else {
                            newrow.close();
                        }
                        newSeriesMap.put(seriesUID, newrow);
                        newUids.add(seriesUID);
                        lastRow = newrow;
                    } else {
                        newSeriesMap.put(seriesUID, row);
                        newUids.add(seriesUID);
                        // A row in edit mode is neither overwritten nor un-deleted, so the user's
                        // pending edits survive refreshes.
                        if (!row.isEditMode()) {
                            row.setRowData(series, !isBigRefresh);
                            row.setDeleted(false);
                        }
                        // Frames are added and removed only on hard refresh. The row's frame map
                        // tells which server frames are new.
                        if (isBigRefresh) {
                            // image frame update
                            Set<String> frameFiles = new HashSet<String>();
                            int frameIndex = 0;
                            for (ObjectData obj : series.getFiles()) {
                                if ((obj.getFname() != null) && (obj.getSopIUid() != null)) m_sopiMap.put(obj.getFname(),obj.getSopIUid());
                                for (Frame frame : obj.getFrames()) {
                                    String filename = frame.getFName();
                                    frameFiles.add(filename);
                                    if (row.getFromFrameMap(filename) == null) {
                                        Debug.console("jdoe: HARD new frame arrived, frameIndex: " + frameIndex
                                                + " ,filename: " + filename, true);
                                        // A new frame goes to its server position, limited to the
                                        // current item count. Example: with 3 items in the
                                        // carousel, a new frame at index 5 is appended at 3.
                                        if (frameIndex > row.getCaro().getProvider().getItemCount()) {
                                            Debug.console("jdoe: HARD frameIndex: " + frameIndex
                                                    + " > row.m_frames.size(): " + row.getCaro().getProvider().getItemCount()
                                                    + " , put to the end", true);
                                            frameIndex = row.getCaro().getProvider().getItemCount();
                                        }
                                        row.addToFrameMap(filename, frame);
                                        row.getCaro().getProvider().addItemAt(frameIndex, frame);
                                    }
                                    frameIndex++;
                                }
                            }
                            // The removal pass runs over a copy of the items. The index advances
                            // only past kept frames, because removal shifts later items left.
                            // Example: [a, b, c] with b gone removes at 1, and c is then checked
                            // at 1.
                            frameIndex = 0;
                            if (row.getCaro() != null) {
                                List<Frame> caroFrames = new ArrayList<Frame>(row.getCaro().getProvider().getItems());
                                for (Frame frame : caroFrames) {

                                    String filename = frame.getFName();
                                    if (!frameFiles.contains(filename)) {
                                        Debug.console("jdoe: HARD frame deleted, frameIndex: " + frameIndex
                                                + " itemNo in caro: " + row.getCaro().getProvider().getItemCount()
                                                + " ,filename: " + filename);
                                        row.removeFromFrameMap(filename);
                                        Debug.console("jdoe: HARD caro remove");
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

                // series deleted
                seriesMap.keySet().removeAll(newUids);
                if (!seriesMap.isEmpty()) {
                    Iterator<String> serKey = seriesMap.keySet().iterator();
                    SeriesDataRow rowdel;
                    while (serKey.hasNext()) {
                        String key = serKey.next();
                        rowdel = seriesMap.get(key);

                        // A hard refresh animates a vanished row away. A light refresh keeps it in
                        // the new map marked deleted, so a later hard refresh will remove it.
                        if (isBigRefresh) {
                            final SeriesDataRow row2 = rowdel;
                            Debug.console("jdoe: HARD series deleted, ID:" + row2.seriesIDLabel.getText());
                            Animator.rollUpFadeOut(row2, new AnimationCallback() {

                                @Override
                                public void onBeforeAnimation() {
                                }

                                @Override
                                public void onAnimationCompleted() {
                                    row2.removeFromParent();
                                }
                            });
                            newSeriesMap.remove(key);
                        } else {
                            Debug.console("jdoe: series deleted, ID:" + rowdel.seriesIDLabel.getText());
                            rowdel.setDeleted(true);
                            newSeriesMap.put(key, rowdel);
                        }
                    }
                }

                // From here on, seriesMap holds existing rows, new rows and, after a light
                // refresh, rows marked deleted.
                seriesMap = newSeriesMap;

                // non images update:
                if (m_nonImageNames != null) {
                    ObjectData obj;
                    FrameUIDoc img;
                    Set<String> actualObjs = new HashSet<String>();
                    String fname;
                    int frameIndex = 0;
                    // tvd.getNonImages() must be non-null here, since unlike init this loop does
                    // not check it.
                    for (int i = 0; i < tvd.getNonImages().size(); i++) {
                        obj = tvd.getNonImages().get(i);
                        fname = obj.getFname();
                        if ((fname != null) && (obj.getSopIUid() != null)) m_sopiMap.put(fname,obj.getSopIUid());
                        actualObjs.add(fname);
                        if (!m_nonImageNames.contains(fname)) {
                            // Only a hard refresh inserts a newly found non-image. The first one
                            // builds the non-image row, placed before the attachments row.
                            if (isBigRefresh) {
                                if (m_nonImages == null) {
                                    m_nonImages = new FlowPanel();
                                    SeriesDataRow newrow2 = new SeriesDataRow(!m_isOrder);
                                    newrow2.setName(Messages.INSTANCE.CASES_INDEX_NON_IMAGE());
                                    GUIHelper.addWidgetToPanelBefore(this, newrow2, m_attachmentsrow);
                                    newrow2.setSubPanel(m_nonImages);
                                    if (app.getSettings().isTechView_allSeriesExpanded()) {
                                        newrow2.open();
                                    } else {
                                        newrow2.close();
                                    }
                                }

                                // createNonImageObj records the name in m_nonImageNames, so the
                                // next refresh sees the object as already shown.
                                img = createNonImageObj(obj);

                                // The new document goes to the position it has in the server list,
                                // counted over the documents seen so far.
                                GUIHelper.addWidgetToPanelPos(m_nonImages, img, frameIndex);
                                Debug.console("jdoe: HARD nonimage added, filename:" + fname);
                                actualObjs.add(fname);
                                frameIndex++;
                            }
                        } else {
                            frameIndex++;
                        }
                    }
                    // The index advances only when no widget was removed. Documents missing from
                    // the answer are removed only on a hard refresh, and non-document widgets are
                    // kept.
                    if (m_nonImages != null) {
                        for (int i = 0; i < m_nonImages.getWidgetCount();) {
                            Widget frame = m_nonImages.getWidget(i);
                            if (frame instanceof FrameUIDoc) {
                                fname = (((FrameUIDoc) frame).getObjectData()).getFname();
                                if (!actualObjs.contains(fname)) {
                                    if (isBigRefresh) {
                                        m_nonImages.remove(frame);
                                        m_nonImageNames.remove(fname);
                                        Debug.console("jdoe: HARD nonimage removed, filename:" + fname);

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

                // attachments update:
                if (m_attachmentNames != null) {
                    ObjectData obj;
                    Set<String> actualObjs = new HashSet<String>();
                    String fname;
                    int frameIndex = 0;
                    // tvd.getAttachments() must be non-null here. As with the non-images, objects
                    // missing from m_attachmentNames are added only on a hard refresh.
                    for (int i = 0; i < tvd.getAttachments().size(); i++) {
                        obj = tvd.getAttachments().get(i);
                        if ((obj.getFname() != null) && (obj.getSopIUid() != null)) m_sopiMap.put(obj.getFname(),obj.getSopIUid());
                        fname = "";
                        // Image and order-image attachments are matched per frame file name, which
                        // is the key init used for them.
                        if ((obj.getType() == ObjectData.Type.IMAGE) || (obj.getType() == ObjectData.Type.ORDERATTIMAGE)) {
                            for (ObjectData.Frame frame : obj.getFrames()) {

                                fname = frame.getFName();
                                actualObjs.add(fname);
                                if (!m_attachmentNames.contains(fname)) {
                                    if (isBigRefresh) {
                                        // createAttachmentPanel does nothing if the row already
                                        // exists. Otherwise it appends the attachments row as the
                                        // last child of this panel.
                                        createAttachmentPanel();
                                        if (obj.getType() == ObjectData.Type.IMAGE) {
                                            FrameUIImg img = new FrameUIImg(app, studyUID, frame);
                                            img.setFrameSize(tvd.getQvImgWidth());
                                            img.setSelectionEnabled(!m_isOrder);
                                            if (m_hasDeleteButtons) {
                                                addDeleteButton(img, fname, m_attachmentNames, false);
                                            }
                                            // New image frames go to their position in the server
                                            // list. Document attachments below are appended at the
                                            // end of the panel instead.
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
                                        Debug.console("jdoe: HARD attachment added (1), filename:" + fname);

                                        m_attachmentNames.add(fname);
                                        frameIndex++;
                                    }
                                } else {
                                    frameIndex++;
                                }
                            }
                        } else {

                            fname = obj.getFname();
                            actualObjs.add(fname);
                            if (!m_attachmentNames.contains(fname)) {
                                if (isBigRefresh) {
                                    createAttachmentPanel();

                                    FrameUIDoc img = new FrameUIDoc(studyUID, obj, app.getSkin().getDefaultFg().replace("#", ""));
                                    img.addStyleName("Doc");
                                    img.setSelectionEnabled(!m_isOrder);
                                    if (m_hasDeleteButtons && img.isDeletable()) {
                                        // An order PDF gets the order-attachment delete path.
                                        // Every other document goes through deleteObject.
                                        addDeleteButton(img, fname, m_attachmentNames, obj.getType()==ObjectData.Type.ORDERATTPDF);
                                    }
                                    m_attachments.add(img);
                                    Debug.console("jdoe: HARD attachment added (2), filename:" + fname);
                                    m_attachmentNames.add(fname);
                                    frameIndex++;
                                }
                            } else {
                                frameIndex++;
                            }
                        }
                    }
                    // Widgets whose file name is not in the answer are removed only on a hard
                    // refresh. Removal keeps the index in place, and widgets of any other type are
                    // skipped.
                    if (m_attachments != null) {
                        for (int i = 0; i < m_attachments.getWidgetCount();) {
                            Widget frame = m_attachments.getWidget(i);
                            fname = null;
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
                            if (fname != null) {
                                if (!actualObjs.contains(fname)) {
                                    if (isBigRefresh) {
                                        m_attachments.remove(frame);
                                        m_attachmentNames.remove(fname);
                                        Debug.console("jdoe: HARD attachment removed, filename:" + fname);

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

            }
        } else {
            Debug.console("jdoe: study deleted (1)", true);
            setDeleted();
        }

    }

    /**
     * The name is recorded before the delete button is wired. A successful delete removes it from
     * the same set, so reconciliation will not count it as shown.
     */
    private FrameUIDoc createNonImageObj(ObjectData obj) {
        FrameUIDoc img = new FrameUIDoc(studyUID, obj, app.getSkin().getDefaultFg().replace("#", ""));
        img.setSelectionEnabled(!m_isOrder);
        img.addStyleName("Doc");
        m_nonImageNames.add(obj.getFname());

        if (m_hasDeleteButtons && img.isDeletable()) {
            String fname = img.getObjectData().getFname();
            addDeleteButton(img, fname, m_nonImageNames, false);
        }
        return img;
    }

    /**
     * Creates the row and panel at most once. The row is appended at the time of the first call
     * and opened or closed according to the stored expansion setting.
     */
    private void createAttachmentPanel() {
        if (m_attachments == null) {
            m_attachments = new FlowPanel();
            m_attachmentsrow = new SeriesDataRow(!m_isOrder);
            m_attachmentsrow.setName(Messages.INSTANCE.GENERIC_ATTACHMENTS());
            add(m_attachmentsrow);
            m_attachmentsrow.setSubPanel(m_attachments);
            if (app.getSettings().isTechView_allSeriesExpanded()) {
                m_attachmentsrow.open();
            } else {
                m_attachmentsrow.close();
            }
        }

    }

    /**
     * Adds the Deleted style and marks every tracked series row deleted. It does not unregister
     * the pollers, so later answers are still handled.
     */
    public void setDeleted() {
        addStyleName("Deleted");
        if (!seriesMap.isEmpty()) {
            Iterator<String> serKey = seriesMap.keySet().iterator();
            SeriesDataRow row;
            while (serKey.hasNext()) {
                row = seriesMap.get(serKey.next());
                row.setDeleted(true);
            }
        }
    }

    /**
     * Returns true for an empty map, and false as soon as any tracked row is in edit mode.
     */
    public boolean isAllSeriesInNonEdit() {
        if (seriesMap.isEmpty()) {
            return true;
        }
        Iterator<String> serKey = seriesMap.keySet().iterator();
        SeriesDataRow row;
        while (serKey.hasNext()) {
            row = seriesMap.get(serKey.next());
            if (row.isEditMode()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only direct children are visited, which covers series rows and the non-image and attachments
     * rows, since all of them are SeriesDataRow.
     */
    private void setRowStates(boolean opened) {
        for (Widget w : getChildren()) {
            if (w instanceof SeriesDataRow) {
                if (opened) {
                    ((SeriesDataRow) w).open();
                } else {
                    ((SeriesDataRow) w).close();
                }
            }
        }
    }

    /**
     * Every SeriesDataRow child's sub panel is cast to HasWidgets, so each one must implement it.
     * Carousels also get their stepping set to the size plus 4.
     */
    private void setImageSize(int size) {
        imageSize = size;
        HasWidgets dataRowExpandable;
        for (Widget w : getChildren()) {
            if (w instanceof SeriesDataRow) {
                dataRowExpandable = (HasWidgets) ((SeriesDataRow) w).getSubPanel();
                // Only frame widgets already inside a sub panel are resized here. Carousel items
                // inserted later take imageSize from the insertion handler.
                for (Widget frame : dataRowExpandable) {
                    if (frame instanceof FrameUIImg) {
                        ((FrameUIImg) frame).setFrameSize(size);
                    } else if (frame instanceof FrameUIOrderAttachment) {
                        ((FrameUIOrderAttachment) frame).setFrameSize(size);
                    }
                }

                if (dataRowExpandable instanceof Carousel<?>) {
                    ((Carousel<?>) dataRowExpandable).setElemStepping(size + 4);
                }
            }
        }
    }

    @Override
    public boolean isLoadCompleted() {
        return loadCompleted;
    }

    /**
     * Stores the host's callback and notification. They are used when loading finishes and again
     * when the tasks or forward buttons clear the notification.
     */
    @Override
    public void setNotificationCallback(Callback<Notification, Throwable> callback, Notification notf) {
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
     * The handler is registered on this widget for CloseEvent. This class itself never fires such
     * an event.
     */
    @Override
    public HandlerRegistration addCloseHandler(CloseHandler<Boolean> handler) {
        return addHandler(handler, CloseEvent.getType());
    }

    @Override
    public List<ButtonParams> getAdditionalButtons() {
        return additionalButtonList;
    }

    /**
     * The host's confirm button is only enabled. The button itself is not kept.
     */
    @Override
    public void setConfirmButton(Button confirm) {
        confirm.setEnabled(true);

    }

    /**
     * The status bar is used by every RPC handler, refresh and delete path in this class, so it
     * must be set before any of them runs.
     */
    @Override
    public void setStatusBar(StatusBar statusBar) {
        this.statusBar = statusBar;

    }

    @Override
    public void onShow() {

    }

    /**
     * Passes the resize on to direct children that implement RequiresResize.
     */
    @Override
    public void onResize() {
        for (Widget w : getChildren()) {
            if (w instanceof RequiresResize) {
                ((RequiresResize) w).onResize();
            }
        }

    }

    public String getLockID() {
        return lockID;
    }

    /**
     * The lock id is supplied by whoever created this widget. close() sends it back to the server
     * to release the study lock.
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
     * Returns -1 until the initial fetch has succeeded.
     */
    public int getObjSum() {
        return objSum;
    }

    /**
     * Reflects both the Delete right and the study's accessibility, as computed in the
     * constructor.
     */
    public boolean hasDeleteButtons() {
        return m_hasDeleteButtons;
    }
}
