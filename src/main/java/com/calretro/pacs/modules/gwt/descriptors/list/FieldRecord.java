/*
 * Describes one column: its FieldType, id, display name, style, optional param, a displayable flag
 * and cell sizes for each size type. The shorter constructors chain to the full one, using an
 * empty style, no sizes, a null param and displayable set to true.
 */
package com.calretro.pacs.modules.gwt.descriptors.list;

import java.io.Serializable;

public class FieldRecord implements Serializable
{
   private static final long serialVersionUID = 1L;

   protected String colId;
   public FieldType type;
   protected String displayName;
   public String styleName;
   public SizeType[] sizeTypes;
   public String param;
   public boolean displayable;

   public FieldRecord()
   {
   }

   public FieldRecord(FieldType type, String colId, String displayName)
   {
      this(type, colId, displayName, "", null);
   }

   public FieldRecord(FieldType type, String colId, String displayName, String styleName, int[][] sizeList)
   {
      this(type, colId, displayName, styleName, sizeList, null);
   }

   public FieldRecord(FieldType type, String colId, String displayName, String styleName, int[][] sizeList, String param)
   {
      this(type, colId, displayName, styleName, sizeList, param, true);
   }

   public FieldRecord(FieldType type, String colId, String displayName, String styleName, int[][] sizeList, String param, boolean disp)
   {
      this.type = type;
      this.colId = colId;
      this.displayName = displayName;
      this.styleName = styleName;
      this.displayable = disp;
      // Each row of sizeList becomes one SizeType at the same index. An empty row uses the
      // no-argument SizeType, a one-entry row passes that entry alone, and longer rows pass only
      // their first two entries, so {{80, 2}, {}, {50}} gives three SizeTypes.
      if (sizeList != null)
      {
         sizeTypes = new SizeType[sizeList.length];
         for (int i = 0; i < sizeList.length; ++i)
         {
            int[] cellSize = sizeList[i];
            switch (cellSize.length)
            {
               case 0:
                  sizeTypes[i] = new SizeType();
                  break;
               case 1:
                  sizeTypes[i] = new SizeType(cellSize[0]);
                  break;
               default:
                  sizeTypes[i] = new SizeType(cellSize[0], cellSize[1]);
                  break;
            }
         }
      }
      this.param = param;
   }

   public String getColId()
   {
      return colId;
   }

   public String getDisplayName()
   {
      return displayName;
   }

   public int getWidth(int sizeType)
   {
      // Without sizes, or with an index outside the array, width falls back to 100 and row height
      // to 1. A record built by the three-argument constructor therefore returns these defaults
      // for any index.
      if (sizeTypes != null && sizeType >= 0 && sizeType < sizeTypes.length)
         return sizeTypes[sizeType].width;
      else
         return 100;
   }

   public int getRowHeight(int sizeType)
   {
      if (sizeTypes != null && sizeType >= 0 && sizeType < sizeTypes.length)
         return sizeTypes[sizeType].rowHeight;
      else
         return 1;
   }
}
