/*
 * Renders one data column's header as two HTML table cells written to the JSP output.
 * printFirstRow writes the column title, which can be wrapped in a sort link and followed by an
 * icon showing sort direction and level. printSecondRow writes the filter cell, showing either a
 * filter image or the current filter text. Both methods read the field manager, sort array,
 * filters, table params and table properties from the inherited descriptor, so a descriptor must
 * be set before either is called. The field name given at construction selects which column's
 * metadata is looked up.
 */
package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableProperties;

import mellevex.jsputil.JspSession;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.util.Properties;

public class DataHeader extends HeaderImpl{
    /**
     * Field whose header this is; null or empty makes printFirstRow print a blank cell.
     */
    String m_field;
    
    /**
     * Leaves the descriptor null, so setTableDescriptor must be called before printing; both print
     * methods dereference it.
     */
    public DataHeader(String field){
        super();
        m_field = field;
    }
    
    public DataHeader(TableDescriptor newDescriptor, String field){
        super(newDescriptor);
        m_field = field;
    }
    
    /**
     * Wraps the title in a small FieldBlock table with top and bottom spacer rows around the
     * content row.
     */
    public void printFirstRow(JspSession js, boolean modifiable) throws IOException{
        TableProperties tp = m_descriptor.getTableProperties();
        
        js.m_out.print("<TD>");
        js.m_out.println("<TABLE class=FieldBlock cellspacing=0 cellpadding=0>");
        js.m_out.print("<TR><TD class=FieldBlockT></TD></TR>");
        js.m_out.print("<TR><TD class=FieldBlockC nowrap>");
        if (m_field != null && !"".equals(m_field)) {
            String headerName = m_descriptor.getFieldManager().getHeaderName(m_field);
            String content = "&nbsp;" + headerName + "&nbsp;";
            // The sort link is offered only when both the table as a whole and this particular
            // field allow sorting.
            if (m_descriptor.isSortable() && m_descriptor.getFieldManager().isSortable(m_field)){
                String sort[]  = m_descriptor.getSort();
                // 0 = not sorted, 1 = ascending, 2 = descending
                int direction = 0;
                int level = 0;
                if (sort != null){
                    // Each sort entry carries a two-character prefix before the field name, so
                    // every entry must be at least two characters long; "d_" means descending and
                    // any other prefix ascending. Level is the 1-based position in the array. For
                    // example, sort {"a_name", "d_date"} with field "date" gives direction 2 and
                    // level 2. The loop does not stop early, so a repeated field takes its last
                    // position.
                    for (int i=0; i < sort.length; ++i){
                        if (m_field.equals(sort[i].substring(2))){
                            direction = sort[i].startsWith("d_") ? 2 : 1;
                            level = i+1;
                        }
                    }
                }
                String imageTag = "";
                // By default the title links to the first-sort URL for this field.
                String link = m_descriptor.getTableParams().getSortLinkFirst(m_field, m_descriptor);
                String alttext = "wso('" + headerName + "');return true;";
                String alttext2 = LocalizedMessage.getSimpleMessage("DATAHEADER_ORDER_ON") + headerName;
                if (direction > 0) {
                    String imageLink = m_descriptor.getTableParams().getSortLinkChange(m_field, m_descriptor);
                    String imageType = direction == 1 ? "SortAscending" : "SortDescending";
                    String imageAltText = "wsro();return true;";
                    String imageAltText2 = LocalizedMessage.getSimpleMessage("DATAHEADER_REVERSE_SORT_ORDER");
                    // Prefers a level-specific image such as "SortDescending2" and falls back to
                    // the plain "SortDescending" or "SortAscending" when the table properties
                    // define no image under that name.
                    String imageName = imageType + level;
                    if (null == tp.getImage(imageName)) {
                        imageName = imageType;
                    }
                    String img = tp.getImage(imageName);
                    int width = tp.getImageWidth(imageName); 
                    int height = tp.getImageHeight(imageName);
                    imageTag = "<A class=\"NonSel\" href=\"" + imageLink + "\" onMouseOver=\""
                    + imageAltText + "\"><script language=\"JavaScript\">getImage(\"" + img
                    + "\", \"" + width + "\", \"" + height + "\", \"alt=\\\"" + imageAltText2
                    + "\\\"\");</script></A>";
                    // When this field is the only sort key, the title link itself reverses the
                    // order, taking over the change link and its texts; sort is non-null here
                    // because direction > 0.
                    if (sort.length == 1) {
                        link = imageLink;
                        alttext = imageAltText;
                        alttext2 = imageAltText2;
                    }
                }
                // Without a link or when not modifiable, only the plain title is printed, and the
                // sort icon is dropped as well because imageTag is appended only here.
                if (link != null && modifiable) {
                    content = "<A class=\"NonSel\" href=\"" + link + "\" onMouseOver=\"" + alttext + "\" alt=\"" + alttext2 + "\">" + content + "</A>"+imageTag;
                }
            }
            js.m_out.print(content);
        }
        else {
            js.m_out.print("&nbsp;");
        }
        js.m_out.print("</TD></TR>");
        js.m_out.println("<TR><TD class=FieldBlockB></TD></TR></TABLE>");
        js.m_out.print("</TD>");
    }
    
    public void printSecondRow(JspSession js, boolean modifiable) throws IOException{
        // A table or field that is not filterable falls through to the empty centered cell at the
        // end.
        if (m_descriptor.isFilterable() && m_descriptor.getFieldManager().isFilterable(m_field)){
            TableProperties tp = m_descriptor.getTableProperties();
            FieldManager fm = m_descriptor.getFieldManager();
            String filter = null;
            // With no filter properties or no entry for this field, filter stays null and the cell
            // shows the filter image instead of text.
            Properties prpFilters = m_descriptor.getFilters();
            if (null != prpFilters) {
                filter = prpFilters.getProperty(m_field);
            }
            String headerName = fm.getHeaderName(m_field);
            // The alt text switches between "filter on" and "change filter on" depending on
            // whether a filter already exists.
            String alttext = (filter == null ? LocalizedMessage.getSimpleMessage("DATAHEADER_FILTER_ON") : LocalizedMessage.getSimpleMessage("DATAHEADER_CHANGE_FILTER_ON")) + headerName;
            js.m_out.print("<TD align=center>");
            if (filter != null) {
                js.m_out.print("<div class=filtercell>");
            }
            String disp = null;
            String tooltip = null;
            if (filter != null) {
                // The displayFilter text is rewritten so that empty terms appear as an italic
                // localized EMPTY word: a leading "!" marks negation, a "~" may precede a term,
                // and terms are separated by ";".
                disp = fm.displayFilter(js.m_session,filter, m_field);
                boolean negated = false;
                if (disp.startsWith("!")) {
                    negated = true;
                    disp = disp.substring(1);
                }
                String disp2 = disp;
                if (disp2.startsWith("~"))
                    disp2 = disp2.substring(1);    
                // If nothing remains after removing "!" and "~", the whole filter shows as italic
                // EMPTY, or NOT EMPTY when negated.
                if ("".equals(disp2)) {
                    disp = "<i>" + (negated? LocalizedMessage.getSimpleMessage("termNOT") : "") + LocalizedMessage.getSimpleMessage("termEMPTY") + "</i>";
                }
                else {
                    
                    // A leading ";" means the first term is empty.
                    if (disp.startsWith(";")) {
                        disp = "<i>" + LocalizedMessage.getSimpleMessage("termEMPTY") + "</i>" + disp;
                    }
                    
                    // A leading "~;" likewise means an empty first term; the "~" is dropped.
                    if (disp.startsWith("~;")) {
                        disp = "<i>" + LocalizedMessage.getSimpleMessage("termEMPTY") + "</i>" + disp.substring(1);
                    }
        
                    String newStr = "";
                    // Scans one character at a time and replaces an empty middle term ("; ;" or ";
                    // ~;") with the EMPTY marker. For example, "a; ;b" becomes "a;
                    // <i>EMPTY</i>;b".
                    while (disp.length() > 0) {
                        if (disp.startsWith("; ;")) {
                            newStr += "; <i>" + LocalizedMessage.getSimpleMessage("termEMPTY") + "</i>;";
                            disp = disp.substring(3);
                        } else if (disp.startsWith("; ~;")) {
                            newStr += "; <i>" + LocalizedMessage.getSimpleMessage("termEMPTY") + "</i>;";
                            disp = disp.substring(4);
                        } else {
                            newStr += disp.charAt(0);
                            disp = disp.substring(1);
                        }
                    }
                    disp = newStr;
                    // A trailing "; " means the last term is empty.
                    if (disp.endsWith("; ")) {
                        disp += "<i>" + LocalizedMessage.getSimpleMessage("termEMPTY") + "</i>";
                    }
                    
                    // A trailing "; ~" is the same case; the "~" is cut off before the marker is
                    // added.
                    if (disp.endsWith("; ~")) {
                        disp = disp.substring(0, disp.length()-1);
                        disp += "<i>" + LocalizedMessage.getSimpleMessage("termEMPTY") + "</i>";
                    }
                    
                    // Restores the negation prefix removed at the start.
                    disp = (negated ? "!" : "") + disp;
                }
            }
            // The tooltip is the display text with italic and bold tags stripped; it is
            // HTML-encoded where it is written.
            tooltip = Helper.replace(disp, "<i>", "");
            tooltip = Helper.replace(tooltip, "</i>", "");
            tooltip = Helper.replace(tooltip, "<b>", "");
            tooltip = Helper.replace(tooltip, "</b>", "");
            if (modifiable) {
                // Uses the field manager's table for this field and otherwise the first table name
                // from the static lookup; the name is passed to popUpFilterWin as cIndexTab.
                String table = fm.getTableName(m_field);
                if (table == null) {
                	table = (String)IMBaseFieldManagerImpl.staticGetTableNames(m_field).iterator().next();
                }
                js.m_out.print("<A href=\"#\" onClick=\"popUpFilterWin('cField=" + m_field + "&cIndexTab=" + table + "');\" ");
                // The mouse-over calls wsf for an unfiltered field and wsfc when a filter exists.
                js.m_out.print("onMouseOver=\"wsf" + (filter == null ? "" : "c") + "('"+headerName+"');return true;\""
                        + " title=\"" + Helper.htmlEncode(tooltip) + "\">");
            } else {
                js.m_out.print("<div title=\"" + Helper.htmlEncode(tooltip) + "\">");
            }
            // An unfiltered field shows the "Filter" image, which carries alt text only when
            // modifiable.
            if ( filter == null ){
                String img = tp.getImage("Filter");
                int width = tp.getImageWidth("Filter");
                int height = tp.getImageHeight("Filter");
                js.m_out.print("<script language=\"JavaScript\">getImage(\"" + img + "\", \"" + width + "\", \"" + height +
                "\", " + ( modifiable ? "\" alt=\\\"" + alttext + "\\\"\"" : "\"\"" ) + ");</script>");
            } else {
                js.m_out.print(disp);
            }
            // Closes the link or the div opened above, plus the filtercell div when a filter was
            // shown.
            js.m_out.println((modifiable?"</A>":"</div>") + (filter!=null?"</div>":"")+"</TD>");
            return;
        }
        js.m_out.print("<TD align=center>&nbsp;</TD>");
    }
}
