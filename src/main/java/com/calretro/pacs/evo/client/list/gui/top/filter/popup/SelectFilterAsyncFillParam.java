/*
 * Gathers the context an editor needs to fill a selection list asynchronously. This is the popup,
 * its column id, the column's domain element and shared type, and the base panel, layout and list
 * type of the filter box's parent panel. Everything is read once in the constructor from the
 * ChangeHandler given to the editor, which PopupWindow sets to itself. isInitAsync then decides
 * from these values whether filling has to wait.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup;

import com.calretro.pacs.evo.client.eptypes.EPType;
import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ColIdElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedEnumInput;
import com.google.gwt.event.dom.client.ChangeHandler;

public class SelectFilterAsyncFillParam {
    private PopupWindow popupWindow;
    private String colId;
    private ColIdElem colIdElem;
    private EPTypeShared sharedType;
    private BasePanel basePanel;
    private String layoutInfo;
    private ListType listTypeInfo;

    public SelectFilterAsyncFillParam(ChangeHandler changeFilter) {
        // Each early return leaves this field and all later fields null. For example, a handler
        // that is not a PopupWindow yields an object whose isInitAsync returns false.
        if (changeFilter == null) return;
        if (!(changeFilter instanceof PopupWindow)) return;
        popupWindow = (PopupWindow) changeFilter;
        colId = popupWindow.getFilterBox().getColId();
        if (colId == null) return;

        colIdElem = DomainColId.getDomainElem(colId);
        EPType colidType = EPType.getTypeFor(colId);
        sharedType = colidType.getSharedType();
        // An enum-input type is replaced by the type it wraps, so callers see the column's
        // underlying value type.
        if (sharedType instanceof EPTypeSharedEnumInput) { //pouzije se puvodni typ
            EPTypeSharedEnumInput epTypeSharedEnumInput = (EPTypeSharedEnumInput) sharedType;
            sharedType = epTypeSharedEnumInput.getOriginalType();
        }

        // The base panel, layout and list type all come from the filter box's parent panel; any of
        // them may still be null and are checked only in isInitAsync.
        basePanel = popupWindow.getFilterBox().getParentPanel().getBasePanel();

        layoutInfo = popupWindow.getFilterBox().getParentPanel().getLayout();

        listTypeInfo = popupWindow.getFilterBox().getParentPanel().getListType();
    }

    /**
     * True only for a known column that is not a strict enumeration, and only when at least one of
     * the base panel, layout or list type is present.
     */
    public boolean isInitAsync() { //neni strictEnum + vyzaduje nekterou z informaci
        return getColIdElem() != null && !getColIdElem().isStrictEnum() &&
                (getBasePanel() != null || getLayoutInfo() != null || getListTypeInfo() != null);
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public String getColId() {
        return colId;
    }

    public ColIdElem getColIdElem() {
        return colIdElem;
    }

    public EPTypeShared getSharedType() {
        return sharedType;
    }

    public BasePanel getBasePanel() {
        return basePanel;
    }

    public String getLayoutInfo() {
        return layoutInfo;
    }

    public ListType getListTypeInfo() {
        return listTypeInfo;
    }
}
