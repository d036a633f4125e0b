/*
 * Combines the date-range line with a calendar below it and keeps the two in step both ways. An
 * edit in the date line copies the range into the calendar, moves the calendar to the active end's
 * month and then reports a change. A calendar selection writes the interval back into the date
 * line and reports a change. The calendar must be created before the date line, because the date
 * line's constructor calls getCalendar to bind its radio buttons.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup.date;

import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilter;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.date.calendar.DatePickerWithYearSelector;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.date.calendar.datepicker.DateInterval;
import com.calretro.pacs.evo.shared.types.filter.date.FilterAbsoluteDateFromTo;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.VerticalPanel;

import java.util.Date;

public class EPFilterAbsoluteDateFromToWithCalendar extends EPFilter<FilterAbsoluteDateFromTo>
{
   private EPFilterAbsoluteDateFromTo      fromTo;
   private DatePickerWithYearSelector      calendar;

   public EPFilterAbsoluteDateFromToWithCalendar(ChangeHandler changeFilter)
   {
      super(changeFilter);
      VerticalPanel verticalPanel = new VerticalPanel();
      // Created first, because the EPFilterAbsoluteDateFromTo built next asks this object for the
      // calendar.
      this.calendar = new DatePickerWithYearSelector(this, changeFilter, null);
      verticalPanel.add(fromTo = new EPFilterAbsoluteDateFromTo(new ChangeHandler()
      {
         
         @Override
         public void onChange(ChangeEvent event)
         {
            setCalendarFromDateLine();
            changeValue();
         }
      } ,this));
      verticalPanel.add(calendar);
      calendar.addValueChangeHandler(new ValueChangeHandler<DateInterval>()
      {

         @Override
         public void onValueChange(ValueChangeEvent<DateInterval> event)
         {
            // Writes the picked interval into both date boxes. It does not go through
            // setCalendarFromDateLine, so the calendar is not reset from its own value.
            fromTo.setFromTo(calendar.getValue());
            changeValue();
         }
      });

      initWidget(verticalPanel);
   }
   
   @Override
   public void setFilter(FilterAbsoluteDateFromTo filter)
   {
      this.fromTo.setFilter(filter);
      // Without this sync the calendar would keep showing the previous range after a filter is set
      // from outside.
      setCalendarFromDateLine();
   }

   private void setCalendarFromDateLine()
   {
      // The false flag keeps this programmatic update from firing the calendar's value-change
      // handler, which would otherwise write the range back into the date line.
      this.calendar.setValue(this.fromTo.getFromTo(), false);
      this.calendar.setCurrentMonth(this.fromTo.getActDate());
   }

   @Override
   public void setInitFilter(String value)
   {
      setFilter(new FilterAbsoluteDateFromTo(value));
   }

   @Override
   public FilterAbsoluteDateFromTo getFilterData()
   {
      return this.fromTo.getFilterData();
   }

   @Override
   public void setFocus()
   {
      this.fromTo.setFocus();
   }

   public void setSelected(Date date)
   {
      // not used
   }

   public EPFilterAbsoluteDateFromTo getFromto()
   {
      return fromTo;
   }

   public DatePickerWithYearSelector getCalendar()
   {
      return calendar;
   }

   @Override
   public void setEnabled(boolean enabled)
   {
      this.fromTo.setEnabled(enabled);
      this.calendar.setEnabled(enabled);
   }

   @Override
   public HandlerRegistration addFocusHandler(FocusHandler handler)
   {
      return this.fromTo.addFocusHandler(handler);
   }

   @Override
   public HandlerRegistration addBlurHandler(BlurHandler handler)
   {
      return this.fromTo.addBlurHandler(handler);
   }



}
