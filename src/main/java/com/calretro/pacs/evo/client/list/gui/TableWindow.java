/*
 * Builds and runs a table widget that shows a list result: a header row in a fixed strip above a
 * scroll panel whose content holds one TableRow per data row. A single layout tree (mainJBox),
 * parsed from the record's field layout, is shared by the header and every row. rowMap, keyed by
 * row id, is the running row count and bounds every loop over the row container. The constructor
 * builds the widgets, generates the rows, then registers a refresh callback for worklists and
 * logs. Edit mode recomputes box positions and reorders cells. New columns are fetched by row id
 * over the list service and appended to each row.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.eptypes.Batchable;
import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.eptypes.EPType;
import com.calretro.pacs.evo.client.list.FieldMeasurement;
import com.calretro.pacs.evo.client.list.fieldtypes.PriorFormatter;
import com.calretro.pacs.evo.client.list.gui.box.BoxLayoutPanel;
import com.calretro.pacs.evo.client.list.gui.box.ColIdClassId;
import com.calretro.pacs.evo.client.list.gui.box.DataCell;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.evo.client.list.gui.box.jsonStruct.JBox;
import com.calretro.pacs.evo.client.list.gui.box.jsonStruct.JCell;
import com.calretro.pacs.evo.client.list.gui.box.jsonStruct.JCol;
import com.calretro.pacs.evo.client.list.gui.box.jsonStruct.JRow;
import com.calretro.pacs.evo.client.list.gui.box.jsonStruct.JTopBox;
import com.calretro.pacs.evo.client.list.gui.box.jsonStruct.JUtil;
import com.calretro.pacs.evo.client.list.gui.box.prelude.GroupDetails;
import com.calretro.pacs.evo.client.list.gui.box.prelude.GroupOrdersDetailPanel;
import com.calretro.pacs.evo.client.list.gui.box.prelude.LogsListDetailPanel;
import com.calretro.pacs.evo.client.list.gui.box.prelude.NukedStudiesDetailPanel;
import com.calretro.pacs.evo.client.list.gui.box.prelude.OtherListsDetailPanel;
import com.calretro.pacs.evo.client.list.gui.box.prelude.PatientFolderPanel;
import com.calretro.pacs.evo.client.list.gui.box.prelude.PurgePreviewDetailPanel;
import com.calretro.pacs.evo.client.list.gui.box.prelude.QCMoreStudiesPanel;
import com.calretro.pacs.evo.client.list.gui.box.prelude.RowDetailPanel;
import com.calretro.pacs.evo.client.list.gui.box.prelude.UserDetails;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.shared.ExportHeaderList;
import com.calretro.pacs.modules.gwt.animator.client.AnimationCallback;
import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.akac.LockState;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ColIdElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.worklist.WlLayoutElem;
import com.calretro.pacs.modules.gwt.descriptors.list.Const;
import com.calretro.pacs.modules.gwt.descriptors.list.FieldOrder;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.TableRecord;
import com.calretro.pacs.modules.gwt.descriptors.list.params.ListParams;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.hermes.client.descriptors.UpdateWorklistObjectsMessage;
import com.google.gwt.animation.client.Animation;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ScrollEvent;
import com.google.gwt.event.dom.client.ScrollHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.layout.client.Layout;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.ScrollPanel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Rows sit in panel in display order and are indexed by id in rowMap; loops that walk panel
 * widgets treat the first getDisplayedRowCount() widgets as the rows.
 */
public class TableWindow extends Composite {

    private final boolean DEBUG = false;
    /**
     * Read once from the list parameters; when true, openRowDetail closes the previously opened
     * row before opening another.
     */
    private final boolean ONLY_ONE_MAY_OPEN;

    /**
     * Added to the measured header height in updateHeaderHeight, so a 27px header row gives a 30px
     * header strip.
     */
    private static final int HEADER_GAP = 3;

    private BasePanel basePanel;
    private TableRecord tableRecord;
    private FlowPanel panel;
    private LayoutPanel wrapper;

    /**
     * Root of the layout tree shared by the header and all rows; replaced only in the full
     * constructor.
     */
    private JTopBox mainJBox = null;
    /**
     * Tracked only when ONLY_ONE_MAY_OPEN is set.
     */
    private TableRow openRowDetail = null;
    private TableRow headerRow = null;

    /**
     * Written by updateHeaderHeight and setHeaderHeight, and read by showHeader and reDrawRows
     * when they animate the header strip.
     */
    private int headerHeight;
    private ScrollPanel scrollPanel;
    /**
     * Wraps panel; its absolute left edge is what the header strip is shifted to, so the header
     * follows horizontal scrolling.
     */
    public FlowPanel resultPanel;
    private FlowPanel headerRowPanel;
    /**
     * Starts as true and is cleared by setBusy(false) at the end of each generate pass.
     */
    private boolean isUpdateRunning = true;
    /**
     * Keyed by TableRow.getID(); a second row with the same id replaces the earlier map entry
     * while both widgets stay in panel.
     */
    private Map<String, TableRow> rowMap;
    private final App app;
    private ColIdClassId colIdClassId;
    private boolean editMode;
    /**
     * Message id released by unRegister; it is set only through setRefreshHandle.
     */
    private String refreshHandle;

    /**
     * Rebuilt on each getHeaderForExport call and filled by searchHeaders.
     */
    ExportHeaderList headerList;

    /**
     * Sets up only the options, the row map and the row container; it builds no header, scroll
     * panel or layout tree and does not call initWidget.
     */
    TableWindow(App app, BasePanel basePanel) {
        this.app = app;
        this.basePanel = basePanel;
        ONLY_ONE_MAY_OPEN = basePanel.getListParams().isOpeningExclusive();
        rowMap = new HashMap<String, TableRow>();
        panel = new FlowPanel();
    }
    /**
     * Same as the full constructor with no row to open once attached.
     */
    TableWindow(App app, BasePanel basePanel, TableRecord tableRecord, boolean changeLayout) {
        this(app, basePanel, tableRecord, changeLayout, null);
    }

    /**
     * idToJumpTo names the row whose detail is opened once the widget is attached.
     */
    TableWindow(App app, BasePanel basePanel, TableRecord tableRecord, boolean changeLayout, final String idToJumpTo) {
        this.app = app;
        this.basePanel = basePanel;
        this.tableRecord = tableRecord;
        ONLY_ONE_MAY_OPEN = basePanel.getListParams().isOpeningExclusive();
        rowMap = new HashMap<String, TableRow>();

        wrapper = new LayoutPanel();
        headerRowPanel = new FlowPanel();
        panel = new FlowPanel();

        resultPanel = new FlowPanel();
        resultPanel.add(panel);

        scrollPanel = new ScrollPanel();
        scrollPanel.setStyleName("SmoothScroller");
        scrollPanel.add(resultPanel);
        // On devices reported as iDevice, touch scrolling is turned off and the inline overflow
        // style is cleared; the scroll handler below also skips header alignment on these devices.
        if (app.getBrowserInfo().isiDevice()) {
            scrollPanel.setTouchScrollingDisabled(true);
            scrollPanel.getElement().getStyle().clearOverflow();
        }


        wrapper.add(headerRowPanel);
        wrapper.add(scrollPanel);


        // mainJBox is always null in a freshly constructed object, so the layout is parsed here
        // whatever changeLayout says; parsing also replaces colIdClassId.
        if (changeLayout || mainJBox == null) {
            mainJBox = new JTopBox(parseWlLayoutElem(tableRecord.getFieldLayout()));
        }

        // The header strip starts at a fixed 60px with the scroll panel below it;
        // updateHeaderHeight replaces both constraints once the header row has been measured.
        initWidget(wrapper);
        wrapper.setWidgetLeftRight(headerRowPanel, 0, Style.Unit.PX, 0, Style.Unit.PX);
        wrapper.setWidgetTopHeight(headerRowPanel, 0, Style.Unit.PX, 60, Style.Unit.PX);

        wrapper.setWidgetLeftRight(scrollPanel, 0, Style.Unit.PX, 0, Style.Unit.PX);
        wrapper.setWidgetTopBottom(scrollPanel, 60, Style.Unit.PX, 0, Style.Unit.PX);

        // Keeps the header aligned with the content: when the content scrolls 100px to the left,
        // its absolute left drops by 100 and the header strip follows. In edit mode the fields
        // panel's maximum width is subtracted.
        scrollPanel.addScrollHandler(new ScrollHandler() {

            @Override
            public void onScroll(ScrollEvent event) {
                if (!app.getBrowserInfo().isiDevice()) {
                    double left = resultPanel.getElement().getAbsoluteLeft();
                    if (editMode) {
                        left -= basePanel.fieldsPanel.getMaxWidth();
                    }
                    headerRowPanel.getElement().getStyle().setLeft(left, Style.Unit.PX);
                }
            }
        });
        // Must run after mainJBox, panel and headerRowPanel exist, because it builds the header
        // and the data rows from them.
        generate();
        setStyleName("epserv-worklist-TableWindow");
        // Column sizing and header alignment need real DOM geometry, so they wait until the widget
        // is attached; hashCode identifies this window to FieldMeasurement.
        addAttachHandler(new AttachEvent.Handler() {

            @Override
            public void onAttachOrDetach(AttachEvent event) {
                if (event.isAttached()) {
                    if (tableRecord != null) {
                        FieldMeasurement.doSizing(colIdClassId.getClassIdList(), TableWindow.this.hashCode(), false);
                        setEditMode(getBasePanel().isEditMode());
                    }
                    // When idToJumpTo is null or matches no row, the lookup gives null and the
                    // exception is swallowed, so no detail is opened.
                    try {
                        rowMap.get(idToJumpTo).openDetail();
                    } catch (Exception e) {
                    }
                    // Same alignment rule as the scroll handler, applied once the widget is
                    // attached.
                    double left = resultPanel.getElement().getAbsoluteLeft();
                    if (editMode) {
                        left -= basePanel.fieldsPanel.getMaxWidth();
                    }
                    headerRowPanel.getElement().getStyle().setLeft(left, Style.Unit.PX);
                }
            }
        });
        // The registered message carries the ids of the rows just generated (see
        // getObjectRefreshMessage). Worklists are refreshed per object under this window's
        // hashCode; logs use a table update keyed by the list's id column.
        if (ListType.WORKLIST.equals(basePanel.getListType())) {
            app.getPirosBox().register(getObjectRefreshMessage(),
                    new UpdateWorklistObjectsCallback(app, basePanel, hashCode()));

        } else if (ListType.LOGS.equals(basePanel.getListType())) {
            app.getPirosBox().register(getObjectRefreshMessage(),
                    new UpdateTableCallback(app, basePanel, 3, basePanel.getListParams().getIdColid()));
        }
    }

    /**
     * Mirrors the busy flag into the top panel's refresh indicator.
     */
    public void setBusy(boolean busy) {
        isUpdateRunning = busy;
        getBasePanel().getTopPanel().setRefreshState(isUpdateRunning);
    }

    /**
     * Writes the current row ids into the base panel's shared ListParams as the update list, then
     * wraps them with the last list element; the change to those parameters stays after the call.
     */
    public UpdateWorklistObjectsMessage getObjectRefreshMessage() {
        ListElem listElem = getBasePanel().getLastList();
        ListParams listParams = getBasePanel().getListParams();
        listParams.setUpdateList(getIdList());
        return new UpdateWorklistObjectsMessage(listElem, listParams);
    }

    /**
     * Does nothing when the mode is unchanged. Otherwise it toggles the header and each row, then
     * redraws the rows with the new mode, re-measures the header and ends the loading state.
     */
    public void setEditMode(boolean isEditMode) {
        if (editMode == isEditMode) {
            return;
        }
        editMode = isEditMode;

        headerRow.setEditMode(editMode, isHeaderVisible());



        // For example, with 120 displayed rows and a page size of 50, only rows 0 to 49 stay
        // visible while in edit mode.
        int visibleRecordNumber = Math.min(getDisplayedRowCount(), tableRecord.pageSize);

        for (int i = 0; i < getDisplayedRowCount(); i++) {
            if (panel.getWidget(i) instanceof TableRow) {
                TableRow row = (TableRow) panel.getWidget(i);
                // True for every row outside edit mode; in edit mode, true only below
                // visibleRecordNumber.
                boolean visible = !editMode || editMode && i < visibleRecordNumber;
                row.setEditMode(editMode, visible);
                // Every toggle resets each row's lock state to UNKNOWN.
                row.setLockState(new LockState(LockState.State.UNKNOWN, null, null), false);
            }
        }
        // reDrawRows branches on editMode, so it has to run after the field above has been
        // updated.
        reDrawRows(true);
        updateHeaderHeight();
        app.loading(false);


    }

    /**
     * Skipped while detached or without a record, because sizing needs attached elements and the
     * class id list from a parsed layout.
     */
    public void reDoFieldMeasurement() {
        if (isAttached() && tableRecord != null) {

            FieldMeasurement.doSizing(colIdClassId.getClassIdList(), hashCode(), false);
        }

    }

    public int getScrollLeft() {
        return scrollPanel.getElement().getScrollLeft();
    }

    public void setScrollLeft(int left) {
        scrollPanel.getElement().setScrollLeft(left);
    }

    public BasePanel getBasePanel() {
        return basePanel;
    }

    /**
     * Takes the width of whichever row the hash map yields first, not the first row on screen;
     * when there are no rows it uses the top panel's width.
     */
    public int getRowOffsetWidth() {
        if (!rowMap.isEmpty()) {
            return rowMap.entrySet().iterator().next().getValue().getOffsetWidth();
        } else {
            return basePanel.getTopPanel().getOffsetWidth();
        }
    }

    public Coord getUsableContentSize() {
        return DataCell.getAttachedPanelSize(scrollPanel);
    }

    /**
     * The value returned by moreData is used as the start index, so the existing rows are kept and
     * only rows from that index on are built and appended.
     */
    public void moreRows(TableRecord tableRecord) {
        generate(this.tableRecord.moreData(tableRecord));
    }

    public FieldOrder getFieldRecordList() {
        return tableRecord.getColIdOrder();
    }

    public ColIdClassId getColIdClassId() {
        return colIdClassId;
    }

    private void generate() {
        generate(0);
    }

    /**
     * False until generate has built the header row.
     */
    private boolean isHeaderVisible() {
        if (headerRow == null) {
            return false;
        }
        return headerRow.isVisible();
    }

    /**
     * Sets the header strip height and the scroll panel's top offset to the same value, or both to
     * 0 when the header is hidden, so the content never overlaps the header.
     */
    private void updateHeaderHeight() {
        headerHeight = DataCell.getPanelSize(headerRow).getY() + HEADER_GAP;
        wrapper.setWidgetTopHeight(headerRowPanel, 0, Style.Unit.PX, isHeaderVisible() ? headerHeight : 0, Style.Unit.PX);
        wrapper.setWidgetTopBottom(scrollPanel, isHeaderVisible() ? headerHeight : 0, Style.Unit.PX, 0, Style.Unit.PX);
    }

    /**
     * Index 0 means a full build: the row container is cleared and a new header row is made. A
     * larger index appends rows from that position in the record's data.
     */
    private void generate(int index) {
        if (index == 0) {
            panel.clear();
        }

        // The header row is a TableRow with no data and no detail panel, with the header flag set.
        if (mainJBox != null && tableRecord != null && index == 0) {
            headerRow = new TableRow(this, tableRecord.getColIdOrder(), mainJBox, null, null, false, true, basePanel.isEditMode());
            updateHeaderHeight();

            headerRowPanel.add(headerRow);
            // The header's visibility follows the base panel's setting, not the previous header.
            headerRow.setVisible(basePanel.isHeaderVisible());

        }


        if (mainJBox != null && tableRecord != null && tableRecord.getData() != null &&
                !tableRecord.getData().isEmpty()) {
            // Each row gets a detail panel chosen by embed mode and list type; in other embed
            // modes, or for list types not handled here, the detail is null.
            for (int i = index; i < tableRecord.getData().size(); i++) {

                List<String> rowData = tableRecord.getData().get(i);
                RowDetailPanel rowDetail = null;
                // Set on each pass so the formatter reads values by the current column order.
                PriorFormatter.setRecordList(tableRecord.getColIdOrder());
                if (BasePanel.EmbedMode.NONE.equals(basePanel.getEmbedMode())) {
                    if (basePanel.getListType() == ListType.WORKLIST) {
                        // The study id is read from the row by the SYUI column's position in the
                        // current order.
                        String syui = rowData.get(tableRecord.getColIdOrder().getIndex("SYUI"));

                        rowDetail = new PatientFolderPanel(app, app.getBrowserInfo(), syui);

                    } else if (basePanel.getListType().isOtherList()) {
                        rowDetail = new OtherListsDetailPanel(basePanel.getListType(), RPC.LIST_SERVICE,
                                app.getBrowserInfo());
                    } else if (basePanel.getListType() == ListType.GROUPORDERS) {
                        // A missing or non-numeric ONUM value leaves the count at 0, so only rows
                        // with more than one order, such as "3", get a detail panel; "1" or "" get
                        // none.
                        int numberOfOrders = 0;
                        try {
                            numberOfOrders =
                                    Integer.parseInt(rowData.get(tableRecord.getColIdOrder().getIndex("ONUM")));
                        } catch (NumberFormatException e) {
                        }
                        if (numberOfOrders > 1) {
                            rowDetail = new GroupOrdersDetailPanel(RPC.LIST_SERVICE, app.getBrowserInfo());
                        }
                    } else if (basePanel.getListType() == ListType.CORRECTIONS_EXPIRED) {
                        rowDetail = new QCMoreStudiesPanel(app);
                    } else if (basePanel.getListType() == ListType.LOGS) {
                        rowDetail = new LogsListDetailPanel(app);
                    } else if (basePanel.getListType() == ListType.USERS) {
                        // The flag is true when the session has the support right or the
                        // SupportRightForSupportUser right.
                        rowDetail = new UserDetails(RPC.GENERAL_SERVICE, app.getBrowserInfo(),
                                app.getSession().getRights().hasSupportRight() ||
                                        app.getSession().getRights().hasRight(PacsRight.SupportRightForSupportUser));
                    } else if (basePanel.getListType() == ListType.GROUPS) {
                        rowDetail = new GroupDetails(RPC.GENERAL_SERVICE, app.getBrowserInfo(),
                                app.getSession().getRights().hasSupportRight());
                        // Group details scroll vertically within the row.
                        rowDetail.getElement().getStyle().setOverflowY(Style.Overflow.AUTO);
                    } else if (basePanel.getListType() == ListType.NUKEDSTUDIES) {
                        String syui = rowData.get(tableRecord.getColIdOrder().getIndex("SYUI"));
                        rowDetail = new NukedStudiesDetailPanel(syui);
                    }
                } else if (BasePanel.EmbedMode.PURGEPREVIEW.equals(basePanel.getEmbedMode())) {
                    rowDetail = new PurgePreviewDetailPanel(rowData.get(tableRecord.getColIdOrder().getIndex("SYUI")));
                }

                // The flag after the detail is true only for rows appended through moreRows; the
                // header flag is false for data rows.
                final TableRow row = new TableRow(this, tableRecord.getColIdOrder(), mainJBox, rowData, rowDetail, index > 0, false, basePanel.isEditMode());
                row.setUpRowRefresh();
                panel.add(row);
                rowMap.put(row.getID(), row);

            }

            // Appended rows are measured at once; a full build is measured through reDrawRows or
            // the attach handler.
            if (index > 0 && tableRecord != null) {
                FieldMeasurement.doSizing(colIdClassId.getClassIdList(), hashCode(), false);
            }
        } else {
            // With no data, a placeholder row is shown and the more button takes the top panel's
            // width.
            panel.add(TableRow.getEmptyResultRow());
            basePanel.setMoreButtonWidth(getBasePanel().getTopPanel().getOffsetWidth() + "px");

        }


        // Only full builds that have data are redrawn here; this line reads tableRecord without a
        // null check.
        if ((tableRecord.getData() != null && !tableRecord.getData().isEmpty()) && index == 0) {
            reDrawRows(true);
        }
        // The list operation is told the build is done, the busy state is cleared, and forceLayout
        // applies the pending LayoutPanel constraints straight away.
        basePanel.getListOper().onGenerateResultCompleted(this);
        setBusy(false);
        wrapper.forceLayout();
    }

    /**
     * Inserts one row at place with a grow animation. It always uses a patient folder detail keyed
     * by SYUI and does not touch the record's data. If no rows are tracked, the container is
     * cleared first to drop the placeholder.
     */
    void addRow(List<String> rowData, FieldOrder colIdOrder, int place) {
        if (rowMap.isEmpty()) {
            panel.clear();
        }

        RowDetailPanel rowDetail = null;
        PriorFormatter.setRecordList(colIdOrder);
        rowDetail = new PatientFolderPanel(app, app.getBrowserInfo(), rowData.get(colIdOrder.getIndex("SYUI")));

        final TableRow row = new TableRow(this, colIdOrder, mainJBox, rowData, rowDetail, false, false, false);

        // The row starts with 0px height and hidden overflow so the attach handler can grow it
        // from nothing.
        row.setHeight("0px");
        row.getElement().getStyle().setOverflow(Style.Overflow.HIDDEN);
        row.setUpRowRefresh();
        // After the grow animation, overflow is made visible again and column sizing is deferred
        // until the browser has laid out the grown row.
        row.addAttachHandler(new AttachEvent.Handler() {

            @Override
            public void onAttachOrDetach(AttachEvent event) {
                Animator.animateHeight(row, 1, true, new AnimationCallback() {

                    @Override
                    public void onBeforeAnimation() {
                    }

                    @Override
                    public void onAnimationCompleted() {
                        row.getElement().getStyle().setOverflow(Style.Overflow.VISIBLE);
                        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {

                            @Override
                            public void execute() {
                                FieldMeasurement.doSizing(colIdClassId.getClassIdList(), TableWindow.this.hashCode(), true);
                            }
                        });
                    }
                });
            }
        });
        // Inserted at the given widget position and then tracked by id, so getDisplayedRowCount
        // grows at once.
        panel.insert(row, place);
        rowMap.put(row.getID(), row);

    }

    /**
     * Fixes the row's display, margin and width before shrinking it, so the row keeps its width
     * while its height animates to 0. The widget leaves panel only when the animation ends, but
     * the batch popup, the map and the row's own registration drop it at once. Removing the last
     * tracked row adds the placeholder.
     */
    public void collapseRow(final TableRow tableRow) {
        tableRow.getElement().getStyle().setDisplay(Style.Display.BLOCK);
        tableRow.getElement().getStyle().setOverflow(Style.Overflow.HIDDEN);
        tableRow.getElement().getStyle().setMarginBottom(0, Style.Unit.PX);
        tableRow.getElement().getStyle().setWidth(tableRow.getDockOffset().getX(), Style.Unit.PX);
        Animator.animateHeight(tableRow, 0, false, new AnimationCallback() {

            @Override
            public void onBeforeAnimation() {
            }

            @Override
            public void onAnimationCompleted() {
                panel.remove(tableRow);
            }
        });
        // The cast requires TableRow to implement Batchable.
        getBasePanel().getWhoomPopup().remove((Batchable) tableRow);

        rowMap.remove(tableRow.getID());
        tableRow.unRegister();

        if (rowMap.size() == 0) {
            panel.add(TableRow.getEmptyResultRow());
        }

    }

    /**
     * Takes the first widget's main panel height minus 5, so a 45px row gives 40. An empty
     * container, a non-row first widget or a zero height leaves headerHeight unchanged.
     */
    private void setHeaderHeight() {
        int newHeight = 0;

        try {
            newHeight = ((TableRow) panel.getWidget(0)).getMainPanelOffset().getY();
        } catch (Exception e) {
        }
        if (newHeight != 0 && headerHeight != newHeight - 5) {
            headerHeight = newHeight - 5;
        }
    }

    /**
     * Sets the new header height and scroll panel top, then animates the LayoutPanel over 500ms.
     * Each frame realigns the header horizontally, using the fields panel's current width in edit
     * mode. When the animation ends, alignment is redone with the maximum width and once more
     * after a 1ms timer.
     */
    private void animateHeader(int height) {
        wrapper.setWidgetTopHeight(headerRowPanel, 0, Style.Unit.PX, height, Style.Unit.PX);
        wrapper.setWidgetTopBottom(scrollPanel, height, Style.Unit.PX, 0, Style.Unit.PX);
        wrapper.animate(500, new Layout.AnimationCallback() {

            @Override
            public void onLayout(Layout.Layer ly, double d) {
                double left = resultPanel.getElement().getAbsoluteLeft();
                if (editMode) {
                    left -= basePanel.fieldsPanel.getOffsetWidth();
                }
                headerRowPanel.getElement().getStyle().setLeft(left, Style.Unit.PX);
            }

            @Override
            public void onAnimationComplete() {
                double left = resultPanel.getElement().getAbsoluteLeft();
                if (editMode) {
                    left -= basePanel.fieldsPanel.getMaxWidth();
                }
                headerRowPanel.getElement().getStyle().setLeft(left, Style.Unit.PX);

                Timer t = new Timer() {

                    @Override
                    public void run() {
                        double left = resultPanel.getElement().getAbsoluteLeft();
                        if (editMode) {
                            left -= basePanel.fieldsPanel.getMaxWidth();
                        }
                        headerRowPanel.getElement().getStyle().setLeft(left, Style.Unit.PX);
                    }
                };
                t.schedule(1);

            }
        });
    }

    /**
     * Chooses hide or show from the header row's current visibility; the header row must exist.
     */
    public void toggleHeader() {
        if (headerRow.isVisible()) {
            hideHeader();
        } else {
            showHeader();
        }

    }

    /**
     * Height is measured from the first row before the animation starts.
     */
    public void showHeader() {
        setHeaderHeight();
        animateHeader(headerHeight);
        headerRow.setVisible(true);
    }

    /**
     * Collapses the strip to 0 while the header row is hidden.
     */
    public void hideHeader() {
        animateHeader(0);
        headerRow.setVisible(false);
    }

    /**
     * Replaces colIdClassId, which the conversion fills while building the tree; the 2,2 start
     * offsets match those used by reDrawRows.
     */
    private JBox parseWlLayoutElem(WlLayoutElem wlLayoutElem) {
        colIdClassId = new ColIdClassId();
        return JUtil.jConvFromWlLayoutElem(colIdClassId, wlLayoutElem, null, 2, 2);
    }

    /**
     * A null drop cell does nothing.
     */
    public void animateDropCell(JCell dropCell) {
        if (dropCell == null) {
            return;
        }
        new BoxAnimation(this, null, 0, false, dropCell).run();
    }

    /**
     * Runs a box animation that moves jCell from oldIndex, with dropCell as the target.
     */
    public void animateCells(BoxLayoutPanel mainPanel, JCell jCell, int oldIndex, boolean prev, List<String> rowData, JCell dropCell) {
        new BoxAnimation(this, jCell, oldIndex, prev, dropCell, true).run();
    }

    /**
     * Adds the cell to the header and then to each row, and marks the column as present in the
     * fields panel. The cast expects every one of the first rows' widgets to be a TableRow.
     */
    public void insertDataCell(JCell addJCell, int oldIndex, boolean prev) {
        headerRow.insertDataCell(addJCell, oldIndex, prev);
        for (int i = 0; i < getDisplayedRowCount(); i++) {
            ((TableRow) panel.getWidget(i)).insertDataCell(addJCell, oldIndex, prev);
        }

        basePanel.getFieldsPanel().changeCellExistance(addJCell.getColId(), true);

    }

    /**
     * Widgets that are not rows, such as a placeholder, are skipped through the cast exception.
     */
    public void setDropable(boolean dropable) {
        headerRow.setDropable(dropable);
        for (int i = 0; i < getDisplayedRowCount(); i++) {
            try {
                ((TableRow) panel.getWidget(i)).setDropable(dropable);
            } catch (ClassCastException e) {

            }
        }

    }

    public void reDrawRows(boolean resize) {
        reDrawRows(null, resize);

    }

    /**
     * Non-row widgets are skipped in the same way as in setDropable.
     */
    public void reCreateCells() {
        headerRow.reCreateCells();
        for (int i = 0; i < getDisplayedRowCount(); i++) {
            try {
                ((TableRow) panel.getWidget(i)).reCreateCells();
            } catch (ClassCastException e) {
            }
        }
    }

    /**
     * In edit mode, box positions are recomputed from (2,2), then the header and the rows reorder
     * their cells; a visible header is re-measured and animated. Outside edit mode, cells are
     * rebuilt and re-measured instead. The more button then takes the row width now or, while
     * detached, when next attached.
     */
    public void reDrawRows(JCell dropCell, boolean resize) {
        if (editMode) {
            reCalcCellSize(mainJBox, 2, 2);

            if (headerRow != null) {
                headerRow.reOrderCells(dropCell, resize);
            }
            for (int i = 0; i < getDisplayedRowCount(); i++) {
                if (panel.getWidget(i) instanceof TableRow) {
                    TableRow row = (TableRow) panel.getWidget(i);

                    row.reOrderCells(dropCell, resize);
                }
            }
            if (headerRow != null && headerRow.isVisible()) {
                setHeaderHeight();
                animateHeader(headerHeight);
            }
        } else {
            reCreateCells();
            reDoFieldMeasurement();
        }
        if (isAttached()) {
            basePanel.setMoreButtonWidth(getRowOffsetWidth() + "px");
        } else {
            addAttachHandler(new AttachEvent.Handler() {

                @Override
                public void onAttachOrDetach(AttachEvent event) {
                    if (isAttached()) {
                        try {
                            basePanel.setMoreButtonWidth(getRowOffsetWidth() + "px");
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }

    }

    // Recursively positions the boxes from the given offset, keeping a 2px gap between neighbours.
    private void reCalcCellSize(JBox box, int startX, int startY) {

        // The running x (in a row) or y (in a column) advances by each child's size plus 2, and
        // max tracks the widest or tallest child.
        int x = startX;
        int y = startY;
        int max = 0;


        // The top box holds one child, placed at the start offset, and takes on its size.
        if (box instanceof JTopBox) {
            JBox firstBox = ((JTopBox) box).getFirst();
            reCalcCellSize(firstBox, startX, startY);
            box.setWidth(firstBox.getWidth());
            box.setHeight(firstBox.getHeight());
        } else if (box instanceof JCell) {
            // Cells only receive their position; their width and height are kept.
            JCell jCell = (JCell) box;
            jCell.setLeftX(x);
            jCell.setTopY(y);
        } else if (box instanceof JRow) {
            for (JBox jBoxElem : ((JRow) box).getjBoxList()) {

                reCalcCellSize(jBoxElem, x, y);
                x = x + jBoxElem.getWidth() + 2;
                max = Math.max(max, jBoxElem.getHeight());

            }
            // The trailing gap and the start are taken off: children of width 100 and 50 from x=2
            // end with x=156, giving 156-2-2 = 152 = 100+2+50.
            box.setWidth(x - startX - 2);
            box.setHeight(max);
        } else if (box instanceof JCol) {
            for (JBox jBoxElem : ((JCol) box).getjBoxList()) {

                reCalcCellSize(jBoxElem, x, y);
                y = y + jBoxElem.getHeight() + 2;
                max = Math.max(max, jBoxElem.getWidth());

            }
            box.setWidth(max);
            // Same rule vertically: heights 20 and 30 from y=2 end with y=56, giving a height of
            // 56-2-2 = 52.
            box.setHeight(y - startY - 2);
        }

    }

    /**
     * In exclusive mode the previously opened row is closed first; opening the row that is already
     * open closes and then reopens it.
     */
    public void openRowDetail(TableRow row) {

        if (ONLY_ONE_MAY_OPEN) {
            if (openRowDetail == null) {
                openRowDetail = row;
                row.openDetail();
            } else {
                openRowDetail.closeDetail();
                openRowDetail = row;
                row.openDetail();
            }
        } else {
            row.openDetail();
        }
    }

    /**
     * In exclusive mode the tracked row is cleared, whichever row is closed here.
     */
    public void closeRowDetail(TableRow row) {
        if (ONLY_ONE_MAY_OPEN) {
            openRowDetail = null;
        }
        row.closeDetail();
    }

    /**
     * Forwards the progress value to the layout tree below the top box.
     */
    public void setSizeRate(double progress) {
        JUtil.setSizeRate(mainJBox.getFirst(), progress);
    }

    public void setSizeTo() {
        JUtil.setSizeTo(mainJBox.getFirst());
    }

    public FieldOrder getColIdOrder() {
        return tableRecord.getColIdOrder();
    }

    /**
     * Converts the current tree, including any edits, back to a layout element.
     */
    public WlLayoutElem getFieldLayout() {
        return JUtil.jConvJBox2JWlLayoutElem(mainJBox.getFirst());
    }

    /**
     * Walks the layout depth-first, so export headers follow the on-screen order of the cells.
     */
    public ExportHeaderList getHeaderForExport() {
        headerList = new ExportHeaderList();
        searchHeaders(mainJBox.getFirst());

        return headerList;
    }

    /**
     * Only cells whose type is exportable and whose column id has a domain element are added; rows
     * and columns are searched child by child.
     */
    private void searchHeaders(JBox jBox) {
        if (jBox instanceof JCell) {
            JCell jCell = (JCell) jBox;
            String colId = jCell.getColId();
            if (EPType.getTypeFor(colId).isExportable()) {
                ColIdElem colIdElem = DomainColId.getDomainElem(colId);
                if (colIdElem != null) {
                    headerList.add(colId, colIdElem.getFieldName(), colIdElem.getSharedType(), jCell.getExtraFormat());
                }
            }

        } else if (jBox instanceof JRow) {
            JRow row = (JRow) jBox;
            for (int i = 0; i < row.size(); i++) {
                searchHeaders(row.get(i));
            }
        } else if (jBox instanceof JCol) {
            JCol col = (JCol) jBox;
            for (int i = 0; i < col.size(); i++) {
                searchHeaders(col.get(i));
            }
        }
    }

    /**
     * Fetches values for a newly placed column for the ids on screen. Ids are joined with
     * FILTER_LIST_SEPARATOR into one filter on the id column, so ids A, B and C become A,
     * separator, B, separator, C. The request asks for page 1 with a page size equal to the
     * displayed row count. The shared ListParams gets back its previous page and size once the
     * call has been issued.
     */
    public void getNewColumnData(final JCell jCell) {

        final String colId = jCell.getColId();
        final String idColid = basePanel.getListParams().getIdColid();
        // Without an id column nothing can be matched, so no request is made.
        if (basePanel.getListParams().getIdColid() == null) {
            Debug.console("Cannot determine id colid from ListParams, exiting...", false);
            return;
        }

        ArrayList<String> idList = getIdList();
        if (idList == null || idList.size() == 0) {
            Debug.console("No ids in idlist, exiting...", false);
            return;
        }
        StringBuffer sb = new StringBuffer();
        for (String syui : idList) {
            if (sb.length() > 0) {
                sb.append(Const.FILTER_LIST_SEPARATOR);
            }
            sb.append(syui);
        }

        List<FilterElem> listFilterElem = new ArrayList<FilterElem>();
        listFilterElem.add(new FilterElem(idColid, sb.toString()));

        ListElem listElem = new ListElem(basePanel.getListType(),
                null, null, listFilterElem, null, new FieldOrder(new String[]{idColid, colId}), null, false, null, null, null);

        ListParams listParams = basePanel.getListParams();
        int currentPage = listParams.getCurrentPage();
        int pageSize = listParams.getPageSize();
        listParams.setCurrentPage(1);
        listParams.setPageSize(getDisplayedRowCount());

        RPC.LIST_SERVICE.getTableFields(listElem, listParams, new AsyncCallback<TableRecord>() {

            @Override
            public void onFailure(Throwable caught) {
                NotificationManager.exception(caught);
            }

            @Override
            public void onSuccess(TableRecord result) {
                // Captured before the new column is appended; every data row that still has this
                // length afterwards gets a null entry.
                int origSize = tableRecord.getColIdOrder().size();

                // With a null result both indices fall back to 0, and that result is then handled
                // by the empty-result branch.
                int numIdFieldInResult = result != null ? result.getColIdOrder().getIndex(basePanel.getListParams().getIdColid()) : 0;
                int numColIdInResult = result != null ? result.getColIdOrder().getIndex(colId) : 0;
                tableRecord.getColIdOrder().add(colId);
                int numIdFieldInTableRecord = tableRecord.getColIdOrder().getIndex(basePanel.getListParams().getIdColid());
                headerRow.addHeaderField();
                for (int i = 0; i < tableRecord.getData().size(); i++) {
                    List<String> dataRow = tableRecord.getData().get(i);
                    // Data row i is paired with widget i in the row container.
                    TableRow tableRow = (TableRow) panel.getWidget(i);
                    String IdInTableRecord = dataRow.get(numIdFieldInTableRecord);
                    if (IdInTableRecord != null) {
                        if (result == null || result.getData() == null || result.getData().isEmpty()) {
                            dataRow.add(null);
                            tableRow.setColIdValue(colId, null, true);

                        } else {
                            for (List<String> resultRow : result.getData()) {
                                if (IdInTableRecord.equals(resultRow.get(numIdFieldInResult))) {
                                    String value = resultRow.get(numColIdInResult);
                                    // The data row grows by a null entry, and the fetched value
                                    // goes only to the row widget.
                                    dataRow.add(null);
                                    tableRow.setColIdValue(colId, value, true);
                                    break;
                                }
                            }
                        }

                    }
                    // Rows with a null id or no match in the result still grow by one entry, so
                    // every data row stays the same length as the column order.
                    if (origSize == dataRow.size()) {
                        dataRow.add(null);
                        tableRow.setColIdValue(colId, null, true);
                    }
                }
                // Marks the cell as loaded, then redraws so the new values are laid out.
                jCell.setDataLoaded(true);
                reDrawRows(true);

            }
        });

        listParams.setCurrentPage(currentPage);
        listParams.setPageSize(pageSize);

    }

    /**
     * Returns null for an unknown id.
     */
    public TableRow getRow(String rowId) {
        if (rowMap != null) {
            return rowMap.get(rowId);
        } else {
            return null;
        }
    }

    /**
     * Rows being collapsed are already gone from the map, so they are not counted.
     */
    public int getDisplayedRowCount() {
        return rowMap.size();
    }

    /**
     * Same matching as getNewColumnData, but always for the worklist by SYUI, with fresh worklist
     * parameters at page 0 sized to the id count. Failures are ignored, no header cell is drawn
     * and no redraw happens; handler is called after the values are set.
     */
    public void addNewHiddenColumn(final String colId, final NewColidAvailableHandler handler) {

        ArrayList<String> idList = getIdList();
        if (idList == null || idList.size() == 0) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        for (String syui : idList) {
            if (sb.length() > 0) {
                sb.append(Const.FILTER_LIST_SEPARATOR);
            }
            sb.append(syui);
        }

        List<FilterElem> listFilterElem = new ArrayList<FilterElem>();
        listFilterElem.add(new FilterElem("SYUI", sb.toString()));

        ListElem listElem = new ListElem(ListType.WORKLIST,
                null, null, listFilterElem, null, new FieldOrder(new String[]{"SYUI", colId}), null, true, null, null, null);

        ListParams listParams = ListParams.getListParamsForType(ListType.WORKLIST);
        listParams.setCurrentPage(0);
        listParams.setPageSize(idList.size());


        RPC.LIST_SERVICE.getTableFields(listElem, listParams, new AsyncCallback<TableRecord>() {

            @Override
            public void onFailure(Throwable caught) {
            }

            @Override
            public void onSuccess(TableRecord result) {
                if (result == null || result.getData() == null || result.getData().isEmpty()) {
                    return;
                }
                // Returns without changes when the first data row's length differs from the column
                // count.
                if (tableRecord.getColIdOrder().size() != tableRecord.getData().get(0).size()) {
                    return;
                }

                int origSize = tableRecord.getColIdOrder().size();

                int numSyuiInResult = result.getColIdOrder().getIndex("SYUI");
                int numColIdInResult = result.getColIdOrder().getIndex(colId);
                tableRecord.getColIdOrder().add(colId);
                int numSyuiInTableRecord = tableRecord.getColIdOrder().getIndex("SYUI");
                headerRow.addHeaderField();
                for (int i = 0; i < tableRecord.getData().size(); i++) {
                    List<String> dataRow = tableRecord.getData().get(i);
                    String syuiInTableRecord = dataRow.get(numSyuiInTableRecord);
                    TableRow tableRow = (TableRow) panel.getWidget(i);

                    if (syuiInTableRecord != null) {
                        for (List<String> resultRow : result.getData()) {
                            if (syuiInTableRecord.equals(resultRow.get(numSyuiInResult))) {
                                String value = resultRow.get(numColIdInResult);
                                dataRow.add(null);
                                tableRow.setColIdValue(colId, value, true);
                                break;
                            }
                        }

                    }
                    if (origSize == dataRow.size()) {
                        dataRow.add(null);
                        tableRow.setColIdValue(colId, null, true);
                    }
                }

                if (handler != null) {
                    handler.onNewColidAvailable();
                }
            }
        });
    }

    public Collection<TableRow> getRowList() {
        return rowMap.values();
    }

    /**
     * Returns ids in on-screen order by reading panel, unlike getRowList, which follows the map's
     * order.
     */
    ArrayList<String> getIdList() {
        ArrayList<String> ret = new ArrayList<String>();
        Debug.console("collecting refresh ids", false);
        for (int j = 0; j < getDisplayedRowCount(); j++) {
            if (panel.getWidget(j) instanceof TableRow) {
                Debug.console("adding " + ((TableRow) panel.getWidget(j)).getID(), false);
                ret.add(((TableRow) panel.getWidget(j)).getID());
            }
        }

        return ret;
    }

    public boolean isUpdateRunning() {
        return isUpdateRunning;
    }

    public void setUpdateRunning(boolean isUpdateRunning) {
        this.isUpdateRunning = isUpdateRunning;
    }

    /**
     * Applies the format change to the header and to each row widget.
     */
    public void refreshCellFormat(JBox box) {
        headerRow.refreshCellFormat(box);
        for (int i = 0; i < getDisplayedRowCount(); i++) {
            if (panel.getWidget(i) instanceof TableRow) {
                ((TableRow) panel.getWidget(i)).refreshCellFormat(box);
            }
        }
    }

    public Map<String, TableRow> getRows() {
        return rowMap;
    }

    public void setRefreshHandle(String messageId) {
        refreshHandle = messageId;
    }

    /**
     * Releases each row's registration and this window's refresh message.
     */
    public void unRegister() {
        for (Map.Entry<String, TableRow> entry : rowMap.entrySet()) {
            entry.getValue().unRegister();
        }
        app.getPirosBox().unRegister(refreshHandle);
    }

    /**
     * -1 means no record has been loaded.
     */
    public int getAllSize() {
        if (tableRecord != null) {
            return tableRecord.allSize;
        }
        return -1;
    }

    /**
     * A row above the viewport is scrolled to its top. A row running past the bottom is scrolled
     * so its bottom edge aligns with the viewport's bottom: with scrollTop 100, height 300, row at
     * 350 and 100 tall, the target is 100 + (100 - (400 - 350)) = 150. A row taller than the
     * viewport is aligned by its top.
     */
    public void scrollIntoView(TableRow parentRow) {
        int offY = parentRow.getElement().getOffsetTop();
        int offHeight = parentRow.getElement().getOffsetHeight();
        int scrollTop = scrollPanel.getElement().getScrollTop();
        int availHeight = scrollPanel.getElement().getOffsetHeight();
        if (offY < scrollTop) {
            scrollTo(offY);
        } else if (offY >= scrollTop && offY + offHeight > scrollTop + availHeight) {
            if (offHeight < availHeight) {
                scrollTo(scrollTop + (offHeight - ((scrollTop + availHeight) - offY)));
            } else {
                scrollTo(offY);
            }
        }



    }

    /**
     * Moves linearly from the current position: from 100 to 150, diff is -50, so progress 0.5
     * gives 125; the duration is the app's animation speed setting.
     */
    private void scrollTo(int position) {
        final int scrollTop = scrollPanel.getElement().getScrollTop();
        final int diff = scrollTop - position;

        Animation scrollAnim = new Animation() {

            @Override
            protected void onUpdate(double progress) {
                scrollPanel.setVerticalScrollPosition((int) (scrollTop - progress * diff));
            }
        };

        scrollAnim.run(app.getSettings().getAnimSpeed());

    }

    public TableRow getHeaderRow() {
        return headerRow;
    }

    /**
     * Replaces the rows with a notice row and releases all refresh registrations.
     */
    public void handleQueryQualifierForbid() {
        panel.clear();
        panel.add(TableRow.getQueryQualifierForbidRow(getBasePanel().getTopPanel().getOffsetWidth()));
        unRegister();

    }

    /**
     * Passes the domain change to the header and then to every tracked row.
     */
    public void domainChanged() {
        headerRow.domainChanged();
        for (TableRow row : rowMap.values()) {
            row.domainChanged();
        }
    }

    public int getRowIndex(TableRow tableRow) {
        return panel.getWidgetIndex(tableRow);
    }

    /**
     * Inserting a widget that is already in the panel moves it to the target index.
     */
    public void moveRowTo(TableRow tableRow, int targetIndex) {
        panel.insert(tableRow, targetIndex++);
    }

    /**
     * Removes a placeholder sitting at index 0; the container must not be empty.
     */
    public void removeEmptyResultRow() {

        if (!(panel.getWidget(0) instanceof TableRow)) {
            panel.remove(0);
        }
    }
}
