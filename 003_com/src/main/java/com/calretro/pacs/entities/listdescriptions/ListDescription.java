/*
 * Converts a list description between three forms: a GUI `ListElem`, an XML `ListXmlData`, and a
 * set of flat row entities ready for storage (one desc plus sorts, filters, compounds, conditional
 * backgrounds, cells and cell formats). The two filling constructors walk their input and populate
 * the entity lists. The layout tree is flattened into a bracket string kept on the desc, while
 * each cell's data goes into `cells` and `cellFormats` under a running `cellId`. `getListElem` and
 * `getXmlData` go the other way: they parse that string back into a tree and take one cell, in
 * order, for each 'c' they meet. The `cellId` and `layoutPos` counters are shared by both
 * directions and are reset before each parse, so `cells` must stay in the same order as the 'c'
 * letters in the layout string.
 */
package com.calretro.pacs.entities.listdescriptions;

import com.calretro.pacs.modules.gwt.descriptors.action.EntityStatus;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.worklist.WlCondList;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.worklist.WlLayoutCell;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.worklist.WlLayoutCol;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.worklist.WlLayoutElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.worklist.WlLayoutRow;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.CondBgXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.FilterXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.LayoutXmlCell;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.LayoutXmlElem;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.LayoutXmlList;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.ListDescXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.ListXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.SortXmlData;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.usermanager.client.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListDescription {
    private ListDescEntity desc;
    private List<ListSortEntity> sorts = new ArrayList<ListSortEntity>();
    private List<ListFilterEntity> filters = new ArrayList<ListFilterEntity>();
    private List<ListCompoundEntity> compounds = new ArrayList<ListCompoundEntity>();
    /**
     * Each conditional background carries a `condBgid` equal to its position; filters whose
     * `condBgid` matches belong to it, and filters with a null `condBgid` are plain filters.
     */
    private List<ListCondBgEntity> condBgs = new ArrayList<ListCondBgEntity>();
    /**
     * The parser takes cells by list position (`cells.get(cellId)`), not by their `cellid` field,
     * so this order must match the order of 'c' in the layout string.
     */
    private List<ListCellEntity> cells = new ArrayList<ListCellEntity>();
    private List<ListCellFormatEntity> cellFormats = new ArrayList<ListCellFormatEntity>();
    
    /**
     * Rebuilt before each parse; maps a cell id to the formats recorded for that cell, so each 'c'
     * can find its formats without scanning `cellFormats`.
     */
    private Map<Integer,List<ListCellFormatEntity>> cellFormatsHelper = new HashMap<Integer,List<ListCellFormatEntity>>();
    
    /**
     * While building, this numbers new cells from 0. While parsing, it is reset to 0 and counts
     * which cell the next 'c' takes.
     */
    private int cellId = 0;
    /**
     * Read position in the desc layout string during parsing. After a recursive call returns, it
     * points at the last character that call consumed.
     */
    private int layoutPos = 0;

    /**
     * Builds the entities from a GUI list element. Its status starts as `PREPARING`.
     */
    public ListDescription(String listName, ListType listType, String userId, ListElem listElem) {
        desc = new ListDescEntity();
        desc.setName(listName);
        desc.setType(listType.name());
        desc.setUserid(userId);
        desc.setBgcolor(listElem.getBackgroundColor());
        desc.setShowheader(listElem.isShowHeader());
        // Besides returning the layout string, `handleLayoutElem` fills `cells` and `cellFormats`
        // as a side effect. A null field layout matches no branch and gives an empty string.
        desc.setLayout(handleLayoutElem(listElem.getFieldLayout()).toString());
        desc.setStatus(EntityStatus.PREPARING);
        
        // This local `sorts` shadows the field, hence `this.sorts` below. The text holds one sort
        // per line, in the `direction_colid` form written by `ListSortEntity.toString`. For
        // example, "D_X" gives direction "D" and colid "X". Each line must be at least two
        // characters long, or `substring(2)` throws.
        String sorts = listElem.getSorts();
        if(sorts!=null && sorts.length()>0) {
            int order = 0;
            for (String sort : sorts.split("\n")) {
                ListSortEntity sortEntity = new ListSortEntity();
                sortEntity.setDirection(sort.substring(0,1));
                sortEntity.setColid(sort.substring(2));
                sortEntity.setOrder(order);
                this.sorts.add(sortEntity);
                order++;
            }
        }
        // Each condition list gets `condId` = its position. Its items become filters tagged with
        // that id, so they can be regrouped later by matching `condBgid`.
        List<WlCondList> condList = listElem.getConditionFilterList();
        if (condList!=null) {
            int condId = 0;
            for (WlCondList condElem : condList) {
                ListCondBgEntity condEntity = new ListCondBgEntity();
                condEntity.setCondBgid(condId);
                condEntity.setBgcolor(condElem.getColor());
                condBgs.add(condEntity);
                for (ListItemString condItem : condElem.getCond()) {
                    ListFilterEntity filterEntity = new ListFilterEntity();
                    filterEntity.setCondBgid(condId);
                    filterEntity.setColid(condItem.getKey());
                    filterEntity.setValue(condItem.getValue());
                    filters.add(filterEntity);
                }
                condId++;
            }
        }
        // Plain filters leave `condBgid` null, which is how both output methods tell them apart
        // from conditional-background filters.
        List<FilterElem> filterList = listElem.getFilters();
        if (filterList!=null) {
            for (FilterElem filterItem : filterList) {
                ListFilterEntity filterEntity = new ListFilterEntity();
                filterEntity.setColid(filterItem.getColId());
                filterEntity.setValue(filterItem.getValue());
                filters.add(filterEntity);
            }
        }

        List<String> compList = listElem.getCompoundLists();
        if (compList!=null) {
            for (String compItem : listElem.getCompoundLists()) {
                ListCompoundEntity compoundEntity = new ListCompoundEntity();
                compoundEntity.setCompoundid(compItem);
                compounds.add(compoundEntity);
            }
        }
    }

    /**
     * Leaves desc null and every list empty. `desc` and its layout must be set through the setters
     * before `getListElem` or `getXmlData`, which read them.
     */
    public ListDescription() {
    }

    /**
     * Builds the entities from XML. When the XML has no list description, only name, type, user
     * and status are set.
     */
    public ListDescription(ListType listType, String userId, ListXmlData data){
        desc = new ListDescEntity();
        desc.setName(data.getName());
        desc.setType(listType.name());
        desc.setUserid(userId);
        desc.setStatus(EntityStatus.PREPARING);

        ListDescXmlData descXmlData = data.getListDesc();
        if(descXmlData!=null) {
            // `handleLayoutXmlElem` returns null for a missing layout or an element of unknown
            // type. In that case an empty layout string is stored.
            final StringBuilder sb = handleLayoutXmlElem(descXmlData.getLayout());
            if (sb != null) {
                desc.setLayout(sb.toString());
            } else {
                desc.setLayout("");
            }
            desc.setBgcolor(descXmlData.getBgColor());
            desc.setShowheader(descXmlData.isShowHeader());

            int order = 0;
            // The XML carries no order field, so a sort's order is its position in the XML list.
            for(SortXmlData sortXml : descXmlData.getSorts()) {
                ListSortEntity sortEntity = new ListSortEntity();
                sortEntity.setColid(sortXml.getColId());
                sortEntity.setDirection(sortXml.getDirection());
                sortEntity.setOrder(order);
                sorts.add(sortEntity);
                order++;
            }

            int condId = 0;
            for (CondBgXmlData condBgXml : descXmlData.getCondBgs()) {
                ListCondBgEntity condEntity = new ListCondBgEntity();
                condEntity.setCondBgid(condId);
                condEntity.setBgcolor(condBgXml.getColor());
                condBgs.add(condEntity);

                for (FilterXmlData filterXml : condBgXml.getFilters()) {
                    // `convertToListFilter` may fold a condition and filter type into the value
                    // string before the filter is tagged with this background's id.
                    ListFilterEntity filterEntity = convertToListFilter(filterXml);
                    filterEntity.setCondBgid(condId);
                    filters.add(filterEntity);
                }
                condId++;
            }
            for(FilterXmlData filterXml : descXmlData.getFilters()) {
                filters.add(convertToListFilter(filterXml));
            }
            for(String compound : descXmlData.getCompounds()) {
                ListCompoundEntity compoundEntity = new ListCompoundEntity();
                compoundEntity.setCompoundid(compound);
                compounds.add(compoundEntity);
            }
        }
    }

    public ListDescEntity getDesc() {
        return desc;
    }

    public void setDesc(ListDescEntity desc) {
        this.desc = desc;
    }

    public List<ListSortEntity> getSorts() {
        return sorts;
    }

    public void setSorts(List<ListSortEntity> sorts) {
        this.sorts = sorts;
    }

    public List<ListFilterEntity> getFilters() {
        return filters;
    }

    public void setFilters(List<ListFilterEntity> filters) {
        this.filters = filters;
    }

    public List<ListCompoundEntity> getCompounds() {
        return compounds;
    }

    public void setCompounds(List<ListCompoundEntity> compounds) {
        this.compounds = compounds;
    }

    public List<ListCondBgEntity> getCondBgs() {
        return condBgs;
    }

    public void setCondBgs(List<ListCondBgEntity> condBgs) {
        this.condBgs = condBgs;
    }

    public List<ListCellEntity> getCells() {
        return cells;
    }

    public void setCells(List<ListCellEntity> cells) {
        this.cells = cells;
    }

    public List<ListCellFormatEntity> getCellFormats() {
        return cellFormats;
    }

    public void setCellFormats(List<ListCellFormatEntity> cellFormats) {
        this.cellFormats = cellFormats;
    }

    /**
     * Convert layout tree to layout string
     *
     * For example:
     *  ([(cc)][c][c])
     *
     * ( - start new column
     * ) - end of column
     * [ - start new row
     * ] - end of row
     * c - cell
     */
    private StringBuilder handleLayoutElem(WlLayoutElem wlLayoutElem) {
        // Cells are numbered depth-first, left to right. For "([(cc)][c][c])" the four cells get
        // ids 0, 1, 2 and 3, with `cellId` ending at 4. A null or unrecognised element contributes
        // nothing.
        StringBuilder sb = new StringBuilder();
        if (wlLayoutElem instanceof WlLayoutCol) {
            sb.append("(");
            for (WlLayoutElem elem : ((WlLayoutCol) wlLayoutElem).getList()) {
                sb.append(handleLayoutElem(elem));
            }
            sb.append(")");
        } else if (wlLayoutElem instanceof WlLayoutRow) {
            sb.append("[");
            for (WlLayoutElem elem : ((WlLayoutRow) wlLayoutElem).getList()) {
                sb.append(handleLayoutElem(elem));
            }
            sb.append("]");
        } else if (wlLayoutElem instanceof WlLayoutCell) {
            WlLayoutCell wlLayoutCell = (WlLayoutCell) wlLayoutElem;
            ListCellEntity cell = new ListCellEntity();
            cell.setCellid(cellId);
            cell.setColid(wlLayoutCell.getColId());
            cell.setCellstyle(wlLayoutCell.getLayoutStyle());
            cell.setCellwidth(wlLayoutCell.getLayoutWidth());
            cells.add(cell);
            // Formats are tagged with the same `cellId` as their cell, before the increment below
            // moves on to the next cell.
            for (ListItemString item : wlLayoutCell.getFormatList()) {
                ListCellFormatEntity cellFormat = new ListCellFormatEntity();
                cellFormat.setCellid(cellId);
                cellFormat.setKey(item.getKey());
                cellFormat.setValue(item.getValue());
                cellFormats.add(cellFormat);
            }
            sb.append("c");
            cellId++;
        }
        return sb;
    }

    /**
     * Same flattening as `handleLayoutElem`, but over the XML layout tree, dispatching on the
     * element type instead of the class. It returns null for null input or an unknown type.
     */
    private StringBuilder handleLayoutXmlElem(LayoutXmlElem layoutXmlElem) {
        if(layoutXmlElem==null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        switch (layoutXmlElem.getType()) {
             case COL:
                 sb.append("(");
                 // Relies on COL and ROW elements being `LayoutXmlList` instances; a CELL must be
                 // a `LayoutXmlCell`.
                 for (LayoutXmlElem elem : ((LayoutXmlList) layoutXmlElem).getList()) {
                     sb.append(handleLayoutXmlElem(elem));
                 }
                 sb.append(")");
                 break;
             case ROW:
                 sb.append("[");
                 for (LayoutXmlElem elem : ((LayoutXmlList) layoutXmlElem).getList()) {
                     sb.append(handleLayoutXmlElem(elem));
                 }
                 sb.append("]");
                 break;
             case CELL:
                 LayoutXmlCell layoutXmlCell = (LayoutXmlCell) layoutXmlElem;
                 ListCellEntity cell = new ListCellEntity();
                 cell.setCellid(cellId);
                 cell.setColid(layoutXmlCell.getColId());
                 cell.setCellstyle(layoutXmlCell.getLayoutStyle());
                 cell.setCellwidth(layoutXmlCell.getLayoutWidth());
                 cells.add(cell);
                 for (ListItemString item : layoutXmlCell.getFormatList()) {
                     ListCellFormatEntity cellFormat = new ListCellFormatEntity();
                     cellFormat.setCellid(cellId);
                     cellFormat.setKey(item.getKey());
                     cellFormat.setValue(item.getValue());
                     cellFormats.add(cellFormat);
                 }
                 sb.append("c");
                 cellId++;
                 break;
             default:
                 return null;
        }
        return sb;
    }

    /**
     * Rebuilds a GUI list element from the entities. Sorts are joined by newline from `toString`:
     * sorts ("A","X") and ("D","Y") give "A_X\nD_Y", which the first constructor splits back
     * apart. With no sorts the string is null.
     */
    public ListElem getListElem(Session session) {
        StringBuffer sb = new StringBuffer();
        for (ListSortEntity sortEntity : sorts) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(sortEntity.toString());
        }
        String sorts = sb.length() == 0 ? null : sb.toString();

        List<WlCondList> condList = new ArrayList<WlCondList>();
        for (ListCondBgEntity condBgEntity : condBgs) {
            WlCondList cond = new WlCondList();
            cond.setColor(condBgEntity.getBgcolor());
            for (ListFilterEntity filterEntity : filters) {
                // Calls `equals` on the background's `condBgid`, so every conditional-background
                // entity needs a non-null id. Filters with a null id never match here.
                if (condBgEntity.getCondBgid().equals(filterEntity.getCondBgid())) {
                    cond.setCondItem(filterEntity.getColid(), filterEntity.getValue());
                }
            }
            condList.add(cond);
        }

        List<FilterElem> filters = new ArrayList<FilterElem>();
        for (ListFilterEntity filterEntity : this.filters) {
            if (filterEntity.getCondBgid() == null) {
                filters.add(new FilterElem(filterEntity.getColid(), filterEntity.getValue()));
            }
        }

        List<String> compLists = new ArrayList<String>();
        for (ListCompoundEntity compEntity : compounds) {
            compLists.add(compEntity.getCompoundid());
        }

        return new ListElem(ListType.valueOf(desc.getType()), desc.getName(), desc.getUserid(), filters, sorts, null, desc.getBgcolor(), desc.isShowheader(), condList, getLayout(), compLists);
    }

    /**
     * Resets both counters so parsing starts at the first character and the first cell. It also
     * prepares an empty format list for every cell, so a cell without formats still gets a list.
     */
    private WlLayoutElem getLayout() {
        cellId = 0;
        layoutPos = 0;
        cellFormatsHelper.clear();
        for (ListCellEntity cellEntity : cells) {
            cellFormatsHelper.put(cellEntity.getCellid(), new ArrayList<ListCellFormatEntity>());
        }
        for (ListCellFormatEntity cellFormatEntity : cellFormats) {
            Integer id = cellFormatEntity.getCellid();
            // Every format's `cellid` must equal some cell's `cellid`; otherwise `get` returns
            // null and `add` throws.
            cellFormatsHelper.get(id).add(cellFormatEntity);
        }
        return convertLayout();
    }

    /**
     * Recursive descent parser over the layout string. For '(' or '[' it steps past the bracket
     * and parses children until the matching closer. Each child call leaves `layoutPos` on its own
     * last character, and the loop steps past it. Trace for "[cc]": pos 0 is '[', pos 1 gives cell
     * 0, pos 2 gives cell 1, and pos 3 is ']', which ends the row with `layoutPos` still on it.
     */
    private WlLayoutElem convertLayout() {
        if(layoutPos>=desc.getLayout().length()) {
            return null;
        }
        // An empty layout returns null above. An unbalanced string runs `charAt` past the end and
        // throws `StringIndexOutOfBoundsException`. Any character other than the four handled
        // gives null.
        char nextChar = desc.getLayout().charAt(layoutPos);
        switch (nextChar) {
            case '(':
                WlLayoutCol col = new WlLayoutCol();
                layoutPos++;
                nextChar = desc.getLayout().charAt(layoutPos);
                while (nextChar != ')') {
                    col.add(convertLayout());
                    layoutPos++;
                    nextChar = desc.getLayout().charAt(layoutPos);
                }
                return col;
            case '[':
                WlLayoutRow row = new WlLayoutRow();
                layoutPos++;
                nextChar = desc.getLayout().charAt(layoutPos);
                while (nextChar != ']') {
                    row.add(convertLayout());
                    layoutPos++;
                    nextChar = desc.getLayout().charAt(layoutPos);
                }
                return row;
            case 'c':
                WlLayoutCell cell = new WlLayoutCell();
                ListCellEntity cellEntity = cells.get(cellId);
                cell.setColId(cellEntity.getColid());
                cell.setLayoutStyle(cellEntity.getCellstyle());
                cell.setLayoutWidth(cellEntity.getCellwidth());
                for (ListCellFormatEntity cellFormatEntity : cellFormatsHelper.get(cellEntity.getCellid())) {
                    cell.addFormat(cellFormatEntity.getKey(), cellFormatEntity.getValue());
                }
                cellId++;
                return cell;
        }
        return null;
    }

    /**
     * Writes the entities out as XML. Sorts are emitted in list order, since the XML form keeps no
     * order field.
     */
    public ListXmlData getXmlData() throws EPException {
        ListXmlData listXmlData = new ListXmlData();
        listXmlData.setName(desc.getName());

        ListDescXmlData descXmlData = new ListDescXmlData();
        for(ListSortEntity sortEntity : sorts) {
            SortXmlData sortXml = new SortXmlData();
            sortXml.setColId(sortEntity.getColid());
            sortXml.setDirection(sortEntity.getDirection());
            descXmlData.getSorts().add(sortXml);
        }
        for(ListCondBgEntity condBgEntity : condBgs) {
            CondBgXmlData condBgXml = new CondBgXmlData();
            condBgXml.setColor(condBgEntity.getBgcolor());
            for (ListFilterEntity filterEntity : filters) {
                if (condBgEntity.getCondBgid().equals(filterEntity.getCondBgid())) {
                    condBgXml.getFilters().add(convertToFilterXml(filterEntity));
                }
            }
            descXmlData.getCondBgs().add(condBgXml);
        }
        for(ListFilterEntity filterEntity : filters) {
            if(filterEntity.getCondBgid() == null) {
                descXmlData.getFilters().add(convertToFilterXml(filterEntity));
            }
        }
        descXmlData.setBgColor(desc.getBgcolor());
        descXmlData.setShowHeader(desc.isShowheader());

        for(ListCompoundEntity compEntity : compounds) {
            // Each compound must have a non-empty id, or the whole conversion fails with
            // `EPException` naming the list.
            if(compEntity.getCompoundid()==null || compEntity.getCompoundid().isEmpty()){
                throw new EPException("Compound id is empty for list: "+desc.getName());
            }
            descXmlData.getCompounds().add(compEntity.getCompoundid());
        }

        descXmlData.setLayout(getXmlLayout());

        listXmlData.setListDesc(descXmlData);
        return listXmlData;
    }

    /**
     * Copies only column and value. A value built by `convertToListFilter` from a condition stays
     * in its combined tagged form here.
     */
    private static FilterXmlData convertToFilterXml(ListFilterEntity filter){
        FilterXmlData filterXml = new FilterXmlData();
        filterXml.setColId(filter.getColid());

        filterXml.setValue(filter.getValue());
        return filterXml;
    }

    /**
     * When the XML gives no value, the value is built from the condition, wrapped in a tag named
     * by the filter type. For example, type "T", additional null and condition "abc" give
     * "<T>abc</T>"; with additional "x" the result is "<Tx>abc</T>". Without a filter type, the
     * raw condition (possibly null) is used.
     */
    private static ListFilterEntity convertToListFilter(FilterXmlData filterXml){
        ListFilterEntity filter = new ListFilterEntity();
        filter.setColid(filterXml.getColId());
        String value = filterXml.getValue();
        if(value==null || value.equals("")) {
            value = filterXml.getCondition();
            String filterType = filterXml.getFilterType();
            String additional = filterXml.getAdditional();
            if(filterType!=null) {
                value = "<"+filterType + (additional==null?"":additional)+">" +(value==null?"":value)+"</"+filterType+">";
            }
        }

        filter.setValue(value);
        return filter;
    }

    /**
     * Same reset and format lookup as `getLayout`, before parsing into the XML layout tree.
     */
    private LayoutXmlElem getXmlLayout() {
        cellId = 0;
        layoutPos = 0;
        cellFormatsHelper.clear();
        for (ListCellEntity cellEntity : cells) {
            cellFormatsHelper.put(cellEntity.getCellid(), new ArrayList<ListCellFormatEntity>());
        }
        for (ListCellFormatEntity cellFormatEntity : cellFormats) {
            Integer id = cellFormatEntity.getCellid();
            cellFormatsHelper.get(id).add(cellFormatEntity);
        }
        return convertXmlLayout();
    }

    /**
     * Same parse as `convertLayout`, but builds `LayoutXmlList` nodes typed COL or ROW, plus
     * `LayoutXmlCell` leaves.
     */
    private LayoutXmlElem convertXmlLayout() {
        if(layoutPos>=desc.getLayout().length()) {
            return null;
        }
        char nextChar = desc.getLayout().charAt(layoutPos);
        switch (nextChar) {
            case '(':
                LayoutXmlList col = new LayoutXmlList(LayoutXmlElem.LIST_TYPE.COL);
                layoutPos++;
                nextChar = desc.getLayout().charAt(layoutPos);
                while (nextChar != ')') {
                    col.getList().add(convertXmlLayout());
                    layoutPos++;
                    nextChar = desc.getLayout().charAt(layoutPos);
                }
                return col;
            case '[':
                LayoutXmlList row = new LayoutXmlList(LayoutXmlElem.LIST_TYPE.ROW);
                layoutPos++;
                nextChar = desc.getLayout().charAt(layoutPos);
                while (nextChar != ']') {
                    row.getList().add(convertXmlLayout());
                    layoutPos++;
                    nextChar = desc.getLayout().charAt(layoutPos);
                }
                return row;
            case 'c':
                LayoutXmlCell cell = new LayoutXmlCell();
                ListCellEntity cellEntity = cells.get(cellId);
                cell.setColId(cellEntity.getColid());
                cell.setLayoutStyle(cellEntity.getCellstyle());
                cell.setLayoutWidth(cellEntity.getCellwidth());
                for (ListCellFormatEntity cellFormatEntity : cellFormatsHelper.get(cellEntity.getCellid())) {
                    cell.getFormatList().add(new ListItemString(cellFormatEntity.getKey(), cellFormatEntity.getValue()));
                }
                cellId++;
                return cell;
        }
        return null;
    }

}
