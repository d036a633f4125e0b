package com.calretro.pacs.modules.gwt.descriptors.domain.elements.worklist;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A layout element holding other layout elements in order; a row or a column.
 */
public abstract class WlLayoutList extends WlLayoutElem
{
   private List<WlLayoutElem> list = new ArrayList<WlLayoutElem>();

   /**
    * Returns the live list.
    */
   public List<WlLayoutElem> getList()                     { return list; }

   public void add(WlLayoutElem elem)                      { list.add(elem); }

   @Override
   public int hashCode()
   {
      return Objects.hash(getClass().getName(), list);
   }

   @Override
   public boolean equals(Object obj)
   {
      return obj != null && obj.getClass() == getClass() && Objects.equals(list, ((WlLayoutList)obj).list);
   }
}
