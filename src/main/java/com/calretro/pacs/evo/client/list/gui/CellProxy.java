/*
 * Wraps an existing table-cell element as a widget, so the cell markup already in the page gains
 * event handling, value updates, in-place editing and button behaviour. The constructor reads the
 * column id and checks for a button child. It asks the EPType for that column whether to swap the
 * cell contents for a widget, then makes this object the element's event listener. Each
 * add*Handler method sinks the browser event and registers the handler with the private
 * HandlerManager. onBrowserEvent sends events through that manager, so handlers only hear events
 * whose add method has been called. Button cells use the ajax-state classes and a reset timer, and
 * text cells can swap in a TextBox while being edited.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.eptypes.EPType;
import com.calretro.pacs.evo.client.list.gui.box.CellArea;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.HasAjaxStates;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.EPEditCallback;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Node;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.ContextMenuEvent;
import com.google.gwt.event.dom.client.ContextMenuHandler;
import com.google.gwt.event.dom.client.DomEvent;
import com.google.gwt.event.dom.client.DragEndEvent;
import com.google.gwt.event.dom.client.DragEndHandler;
import com.google.gwt.event.dom.client.DragEnterEvent;
import com.google.gwt.event.dom.client.DragEnterHandler;
import com.google.gwt.event.dom.client.DragEvent;
import com.google.gwt.event.dom.client.DragHandler;
import com.google.gwt.event.dom.client.DragLeaveEvent;
import com.google.gwt.event.dom.client.DragLeaveHandler;
import com.google.gwt.event.dom.client.DragOverEvent;
import com.google.gwt.event.dom.client.DragOverHandler;
import com.google.gwt.event.dom.client.DragStartEvent;
import com.google.gwt.event.dom.client.DragStartHandler;
import com.google.gwt.event.dom.client.DropEvent;
import com.google.gwt.event.dom.client.DropHandler;
import com.google.gwt.event.dom.client.HasAllDragAndDropHandlers;
import com.google.gwt.event.dom.client.HasAllTouchHandlers;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.dom.client.HasContextMenuHandlers;
import com.google.gwt.event.dom.client.HasMouseDownHandlers;
import com.google.gwt.event.dom.client.HasMouseMoveHandlers;
import com.google.gwt.event.dom.client.HasMouseOutHandlers;
import com.google.gwt.event.dom.client.HasMouseOverHandlers;
import com.google.gwt.event.dom.client.HasMouseUpHandlers;
import com.google.gwt.event.dom.client.HasMouseWheelHandlers;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.dom.client.MouseWheelEvent;
import com.google.gwt.event.dom.client.MouseWheelHandler;
import com.google.gwt.event.dom.client.TouchCancelEvent;
import com.google.gwt.event.dom.client.TouchCancelHandler;
import com.google.gwt.event.dom.client.TouchEndEvent;
import com.google.gwt.event.dom.client.TouchEndHandler;
import com.google.gwt.event.dom.client.TouchMoveEvent;
import com.google.gwt.event.dom.client.TouchMoveHandler;
import com.google.gwt.event.dom.client.TouchStartEvent;
import com.google.gwt.event.dom.client.TouchStartHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.EventListener;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.HasOneWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Handles all binding of list table cell DIVs to GWT capabilites.
 */
public class CellProxy extends SimplePanel implements HasMouseDownHandlers,
        HasMouseMoveHandlers, HasMouseOutHandlers, HasMouseUpHandlers,
        HasMouseOverHandlers, HasMouseWheelHandlers, HasClickHandlers,
        HasAllTouchHandlers, HasAllDragAndDropHandlers, HasContextMenuHandlers,
        EventListener, HasOneWidget, HasAjaxStates {

    //tools
    private final boolean DEBUG = false;
    /**
     * Holds every handler added through the add*Handler methods. fireEvent and onBrowserEvent both
     * dispatch through it rather than through the panel's inherited handler manager.
     */
    final HandlerManager hm;
    /**
     * Created on the first editCell call and then reused for later edits. isEditMode treats the
     * cell as being edited exactly when this box is attached.
     */
    private TextBox tb;

    // variables which define state
    private final boolean isButton, isContextMenuEnabled;
    /**
     * The second space-separated CSS class of the cell element, used as the key for every EPType
     * lookup.
     */
    private final String colid;
    /**
     * Starts from the element's "origValue" attribute. setCellValue and leaving edit mode replace
     * it, and cancelEdit redisplays it.
     */
    private String origValue;
    private final CellArea cellArea;
    private final TableRow parentRow;
    /**
     * The button's "confirmation" attribute. It stays null when that attribute is absent or the
     * cell is not a button.
     */
    private String confirmation;
    /**
     * Gates click forwarding in onBrowserEvent. setEnabled and setAjaxState change it.
     */
    private boolean buttonEnabled;
    //variables which may change state
    Element buttonElement;

    /**
     * Only created for button cells. It returns the button to AjaxState.NONE after a success or
     * failure state has been shown.
     */
    private Timer removeAjax;

    /**
     * The last value given to setDraggable. It is written back to the element when editing ends or
     * is cancelled, because edit mode forces "false".
     */
    private String draggable = "false";

    /**
     * Starts true because the wrapped element is already in the document. removeFromParent clears
     * it, and isAttached reports this flag instead of the widget's own tracking.
     */
    private boolean attached = true;

    private Widget widget;

    /**
     *
     * @param element - TD element which encases the cell data.
     * @param cellArea - the area of the table for which this cell is located
     * @param parentRow - the row which this cell is a part of.
     */
    public CellProxy(Element element, CellArea cellArea, TableRow parentRow) {
        // Wraps the given element in place instead of creating a new one, so the existing cell
        // markup is kept.
        super(element);
        this.cellArea = cellArea;
        this.parentRow = parentRow;
        // For example, the class "cell status" gives colid "status". A class attribute with fewer
        // than two space-separated parts makes this index throw ArrayIndexOutOfBoundsException.
        this.colid = getElement().getClassName().split(" ")[1];
        origValue = getElement().getAttribute("origValue");

        // A cell counts as a button only when its first child is an element whose class contains
        // "CssButton". A leading text node means the cell is not treated as a button.
        if (getElement().hasChildNodes() && getElement().getChild(0).getNodeType() == Node.ELEMENT_NODE
                && Element.as(getElement().getChild(0)).getClassName().contains("CssButton")) {
            buttonElement = Element.as(getElement().getChild(0));
            confirmation = buttonElement.hasAttribute("confirmation") ? buttonElement.getAttribute("confirmation") : null;
            // Button cells get a fixed 28px width and the "fixed" attribute, so they keep a
            // compact icon column.
            setWidth("28px");
            getElement().setAttribute("fixed", "1");
            isButton = true;
            this.addStyleName("actionButton");
            // The button is enabled only when its "enabled" attribute is exactly "true". A missing
            // attribute leaves it disabled.
            buttonEnabled = "true".equals(buttonElement.getAttribute("enabled"));
            if (cellArea.equals(CellArea.HEADER)){
                // Hidden visibility keeps the header cell's space in the layout, so header columns
                // still line up with the button columns below.
                getElement().getStyle().setVisibility(Style.Visibility.HIDDEN);
            }
            removeAjax = new Timer() {
                public void run() {
                    setAjaxState(Button.AjaxState.NONE);
                }
            };
        } else {
            isButton = false;
            buttonEnabled = false;
        }
        EPType type = EPType.getTypeFor(colid);
        if (type.isWidget()) {
            if (type.isWidgetClickable()) {
                // Let clicks reach the widget.
                DOM.sinkEvents(getElement(), DOM.getEventsSunk(getElement()) | Event.ONCLICK);
            }
            if (type.isWidgetFixedWidth()) {
                getElement().setAttribute("fixed", "1");
            }
            // The server-rendered markup is read before the cell is cleared, so the column's
            // widget is built from it.
            String innerHTML = getElement().getInnerHTML();
            getElement().setInnerHTML("");
            setWidget(type.getWidget(innerHTML, cellArea, parentRow));
        }
        isContextMenuEnabled = type.isContextMenuEnabled();
        // From here on, events sunk on this element are delivered to onBrowserEvent.
        Event.setEventListener(getElement(), this);
        hm = new HandlerManager(this);
    }

    /**
     * Sets a cell to a new value and redraws it.
     *
     * @param cellValue - the new cell value to change the cell to
     * @return - true if the previous value differs from the pure value
     *           (passed through the EPSharedType) of the new one, false otherwise.
     */
    public boolean setCellValue(String cellValue) {
        // The cell is redrawn according to its kind. Plain cells get the type's display HTML,
        // widget cells get a freshly built widget, and button cells are restyled from the new
        // value.
        EPType cellType = EPType.getTypeFor(colid);
        boolean changed =
                origValue != cellType.getSharedType().getPureValue(cellValue);
        origValue = cellValue;
        Debug.console("Changed value for " + colid + ": " + origValue + " => " + cellValue, DEBUG);
        if (!isButton) {
            if (!cellType.isWidget()) {
                // Detaches any current widget before innerHTML overwrites the element, so no stale
                // widget stays logically attached.
                setWidget(null);
                getElement().setInnerHTML(cellType.getSharedType().displayTextMul(cellValue));
            } else {
                setWidget(cellType.getWidget(cellValue, cellArea, parentRow));
            }
        } else{
            updateButton();
        }
        return changed;
    }

    @Override
    public void fireEvent(GwtEvent<?> gwtEvent) {
        // Events fired on this cell go only to handlers registered through the add*Handler
        // methods.
        hm.fireEvent(gwtEvent);
    }

    @Override
    public HandlerRegistration addMouseWheelHandler(
            MouseWheelHandler mouseWheelHandler) {
        // Each add method first ORs its event bit into the already sunk set, keeping earlier bits.
        // Without sinking, the browser would never deliver that event to onBrowserEvent.
        DOM.sinkEvents(
                getElement(), DOM.getEventsSunk(getElement()) | Event.ONMOUSEWHEEL);
        return hm.addHandler(MouseWheelEvent.getType(), mouseWheelHandler);
    }

    @Override
    public HandlerRegistration addMouseOverHandler(
            MouseOverHandler mouseOverHandler) {
        DOM.sinkEvents(
                getElement(), DOM.getEventsSunk(getElement()) | Event.ONMOUSEOVER);
        return hm.addHandler(MouseOverEvent.getType(), mouseOverHandler);
    }

    @Override
    public HandlerRegistration addMouseUpHandler(MouseUpHandler mouseUpHandler) {
        DOM.sinkEvents(
                getElement(), DOM.getEventsSunk(getElement()) | Event.ONMOUSEUP);
        return hm.addHandler(MouseUpEvent.getType(), mouseUpHandler);
    }

    @Override
    public HandlerRegistration addMouseOutHandler(
            MouseOutHandler mouseOutHandler) {
        DOM.sinkEvents(
                getElement(), DOM.getEventsSunk(getElement()) | Event.ONMOUSEOUT);
        return hm.addHandler(MouseOutEvent.getType(), mouseOutHandler);
    }

    @Override
    public HandlerRegistration addMouseMoveHandler(
            MouseMoveHandler mouseMoveHandler) {
        DOM.sinkEvents(
                getElement(), DOM.getEventsSunk(getElement()) | Event.ONMOUSEMOVE);
        return hm.addHandler(MouseMoveEvent.getType(), mouseMoveHandler);
    }

    @Override
    public HandlerRegistration addMouseDownHandler(
            MouseDownHandler mouseDownHandler) {
        DOM.sinkEvents(
                getElement(), DOM.getEventsSunk(getElement()) | Event.ONMOUSEDOWN);
        return hm.addHandler(MouseDownEvent.getType(), mouseDownHandler);
    }

    @Override
    public HandlerRegistration addDragEndHandler(DragEndHandler dragEndHandler) {
        // Drag-and-drop events have no event bit, so they are sunk by name instead.
        DOM.sinkBitlessEvent(getElement(), "dragend");
        return hm.addHandler(DragEndEvent.getType(), dragEndHandler);
    }

    @Override
    public HandlerRegistration addDragEnterHandler(DragEnterHandler dragHandler) {
        DOM.sinkBitlessEvent(getElement(), "dragenter");
        return hm.addHandler(DragEnterEvent.getType(), dragHandler);
    }

    @Override
    public HandlerRegistration addDragLeaveHandler(DragLeaveHandler dragHandler) {
        DOM.sinkBitlessEvent(getElement(), "dragleave");
        return hm.addHandler(DragLeaveEvent.getType(), dragHandler);
    }

    @Override
    public HandlerRegistration addDragHandler(DragHandler dragHandler) {
        DOM.sinkBitlessEvent(getElement(), "drag");
        return hm.addHandler(DragEvent.getType(), dragHandler);
    }

    @Override
    public HandlerRegistration addDragOverHandler(DragOverHandler dragHandler) {
        DOM.sinkBitlessEvent(getElement(), "dragover");
        return hm.addHandler(DragOverEvent.getType(), dragHandler);
    }

    @Override
    public HandlerRegistration addDragStartHandler(
            DragStartHandler dragStartHandler) {
        DOM.sinkBitlessEvent(getElement(), "dragstart");
        return hm.addHandler(DragStartEvent.getType(), dragStartHandler);
    }

    @Override
    public HandlerRegistration addDropHandler(DropHandler dropHandler) {
        DOM.sinkBitlessEvent(this.getElement(), "drop");
        return hm.addHandler(DropEvent.getType(), dropHandler);
    }

    @Override
    public HandlerRegistration addClickHandler(ClickHandler clickHandler) {
        DOM.sinkEvents(getElement(), DOM.getEventsSunk(getElement()) | Event.ONCLICK);
        return hm.addHandler(ClickEvent.getType(), clickHandler);
    }

    @Override
    public HandlerRegistration addTouchEndHandler(TouchEndHandler handler) {
        DOM.sinkEvents(
                getElement(), DOM.getEventsSunk(getElement()) | Event.ONTOUCHEND);
        return hm.addHandler(TouchEndEvent.getType(), handler);
    }

    @Override
    public HandlerRegistration addTouchStartHandler(TouchStartHandler handler) {
        DOM.sinkEvents(
                getElement(), DOM.getEventsSunk(getElement()) | Event.ONTOUCHSTART);
        return hm.addHandler(TouchStartEvent.getType(), handler);
    }

    @Override
    public HandlerRegistration addTouchMoveHandler(TouchMoveHandler handler) {
        DOM.sinkEvents(
                getElement(), DOM.getEventsSunk(getElement()) | Event.ONTOUCHMOVE);
        return hm.addHandler(TouchMoveEvent.getType(), handler);
    }

    @Override
    public HandlerRegistration addTouchCancelHandler(
            TouchCancelHandler handler) {
        DOM.sinkEvents(
                getElement(), DOM.getEventsSunk(getElement()) | Event.ONTOUCHCANCEL);
        return hm.addHandler(TouchCancelEvent.getType(), handler);
    }

    /**
     * Every event is forwarded except a click on a disabled button. Propagation stops for every
     * event on non-button cells, and for clicks on button cells whether enabled or not. So a
     * mouse-over on a button cell reaches both these handlers and the row. A click on a disabled
     * button reaches neither.
     */
    @Override
    public void onBrowserEvent(Event event) {
        Debug.console("event caught: "+event.getType()+" ("+event.getTypeInt()+") on "+
                Element
                .as(event.getCurrentEventTarget()).getId());
        if(!isButton || event.getTypeInt() != Event.ONCLICK || isButtonEnabled()){
            DomEvent.fireNativeEvent(event, hm);
        }
        if (!isButton || event.getTypeInt() == Event.ONCLICK) {
            event.stopPropagation();
        }
    }

    @Override
    public HandlerRegistration addContextMenuHandler(
            ContextMenuHandler contextMenuHandler) {
        DOM.sinkBitlessEvent(getElement(), "contextmenu");
        return hm.addHandler(ContextMenuEvent.getType(), contextMenuHandler);
    }

    /**
     * The value is also remembered so edit mode, which forces "false", can restore it later.
     */
    public void setDraggable(String newDraggable) {
        getElement().setDraggable(newDraggable);
        this.draggable = newDraggable;
    }

    /**
     * Button cells never report a context menu, whatever their column type allows.
     */
    public boolean isContextMenuEnabled() {
        return isContextMenuEnabled && !isButton;
    }

    public boolean isButton() {
        return isButton;
    }

    public String getColid() {
        return colid;
    }

    public String getOrigValue() {
        return origValue;
    }

    public CellArea getCellArea() {
        return cellArea;
    }

    public String getConfirmation() {
        return confirmation;
    }

    public boolean isButtonEnabled() {
        return buttonEnabled;
    }

    /**
     * editCell(true) clears the cell, disables dragging, sinks key, focus and click events and
     * shows the text box filled with origValue. editCell(false) commits by showing the box's text
     * as a Label and storing it as origValue.
     */
    public void editCell(boolean editModeEnabled, EPEditCallback<String> cb) {
        if (tb == null) {
            tb = new TextBox("", cb);
            // Each time the box is attached it takes focus and puts the caret after the text. For
            // example, the text "abc" leaves the cursor at position 3.
            tb.addAttachHandler(new AttachEvent.Handler() {
                public void onAttachOrDetach(AttachEvent event) {
                    if (event.isAttached()) {
                        tb.setFocus(true);
                        tb.setCursorPos(tb.getValue().length());
                    }
                }
            });
        }
        setWidget(null);
        getElement().setInnerHTML("");
        if (editModeEnabled) {
            getElement().setAttribute("draggable", "false");
            DOM.sinkEvents(getElement(),
                    DOM.getEventsSunk(getElement()) | Event.KEYEVENTS | Event.FOCUSEVENTS | Event.ONCLICK);
            DOM.sinkEvents(tb.getElement(),
                    DOM.getEventsSunk(getElement()) | Event.KEYEVENTS | Event.FOCUSEVENTS | Event.ONCLICK);
            tb.setText(origValue);
            setWidget(tb);
        } else {
            getElement().setAttribute("draggable", draggable);
            setWidget(new Label(tb.getText()));
            origValue = tb.getText();
        }
    }

    public void cancelEdit(){
        // This only acts while the text box is this cell's child. It restores the pre-edit value,
        // because origValue is only overwritten when editCell(false) commits.
        if(tb != null && tb.getParent() != null && tb.getParent().equals(this)) {
            getElement().setAttribute("draggable", draggable);
            setWidget(null);
            getElement().setInnerHTML("");
            setWidget(new Label(origValue));
        }
    }

    /**
     * A text box that exists but is detached, for example after a commit or cancel, does not count
     * as edit mode.
     */
    public boolean isEditMode() {
        return tb != null && tb.isAttached();
    }

    public Element getButtonElement() {
        return buttonElement;
    }

    /**
     * Does nothing for non-button cells. Each call cancels any pending reset, so an earlier timer
     * cannot undo a newer state. WAITING shows "pending" and disables clicks. FAILURE and SUCCESS
     * re-enable the button and schedule a reset after 5000 ms to NONE, which clears all three
     * classes. For example, SUCCESS at 0 s then WAITING at 2 s keeps "pending" shown.
     */
    @Override
    public void setAjaxState(Button.AjaxState state) {
        if(buttonElement == null){
            return;
        }
        removeAjax.cancel();
        switch (state){
            case WAITING:
                buttonElement.addClassName("pending");
                buttonElement.removeClassName("failure");
                buttonElement.removeClassName("success");
                buttonEnabled = false;
                break;
            case FAILURE:
                buttonElement.removeClassName("pending");
                buttonElement.addClassName("failure");
                buttonElement.removeClassName("success");
                buttonEnabled = true;
                removeAjax.schedule(5000);
                break;
            case SUCCESS:
                buttonElement.removeClassName("pending");
                buttonElement.removeClassName("failure");
                buttonElement.addClassName("success");
                buttonEnabled = true;
                removeAjax.schedule(5000);
                break;
            default:
                buttonElement.removeClassName("pending");
                buttonElement.removeClassName("failure");
                buttonElement.removeClassName("success");
                buttonEnabled = true;
                break;
        }
    }

    /**
     * The attached flag is cleared after the panel detaches, so isAttached reports false from then
     * on.
     */
    @Override
    public void removeFromParent() {
        super.removeFromParent();
        this.attached = false;
    }

    /**
     * The column type supplies a class and a tooltip for the current origValue, and a null result
     * keeps the existing one. setClassName replaces the whole class list, which drops any
     * "pending", "failure", "success" or "disabled" class.
     */
    public void updateButton(){
        String newStyleName = EPType.getTypeFor(colid).getStyleForValue(origValue);
        if(newStyleName != null){
            buttonElement.setClassName(newStyleName);
        }
        String newTitle = EPType.getTypeFor(colid).getTitleForValue(origValue);
        if(newTitle != null){
            buttonElement.setTitle(newTitle);
        }
    }

    /**
     * Does nothing for non-button cells. The "disabled" class mirrors the flag that onBrowserEvent
     * checks before forwarding clicks.
     */
    public void setEnabled(boolean enabled){
        if(!isButton){
            return;
        }
        this.buttonEnabled = enabled;
        if(enabled){
            buttonElement.removeClassName("disabled");
        }else{
            buttonElement.addClassName("disabled");
        }
    }

    /**
     * Replaces the button's whole class list, including any state classes.
     */
    public void setButtonClassName(String className){
        if(!isButton){
            return;
        }
        this.buttonElement.setClassName(className);
    }

    /**
     * Button cells carry no exportable data, so only non-button cells are exportable.
     */
    public boolean isExportable() {
        return !isButton;
    }

    /**
     * Returns the rendered text only, without markup, so widget or label cells give what the user
     * sees.
     */
    public String getDisplayText() {
        return getElement().getInnerText();
    }

    public void copyToClipboard(){
        copyValueToClipboard_native(getElement());
    }

    /**
     * The cell is made content-editable for a moment and its whole node is selected. The selection
     * is copied with execCommand, the selection is cleared and editing is switched off again. Any
     * exception ends in an alert, which leaves the cell content-editable.
     */
    private native void copyValueToClipboard_native(Element tdCell) /*-{
        try{
        tdCell.setAttribute("contenteditable", true);
        var range = document.createRange();
        range.selectNode(tdCell);
        window.getSelection().addRange(range);
        document.execCommand('copy');
        if (window.getSelection) {window.getSelection().removeAllRanges();}
        else if (document.selection) {document.selection.empty();}
        tdCell.setAttribute("contenteditable", false);
        }catch(err){
            $wnd.alert("Failed to copy, try another browser.");
        }
    }-*/;

    @Override
    public boolean isAttached() {
        return attached;
    }
}
