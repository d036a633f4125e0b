/*
 * Renders a layout part that arranges its child parts in a grid of colcount columns, filled row by
 * row, either as an HTML table or, in tableless mode, as bare child markup. Column widths and row
 * heights come from comma-separated properties. Before any output, a column-visibility map built
 * from the children decides which columns appear, and each row is emitted only when at least one
 * cell in a visible column holds a visible child. getHtml filters on parttype and operating mode
 * before handing off to getChildrenHTML, which getXMLEditorInnerHtml also calls with the
 * XML-editing mode. check validates placement, colcount and ID uniqueness, and clonePart copies
 * the properties into a descriptor object.
 */
package mellevex.layout;

import com.calretro.pacs.modules.gwt.descriptors.layout.EPLayoutPart;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.validator.Validator;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Children are placed in row-major order: child k sits in row k / colcount and column k %
 * colcount, so every row-based and column-based computation below depends on that one ordering of
 * the children list.
 */
public class LayoutTable extends AreaGroup {
    protected static final String COLUMNWIDTHS = "columnwidths";
    protected static final String ROWHEIGHTS = "rowheights";

    /**
     * Returns exactly colcount widths, taken in order from the columnwidths tokens and padded with
     * "*". For example, "20%,80%" with colcount 3 gives ["20%","80%","*"]. Extra tokens beyond
     * colcount are ignored, and StringTokenizer drops empty tokens, so "20%,,80%" behaves like
     * "20%,80%".
     */
    private String[] columnWidths() {
        String colWidths = getProperty(COLUMNWIDTHS);
        int colCount = -1;
        try {
            // A present but non-numeric colcount makes parseLong throw, and that failure is
            // rethrown here as an unchecked exception.
            colCount = (int) getColCount();
        } catch (NumberFormatException nfe) {
            throw new RuntimeException("LayoutTable with invalid colcount property!");
        }
        if (colWidths != null) {
            String[] result = new String[colCount];
            StringTokenizer st = new StringTokenizer(colWidths, ",");
            int i;
            for (i = 0; (i < colCount) && st.hasMoreTokens(); i++) {
                result[i] = st.nextToken();
            }
            for (; i < colCount; i++) {
                result[i] = "*";
            }

            return result;
        }

        // No col widths defined, caller must process this based on null return
        // value!
        return null;
    }

    /**
     * Unlike columnWidths, the result is not padded: it holds one entry per non-empty token, so
     * "40,,20" gives ["40","20"], and rows past the end of the array get no height attribute.
     */
    private String[] rowHeights() {
        String rowHeights = getProperty(ROWHEIGHTS);
        if (rowHeights != null) {
            List<String> result = new Vector<String>();
            StringTokenizer st = new StringTokenizer(rowHeights, ",");
            while (st.hasMoreTokens()) {
                result.add(st.nextToken());
            }

            return result.toArray(new String[result.size()]);
        }

        // No row heights defined, caller must process this based on null return
        // value!
        return null;
    }

    /**
     * VALIDPROPS pairs each accepted property name with a value of its kind: a set of choices for
     * parttype, a Long for numeric properties and an empty String for text. PROPSLIST repeats the
     * same names in a fixed order, because a HashMap keeps none, and that order is passed to
     * getPropertiesForm.
     */
    private static final Map<String, Object> VALIDPROPS;
    private static final List<String> PROPSLIST = new ArrayList<String>();
    static {
        VALIDPROPS = new HashMap<String, Object>();

        VALIDPROPS.put("parttype", NONREPPARTTYPES);
        PROPSLIST.add("parttype");

        VALIDPROPS.put("colcount", 0L);
        PROPSLIST.add("colcount");

        VALIDPROPS.put(COLUMNWIDTHS, "");
        PROPSLIST.add(COLUMNWIDTHS);

        VALIDPROPS.put(ROWHEIGHTS, "");
        PROPSLIST.add(ROWHEIGHTS);

        VALIDPROPS.put("styleClass", "");
        PROPSLIST.add("styleClass");

        VALIDPROPS.put("bgcolor", "");
        PROPSLIST.add("bgcolor");

        VALIDPROPS.put("border", 0L);
        PROPSLIST.add("border");

        VALIDPROPS.put("padding", 0L);
        PROPSLIST.add("padding");

        VALIDPROPS.put("spacing", 0L);
        PROPSLIST.add("spacing");

        VALIDPROPS.put("id", "");
        PROPSLIST.add("id");
    }

    public LayoutTable(LayoutPart parent) {
        super(parent, VALIDPROPS);
    }

    @Override
    public void check(JspSession js) throws IMException {
        // Children and own properties are validated before the placement checks, so an error in a
        // child is raised before any error in this table.
        checkChildren(js);
        checkProperties(js);
        LayoutPart parent = getParent();
        if (parent == null) {
            throw new IMException("LayoutTable must be inside of another AreaGroup/LayoutTable!");
        } else if (!(parent instanceof AreaGroup)) {
            throw new IMException(
                    "LayoutTable may be inside other AreaGroup/LayoutTable ONLY! (not "
                    + parent.getClass().getName() + ")");
        }

        // getColCount returns 1 when colcount is absent, so this exception is reached only when
        // the property is present but is not a number.
        try {
            getColCount();
        } catch (NumberFormatException nfe) {
            throw new IMException("LayoutTable without colcount property!");
        }

        // Duplicate ID check
        String id = getID();
        // When the root finds another part with this ID, the ID is cleared before throwing, so
        // this table no longer carries the clashing ID.
        if (getRoot().getDescendant(id, this) != null) {
            setID(null);
            throw new IMException("Duplicate ID: \"" + id + "\"!");
        }
    }

    @Override
    public String generateXML(String prefix) {
        // The XML element name is "reporttable", not the class name, and parseXML reads the same
        // name, so the two must stay equal for a layout to round-trip.
        return generateXML(prefix, "reporttable");
    }

    @Override
    public void parseXML(JspSession js, String firstLine, BufferedReader input) throws IMException {
        parseXML(js, firstLine, input, "reporttable", VALIDPROPS);
    }

    @Override
    protected int getColCount(JspSession js, OperatingMode operatingMode, LayoutDataSource dataSource) {
        // Counts only the columns that are visible in this mode; for example, with 3 columns of
        // which one holds no visible child, the count is 2.
        boolean[] visibilityMap = checkColumnVisibility(js, operatingMode, dataSource);
        int visibleColCount = 0;
        for (int i = 0; i < visibilityMap.length; i++) {
            visibleColCount += visibilityMap[i] ? 1 : 0;
        }
        return visibleColCount;
    }

    @Override
    public String getXMLEditorInnerHtml(JspSession js, String prefix,
            LayoutDataSource dataSource, String renderID,
            String blockID, String extraFirtsRow) {
        final boolean useTables = !isTablelessMode(js, XMLEDITING, dataSource);
        return getChildrenHTML(js, prefix, XMLEDITING, dataSource, renderID, useTables, blockID, extraFirtsRow);
    }

    private String getChildrenHTML(JspSession js, String prefix,
            OperatingMode operatingMode, LayoutDataSource dataSource,
            String renderID, final boolean useTables, String blockID, String extraFirtsRow) {
        // When an ID is set, an HTML comment carrying it is appended after both the opening and
        // the closing table tags; without an ID nothing is added.
        String idTag = getID() == null ? "" : "<!--" + getID() + "-->";
        // Lets do the general table and column setup ...
        StringBuffer result = new StringBuffer(300);
        String padding = getProperty("padding", "0");
        String spacing = getProperty("spacing", "0");
        String style = getProperty("styleClass");
        String tdBorder = "";
        // In tableless mode no table, colgroup, tr or td markup is written, but the rows and
        // children below are still rendered in the same order.
        if (useTables) {
            result.append(prefix + "<table cellpadding=" + padding
                    + " cellspacing=" + spacing);
            prefix = indent(prefix);

            if (blockID != null && blockID.length() > 0) {
                result.append(" id=\"" + blockID + "\"");
            }

            if (style != null && style.length() > 0) {
                result.append(" class=\"" + style + "\"");
            }

            String border = getBorder();
            // In XML editing the table gets no border attribute; instead every cell receives an
            // outset border style through tdBorder, which is passed to getTD. Print-friendly
            // output drops the configured border.
            if (operatingMode.equals(XMLEDITING)) {
                tdBorder = " style=\"border: 4px outset "
                        + getXMLBorderColor() + ";\"";
            } else if (border != null && !operatingMode.equals(PRINTFRIENDLY)) {
                result.append(" border=\"" + border + "\"");
            }
            result.append(" width=\"100%\"");
            // Full height is requested only when the parent itself lays out with tables.
            if ((getParent() != null) && !getParent().isTablelessMode(js,
                    operatingMode, dataSource)) {
                result.append(" height=\"100%\"");
            }

            String bgColor = getProperty("bgcolor");
            if (bgColor != null && !operatingMode.equals(PRINTFRIENDLY)) {
                result.append(" style=\"background-color: " + bgColor + "\"");
            }
            result.append(">" + idTag + "\n");

            // Column info
            result.append(getColumnHTML(js, prefix, operatingMode, dataSource));

            // The extra row is inserted after the colgroup and before the first generated row, and
            // only when tables are in use.
            if (extraFirtsRow != null) {
                result.append(prefix + extraFirtsRow);
            }
        }
        boolean[] visibilityMap
                = checkColumnVisibility(js, operatingMode, dataSource);
        // childIndex walks the children in row-major order across both passes of each row.
        int childIndex = 0;
        String[] rowHeights = rowHeights();
        for (int i = 0; i < getRowCount(operatingMode, dataSource); i++) {
            // First pass: scan this row's cells, stopping at the first visible child in a visible
            // column. If no such child is found, every iteration has incremented childIndex, so it
            // already points at the first cell of the next row.
            boolean skipRow = true;
            int oldChildIndex = childIndex;
            for (int j = 0; j < getColCount(); j++) {
                if (!visibilityMap[j]) {
                    // column j not visible in general
                    childIndex++;
                } else if ((childIndex < children.size())
                        && children.get(childIndex).isVisible(js,
                                operatingMode, dataSource)) {
                    // child visible for current row !
                    skipRow = false;
                    break;
                } else {
                    childIndex++;
                }
            }

            if (!skipRow) {
                // Row had some cells with visible entry block, do rendering for
                // current row
                childIndex = oldChildIndex;
                if (useTables) {
                    String heightPart = "";
                    // Heights are indexed by logical row number, so a skipped row still consumes
                    // its entry in rowheights.
                    if ((rowHeights != null) && (i < rowHeights.length)) {
                        heightPart = " height=" + rowHeights[i];
                    }
                    result.append(prefix + "<tr" + heightPart + ">\n");
                }
                prefix = indent(prefix);

                for (int j = 0; j < getColCount(); j++) {
                    if (!visibilityMap[j]) {
                        // column j not visible in general
                        childIndex++;
                        continue;
                    }
                    // Cells past the end of children are padded. For example, with colcount 3 and
                    // four children there are (4-1)/3+1 = 2 rows, and row 2 holds the fourth child
                    // followed by two filler cells.
                    if (childIndex < children.size()) {
                        LayoutPart child = children.get(childIndex);
                        result.append(getTD(js, prefix, child, operatingMode, tdBorder, renderID, useTables, dataSource));
                    } else if (useTables) {
                        result.append(prefix + "<td>&nbsp;</td>\n");
                    } else {
                        result.append(prefix + "&nbsp;\n");
                    }
                    childIndex++;
                }

                prefix = unIndent(prefix);

                if (useTables) {
                    result.append(prefix + "</tr>\n");
                }
            }
        }
        // This undoes the indent applied after the opening table tag; each row's indent was
        // already undone inside the loop.
        if (useTables) {
            /* close table tag */
            prefix = unIndent(prefix);
            result.append(prefix + "</table>" + idTag + "\n");
        }
        return result.toString();
    }

    @Override
    public String getHtml(JspSession js, String prefix,
            OperatingMode operationMode, LayoutDataSource dataSource,
            String renderID) {
        StringBuffer result = new StringBuffer(300);
        boolean useTables = !isTablelessMode(js, operationMode, dataSource);

        // XML editing is handled before the parttype filters, so a table of any parttype is shown
        // in the editor.
        if (operationMode.equals(XMLEDITING)) {
            return getXMLEditorHtml(js, prefix, dataSource, renderID);
        }

        // These comparisons use OperatingMode.equals, which compares only the part before the
        // first dot, so a mode such as "EDITING.PATIENT" counts as EDITING.
        if (getType().equals("printfriendly")
                && !operationMode.equals(PRINTFRIENDLY)) {
            return "";
        }
        if (getType().equals("editonly")
                && !operationMode.equals(EDITING)) {
            return "";
        }
        if (getType().equals("viewonly")
                && !operationMode.equals(VIEWING)) {
            return "";
        }

        result.append(getChildrenHTML(js, prefix, operationMode, dataSource, renderID, useTables, null, null));

        return result.toString();
    }

    /**
     * A column is visible if any child in it is visible; in XML editing every column is visible
     * and the children are not consulted.
     */
    private boolean[] checkColumnVisibility(JspSession js,
            OperatingMode operatingMode, LayoutDataSource dataSource) {
        int colCount = (int) getColCount();
        boolean[] result = new boolean[colCount];
        boolean isXmlEditing = operatingMode.equals(XMLEDITING);
        for (int i = 0; i < result.length; i++) {
            result[i] = isXmlEditing;
        }
        if (isXmlEditing) {
            // all columns visible while editing the XML
            return result;
        }
        int p = 0; // p tracks phase or position within a row of columns
        for (int i = 0; i < children.size(); i++) {
            // p is the column of child i; it wraps to 0 after each full row, so a final partial
            // row only ORs into its leading columns.
            result[p] |= children.get(i).isVisible(js, operatingMode, dataSource);
            if (++p == colCount) {
                p = 0;
            }
        }
        return result;
    }

    private String getColumnHTML(JspSession js, String prefix,
            OperatingMode operatingMode, LayoutDataSource dataSource) {
        // When columnwidths is unset, no colgroup is written at all.
        String[] columnWidths = columnWidths();
        if (columnWidths == null) {
            return "";
        }
        StringBuffer result = new StringBuffer(100);
        result.append(prefix + "<colgroup>\n");
        prefix = indent(prefix);
        boolean hasFound = false; // At least one col visible ?
        boolean[] visibilityMap
                = checkColumnVisibility(js, operatingMode, dataSource);
        for (int i = 0; i < getColCount(); i++) {
            if (visibilityMap[i]) {
                hasFound = true;
                // Widths are looked up by the original column index, so hiding a column also drops
                // its width instead of shifting the later widths left.
                result.append(prefix + "<col width=\"" + columnWidths[i]
                        + "\">\n");
            }
        }
        // When no column is visible, the whole colgroup, including its opening tag already
        // appended, is discarded.
        if (!hasFound) {
            return "";
        }
        prefix = unIndent(prefix);
        result.append(prefix + "</colgroup>\n");

        return result.toString();
    }

    private long getColCount() {
        String colCount = getProperty("colcount");
        if (colCount == null) {
            return 1L;
        } else {
            return Long.parseLong(colCount);
        }
    }

    private long getRowCount(OperatingMode operatingMode, LayoutDataSource dataSource) {
        long cols = getColCount();
        // integer division rounded up
        long rows = (children.size() - 1) / cols + 1;
        return rows;
    }

    @Override
    public String getPropertiesForm(JspSession js, String prefix) {
        return getPropertiesForm(js, prefix, VALIDPROPS, PROPSLIST, null);
    }

    @Override
    public void checkMandatory(JspSession js, Validator v) {
        singleCheckMandatory(js, v);
    }

    @Override
    public EPLayoutPart clonePart(EPLayoutPart intoThis) {
        // The descriptor passed in must be the layout-table descriptor type, or the cast fails.
        com.calretro.pacs.modules.gwt.descriptors.layout.LayoutTable en =
                (com.calretro.pacs.modules.gwt.descriptors.layout.LayoutTable) intoThis;

        en.setBgColor(getProperty("bgcolor"));
        // Numeric properties default to "0" when unset, and a non-numeric value makes parseLong
        // throw out of clonePart.
        en.setBorder(Long.parseLong(getProperty("border", "0")));
        en.setColCount(Long.parseLong(getProperty("colcount", "0")));
        en.setColumnWidths(getProperty("columnwidths"));
        en.setPadding(Long.parseLong(getProperty("padding", "0")));
        en.setRowHeights(getProperty("rowheights"));
        en.setSpacing(Long.parseLong(getProperty("spacing", "0")));
        en.setStyleClass(getProperty("styleClass"));

        return en;
    }

    @Override
    public LayoutTable createCloneInstance(LayoutPart parent) {
        return new LayoutTable(parent);
    }
}
