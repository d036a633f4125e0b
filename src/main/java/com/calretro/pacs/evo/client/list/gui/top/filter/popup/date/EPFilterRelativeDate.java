/*
 * Edits a relative date filter made of an integer box and a unit combo, optionally preceded by a
 * boolean radio box that stands for the sign of the number. The integer box holds the magnitude
 * while the radio box carries whether the stored value is negated: setFilter splits a stored
 * number into the two, and getFilterData joins them back. Change handlers on the radio box and the
 * number keep the two in step as the user edits them. The unit combo reports its changes straight
 * to the outer change handler.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup.date;

import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilter;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilterBoolean;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilterSingleChoiceCombo;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.number.EPFilterInt;
import com.calretro.pacs.evo.shared.types.filter.FilterBoolean;
import com.calretro.pacs.evo.shared.types.filter.date.FilterRelativeDate;
import com.calretro.pacs.evo.shared.types.filter.date.FilterRelativeDateUnit;
import com.calretro.pacs.evo.shared.types.filter.number.FilterInt;
import com.calretro.pacs.modules.gwt.descriptors.list.Const;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.HasAlignment;

public class EPFilterRelativeDate extends EPFilter<FilterRelativeDate> {

    private EPFilterInt num;
    private EPFilterSingleChoiceCombo unit;
    /**
     * Present only when withRadioBoxes is true, and every use in this class checks that flag
     * first.
     */
    private EPFilterBoolean radioBox;
    private boolean withRadioBoxes;

    public EPFilterRelativeDate(ChangeHandler changeFilter, String[] texts) {
        super(changeFilter);

        // Radio boxes are built only when goodTextsParam accepts texts with 2; texts[0] and
        // texts[1] are then passed to the radio box.
        withRadioBoxes = Const.goodTextsParam(texts,2);
        
        DockPanel panel = new DockPanel();
        
        //<editor-fold defaultstate="collapsed" desc="radioBox">
        
        if (withRadioBoxes) {
        
            ChangeHandler radioBoxHandler = new ChangeHandler() {

                @Override
                public void onChange(ChangeEvent event) {
                    FilterBoolean radioBoxData = radioBox.getFilterData();
                    FilterInt numData = num.getFilterData();
                    // Picking a radio choice while the number is empty fills it with 0, and
                    // clearing the choice empties a filled number, so neither half is left on its
                    // own.
                    if (radioBoxData != null && numData.isNull()) {
                        num.setFilter(new FilterInt(0));
                    } else if (radioBoxData == null && !numData.isNull())
                        num.setFilter(null);
                    changeValue();
                }
            };

            panel.add(radioBox = new EPFilterBoolean(radioBoxHandler, texts[0], texts[1]), DockPanel.WEST);
            
        }
        
        //</editor-fold>
        
        //<editor-fold defaultstate="collapsed" desc="num">

        ChangeHandler numHandler = new ChangeHandler() {

            @Override
            public void onChange(ChangeEvent event) {
                if (withRadioBoxes) {
                    FilterBoolean radioVal = radioBox.getFilterData();
                    if (radioVal == null) {
                        FilterInt intVal = num.getFilterData();
                        // Typing a number while no radio choice is made selects true, which
                        // isNegated and getFilterData read as the negated side.
                        if (intVal != null && !intVal.isNull())
                            radioBox.setFilter(new FilterBoolean(true));
                    }
                }
                changeValue();
            }
        };

        panel.add(num = new EPFilterInt(numHandler, withRadioBoxes?0:null, null, null,null), DockPanel.WEST);
        
        num.addStyleName("epserv-worklist-popup-filter-RelNumBox middle");
        //</editor-fold>
        
        //<editor-fold defaultstate="collapsed" desc="combo">
        
        panel.add(unit = new EPFilterSingleChoiceCombo(changeFilter, EPFilterDateTime.DATE_UNIT, 2), DockPanel.WEST);
        
        //</editor-fold>
        
        panel.setCellVerticalAlignment(num, HasAlignment.ALIGN_MIDDLE);
        panel.setCellVerticalAlignment(unit, HasAlignment.ALIGN_MIDDLE);
        unit.addStyleName("middle");
        
        panel.addStyleName("FlexRow");
        
        initWidget(panel);
    }
    
    /**
     * False whenever radio boxes are absent or no radio choice is made.
     */
    public boolean isNegated() {
        return (withRadioBoxes && radioBox.getFilterData() != null && radioBox.getFilterData().getBoolean());
    }
    
    @Override
    public void setFilter(FilterRelativeDate filterData) {
        
        if (filterData == null) {
            if (withRadioBoxes) radioBox.setFilter(null);
            num.setFilter(null);
            unit.setFilter(null);
        } else {
         
            // must create new temp object because we need to modify it a little
            FilterInt fiTemp = filterData.getNum();
            FilterInt fi = fiTemp.isNull()?null:new FilterInt(fiTemp.getInt()); // new temp filterInt
            
            if (withRadioBoxes) {
                // Zero or negative numbers mark the radio as negated: a stored -3 gives radio true
                // and a box showing 3, and a 0 also counts as negated, while 5 gives radio false
                // and 5.
                boolean negated = (fi != null && !fi.isNull() && fi.getInt()<=0);
                radioBox.setFilter(new FilterBoolean(negated));
                if (negated) fi.negate(); // now fi is non-negative
            }

            num.setFilter(fi);
            unit.setFilter(filterData.getUnit());
        }
    }
    
    @Override
    public void setInitFilter(String value) {
        setFilter(new FilterRelativeDate(value));
    }
    
    @Override
    public FilterRelativeDate getFilterData() {
        
        // must create new temp object because we need to modify it a little
        FilterInt fiTemp = num.getFilterData();
        FilterInt fi = fiTemp.isNull()?null:new FilterInt(fiTemp.getInt());
        
        if (withRadioBoxes) {
            FilterBoolean bool = radioBox.getFilterData();
            // Without a radio choice the number is dropped, so the filter reads as empty even if
            // the box holds a value.
            if (bool == null || bool.isNull()) {
                fi = null;
            } else {
                // Undoes the split made by setFilter: radio true with 3 in the box yields -3.
                if (bool.getBoolean() && fi != null) fi.negate();
            }
        }
        
        FilterRelativeDateUnit retUnit = new FilterRelativeDateUnit(unit.getFilterData());
        // Returns null unless both a number and a unit are present.
        return (fi == null || fi.isNull() || retUnit == null || retUnit.isNull())?null:new FilterRelativeDate(fi, retUnit);
    }
    
    @Override
    public void setFocus() {
        if (num != null)
            num.setFocus();
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (withRadioBoxes) radioBox.setEnabled(enabled);
        num.setEnabled(enabled);
        unit.setEnabled(enabled);
    }

    /**
     * Only the radio box is deselected; the number and the unit keep their values.
     */
    public void deselect() {
        if (withRadioBoxes) radioBox.deselect();
    }
    
    @Override
    public HandlerRegistration addFocusHandler(FocusHandler handler) {
        num.addFocusHandler(handler);
        unit.addFocusHandler(handler);
        if (withRadioBoxes) radioBox.addFocusHandler(handler);
        return null;
    }
    
    @Override
    public HandlerRegistration addBlurHandler(BlurHandler handler) {
        num.addBlurHandler(handler);
        unit.addBlurHandler(handler);
        if (withRadioBoxes) radioBox.addBlurHandler(handler);
        return null;
    }
}
