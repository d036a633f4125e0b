package com.calretro.pacs.modules.gwt.descriptors.domain.elements.worklist;

import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A conditional background of a worklist: the color and the column conditions (column id and
 * filter value) that rows must meet to get it.
 */
public class WlCondList implements Serializable
{
   private static final long serialVersionUID = 1L;

   private String color;
   private List<ListItemString> cond = new ArrayList<ListItemString>();

   public WlCondList()
   {
   }

   public String getColor()                                { return color; }
   public void   setColor(String color)                    { this.color = color; }

   /**
    * Returns the live list of conditions.
    */
   public List<ListItemString> getCond()                   { return cond; }

   /**
    * Sets the condition of one column: replaces the value of an item with this column id, or adds
    * a new item.
    */
   public void setCondItem(String colId, String value)
   {
      for (int i = 0; i < cond.size(); i++)
         if (Objects.equals(colId, cond.get(i).getKey()))
         {
            cond.set(i, new ListItemString(colId, value));
            return;
         }
      cond.add(new ListItemString(colId, value));
   }

   @Override
   public int hashCode()
   {
      return Objects.hash(color, cond);
   }

   @Override
   public boolean equals(Object obj)
   {
      if (!(obj instanceof WlCondList))
         return false;
      WlCondList other = (WlCondList)obj;
      return Objects.equals(color, other.color) && Objects.equals(cond, other.cond);
   }
}
