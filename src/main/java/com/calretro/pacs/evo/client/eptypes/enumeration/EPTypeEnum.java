/*
 * Gives enumerated field types their list filter and their single-choice edit widget, both built
 * from the item list of the shared descriptor passed to the constructor. getFilter picks a custom
 * select for input-style descriptors and a negatable multi-choice for all others.
 * getEditWidgetType fills a MultiChoiceWidget and stores it in editWidget so that getEditValue can
 * read the selection back. The enableNull flag, which subclasses clear in their constructors,
 * decides whether an empty choice heads the list.
 */
package com.calretro.pacs.evo.client.eptypes.enumeration;

import com.calretro.pacs.evo.client.eptypes.EPType;
import com.calretro.pacs.evo.client.forms.MultiChoiceWidget;
import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilter;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilterCustomSelect;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilterMultiChoice;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilterNegate;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.PopupWindow;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.settings.InheritedValue;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.UsePersonNameFilterEnum;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedEnum;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedEnumInput;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string.EPTypeSharedPN;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;

public class EPTypeEnum extends EPType {
    
    /**
     * Placeholder entry added ahead of the real items when enableNull is set, paired with null
     * instead of an item value.
     */
    public final static String NULL_ITEM = "---";
    /**
     * Read only when the edit widget is built, so it must be changed before getEditWidgetType
     * runs.
     */
    private boolean enableNull = true;
    /**
     * Setting that getFilter consults to decide between name mode and search mode for person-name
     * inputs.
     */
    private InheritedValue<UsePersonNameFilterEnum> usePersonNameFilter;
    
    public EPTypeEnum(EPTypeSharedEnum sharedType) {
        this(sharedType, null);
    }
    
    public EPTypeEnum(EPTypeSharedEnum sharedType, InheritedValue<UsePersonNameFilterEnum> usePersonNameFilter) {
        super(sharedType);
        this.usePersonNameFilter = usePersonNameFilter;
    }
    
    /**
     * Finds the layout of the list panel that owns a popup filter by walking from the popup to its
     * filter box, parent panel and base panel. Any other kind of handler, or a missing base panel,
     * gives null.
     */
    protected String getLayout(ChangeHandler changeFilter) {
        if (changeFilter instanceof PopupWindow) {
            PopupWindow popupWindow = (PopupWindow)changeFilter;
            BasePanel basePanel = popupWindow.getFilterBox().getParentPanel().getBasePanel();
            if(basePanel != null) {
                return basePanel.getLayout();
            }
        }
        return null;
    }

    @Override
    public EPFilter<?> getFilter(ChangeHandler changeFilter) {
        // Input-style descriptors get a custom select. NAME mode applies when the wrapped original
        // type is a person name and the setting's effective value is anything but FALSE; otherwise
        // SEARCH mode applies.
        if (getSharedType() instanceof EPTypeSharedEnumInput) {
             EPTypeSharedEnumInput sharedInp = (EPTypeSharedEnumInput) getSharedType();
             if ((sharedInp.getOriginalType() instanceof EPTypeSharedPN) && !UsePersonNameFilterEnum.FALSE.equals(usePersonNameFilter.getEffectiveValue())) {
                return new EPFilterCustomSelect(sharedInp, EPFilterCustomSelect.MODE.NAME, changeFilter, usePersonNameFilter);
            } else {
                return new EPFilterCustomSelect(sharedInp, EPFilterCustomSelect.MODE.SEARCH, changeFilter, usePersonNameFilter);
            }
        } else {
            // Plain enumerations offer every list item in a multi-choice filter, wrapped so that
            // the user can switch between localized is and is-not wording.
            ListItemString[] items = 
                    (ListItemString[]) ((EPTypeSharedEnum) getSharedType())
                    .getList()
                    .toArray(new ListItemString[0]);

            EPFilterMultiChoice multiChoice = new EPFilterMultiChoice(changeFilter, items);

            String sIs = Messages.INSTANCE.MELLEVEX_IMFILTER_SEARCHIS();
            String sIsNot = Messages.INSTANCE.MELLEVEX_IMFILTER_SEARCHISNOT();
            return new EPFilterNegate<>(changeFilter, multiChoice, sIs, sIsNot);
        }
    }
    
    @Override
    protected Widget getEditWidgetType(String value) {
        MultiChoiceWidget<String> listBox = new MultiChoiceWidget<>(false);

        List<ListItemString> list = ((EPTypeSharedEnum) getSharedType()).getList();

        KeyValueList<String, String> kvl = new KeyValueList<>();
        // With enableNull set, the placeholder is the first entry, so it appears above all real
        // items.
        if (enableNull) {
            kvl.add(NULL_ITEM, (String) null);
        }
        for (int i = 0; i < list.size(); i++) {
            ListItemString item = list.get(i);

            String text = item.getKey();
            // Each entry pairs the item's value with its key, keeping the descriptor's list order.
            kvl.add((String) item.getValue(), text);
        }

        listBox.setValue(kvl);

        // without a value, preselect the type's default key
        if ((value == null) || value.isEmpty()) {
            value = ((EPTypeSharedEnum) getSharedType()).getDefaultKey();
        }

        // Example: an empty value with default key M makes M the selection.
        listBox.setSelected(value);

        // Kept in the inherited field so that getEditValue can read the chosen entry later.
        editWidget = listBox;
        return editWidget;
    }

    @Override
    public String getEditValue() {
        // Before any edit widget has been built there is no selection, so null is returned.
        if (editWidget == null) {
            return null;
        }

        MultiChoiceWidget<String> listBox = (MultiChoiceWidget<String>) editWidget;

        return listBox.getSelected();
    }

    public void setEnableNull(boolean enableNull) {
        this.enableNull = enableNull;
    }
    
}
