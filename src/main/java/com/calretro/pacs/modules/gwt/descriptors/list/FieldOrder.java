/*
 * An ordered list of column ids with index lookup; equals and hashCode follow the list's contents
 * and order.
 */
package com.calretro.pacs.modules.gwt.descriptors.list;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class FieldOrder implements Serializable
{
   private static final long serialVersionUID = 1L;

   private List<String> fieldOrder = null;

   public FieldOrder()
   {
      fieldOrder = new ArrayList<String>();
   }

   public FieldOrder(List<String> list)
   {
      // The list and array constructors copy their input, so later changes to the caller's list or
      // array do not reach this object.
      this.fieldOrder = new ArrayList<String>(list);
   }

   public FieldOrder(String[] list)
   {
      this.fieldOrder = new ArrayList<String>(Arrays.asList(list));
   }

   public List<String> getFieldOrder()
   {
      // Returns the internal list itself, so changes made through it alter this object's equals
      // and hashCode.
      return fieldOrder;
   }

   public int getIndex(String colId)
   {
      // Returns the first position of colId, or -1 if it is absent; add does not block duplicates.
      return fieldOrder.indexOf(colId);
   }

   public boolean contains(String field)
   {
      return fieldOrder.contains(field);
   }

   public void addAll(String[] fields)
   {
      if (fields == null)
         return;
      fieldOrder.addAll(Arrays.asList(fields));
   }

   public void add(String field)
   {
      fieldOrder.add(field);
   }

   public int size()
   {
      return fieldOrder == null ? 0 : fieldOrder.size();
   }

   @Override
   public int hashCode()
   {
      return Objects.hash(fieldOrder);
   }

   @Override
   public boolean equals(Object obj)
   {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      if (!(obj instanceof FieldOrder))
         return false;
      FieldOrder other = (FieldOrder)obj;
      return Objects.equals(fieldOrder, other.fieldOrder);
   }
}
