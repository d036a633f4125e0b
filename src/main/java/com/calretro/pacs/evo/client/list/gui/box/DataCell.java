/*
 * Builds one cell of the list layout for a column id, in the data, header or field area, and sizes
 * it from a measured rendering of its content. The constructor resolves the column's EPType,
 * stores the raw and formatted values and creates the inner widget or a loading placeholder. It
 * then works out the width and height and wires drag start and end, optional drop handling and a
 * right-click context menu. Sizes come from getPanelSize, which briefly moves a widget into a
 * shared AbsolutePanel on the root panel to read its offsets and then puts it back. Edit mode
 * swaps the inner widget for an edit widget produced by the same type.
 */
package com.calretro.pacs.evo.client.list.gui.box;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.eptypes.EPType;
import com.calretro.pacs.evo.client.eptypes.EPTypelac;
import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.evo.client.list.gui.box.contextmenu.ContextMenu;
import com.calretro.pacs.evo.client.list.gui.box.contextmenu.ContextTypeBaseForCells;
import com.calretro.pacs.evo.client.list.gui.box.contextmenu.IsContextProcessable;
import com.calretro.pacs.evo.client.list.gui.box.contextmenu.SampleWidget;
import com.calretro.pacs.evo.client.list.gui.box.jsonStruct.JCell;
import com.calretro.pacs.evo.client.list.gui.draganddrop.DragCellData;
import com.calretro.pacs.evo.client.list.gui.draganddrop.DropCellHandler;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ColIdElem;
import com.calretro.pacs.modules.gwt.descriptors.list.Const;
import com.calretro.pacs.modules.gwt.nyui.client.draganddrop.LatestDragData;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.EPEditCallback;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.DragEndEvent;
import com.google.gwt.event.dom.client.DragEndHandler;
import com.google.gwt.event.dom.client.DragStartEvent;
import com.google.gwt.event.dom.client.DragStartHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.IndexedPanel;
import com.google.gwt.user.client.ui.InsertPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;

public class DataCell extends DataBox {
    /**
     * CSS class of the outer panel of every cell; also used when reading the default background
     * color.
     */
    private static final String DATACELL_STYLE = "epserv-DataCell-Outer";

    private BasePanel basePanel;
    private TableRow currentRow; // container table row
    protected Widget cellWidget;
    protected Widget editWidget;
    /**
     * Pure value from the shared type when loaded, otherwise the value as given; formattedData
     * holds its display form.
     */
    private String origData;
    protected String formattedData;

    private String colId;
    private ColIdElem colIdElem;
    protected EPType cellType;
    /**
     * Set when drops are enabled and kept so that setDropable(false) can remove the handler.
     */
    private DropCellHandler dropHandler = null;
    private CellArea cellArea;

    public DataCell(
            BasePanel basePanel, JCell jCell,
            final String colId, final String value,
            int pWidth, int style, int fixWidth,
            int fixHeight, boolean animateGrow, CellArea area, TableRow currentRow) {
        super(jCell);
        this.basePanel = basePanel;
        this.currentRow = currentRow;
        this.colId = colId;

        cellType = EPType.getTypeFor(colId);

        cellArea = area;
        width = pWidth;
        colIdElem = DomainColId.getDomainElem(colId);
        // Only data cells can be in the loaded state; header and field cells keep the raw value,
        // and their text comes from getHeaderValue anyway.
        boolean isLoaded = CellArea.DATA.equals(cellArea) && jCell.isDataLoaded();
        boolean isEPTypelac = cellType instanceof EPTypelac;
        // The values must be set before createCellWidget, which reads them through getDisplayText
        // and origData.
        setDataValue(value, isLoaded, null);
        cellWidget = createCellWidget(isLoaded);
        setStyleName(DATACELL_STYLE + (isEPTypelac ? " actionButton" : ""));
        addStyleName(colId);
        // A fixed size from the caller skips measuring entirely.
        if (fixWidth > 0 && fixHeight > 0) {
            width = fixWidth;
            height = fixHeight;
        } else {
            // The widget is measured with this cell's own style classes applied to the measuring
            // panel.
            Coord size = getPanelSize(cellWidget, getStyleName());
            height = getBoxHeight();
            if (jCell != null && jCell.isDynamicWidth()) {
                // Measured content width plus padding and borders (only 4 px for action-button
                // types), never below 19; e.g. 60 px of text gives 74.
                int widthTemp = Math.max(((Integer) size.getX()).intValue() + (isEPTypelac ? 4 : INC), MIN_FULL_WIDTH);
                // A cell wider than the column widens it and records its text as the widest; a
                // narrower cell takes the column width. As a result, cells in a dynamic column end
                // up with the widest measured width.
                if(widthTemp > jCell.getWidth()) {
                    jCell.setWidestText(getDisplayText());
                }
                else {
                    widthTemp = jCell.getWidth();
                }
                // When animating, the JCell records its from and to sizes, and the cell starts at
                // the old column width. The target never drops below an earlier target.
                if(animateGrow) {
                    widthTemp = Math.max(widthTemp, jCell.getWidthTo());
                    jCell.setWidthFrom(jCell.getWidth());
                    jCell.setWidthTo(widthTemp);
                    jCell.setHeightFrom(jCell.getHeight());
                    jCell.setHeightTo(height);
                    width = jCell.getWidth();
                }
                else {
                    width = widthTemp;
                    jCell.setWidth(width);
                }
            } else if (CellArea.DATA.equals(cellArea)) {
                // Data cells in a non-dynamic column use the given width plus INC; e.g. pWidth 100
                // gives 114.
                width = Math.max(pWidth + INC, MIN_FULL_WIDTH);
            } else {
                width = Math.max(((Integer) size.getX()).intValue() + INC, MIN_FULL_WIDTH);
            }

        }
        // Action-button types keep their outer size without padding and start disabled. In the
        // field area they gain a field-name label, and the re-measured panel width becomes the
        // cell width.
        if (isEPTypelac) {
            if (!CellArea.FIELD.equals(cellArea)) {
                setPixelSize(width, height);
            }
            ((EPTypelac) cellType).setEnabled(false);
            if (colIdElem != null && CellArea.FIELD.equals(cellArea)) {
                Label label = new Label(colIdElem.getFieldName());
                label.setStyleName("FieldName");
                add(label);
                Coord size = getPanelSize(this);
                width = (Integer) size.getX();
            }
        } else {
            // Other cells set the content size with padding and borders subtracted and then add
            // horizontal padding, so the outer box matches width and height.
            setPixelSize(width - INC, height - (2 * BORDER_SIZE));
            getElement().getStyle().setPadding(PADDING_SIZE, Style.Unit.PX);
        }
        // Vertical padding is dropped and the line height equals the inner height, which
        // vertically centers a single text line.
        getElement().getStyle().setPaddingTop(0.0, Style.Unit.PX);
        getElement().getStyle().setPaddingBottom(0.0, Style.Unit.PX);
        getElement().getStyle().setLineHeight(height - 2 * BORDER_SIZE, Style.Unit.PX);
        // The edit widget gets the same inner size, padding and line height as the display
        // content.
        if(editWidget != null) {
            editWidget.setPixelSize(width - INC, height - (2 * BORDER_SIZE));
            editWidget.getElement().getStyle().setPadding(PADDING_SIZE, Style.Unit.PX);
            editWidget.getElement().getStyle().setPaddingTop(0.0, Style.Unit.PX);
            editWidget.getElement().getStyle().setPaddingBottom(0.0, Style.Unit.PX);
            editWidget.getElement().getStyle().setLineHeight(height - 2 * BORDER_SIZE, Style.Unit.PX);
        }
        if (CellArea.DATA.equals(cellArea)) {
            // The tooltip reads table/field when a table is known for the column, otherwise just
            // the field name; colIdElem must be non-null here.
            setTitle(((!isEPTypelac && basePanel.getColIdTable(colId) != null) ? (basePanel.getColIdTable(colId) + "/") : "") + colIdElem.getFieldName());
        }
        getElement().getStyle().setOverflow(Style.Overflow.HIDDEN);
        add(cellWidget);
        getElement().setDraggable("true");
        // Drag start records this cell as the latest drag data and drag end clears it, so drop
        // handlers can find the source cell.
        addDomHandler(new DragStartHandler() {
            public void onDragStart(DragStartEvent event) {
                event.setData("Text", colIdElem.getFieldName());
                Element element = Element.as(event.getNativeEvent().getEventTarget());
                // The element under the pointer serves as the drag image, offset 10 px in each
                // direction.
                event.getDataTransfer().setDragImage(element, 10, 10);
                event.setData("Text", "");
                LatestDragData.set(new DragCellData(DataCell.this));
            }
        }, DragStartEvent.getType());
        addDomHandler(new DragEndHandler() {
            public void onDragEnd(DragEndEvent event) {
                LatestDragData.clear();
            }
        }, DragEndEvent.getType());

        // Drop targets exist only while the base panel is in edit mode.
        if(basePanel != null) {
            setDropable(basePanel.isEditMode());
        }
        // receive context menu events
        sinkEvents(Event.ONCONTEXTMENU);
        // Data cells also run context formatting on the outer panel; the inner widget was already
        // formatted in createCellWidget.
        if(!CellArea.FIELD.equals(cellArea) && !CellArea.HEADER.equals(cellArea)) {
            formatCell(getElement().getStyle(), false);
        }

    }


    private Widget createCellWidget() {
        return createCellWidget(true);
    }

    private Widget createCellWidget(boolean isLoaded) {
        return createCellWidget(isLoaded, getDisplayText());
    }

    private Widget createCellWidget(String data) {
        return createCellWidget(true, data);
    }


    /**
     * Picks the inner widget by area. Loaded data cells get the type's cell with the app instance,
     * unloaded data cells get a spinner placeholder, and header and field cells get a cell without
     * the app. Data cells also rebuild editWidget from origData. Field cells get a tooltip from
     * getTitleForValue, or the data itself when that returns null.
     */
    public Widget createCellWidget(boolean isLoaded, String data) {
        Widget ret = null;
        switch (cellArea) {
            case DATA:
                if (isLoaded) {
                    ret = cellType.getCell(App.getInstance(), data, currentRow);
                } else {
                    // placeholder shown while the data is loading
                    FlowPanel container = new FlowPanel();
                    container.addStyleName("TemporaryCell");
                    Image loading = new Image("/icons/gif/image?class=iconAjax");
                    loading.addStyleName("Loading");
                    container.add(loading);
                    ret = container;
                }
                editWidget = cellType.getEditWidget(origData);
                break;
            case HEADER:
                ret = cellType.getCell(null, data, currentRow);
                break;
            case FIELD:
                ret = cellType.getCell(null, data, currentRow);
                String title = cellType.getTitleForValue(data);
                if (title == null) {
                    title = data;
                }
                ret.setTitle(title);
        }
        if (cellType.getStyleName() != null && CellArea.DATA.equals(cellArea)) {
            ret.addStyleName(cellType.getStyleName());
        }
        formatCell(ret.getElement().getStyle(), true);
        return ret;
    }

    /**
     * Lets each context item of the type restyle the given style; nothing happens when there is no
     * JBox.
     */
    public void formatCell(Style style, boolean inner) {
        if(jBox != null) {
            for (ContextTypeBaseForCells context : cellType.getContextItems()) {
                context.formatCellWidget(this, style, inner);
            }
        }

    }

    /**
     * Builds a preview of the type's sample value, formatted with extraParam, at this cell's
     * height; the context menu uses it as a label.
     */
    public SampleWidget getClone(String extraParam) {
        String data = cellType.getSharedType().displayTextMul(cellType.getSample(), extraParam);
        SampleWidget w = new SampleWidget(createCellWidget(data), height);
        w.getElement().getStyle().setLineHeight(height, Style.Unit.PX);
        return w;
    }

    @Override
    public void onBrowserEvent(Event event) {
        // A right-click on a data or header cell opens a menu of the type's context items, unless
        // the base panel already has an active context item. Other events go to the superclass. A
        // right-click on a type with no items is left to the browser.
        if (Event.ONCONTEXTMENU == DOM.eventGetType(event)
                && !CellArea.FIELD.equals(cellArea)
                && basePanel.getActualContextItem() == null) {

            List<ContextTypeBaseForCells> items = cellType.getContextItems();
            if (items != null && items.size() > 0) {
                // Stopping and cancelling the event suppresses the browser's own menu and keeps
                // outer panels from handling it.
                event.stopPropagation();
                event.preventDefault();
                ContextMenu contextMenu = new ContextMenu(basePanel, items, (JCell) jBox, height, new IsContextProcessable() {
                    @Override
                    public void setContext(ContextTypeBaseForCells type, Object value) {
                        // Choosing an item applies it to this cell with the chosen value; a null
                        // type does nothing.
                        if (type != null) {
                            type.modifyContentAppear(DataCell.this, value);
                        }
                    }


                    @Override
                    public SampleWidget getLabel(String extraParam) {
                        return getClone(extraParam);
                    }
                });
                if (contextMenu != null) {
                    contextMenu.setPos(event.getClientX(), event.getClientY());
                    contextMenu.showInBox(basePanel);
                }
            }

        } else {
            super.onBrowserEvent(event);
        }
    }

    private void setDataValue(String value, boolean isLoaded, String extraParam) {
        // Loaded values are reduced to their pure form and formatted with extraParam, or with the
        // JCell's extra format when extraParam is null. Unloaded values are stored verbatim in
        // both fields.
        if(isLoaded) {
            origData = cellType.getSharedType().getPureValue(value);
            formattedData = cellType.getSharedType().displayTextMul(origData, extraParam == null ? ((JCell) jBox).getExtraFormat() : extraParam);
        }
        else {
            origData = value;
            formattedData = value;
        }
    }

    public boolean setCellValue(String value) {
        // The changed flag compares the old raw value with the new pure value by reference. The
        // method then rebuilds the inner widget as loaded and recreates the edit widget.
        boolean changed = origData != cellType.getSharedType().getPureValue(value);
        setDataValue(value, true, null);
        remove(cellWidget);
        add(cellWidget = createCellWidget());
        editWidget = cellType.getEditWidget(origData);
        return changed;
    }

    public String getDisplayName() {
        return colIdElem.getFieldName();
    }

    public void editCell(boolean editMode, EPEditCallback<String> cb) {
        // Edit mode detaches the display widget and adds a fresh edit widget built from origData;
        // a TextBox also receives the callback. Leaving edit mode removes the edit widget if
        // present and re-adds the display widget only when it is missing, so repeated calls add
        // nothing twice.
        if (editMode) {
            cellWidget.removeFromParent();
            editWidget = cellType.getEditWidget(origData);
            if(editWidget instanceof TextBox) {
                ((TextBox) editWidget).setCallback(cb);
            }
            add(editWidget);
            // Focus is deferred until after the current event; the isAttached check skips a widget
            // that has already been removed.
            Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
                public void execute() {
                    if (editWidget instanceof TextBox && editWidget.isAttached()) {
                        ((TextBox) editWidget).setFocus(true);
                    }
                }
            });
        } else {
            if(getWidgetIndex(editWidget) >= 0) {
                editWidget.removeFromParent();
            }
            if(getWidgetIndex(cellWidget) == -1) {
                add(cellWidget);
            }
        }
    }

    public void setNewSize(final int w, final int h) {
        int w2 = w;
        // Action-button columns get 10 extra px, and the inner widget is 1 px larger than the
        // panel in each direction; e.g. w 50 gives a 60 px panel and a 61 px widget.
        if(colId != null && (EPType.getTypeFor(colId)) instanceof EPTypelac) {
            w2 += 10;
        }
        setPixelSize(w2, h);
        cellWidget.setPixelSize((w2) + 1, h + 1);
    }

    public CellArea getCellArea() {
        return cellArea;
    }

    public void setDropable(boolean dropable) {
        // Each enabling call creates a new drop handler; disabling removes only the last one, if
        // any.
        if (dropable) {
            dropHandler = new DropCellHandler(basePanel, this, "epserv-CellDrag", basePanel.isOnlyHorizontalDrop());
        } else {
            if(dropHandler != null) {
                dropHandler.removeHandler();
            }
        }
    }

    public Coord getCellWidgetSize() {
        // Measures the whole cell and subtracts horizontal padding and borders and vertical
        // borders, reversing the constructor's sizing.
        Coord result = getPanelSize(this);
        result.setX(((Integer)result.getX()).intValue() - INC);
        result.setY(((Integer)result.getY()).intValue() - (2 * BORDER_SIZE));
        return result;
    }

    public String getColId() {
        return colId;
    }

    private native void IE9DnDHandler(NativeEvent event);


    private static AbsolutePanel targetPanel = null;

    private static AbsolutePanel getTargetPanel() {
        // The measuring panel is created on first use, added to the root panel once and then
        // reused for every measurement.
        if (targetPanel == null) {
            targetPanel = new AbsolutePanel();
            RootPanel.get().add(targetPanel);
        }
        return targetPanel;
    }

    public static Coord getPanelSize(Widget w) {
        return getPanelSize(w, null);
    }

    /**
     * Remembers the widget's parent and index, then moves the widget to 0,0 in the measuring
     * panel, with the optional style on the panel, to read its offset size. Afterwards it clears
     * that style and puts the widget back at the same index when the parent is an InsertPanel, or
     * appends it otherwise. A widget with no usable parent stays detached after measuring.
     */
    public static Coord getPanelSize(Widget w, String styleName) {
        HasWidgets parent;
        Integer parentIndex = null;
        try {
            parent = (HasWidgets) w.getParent();
            if(parent instanceof IndexedPanel) {
                parentIndex = ((IndexedPanel) parent).getWidgetIndex(w);
            }
        }
        catch (ClassCastException | NullPointerException npe) {
            // A parent that is not a HasWidgets fails the cast and is treated as no parent.
            parent = null;
        }
        getTargetPanel().add(w, 0, 0);
        if (styleName != null) {
            getTargetPanel().setStyleName(styleName);
        }
        Coord point = new Coord(w.getOffsetWidth(), w.getOffsetHeight());
        getTargetPanel().remove(w);
        getTargetPanel().setStyleName("");
        if(parent != null) {
            if(parentIndex != null && parent instanceof InsertPanel) {
                ((InsertPanel) parent).insert(w, parentIndex.intValue());
            }
            else {
                parent.add(w);
            }
        }
        return point;
    }

    public static void setDefaultBackgroundColor() {
        // Renders a temporary label with the cell style in the measuring panel, reads its computed
        // background color into Const and then removes the label.
        Label label = new Label("   ");
        label.setStyleName(DATACELL_STYLE);
        getTargetPanel().add(label);
        String color = TableRow.getBgColor(label.getElement());
        Const.setBackgroundColor(color);
        getTargetPanel().remove(label);
    }

    public static int getScrollBarWidth() {
        return 15;
    }

    public static Coord getAttachedPanelSize(Widget w) {
        // Reads offsets in place without moving the widget, so it must already be attached to
        // report non-zero sizes.
        return new Coord(w.getOffsetWidth(), w.getOffsetHeight());
    }

    /**
     * This and the next three methods delegate to the JCell, with true meaning left or top.
     */
    public void addToLeft(JCell newObj) {
        ((JCell) jBox).addToLeftRight(newObj, true);
    }

    public void addToRight(JCell newObj) {
        ((JCell) jBox).addToLeftRight(newObj, false);
    }

    public void addToTop(JCell newObj) {
        ((JCell) jBox).addToTopBottom(newObj, true);
    }

    public void addToBottom(JCell newObj) {
        ((JCell) jBox).addToTopBottom(newObj, false);
    }

    public String getOrigData() {
        return origData;
    }

    public String getFormattedData() {
        return formattedData;
    }

    public void refreshCellFormat() {

        // Rebuilds the inner widget as loaded, so current formatting and context styles are
        // applied again.
        remove(cellWidget);

        add(cellWidget = createCellWidget(true));
    }

    public String getDisplayText() {
        // Data cells re-format origData with the JCell's extra format when the JCell reports a
        // change, caching the result in formattedData. Header and field cells show the type's
        // header value for the column.
        if(CellArea.DATA.equals(cellArea)) {
            JCell jCell = (JCell) jBox;
            if(jCell.isExtraFormatHasChanged()) {
                String extraParam = jCell.getExtraFormat();
                formattedData = cellType.getSharedType().displayTextMul(origData, extraParam == null ? ((JCell) jBox).getExtraFormat() : extraParam);
            }
            return formattedData;
        }

        return cellType.getHeaderValue(colId);
    }

    public BasePanel getBasePanel() {
        return basePanel;
    }

    public TableRow getTableRow() {
        return currentRow;
    }

    public String getEditValue() {
        return cellType.getEditValue();
    }

    public boolean isExportable() {
        return cellType.isExportable();
    }

    public void disableActionButton() {
        // Only action-button types have an enabled state; other types are left untouched.
        if(cellType instanceof EPTypelac) {
            ((EPTypelac) cellType).setEnabled(false);
        }
    }
}
