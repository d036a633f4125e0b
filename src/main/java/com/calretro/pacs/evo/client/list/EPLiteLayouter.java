/*
 * Renders a row layout as HTML text, appending everything to the one StringBuffer passed in. A
 * column walker calls colBegin/colEnd and rowBegin/rowEnd to nest LayoutColumn and LayoutRow divs,
 * and it calls field for each cell. The walker must pair the begin and end calls, since each end
 * call just closes a div. With no row data the fields show header values; with row data they show
 * formatted, sanitized cell text. Action columns become button divs whose enabled state and
 * confirmation text come from the column's EPType, and setHideButtons drops EPTypelac buttons
 * entirely.
 */
package com.calretro.pacs.evo.client.list;

import com.calretro.pacs.evo.client.eptypes.EPType;
import com.calretro.pacs.evo.client.eptypes.EPTypeac;
import com.calretro.pacs.evo.client.eptypes.EPTypelac;
import com.calretro.pacs.evo.client.list.gui.box.SyntheticTableRow;
import com.calretro.pacs.evo.client.list.gui.box.contextmenu.ContextTypeBaseForCells;
import com.calretro.pacs.evo.client.list.gui.box.jsonStruct.JBox;
import com.calretro.pacs.evo.client.list.gui.box.jsonStruct.JCell;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.list.FieldOrder;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.safehtml.shared.SimpleHtmlSanitizer;

import java.util.List;

public class EPLiteLayouter implements ColumnsWalkerCallback {
    /**
     * Owned by the caller: the layouter only appends to it and never returns it, so the caller
     * keeps the reference to read the markup.
     */
    private StringBuffer buffer;
    private FieldOrder fieldOrder;
    /**
     * Null when the layout is rendered as a header; otherwise values are looked up by the column's
     * index in fieldOrder.
     */
    private List<String> rowData;
    private boolean hideButtons = false;


    public EPLiteLayouter(StringBuffer buffer, FieldOrder fieldOrder) {
        this(buffer,null,fieldOrder);
    }

    public EPLiteLayouter(StringBuffer buffer, List<String> rowData, FieldOrder fieldOrder) {
      this.buffer = buffer;
      this.rowData = rowData;
      this.fieldOrder = fieldOrder;
    }


    @Override
    public void colBegin() {
      buffer.append("<div class=\"LayoutColumn\">");
    }

    @Override
    public void colEnd() {
      buffer.append("</div>");

    }

    @Override
    public void rowBegin() {
      buffer.append("<div class=\"LayoutRow\">");
    }

    @Override
    public void rowEnd() {
      buffer.append("</div>");
    }

    @Override
    public void field(JBox jBox) {
        // Cells must be JCell instances; any other JBox fails this cast.
        JCell jCell = (JCell) jBox;
        String colId = jCell.getColId();

        EPType type = EPType.getTypeFor(colId);
        // Only EPTypelac columns are hidden; EPTypeac buttons still render.
        if (isHideButtons() && (type instanceof EPTypelac)) {
            return ;
        }

        String fieldName = DomainColId.getFieldName(colId);
        // Columns with no domain field name produce no markup at all.
        if (fieldName == null) {
            return ;
        }

        // The pure value is stored HTML-escaped in an origValue attribute; in header mode it is
        // the empty string.
        String origValue = (rowData != null) ? type.getSharedType().getPureValue(rowData.get(fieldOrder.getIndex(colId))) : "";
        if (origValue != null) {
            origValue = SafeHtmlUtils.htmlEscape(origValue);
        }
        // Both button types get tighter padding and a fixed="1" marker. The title attribute
        // carries the field name, and the cell's class id is added to the Field class.
        buffer.append("<div title=\"" + DomainColId.getFieldName(colId)
                  + "\" class=\"Field " + jCell.getClassId() + "\" "
                  + " style=\"" + ((type instanceof EPTypelac || type instanceof EPTypeac) ? "padding:0 2px;" : "") + ContextTypeBaseForCells.getStylePart(jBox) + "\""
                  + ((type instanceof EPTypelac || type instanceof EPTypeac) ? " fixed=\"1\" " : "")
                  + " origValue=\"" + origValue + "\""
                  + ">");

        if (!(type instanceof EPTypelac) && !(type instanceof EPTypeac)) {
          // Header mode writes the type's header text for the column.
          if (rowData == null || rowData.isEmpty()) {
           buffer.append(type.getHeaderValue(colId));
          } else {
            String data = rowData.get(fieldOrder.getIndex(colId));
            String value = type.getSharedType().displayTextMul(data, jCell.getExtraFormat());
            // The formatted text may contain markup, so it is passed through SimpleHtmlSanitizer
            // rather than fully escaped; a null value writes nothing.
            buffer.append((value != null) ? SimpleHtmlSanitizer.sanitizeHtml(value).asString() : "");
          }
        } else {
          // this is a button
          ListAction action = ListActionFactory.get(colId);
          String confirmString = null;
          boolean isButtonEnabled = true;

          if (type instanceof EPTypelac) {
            confirmString = ((EPTypelac) type).getConfirmationString(colId);
            // The enabled check sees the row through a SyntheticTableRow built from the field
            // order and the raw row data.
            isButtonEnabled = ((EPTypelac) type).isButtonEnabled(colId, new SyntheticTableRow(fieldOrder, rowData));
          } else {
            isButtonEnabled = ((EPTypeac) type).isButtonEnabled(colId, new SyntheticTableRow(fieldOrder, rowData));
          }

          // With row data and an enabled button, the escaped cell value is added to the class
          // list; otherwise the class gets disabled. The confirmation attribute appears only when
          // an EPTypelac column supplies a confirmation string.
          buffer.append("<div class=\"" + ImageButton.getStyleNameFor(action.getImageButtonType()) + " " + ((rowData == null
                  || !isButtonEnabled) ? " disabled" : escapeAttribute(rowData.get(fieldOrder.getIndex(colId)))) + " \" title=\""
                  + action.getType().getHoverText() + "\" enabled=\"" + (isButtonEnabled ? "true" : "false") + "\" "
                  + ((confirmString != null) ? ("confirmation=\"" + confirmString + "\"") : "") + ">"
          + "</div>");
        }

        buffer.append("</div>");
    }

    public boolean isHideButtons() {
        return hideButtons;
    }

    /**
     * Escapes markup characters for use inside a quoted attribute; null stays null.
     */
    private static String escapeAttribute(String value) {
        return (value != null) ? SafeHtmlUtils.htmlEscape(value) : null;
    }

    public void setHideButtons(boolean hideButtons) {
        this.hideButtons = hideButtons;
    }
}
