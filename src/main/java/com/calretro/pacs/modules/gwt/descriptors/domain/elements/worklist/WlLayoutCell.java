/*
 * Holds one worklist layout cell: a column id, a style string, a width string and an ordered list
 * of key/value format entries. Formats are appended with addFormat and read back by key with
 * getFormatValue. equals and hashCode both use all four fields, so two cells are equal only when
 * column, style, width and the format list, in the same order, all match.
 */
package com.calretro.pacs.modules.gwt.descriptors.domain.elements.worklist;

import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class WlLayoutCell extends WlLayoutElem
{
   private String colId;
   private String layoutStyle;
   private String layoutWidth;
   private List<ListItemString> formatList = new ArrayList<ListItemString>();

   public WlLayoutCell()
   {
   }

   public WlLayoutCell(String colId)
   {
      this();
      this.setColId(colId);

      // The column-id constructor sets the width to "-1", while the no-argument constructor leaves
      // the width null.
      setLayoutWidth("-1");
   }

   public String getColId()                                { return colId; }
   public void   setColId(String colId)                    { this.colId = colId; }
   public String getLayoutStyle()                          { return layoutStyle; }
   public void   setLayoutStyle(String layoutStyle)        { this.layoutStyle = layoutStyle; }
   public String getLayoutWidth()                          { return layoutWidth; }
   public void   setLayoutWidth(String layoutWidth)        { this.layoutWidth = layoutWidth; }
   /**
    * Returns the live list, so a caller that edits it changes this cell's formats and also its
    * equals and hashCode results.
    */
   public List<ListItemString> getFormatList()             { return this.formatList; }
   public String getFormatValue(String key)
   {
      if (key == null)
         return null;

      // A linear scan that returns the first entry whose key matches, so if addFormat added the
      // same key twice, the earlier value wins. A null key or no match gives null.
      for (ListItemString item : formatList)
         if (key.equals(item.getKey()))
            return item.getValue();

      return null;
   }
   public void addFormat(String key, String value)         { formatList.add(new ListItemString(key, value)); }

   @Override
   public int hashCode()
   {
      return Objects.hash(colId, formatList, layoutStyle, layoutWidth);
   }

   @Override
   public boolean equals(Object obj)
   {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      if (!(obj instanceof WlLayoutCell))
         return false;
      WlLayoutCell other = (WlLayoutCell)obj;
      return Objects.equals(colId, other.colId) && Objects.equals(formatList, other.formatList) && Objects.equals(layoutStyle, other.layoutStyle)
            && Objects.equals(layoutWidth, other.layoutWidth);
   }
}
