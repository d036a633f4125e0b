/*
 * Holds one conditional color rule: a color plus the filters a table row must pass for that color
 * to apply.
 */
package com.calretro.pacs.evo.client.list.gui.box.contextmenu;

import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterDataElem;

import java.util.List;

public class CondColorListData {
    private String color = null;
    private List<FilterDataElem> filters = null;

    public CondColorListData(String color, List<FilterDataElem> filters){
        this.color = color;
        this.filters = filters;
    }

    /**
     * Returns the color only if every filter accepts the row's pure value for its column, and null
     * at the first filter that rejects it; a column whose value is null is skipped rather than
     * failing, and an empty filter list always yields the color.
     */
    public String getFilterColor(TableRow tableRow){
        for(final FilterDataElem filter:filters){
            String colId = filter.getColId();
            String data = DomainColId.getDomainElem(colId).getSharedType().getPureValue(tableRow.getFieldData(colId));
            if(data != null && !filter.getValue().filtered(data))
                return null;
        }

        return color;
    }

    public List<FilterDataElem> getFilters() {
        return filters;
    }

    public String getColor(){
        return color;
    }
}
