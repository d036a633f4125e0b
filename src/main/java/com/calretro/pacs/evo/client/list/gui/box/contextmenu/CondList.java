/*
 * Ordered list of conditional color rules in which the first matching rule wins.
 */
package com.calretro.pacs.evo.client.list.gui.box.contextmenu;

import com.calretro.pacs.evo.client.list.gui.box.TableRow;

import java.util.ArrayList;
import java.util.List;

public class CondList {

    private List<CondColorListData> list = null;

    public CondList(){
        this.list = new ArrayList<>();
    }

    public void addItem(CondColorListData item) {
        list.add(item);
    }

    public List<CondColorListData> getList(){
        return list;
    }

    /**
     * Checks rules in insertion order and returns the first non-null color, or null when the list
     * is empty or no rule matches the row.
     */
    public String getCondColor(TableRow tableRow){
        for(CondColorListData filter:list){
            String color = filter.getFilterColor(tableRow);

            if(color != null)
                return color;
        }

        return null;
    }
}
