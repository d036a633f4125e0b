/*
 * Shows each row's set of held rights as a strip of small panels, one per item in the descriptor's
 * list, and shows the column header as the item values stacked on separate lines. Values arrive as
 * backslash-joined strings. getHeaderValue builds that form for the header, and getWidget splits
 * or rewrites it depending on whether the cell is a header, a data cell or a plain field. The null
 * choice is disabled for editing.
 */
package com.calretro.pacs.evo.client.eptypes.enumeration;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.gui.box.CellArea;
import com.calretro.pacs.evo.client.list.gui.box.DataCell;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedEnum;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.Arrays;
import java.util.List;

public class EPTypeRGHT extends EPTypeEnumNoNegate {
    private final static boolean debug = false;
    
    private final static String COLID = "RGHT";
    private final static String HEADER_SEPARATOR = "\\";
    private final static String HEADER_HTML_SEPARATOR = "<br/>";
    /**
     * HEADER_SEPARATOR is a single backslash, and DISPLAY_SEPARATOR_REGEX is the regex that
     * matches that same single character for String.split.
     */
    private final static String DISPLAY_SEPARATOR_REGEX = "\\\\";

    /**
     * Cached from the shared descriptor at construction; its order fixes the order of both the
     * header lines and the data panels.
     */
    private List<ListItemString> items;

    public EPTypeRGHT(EPTypeSharedEnum sharedType) {
        super(sharedType);
        this.items = ((EPTypeSharedEnum) getSharedType()).getList();
        setEnableNull(false);
    }
    
    @Override
    public Widget getCell(App app, String formattedText, TableRow row) {
        // A header row maps to HEADER, any other row to DATA, and no row at all to FIELD.
        return getWidget(formattedText, row != null ? (row.isHeader() ? CellArea.HEADER : CellArea.DATA) : CellArea.FIELD, row);
    }
    
    @Override
    public boolean isWidget() {
        return true;
    }
    
    @Override
    public Widget getWidget(String value, CellArea cellArea, TableRow row) {
        switch (cellArea) {
            case DATA:
                FlowPanel base = new FlowPanel();
                base.setStyleName("RightsDisplayCell");
                // Example: value A\C splits into A and C, so with items A, B and C the panels for
                // A and C get the Hasit style and the panel for B does not.
                List<String> values = Arrays.asList(value.split(DISPLAY_SEPARATOR_REGEX));
                for(ListItemString item : items){
                    FlowPanel p = new FlowPanel();
                    p.setStyleName("Right");
                    if(values.contains(item.getValue())){
                        p.addStyleName("Hasit");
                    }
                    // The tooltip names the item value that each panel stands for.
                    p.setTitle((String) item.getValue());
                    base.add(p);
                }
               
                return base;
            case HEADER:
                HTML base2 = new HTML();
                base2.setStyleName("RightsDisplayHeader");
                // Example: header A\B becomes A<br/>B, which puts each right on its own line.
                value = value.replace(HEADER_SEPARATOR, HEADER_HTML_SEPARATOR);
                base2.setHTML(value);
                // Width is measured for the HTML under the field's style and then fixed in pixels
                // on the header.
                int width = DataCell.getPanelSize(base2, "Field RGHT").getX();
                base2.setWidth(width + "px");
                return base2;                
            default:
                // Any other area, including FIELD, shows the column's field name as text.
                return new Label(DomainColId.getFieldName(COLID));
        }        
    }
    
    @Override
    public String getHeaderValue(String colid) {
        // Example: items A, B and C give A\B\C; with no items the result stays empty and nothing
        // is trimmed.
        String headerValues = "";
        for(ListItemString item : items){
            headerValues += (String) item.getValue() + HEADER_SEPARATOR;
        }
        // drop the trailing separator
        if (!headerValues.isEmpty()) {
            headerValues = headerValues.substring(0, headerValues.length() - HEADER_SEPARATOR.length());
        }
        return headerValues;
    }
    
    @Override
    public String getTitleForValue(String origValue) {
        return DomainColId.getFieldName(COLID);
    }

}
