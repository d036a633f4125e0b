/*
 * Shows one column filter as a draggable box that displays the filter's column name and its value
 * text, and opens a filter popup when clicked. A constructor picks its source: the latest drag
 * data, a filter element to encode or decode, or stored filter data. The init methods set the
 * column id, build a PopupWindow with the starting expression, then lay out the label, text and
 * wait panel. The popup later calls setCompleted or changeValuesFromPopup to store the FilterData
 * and refresh the display. The FilterBoxType then decides whether to open the popup, notify the
 * parent panel, or do nothing.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.eptypes.EPType;
import com.calretro.pacs.evo.client.list.gui.box.CellArea;
import com.calretro.pacs.evo.client.list.gui.draganddrop.DragCellData;
import com.calretro.pacs.evo.client.list.gui.draganddrop.DragData;
import com.calretro.pacs.evo.client.list.gui.draganddrop.DragFilterData;
import com.calretro.pacs.evo.client.list.gui.draganddrop.SyntheticDragCellData;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.PopupWindow;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.shared.types.filter.FilterLocalizationEnum;
import com.calretro.pacs.modules.gwt.debug.client.DebugLogEnum;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterDataElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ColIdElem;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterXmlData;
import com.calretro.pacs.modules.gwt.descriptors.list.Const;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.UsePersonNameFilterEnum;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.SharedFilterPNString;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date.EPTypeSharedDate;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedEnum;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedEnumInput;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string.EPTypeSharedPN;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.nyui.client.draganddrop.LatestDragData;
import com.calretro.pacs.modules.gwt.nyui.client.waitpanel.WaitPanel;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.DragEndEvent;
import com.google.gwt.event.dom.client.DragEndHandler;
import com.google.gwt.event.dom.client.DragStartEvent;
import com.google.gwt.event.dom.client.DragStartHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.InlineLabel;

public class FilterBox extends FlowPanelWithColid {

    /**
     * Chooses what setCompleted does once the box's filter is ready; PREVIEW and DONOTHING take no
     * action there.
     */
    public enum FilterBoxType {
        /**
         * PREVIEW builds only the name and display text during a drag, without creating a popup
         * window.
         */
        PREVIEW, DONOTHING,
        // opens filter popup on box initialization
        OPEN,
        // applies filter on box initialization
        APPLY
    }

    /**
     * Debugging
     */
    private static final DebugLogEnum debugLogger = DebugLogEnum.FilterBox;

    /**
     * Picks the box type for a drop from the latest drag data: a dropped data cell becomes APPLY,
     * and anything else, such as a column header, becomes OPEN.
     */
    private static FilterBoxType getDropType() {
        DragData latest = DragData.getLatest();
        if (latest != null) {
            // cell data drops apply the filter, other drops open the popup
            if (CellArea.DATA.equals(latest.getCellArea()))
                return FilterBoxType.APPLY;
            else
                return FilterBoxType.OPEN;
        } else {
            // With no drag data the box falls back to APPLY.
            debugLogger.console("WARNING! DragData.getLatest() is NULL!");
            return FilterBoxType.APPLY;
        }
    }

    /**
     * Receives listModified and deleteBox calls from this box.
     */
    private FilterPanelBase parentPanel;
    /**
     * Stays null until the popup reports a filter, unless the FilterDataElem constructor supplies
     * it directly.
     */
    private FilterData filterData;
    private HTML textDisp = new HTML();
    private PopupWindow popupWindow;
    private String name;
    /**
     * When true, init ignores the element value and starts from the column's header default
     * condition.
     */
    private boolean newEmptyBox = false;
    private boolean readOnly;
    /**
     * Passed to the PopupWindow constructor.
     */
    private boolean hasCancel = true;
    /**
     * Raw display text; null is shown as the localized empty text.
     */
    private String filterDisplay = null;
    private FilterBoxType filterBoxType = FilterBoxType.APPLY;
    private WaitPanel waitPanel;

    private ColIdElem colIdElem;

    /**
     * Leaves every field at its default, so no layout, popup or drag handling is set up.
     */
    public FilterBox() {

    }

    public FilterBox(FilterPanelBase parentPanel) {
        this(parentPanel, true);
    }

    public FilterBox(FilterPanelBase parentPanel, FilterBoxType type) {
        this(parentPanel, true, type);
    }

    public FilterBox(FilterPanelBase parentPanel, boolean hasCancel) {
        this(parentPanel, hasCancel, getDropType());
    }

    /**
     * Reads the same latest drag data that getDropType used; if there is none, only drag handling
     * is added and no layout or popup is built.
     */
    public FilterBox(FilterPanelBase parentPanel, boolean hasCancel, FilterBoxType type) {
        // standard drag and drop constructor
        this.parentPanel = parentPanel;
        this.hasCancel = hasCancel;
        this.filterBoxType = type;

        DragData latest = DragData.getLatest();
        String value = null;
        String displayValue = "";
        boolean encode = false;
        if (latest != null) {
            // Only a data cell carries a value; its display text comes from the cell proxy for
            // synthetic data and from the cell for real cells.
            if (CellArea.DATA.equals(latest.getCellArea())) {
                value = latest.getOrigValue();
                if (latest instanceof SyntheticDragCellData) {
                    SyntheticDragCellData sLatest = (SyntheticDragCellData) latest;
                    displayValue = sLatest.getCellProxy().getDisplayText();
                } else if (latest instanceof DragCellData) {
                    DragCellData dLatest = (DragCellData) latest;
                    displayValue = dLatest.getCell().getDisplayText();
                }
                encode = true;
            }
            // a box dragged from a header starts as a new empty box
            setNewEmptyBox(!encode);
            // A preview shows the dragged display text at once and skips init, so no popupWindow
            // exists for it.
            if (FilterBoxType.PREVIEW.equals(type)) {
                debugLogger.console("DragOver Preview constructor call: colid='" + latest.getColId()
                        + "',value='" + value + "',displayValue='" + displayValue + "')");
                filterDisplay = displayValue;
                initLayout(latest.getColId(), false);
                setFilterTextDisp();
            } else {
                debugLogger.console("DragAndDrop constructor call init(FilterElem(colid='" + latest.getColId()
                        + "',value='" + value + "'),encode='" + encode
                        + "') Parent panel class:" + parentPanel.getClass().getSimpleName());
                // For a header drag the value is null, but newEmptyBox is already true, so init
                // replaces it with the header default.
                init(new FilterElem(latest.getColId(), value), encode);
            }
        }
        addDrag();
    }

    public FilterBox(FilterPanelBase parentPanel, FilterElem elem, boolean encode, boolean newEmptyBox,
            FilterBoxType filterBoxType) {
        this.parentPanel = parentPanel;
        this.newEmptyBox = newEmptyBox;
        this.filterBoxType = filterBoxType;

        debugLogger.console("Common constructor call init( FilterElem(colid='" + elem.getColId()
                + "',value='" + elem.getValue() + "'), encode='" + encode + ",newEmptyBox=" + newEmptyBox
                + ",filterBoxType=" + filterBoxType + "')");
        init(elem, encode);
        // Drag handling is added only when the parent panel has a base panel.
        if (parentPanel != null && parentPanel.getBasePanel() != null) {
            addDrag();
        }
    }

    public FilterBox(FilterPanelBase parentPanel, FilterDataElem elem) {
        // Boxes built from stored FilterData take no action when their popup completes.
        filterBoxType = FilterBoxType.DONOTHING;
        this.parentPanel = parentPanel;
        debugLogger.console("Conditional row coloring constructor call init( FilterElem(colid='" + elem.getColId()
                + "',value='" + elem.getValue() + "') )");
        init(elem);
        addDrag();
    }

    /**
     * Every init method calls this before anything reads colIdElem, so the domain element always
     * matches the current column.
     */
    @Override
    public void setColId(String colid) {
        super.setColId(colid);
        // keep current ColId domain element for shared type access
        colIdElem = DomainColId.getDomainElem(colid);
    }

    /**
     * On drag start the box records itself and its column name as the latest drag data. On drag
     * end the parent deletes the box found in the latest drag data, its popup is cancelled, and
     * the drag data is cleared. Both handlers do nothing while the box is read-only.
     */
    private void addDrag() {
        getElement().setDraggable("true");
        addDomHandler(new DragStartHandler() {
            public void onDragStart(DragStartEvent event) {
                if (readOnly)
                    return;
                event.setData("Text", getColId());
                Element element = Element.as(event.getNativeEvent().getEventTarget());
                event.getDataTransfer().setDragImage(element, 10, 10);
                event.setData("Text", "");

                LatestDragData.set(new com.calretro.pacs.evo.client.list.gui.draganddrop.DragFilterData(FilterBox.this,
                        name));
            }

        }, DragStartEvent.getType());
        addDomHandler(new DragEndHandler() {
            // removes dragged boxes from the parent panel
            public void onDragEnd(DragEndEvent event) {
                // Not to modify boxes in readOnly mode
                if (readOnly)
                    return;
                DragData latest = DragData.getLatest();
                if ((latest != null) && (latest instanceof DragFilterData)) {
                    parentPanel.deleteBox(((DragFilterData) latest).getBox());
                    ((DragFilterData) latest).getBox().closePopup(PopupWindow.ExitOper.CANCEL);
                }
                LatestDragData.clear();
            }
        }, DragEndEvent.getType());
    }

    /**
     * Returns list filter default condition with search mode if defined
     * @return condition
     */
    private String getHeaderDefaultValue() {
        // Stays null if parsing the header default fails, so the popup starts without an
        // expression.
        String initValue = null;
        // Handling default condition from list properties
        String headerDefaultCondition = EPType.getDefHeaderFilterValue(getColId());

        // A column with a customizable search mode gets the header default rewritten into a full
        // filter expression that carries the column's default search mode. Other columns use the
        // header default as it is.
        if (colIdElem.isSearchModeCustomizable()) {
            int searchMode = colIdElem.getDefaultSearchMode();

            String defaultSearchPrefix = EPTypeShared.convertSearchMode(searchMode);

            String browserLocale = "";
            try {
                // Person-name types, whether direct or wrapped in an enum input, use the
                // person-name filter builder unless the column's effective person-name setting is
                // FALSE, in which case they fall back to the plain search filter.
                if ((colIdElem.getSharedType() instanceof EPTypeSharedPN)
                        || (colIdElem.getSharedType() instanceof EPTypeSharedEnumInput
                                && ((EPTypeSharedEnumInput) colIdElem.getSharedType())
                                        .getOriginalType() instanceof EPTypeSharedPN)) {
                    if (UsePersonNameFilterEnum.FALSE.equals(
                            colIdElem.getUsePersonNameFilter().getEffectiveValue())) {
                        FilterXmlData processed = FilterXmlData.createSearchFilterFromEdit(false,
                                browserLocale, headerDefaultCondition);
                        processed.getFilterStruct().setSearchMode(defaultSearchPrefix);
                        // Select style is turned on only when the parsed strictness is 0.
                        processed.getFilterStruct().setSelectStyle(processed.getFilterStruct().getStrictness() == 0);
                        initValue = processed.getValue();
                    } else {
                        FilterXmlData processed = FilterXmlData.createPNFilterFromEdit(false, browserLocale,
                                headerDefaultCondition);

                        processed.getFilterStruct().setSearchMode(defaultSearchPrefix);
                        initValue = processed.getValue();
                    }
                } else {
                    FilterXmlData processed = FilterXmlData.createSearchFilterFromEdit(false, browserLocale,
                            headerDefaultCondition);
                    processed.getFilterStruct().setSearchMode(defaultSearchPrefix);
                    processed.getFilterStruct().setSelectStyle(processed.getFilterStruct().getStrictness() == 0);
                    initValue = processed.getValue();
                }
            } catch (EPException e) {
                // debug log only
                debugLogger.console("Header default condition filter expression parse error: " + e.getMessage());
            }

            debugLogger.console("Use FilterXmlData to set defaultSearchPrefix=" + defaultSearchPrefix
                    + " headerDefault=" + headerDefaultCondition + " to create filter expression "
                    + initValue);
        } else {
            initValue = headerDefaultCondition; // use header default as filter expression
        }
        debugLogger.console("Use header default value: isSearchModeCustomizable:'"
                + colIdElem.isSearchModeCustomizable() + "', initValue:'" + initValue + "'");
        return initValue;
    }

    /**
     * Substitutes macros in <code>display</code> on the server, then stores the changed <code>filterDisplay</code>.
     */
    private void updateFilterDisplay(final String colId, final String display) {
        // An empty or null display skips the server call, so the text already shown stays.
        if (display != null && !"".equals(display)) {
            // The call is asynchronous. Callers therefore show the unsubstituted text first, and
            // this callback replaces it when the server answers. A null answer keeps the current
            // text, and a failure is only reported through the notification manager.
            RPC.LIST_SERVICE.substituteMacros(display,
                    new AsyncCallback<String>() {
                        @Override
                        public void onSuccess(String substitutedFilterDisplay) {
                            if (substitutedFilterDisplay == null) {
                                debugLogger.console("RPC.LIST_SERVICE.substituteMacros returned null display. Ignore it.");
                            } else {
                                filterDisplay = substitutedFilterDisplay;
                                setFilterTextDisp(); // update new filter display value
                                debugLogger.console("RPC.LIST_SERVICE.substituteMacros changed display from '" + display + "' to '" + substitutedFilterDisplay + "'");
                            }
                        }

                        @Override
                        public void onFailure(Throwable arg0) {
                            NotificationManager.exception(arg0);
                        }
                    });
        } else {
            debugLogger.console(colId + " filter display is empty. No server update will be called");
        }
    }

    /**
     * Keeps the first two parts of a split person name and replaces every later part with the
     * wildcard. For example, a four-part split becomes the first two parts followed by two
     * wildcards, while a one- or two-part split is returned unchanged.
     */
    private String[] getRelevantNameParts(String valuePart) {
        if (valuePart == null) return null;
        String[] result = SharedFilterPNString.splitName(valuePart);

        // name parts after the second one are replaced by wildcards
        for (int i = 2; i < result.length; ++i) {
            result[i] = Const.FILTER_WILDCARD_STAR;
        }
        return result;
    }

    /**
     * Produces the popup's starting expression in one of three ways. A new empty box uses the
     * header default. An encoded cell value is converted from field form into filter-edit form.
     * Any other value is decoded from stored filter form.
     */
    private void init(FilterElem elem, boolean encode) {
        debugLogger.console("( FilterElem('" + elem.getColId() + "', '" + elem.getValue()
                + "'), encode=" + encode + ")");
        String colid = elem.getColId();
        setColId(colid);
        String initFilter = elem.getValue();

        if (isNewEmptyBox()) {
            // init expression with default operator if new empty box
            initFilter = getHeaderDefaultValue();
        } else {
            if (encode) {
                // convert a field value dragged from a cell to a filter expression
                initFilter = colIdElem.getSharedType().fieldToFilterEdit(initFilter);
                // Further conversion into a full search expression happens only when the column's
                // search mode is customizable and its type needs filter operators escaped;
                // otherwise the fieldToFilterEdit result is used.
                if (colIdElem.isSearchModeCustomizable() && colIdElem.getSharedType().isFilterOpEscapeNeeded()) {
                    initFilter = FilterXmlData.convertFieldToFilterCondition(initFilter);
                    // construct filter expression with all search options
                    String locale = "";
                    // If parsing fails, initFilter keeps the converted field condition from the
                    // previous step.
                    try {
                        if (colIdElem.getSharedType() instanceof EPTypeSharedPN
                                || (colIdElem.getSharedType() instanceof EPTypeSharedEnumInput
                                        && ((EPTypeSharedEnumInput) colIdElem.getSharedType())
                                                .getOriginalType() instanceof EPTypeSharedPN)) {
                            String[] initValues = getRelevantNameParts(initFilter);
                            FilterXmlData processed = FilterXmlData.createPNFilterFromEdit(false, locale, initValues);
                            initFilter = processed.getValue();
                        } else {
                            FilterXmlData processed = FilterXmlData.createSearchFilterFromEdit(false, locale,
                                    initFilter);
                            processed.getFilterStruct().setSelectStyle(
                                    processed.getFilterStruct().getStrictness() == 0);
                            initFilter = processed.getValue();
                        }
                    } catch (EPException e) {
                        // debug log only
                        debugLogger.console("Field value to filter expression parse error: " + e.getMessage());
                    }
                    debugLogger
                            .console("encode=true, isSearchModeCustomizable=true, isFilterProtectionNeeded=true. Convert '"
                                    + elem.getValue()
                                    + "' with FilterXmlData to '" + initFilter + "'");
                }
            } else {
                // decode from server/cache format
                initFilter = colIdElem.getSharedType().filterToFilterEdit(initFilter);

                debugLogger.console("decode filter expression from '" + elem.getValue() + "' to '"
                        + initFilter + "'");
            }
        }

        // The popup is created before the layout so that its isInitAsync result can decide whether
        // the wait panel or the text shows first. setInitFilter runs after the layout exists.
        popupWindow = new PopupWindow(this, colid, initFilter, hasCancel);
        initLayout(colid,
                popupWindow.isInitAsync()
                );
        popupWindow.setInitFilter(initFilter);
    }

    /**
     * Takes FilterData that is already complete, so filterData is set before the popup exists and
     * the layout never waits for async initialization.
     */
    private void init(FilterDataElem elem) {
        debugLogger.console("( FilterDataElem(" + elem.getColId() + "," + elem.getValue()
                + ") )");
        String colid = elem.getColId();
        setColId(colid);
        String initValue = elem.getValue().getFilterValue();

        filterData = elem.getValue();
        popupWindow = new PopupWindow(this, colid, initValue, hasCancel);
        initLayout(colid, false
        );
        popupWindow.setFilter(filterData);
    }

    private void initLayout(String colid, boolean initAsync) {
        // ONCLICK is added to the events already sunk, so the other DOM handlers keep receiving
        // their events.
        DOM.sinkEvents(getElement(), DOM.getEventsSunk(getElement()) | Event.ONCLICK);

        addDomHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // The read-only flag is checked at click time, so later setReadOnly calls take
                // effect without re-registering the handler.
                if (!readOnly)
                    popupWindow.showPanel();
            }
        }, ClickEvent.getType());

        // The column's field name is reused in the box tooltip and in the drag data.
        name = DomainColId.getFieldName(colid);

        InlineLabel filterName = new InlineLabel(name + ": ");

        add(filterName);
        filterName.setStyleName("epserv-Filter-Name");

        add(textDisp);
        textDisp.setStyleName("epserv-Filter-Value");

        setStyleName("epserv-FilterBox");

        // The value text and the wait panel are shown opposite each other; setCompleted swaps them
        // back once async initialization ends.
        textDisp.setVisible(!initAsync);

        waitPanel = new WaitPanel();
        add(waitPanel);
        waitPanel.setVisible(initAsync);
    }

    /**
     * Unwraps an enum input to its original type, then answers true only for enum and date types.
     */
    private boolean needProtectionRemove() {
        EPTypeShared eptype = colIdElem.getSharedType();
        if (eptype instanceof EPTypeSharedEnumInput) {
            eptype = ((EPTypeSharedEnumInput) eptype).getOriginalType();
        }
        return eptype instanceof EPTypeSharedEnum || eptype instanceof EPTypeSharedDate;
    }

    /**
     * Converts the stored filter-edit value into filter form; a null filterData passes null into
     * that conversion. For enum and date columns, every occurrence of the part frame marker is
     * then removed from a non-null result.
     */
    public String getFilterValue() {
        String result = filterData == null ? null : filterData.getFilterValue();

        result = colIdElem.getSharedType().filterEditToFilter(result);

        // enum and date filters are sent without filter part protection
        if (result != null && needProtectionRemove()) {
            debugLogger.console("Quickfix: remove protection from filter value '" + result + "'");
            result = result.replace(Const.FILTER_PART_FRAME, "");
        }

        debugLogger.console("filter data value ("
                + (filterData == null ? "NULL" : filterData.getClass().toString()) + "): " + result);
        return result;
    }

    /**
     * A null display becomes the empty text. A display made only of an operator, such as "^", "~",
     * the NOT prefix, or the NOT prefix followed by "^" or "~", gets the empty text appended. For
     * example, "~" becomes "~" followed by the localized EMPTY message and a space.
     */
    private void setFilterTextDisp() {
        // a missing value and operator-only values are completed with the localized "empty" text
        String strNOT = ClientFilterLoc.getInstance().getMessage(FilterLocalizationEnum.NOT) + " ";
        String strEMPTY = ClientFilterLoc.getInstance().getMessage(FilterLocalizationEnum.EMPTY) + " ";

        String ISEMPTY = strNOT;
        String STARTSWITH = "^";
        String CONTAINS = "~";
        String NOTSTARTSWITH = strNOT + "^";
        String NOTCONTAINS = strNOT + "~";

        String txt = filterDisplay;
        if (txt == null)
            txt = strEMPTY;
        else if (ISEMPTY.equals(txt) || STARTSWITH.equals(txt) || CONTAINS.equals(txt)
                || NOTSTARTSWITH.equals(txt) || NOTCONTAINS.equals(txt))
            txt += strEMPTY;

        // Use HTML object to "decode" the HTML entities
        textDisp.setText(new HTML(txt).getText());

        // The tooltip repeats the column name with the decoded value text shown in the box.
        setTitle(name + ": " + textDisp.getText());
    }

    /**
     * Stores the filter chosen in the popup, shows its display text at once, requests macro
     * substitution for that text, and then tells the parent panel the list changed.
     */
    public void changeValuesFromPopup(FilterData pFilterData) {

        filterData = pFilterData;
        filterDisplay = filterData.getFilterDisp();
        setFilterTextDisp(); // set initial filter display value to prevent 'empty' filter box in UI
        updateFilterDisplay(getColId(), filterData.getFilterDisp());
        parentPanel.listModified();
    }

    public void setCompleted() {
        setCompleted(false);
    }

    /**
     * Called with false when the popup initializes asynchronously, this only refreshes the data
     * and the text. The wait panel stays visible and the type action is skipped until a call with
     * true arrives. Synchronous popups finish everything in a single call.
     */
    public void setCompleted(boolean timerStarted) {
        debugLogger.console("setCompleted(" + timerStarted + "): popupWindow.isInitAsync():" + popupWindow.isInitAsync());
        // load filter with completed filter struct
        filterData = popupWindow.getFilter();
        filterDisplay = filterData.getFilterDisp();
        setFilterTextDisp(); // set initial filter display value to prevent 'empty' filter box in UI
        updateFilterDisplay(getColId(), filterData.getFilterDisp());

        if (!popupWindow.isInitAsync() || timerStarted) {
            waitPanel.setVisible(false);
            textDisp.setVisible(true);
            // OPEN shows the popup after a 400 ms timer instead of immediately.
            if (FilterBoxType.OPEN.equals(filterBoxType)) {
                debugLogger.console("FilterBox init with OPEN type completed. Call showPanel soon.");
                Timer t = new Timer() {
                    @Override
                    public void run() {
                        popupWindow.showPanel();
                    }
                };
                t.schedule(400);
            } else if (FilterBoxType.APPLY.equals(filterBoxType)) {
                debugLogger.console("FilterBox init with APPLY type completed. Call listModified.");
                // APPLY makes the parent panel re-evaluate the list with the new filter.
                parentPanel.listModified();
            } else if (FilterBoxType.PREVIEW.equals(filterBoxType)) {
                debugLogger.console("FilterBox init with PREVIEW type completed. There's nothing to do.");
            } else if (FilterBoxType.DONOTHING.equals(filterBoxType)) {
                debugLogger.console("FilterBox init with DONOTHING type completed. There's nothing to do.");
            } else {
                debugLogger.console("WARNING! FilterBoxType " + filterBoxType + " option is not implemented!");
            }
        }
    }

    public FilterPanelBase getParentPanel() {
        return parentPanel;
    }

    public FilterData getFilterData() {
        return filterData;
    }

    public boolean isNewEmptyBox() {
        return newEmptyBox;
    }

    public void setNewEmptyBox(boolean newEmptyBox) {
        this.newEmptyBox = newEmptyBox;
    }

    /**
     * Does nothing if there is no popup or it is not showing.
     */
    public void closePopup(PopupWindow.ExitOper exitOper) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.close(exitOper);
        }
    }

    /**
     * Besides storing the flag that the click and drag handlers check, this toggles the element's
     * draggable attribute and the ReadOnly style name.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        getElement().setDraggable(readOnly ? "false" : "true");
        if (readOnly) {
            addStyleName("ReadOnly");
        } else {
            removeStyleName("ReadOnly");
        }
    }

}
