/*
 * Shows a vertical list of time from-to filter rows and builds each row as an EPFilterTimeFromTo.
 * The focus and blur handlers are not attached to the list itself. They are kept in the two fields
 * and handed to every row that newElem creates afterwards. newArray turns a string value into an
 * ArrayTimeFromTo.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup.date;

import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilterVerticalArray;
import com.calretro.pacs.evo.shared.types.filter.FilterArray;
import com.calretro.pacs.evo.shared.types.filter.date.ArrayTimeFromTo;
import com.calretro.pacs.evo.shared.types.filter.date.FilterTimeFromTo;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.shared.HandlerRegistration;

public class EPArrayTimeFromTo extends EPFilterVerticalArray<FilterTimeFromTo, EPFilterTimeFromTo>
{
   /**
    * Null until addFocusHandler is called. newElem reads it when it creates a row, so rows built
    * before the call never receive the handler.
    */
   private FocusHandler focusHandler;
   private BlurHandler  blurHandler;

   public EPArrayTimeFromTo(ChangeHandler changeFilter,
                            FilterArray<FilterTimeFromTo> list)
   {
      super(changeFilter, list);
   }

   @Override
   public EPFilterTimeFromTo newElem(ChangeHandler changeFilter,
                                     FilterTimeFromTo data)
   {
      // Handlers are attached before setFilter, so the row is fully wired before its value is set.
      // A null data leaves the row empty.
      EPFilterTimeFromTo elem = new EPFilterTimeFromTo(changeFilter);
      if (focusHandler != null)
      {
         elem.addFocusHandler(focusHandler);
      }
      if (blurHandler != null)
      {
         elem.addBlurHandler(blurHandler);
      }
      if (data != null)
      {
         elem.setFilter(data);
      }
      return elem;
   }

   @Override
   public FilterArray<FilterTimeFromTo> newArray(String value)
   {
      return new ArrayTimeFromTo(value);
   }

   @Override
   public HandlerRegistration addFocusHandler(FocusHandler handler)
   {
      // Replaces any earlier handler, so only the last one set reaches new rows. The null return
      // means the caller gets nothing to remove it with.
      focusHandler = handler;
      return null;
   }

   @Override
   public HandlerRegistration addBlurHandler(BlurHandler handler)
   {
      blurHandler = handler;
      return null;
   }
}
