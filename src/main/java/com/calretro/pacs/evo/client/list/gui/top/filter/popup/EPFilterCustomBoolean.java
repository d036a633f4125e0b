/*
 * Boolean filter popup whose two choice texts come from list items, turning a stored filter string
 * into a FilterCustomBoolean and reading the radio buttons back into one.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup;

import com.calretro.pacs.evo.shared.types.filter.FilterBoolean;
import com.calretro.pacs.evo.shared.types.filter.FilterCustomBoolean;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;
import com.google.gwt.event.dom.client.ChangeHandler;

/**
 * Boolean-Filter mit eigenen Texten aus ListItemString:
 * items[0] liefert den Text fuer false, items[1] den Text fuer true.
 */
public class EPFilterCustomBoolean extends EPFilterBoolean {

    protected ListItemString[] items;

    public EPFilterCustomBoolean(ChangeHandler changeFilter, ListItemString[] items) {
        // items needs at least two entries; item 1's value goes first and item 0's second,
        // matching the true/false order above.
        super(changeFilter, (String)items[1].getValue(), (String)items[0].getValue());    
        this.items = items;
    }
    
    @Override
    public void setInitFilter(String value) {
        Debug.console("setInitFilter(" + value + ")");
        // Anfuehrungszeichen aus dem Filterwert entfernen
        value = value.replace("\"", "");
        
        // Quotes are already stripped here, so a stored value "x" (with quotes) reaches the filter
        // as x.
        setFilter(new FilterCustomBoolean(items, value));
    }

    @Override
    public FilterBoolean getFilterData() {
        // Null means no filter when neither radio is down; otherwise the true radio's state
        // decides.
        return (!bRadioTrue.isDown() && !bRadioFalse.isDown())
                ? null
                : new FilterCustomBoolean(items, bRadioTrue.isDown());
    }
}
