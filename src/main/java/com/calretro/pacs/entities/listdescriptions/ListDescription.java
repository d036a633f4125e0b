/*
 * Converts one list description between three forms: a ListElem descriptor, ListXmlData XML data,
 * and persisted rows (a ListDescEntity plus sort, filter, compound, conditional-background, cell
 * and cell-format entities). The two converting constructors fill the rows from a source form, and
 * getListElem and getXmlData rebuild a form from the rows. The layout tree is flattened into a
 * string where '(' ')' enclose columns, '[' ']' enclose rows and 'c' marks a cell, and cells are
 * stored in the order their markers appear. Rebuilding walks that string using the shared instance
 * fields layoutPos and cellId.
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
import com.calretro.pacs.services.usermanager.client.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListDescription {

    /**
     * Holds name, type, owner, background color, header flag, status and the flattened layout
     * string; both rebuild paths read the layout string.
     */
    private ListDescEntity desc;
    private List<ListSortEntity> sorts = new ArrayList<ListSortEntity>();
    /**
     * Holds plain filters, whose condBgid stays null, and conditional-background filters, whose
     * condBgid equals the id of one entry in condBgs; the rebuild methods split them on that
     * field.
     */
    private List<ListFilterEntity> filters = new ArrayList<ListFilterEntity>();
    private List<ListCompoundEntity> compounds = new ArrayList<ListCompoundEntity>();
    private List<ListCondBgEntity> condBgs = new ArrayList<ListCondBgEntity>();
    /**
     * Cells in the order their 'c' markers appear in the layout string; when built here, each
     * cellid equals that position, and rebuilding indexes this list by position.
     */
    private List<ListCellEntity> cells = new ArrayList<ListCellEntity>();
    private List<ListCellFormatEntity> cellFormats = new ArrayList<ListCellFormatEntity>();

    /**
     * Scratch map from cell id to that cell's formats, rebuilt before each layout rebuild so a
     * cell's formats are found without scanning cellFormats.
     */
    private Map<Integer, List<ListCellFormatEntity>> cellFormatsHelper = new HashMap<Integer, List<ListCellFormatEntity>>();

    // Layout conversion helper elements
    private int cellId = 0;
    /**
     * layoutPos is the index of the layout character being parsed and cellId counts cells produced
     * or consumed; both start at 0, which the constructors rely on for numbering.
     */
    private int layoutPos = 0;

    /**
     * Builds the rows from a ListElem; both converting constructors start the status as PREPARING.
     */
    public ListDescription(String listName, ListType listType, String userId, ListElem listElem) {
        desc = new ListDescEntity();
        desc.setName(listName);
        desc.setType(listType.name());
        desc.setUserid(userId);
        desc.setBgcolor(listElem.getBackgroundColor());
        desc.setShowheader(listElem.isShowHeader());
        // Flattening also fills cells and cellFormats as a side effect; a null layout yields ""
        // because no instanceof branch matches.
        desc.setLayout(handleLayoutElem(listElem.getFieldLayout()).toString());
        desc.setStatus(EntityStatus.PREPARING);
        // One sort per line in the form direction, separator, column id, as
        // ListSortEntity.getSortOrderValue writes it: "A_name" gives direction "A" and colid
        // "name". The direction must be one character and each line at least two characters long,
        // or substring throws.
        String sorts = listElem.getSorts();
        if (sorts != null && sorts.length() > 0) {
            // order keeps each sort's position so the sequence can be restored.
            int order = 0;
            for (String sort : sorts.split("\n")) {
                ListSortEntity sortEntity = new ListSortEntity();
                sortEntity.setDirection(sort.substring(0, 1));
                sortEntity.setColid(sort.substring(2));
                sortEntity.setOrder(order);
                this.sorts.add(sortEntity);
                ++order;
            }
        }
        List<WlCondList> condList = listElem.getConditionFilterList();
        if (condList != null) {
            // Backgrounds are numbered 0, 1, 2 in list order, and each of their conditions becomes
            // a filter tagged with that number, which is how getListElem and getXmlData regroup
            // them.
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
                ++condId;
            }
        }
        // Plain filters get no condBgid, marking them as belonging to no background.
        List<FilterElem> filterList = listElem.getFilters();
        if (filterList != null) {
            for (FilterElem filterItem : filterList) {
                ListFilterEntity filterEntity = new ListFilterEntity();
                filterEntity.setColid(filterItem.getColId());
                filterEntity.setValue(filterItem.getValue());
                filters.add(filterEntity);
            }
        }
        // Compound lists are stored only as their ids.
        List<String> compList = listElem.getCompoundLists();
        if (compList != null) {
            for (String compItem : listElem.getCompoundLists()) {
                ListCompoundEntity compoundEntity = new ListCompoundEntity();
                compoundEntity.setCompoundid(compItem);
                compounds.add(compoundEntity);
            }
        }
    }

    public ListDescription() {
    }

    /**
     * Builds the rows from XML data; if the list description element is absent, only name, type,
     * owner and status are set and the layout stays null.
     */
    public ListDescription(ListType listType, String userId, ListXmlData data) {
        desc = new ListDescEntity();
        desc.setName(data.getName());
        desc.setType(listType.name());
        desc.setUserid(userId);
        desc.setStatus(EntityStatus.PREPARING);
        ListDescXmlData descXmlData = data.getListDesc();
        if (descXmlData != null) {
            // A null layout becomes "", so a later rebuild sees an empty layout and returns a null
            // layout element.
            StringBuilder sb = handleLayoutXmlElem(descXmlData.getLayout());
            if (sb != null) {
                desc.setLayout(sb.toString());
            } else {
                desc.setLayout("");
            }
            desc.setBgcolor(descXmlData.getBgColor());
            desc.setShowheader(descXmlData.isShowHeader());
            int order = 0;
            for (SortXmlData sortXml : descXmlData.getSorts()) {
                ListSortEntity sortEntity = new ListSortEntity();
                sortEntity.setColid(sortXml.getColId());
                sortEntity.setDirection(sortXml.getDirection());
                sortEntity.setOrder(order);
                sorts.add(sortEntity);
                ++order;
            }
            // Same numbering as the ListElem constructor: the index ties each background to its
            // filters.
            int condId = 0;
            for (CondBgXmlData condBgXml : descXmlData.getCondBgs()) {
                ListCondBgEntity condEntity = new ListCondBgEntity();
                condEntity.setCondBgid(condId);
                condEntity.setBgcolor(condBgXml.getColor());
                condBgs.add(condEntity);
                for (FilterXmlData filterXml : condBgXml.getFilters()) {
                    // convertToListFilter may fold filter type and condition into the stored
                    // value.
                    ListFilterEntity filterEntity = convertToListFilter(filterXml);
                    filterEntity.setCondBgid(condId);
                    filters.add(filterEntity);
                }
                ++condId;
            }
            for (FilterXmlData filterXml : descXmlData.getFilters()) {
                filters.add(convertToListFilter(filterXml));
            }
            for (String compound : descXmlData.getCompounds()) {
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
     * Recursively flattens a ListElem layout tree depth-first: columns become "(...)", rows
     * "[...]", cells "c". Each cell and its formats are stored under the current cellId before it
     * advances, so ids follow the order of 'c' in the result. Elements of other types, null
     * included, add nothing. A row holding a cell and a column of two cells gives "[c(cc)]" with
     * cell ids 0, 1 and 2.
     */
    private StringBuilder handleLayoutElem(WlLayoutElem wlLayoutElem) {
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
            for (ListItemString item : wlLayoutCell.getFormatList()) {
                ListCellFormatEntity cellFormat = new ListCellFormatEntity();
                cellFormat.setCellid(cellId);
                cellFormat.setKey(item.getKey());
                cellFormat.setValue(item.getValue());
                cellFormats.add(cellFormat);
            }
            sb.append("c");
            ++cellId;
        }
        return sb;
    }

    /**
     * XML counterpart of handleLayoutElem with the same output string and cell numbering; a null
     * element or an unlisted type returns null instead of text.
     */
    private StringBuilder handleLayoutXmlElem(LayoutXmlElem layoutXmlElem) {
        if (layoutXmlElem == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        switch (layoutXmlElem.getType()) {
            case CELL: {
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
                ++cellId;
                break;
            }
            case COL:
                sb.append("(");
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
            default:
                return null;
        }

        return sb;
    }

    /**
     * Rebuilds a ListElem from the rows. Sorts are joined in list order, not by their order field,
     * into lines such as "A_name"; the string is null when there are none. The local sorts and
     * filters shadow the fields, so the plain-filter loop reads this.filters.
     */
    public ListElem getListElem(Session session) {
        StringBuffer sb = new StringBuffer();
        for (ListSortEntity sortEntity : sorts) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(sortEntity.getSortOrderValue());
        }
        String sorts = sb.length() == 0 ? null : sb.toString();

        List<WlCondList> condList = new ArrayList<WlCondList>();
        // Each background collects the filters carrying its condBgid; a filter whose id matches no
        // background ends up in neither list.
        for (ListCondBgEntity condBgEntity : condBgs) {
            WlCondList cond = new WlCondList();
            cond.setColor(condBgEntity.getBgcolor());
            for (ListFilterEntity filterEntity : filters) {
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

        // getLayout parses desc's layout string, so desc must hold a non-null layout here.
        return new ListElem(ListType.valueOf(desc.getType()),
                desc.getName(),
                desc.getUserid(),
                filters,
                sorts,
                null,
                desc.getBgcolor(),
                desc.isShowheader(),
                condList,
                getLayout(),
                compLists);
    }

    /**
     * Resets the shared parse state and groups formats by cell before parsing from position 0.
     * Each format's cellid must belong to a stored cell, or get(id) returns null and the add
     * throws.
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
            cellFormatsHelper.get(id).add(cellFormatEntity);
        }

        return convertLayout();
    }

    /**
     * Recursive-descent parser that returns the element starting at layoutPos and leaves layoutPos
     * on that element's last character, so callers step past it. Tracing "[c(cc)]": the row opens
     * at 0, a cell sits at 1, the column spans 2 to 5 with cells at 3 and 4, and the row closes at
     * 6. An empty string or an unknown character yields null.
     */
    private WlLayoutElem convertLayout() {
        if (layoutPos >= desc.getLayout().length()) {
            return null;
        }

        char nextChar = desc.getLayout().charAt(layoutPos);

        switch (nextChar) {
            case '(': {
                WlLayoutCol col = new WlLayoutCol();
                ++layoutPos;
                // Skips '(' and parses children until ')'; each child leaves the position on its
                // own last character and ++layoutPos moves to the next. A string that ends before
                // the closing bracket makes charAt throw.
                for (nextChar = desc.getLayout().charAt(layoutPos);
                     nextChar != ')';
                     nextChar = desc.getLayout().charAt(layoutPos)) {
                    col.add(convertLayout());
                    ++layoutPos;
                }
                return col;
            }
            case '[':
                WlLayoutRow row = new WlLayoutRow();
                ++layoutPos;
                for (nextChar = desc.getLayout().charAt(layoutPos);
                     nextChar != ']';
                     nextChar = desc.getLayout().charAt(layoutPos)) {
                    row.add(convertLayout());
                    ++layoutPos;
                }
                return row;
            case 'c':
                WlLayoutCell cell = new WlLayoutCell();
                // Cells come by running counter, not by cellid, so cells must be in layout order;
                // formats are looked up by the entity's own cellid.
                ListCellEntity cellEntity = cells.get(cellId);
                cell.setColId(cellEntity.getColid());
                cell.setLayoutStyle(cellEntity.getCellstyle());
                cell.setLayoutWidth(cellEntity.getCellwidth());
                for (ListCellFormatEntity cellFormatEntity : cellFormatsHelper.get(cellEntity.getCellid())) {
                    cell.addFormat(cellFormatEntity.getKey(), cellFormatEntity.getValue());
                }
                ++cellId;
                return cell;
            default:
                return null;
        }
    }

    /**
     * Builds XML data from the rows. The sort order field is not written: XML keeps sorts in list
     * order, and the XML constructor renumbers them from that order.
     */
    public ListXmlData getXmlData() {
        ListXmlData listXmlData = new ListXmlData();
        listXmlData.setName(desc.getName());
        ListDescXmlData descXmlData = new ListDescXmlData();
        for (ListSortEntity sortEntity : sorts) {
            SortXmlData sortXml = new SortXmlData();
            sortXml.setColId(sortEntity.getColid());
            sortXml.setDirection(sortEntity.getDirection());
            descXmlData.getSorts().add(sortXml);
        }
        for (ListCondBgEntity condBgEntity : condBgs) {
            CondBgXmlData condBgXml = new CondBgXmlData();
            condBgXml.setColor(condBgEntity.getBgcolor());
            for (ListFilterEntity filterEntity : filters) {
                if (condBgEntity.getCondBgid().equals(filterEntity.getCondBgid())) {
                    condBgXml.getFilters().add(convertToFilterXml(filterEntity));
                }
            }
            descXmlData.getCondBgs().add(condBgXml);
        }
        // Only filters without a condBgid become plain filters, as in getListElem.
        for (ListFilterEntity filterEntity : filters) {
            if (filterEntity.getCondBgid() == null) {
                descXmlData.getFilters().add(convertToFilterXml(filterEntity));
            }
        }
        descXmlData.setBgColor(desc.getBgcolor());
        descXmlData.setShowHeader(desc.isShowheader());
        for (ListCompoundEntity compEntity : compounds) {
            descXmlData.getCompounds().add(compEntity.getCompoundid());
        }
        descXmlData.setLayout(getXmlLayout());
        listXmlData.setListDesc(descXmlData);
        return listXmlData;
    }

    /**
     * Copies only column id and value, so a value built by convertToListFilter stays in its
     * combined tag form.
     */
    private static FilterXmlData convertToFilterXml(ListFilterEntity filter) {
        FilterXmlData filterXml = new FilterXmlData();
        filterXml.setColId(filter.getColid());
        filterXml.setValue(filter.getValue());
        return filterXml;
    }

    /**
     * Uses the XML value when it is non-empty. Otherwise it takes the condition and, when a filter
     * type is set, wraps it in a tag with the additional text inside the opening tag: type "T",
     * additional " a=1" and condition "v" give "<T a=1>v</T>", with a missing additional or
     * condition treated as empty. Without a filter type the value is the bare condition, possibly
     * null.
     */
    private static ListFilterEntity convertToListFilter(FilterXmlData filterXml) {
        ListFilterEntity filter = new ListFilterEntity();
        filter.setColid(filterXml.getColId());
        String value = filterXml.getValue();
        if (value == null || value.equals("")) {
            value = filterXml.getCondition();
            String filterType = filterXml.getFilterType();
            String additional = filterXml.getAdditional();
            if (filterType != null) {
                value = "<" + filterType + (additional == null ? "" : additional) + ">"
                        + (value == null ? "" : value)
                        + "</" + filterType + ">";
            }
        }
        filter.setValue(value);
        return filter;
    }

    /**
     * Same setup as getLayout, but the parse builds XML layout elements.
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
     * Same parse as convertLayout, producing LayoutXmlList nodes typed COL or ROW and
     * LayoutXmlCell leaves, with the same position rules.
     */
    private LayoutXmlElem convertXmlLayout() {
        if (layoutPos >= desc.getLayout().length()) {
            return null;
        }

        char nextChar = desc.getLayout().charAt(layoutPos);

        LayoutXmlList col, row;
        LayoutXmlCell cell;
        ListCellEntity cellEntity;
        switch (nextChar) {
            case '(':
                col = new LayoutXmlList(LayoutXmlElem.LIST_TYPE.COL);
                ++layoutPos;
                for (nextChar = desc.getLayout().charAt(layoutPos);
                     nextChar != ')';
                     nextChar = desc.getLayout().charAt(layoutPos)) {
                    col.getList().add(convertXmlLayout());
                    ++layoutPos;
                }
                return col;
            case '[':
                row = new LayoutXmlList(LayoutXmlElem.LIST_TYPE.ROW);
                ++layoutPos;
                for (nextChar = desc.getLayout().charAt(layoutPos);
                     nextChar != ']';
                     nextChar = desc.getLayout().charAt(layoutPos)) {
                    row.getList().add(convertXmlLayout());
                    ++layoutPos;
                }
                return row;
            case 'c':
                cell = new LayoutXmlCell();
                cellEntity = cells.get(cellId);
                cell.setColId(cellEntity.getColid());
                cell.setLayoutStyle(cellEntity.getCellstyle());
                cell.setLayoutWidth(cellEntity.getCellwidth());
                for (ListCellFormatEntity cellFormatEntity : cellFormatsHelper.get(cellEntity.getCellid())) {
                    cell.getFormatList().add(new ListItemString(cellFormatEntity.getKey(), cellFormatEntity.getValue()));
                }
                ++cellId;
                return cell;
            default:
                return null;
        }
    }
}
