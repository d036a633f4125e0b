/*
 * Edits an absolute date range as a from box and a to box, each an EPFilterAbsoluteDate with the
 * relative year range and a clear button. The EPFromTo overrides create those boxes and wrap the
 * values in AbsoluteDateFromTo. Two radio buttons in one group mark which end is being edited.
 * Each button is bound to the parent's calendar, so activating it moves the calendar to that box's
 * date. Values move in and out either as filter objects through setFilter and getFilterData, or as
 * a DateInterval through setFromTo and getFromTo.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup.date;

import com.calretro.pacs.evo.client.list.gui.imageUtils.buttons.CssRadioButton;
import com.calretro.pacs.evo.client.list.gui.imageUtils.buttons.CssRadioGroup;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilter;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFromTo;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.date.calendar.datepicker.DateInterval;
import com.calretro.pacs.evo.shared.types.filter.FilterFromTo;
import com.calretro.pacs.evo.shared.types.filter.date.AbsoluteDateFromTo;
import com.calretro.pacs.evo.shared.types.filter.date.FilterAbsoluteDate;
import com.calretro.pacs.evo.shared.types.filter.date.FilterAbsoluteDateFromTo;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.shared.HandlerRegistration;

import java.util.Date;

/**
 * For edit absoluteDateFromTo in filter.
 */
public class EPFilterAbsoluteDateFromTo extends EPFilter<FilterAbsoluteDateFromTo>
{
   /**
    * Holds the two date boxes. getFrom and getTo give the single-date widgets that the date-level
    * methods work on.
    */
   private EPFromTo<FilterAbsoluteDate, EPFilterAbsoluteDate> filterWidget;
   private CssRadioButton                                     fromButton;

   /**
    * Construct.
    * 
    * @param changeFilter notified with change of value
    */
   public EPFilterAbsoluteDateFromTo(ChangeHandler changeFilter,
                                     EPFilterAbsoluteDateFromToWithCalendar parent)
   {
      super(changeFilter);
      filterWidget = new EPFromTo<FilterAbsoluteDate, EPFilterAbsoluteDate>(changeFilter,
                                                                            null,
                                                                            true)
      {
         @Override
         public FilterFromTo<FilterAbsoluteDate> newFromTo(FilterAbsoluteDate from,
                                                           FilterAbsoluteDate to)
         {
            return new AbsoluteDateFromTo(from, to);
         }

         @Override
         public FilterFromTo<FilterAbsoluteDate> newFromTo(String value)
         {
            return new AbsoluteDateFromTo(value);
         }

         @Override
         public EPFilterAbsoluteDate newElem(ChangeHandler changeFilter,
                                             FilterAbsoluteDate data,
                                             String[] texts)
         {
            // The true arguments turn on the relative year range and the clear button for both
            // ends.
            EPFilterAbsoluteDate box = new EPFilterAbsoluteDate(changeFilter, true, true);
            box.setFilter(data);
            return box;
         }
      };
      CssRadioGroup group = new CssRadioGroup();

      // isFromSelected and getActDate use the from button's down state to tell which end is
      // active.
      fromButton = new CssRadioButton(ImageButtonType.RADIO_STAR, Messages.INSTANCE.GENERIC_FROM());
      CssRadioButton toButton = new CssRadioButton(ImageButtonType.RADIO_STAR, Messages.INSTANCE.GENERIC_TO());
      group.addElem(fromButton);
      group.addElem(toButton, true);
      // Requires the parent's calendar to exist already. EPFilterAbsoluteDateFromToWithCalendar
      // creates its calendar before it creates this widget.
      filterWidget.getFrom().addButtonAndDatePicker(fromButton, parent.getCalendar());
      filterWidget.getTo().addButtonAndDatePicker(toButton, parent.getCalendar());
      initWidget(filterWidget);
   }

   public boolean isFromSelected()
   {
      return fromButton.isDown();
   }

   public Date getActDate()
   {
      // Gives the active end's date, or null when that end does not form a valid date.
      return isFromSelected() ? filterWidget.getFrom().getDate()
                             : filterWidget.getTo().getDate();
   }

   @Override
   public void setFilter(FilterAbsoluteDateFromTo filter)
   {
      filterWidget.setFilter(filter == null ? null
                                           : filter.getFilterData());
   }

   @Override
   public void setInitFilter(String value)
   {
      filterWidget.setInitFilter(value);
   }

   @Override
   public FilterAbsoluteDateFromTo getFilterData()
   {
      // The cast depends on the newFromTo overrides above, which produce AbsoluteDateFromTo.
      return new FilterAbsoluteDateFromTo((AbsoluteDateFromTo) filterWidget.getFilterData());
   }

   @Override
   public void setFocus()
   {
      filterWidget.setFocus();
   }

   public EPFilterAbsoluteDate getEPFromDate()
   {
      return filterWidget.getFrom();
   }

   public EPFilterAbsoluteDate getEPToDate()
   {
      return filterWidget.getTo();
   }

   public void setFromTo(DateInterval range)
   {
      // A null range clears both boxes. A null end in the range clears only that box.
      filterWidget.getFrom().setDate(range == null ? null : range.getFrom());
      filterWidget.getTo().setDate(range == null ? null : range.getTo());
   }

   public DateInterval getFromTo()
   {
      EPFilterAbsoluteDate from = filterWidget.getFrom();
      EPFilterAbsoluteDate to = filterWidget.getTo();
      // Each end is null when its box does not hold a valid date, so a half-filled range gives an
      // interval with one null end.
      return new DateInterval(from == null ? null : from.getDate(), to == null ? null : to.getDate());
   }

   @Override
   public void setEnabled(boolean enabled)
   {
      filterWidget.setEnabled(enabled);
   }

   @Override
   public HandlerRegistration addFocusHandler(FocusHandler handler)
   {
      return filterWidget.addFocusHandler(handler);
   }

   @Override
   public HandlerRegistration addBlurHandler(BlurHandler handler)
   {
      return filterWidget.addBlurHandler(handler);
   }


}
