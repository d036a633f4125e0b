/*
 * Edits one absolute date as three integer boxes for year, month and day, laid out in the order of
 * the shared "DA" date format. Any change in a box activates the optional radio button and fires a
 * change event on this widget. getFilterData and getDate read the boxes back, and a one- or
 * two-digit year is mapped to a full year by getCorrectedYear. setFilter and setDate write values
 * into the boxes. addButtonAndDatePicker links the widget to a radio button and a date picker, so
 * selecting the button moves the picker to this date.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup.date;

import com.calretro.pacs.evo.client.list.gui.imageUtils.buttons.CssRadioButton;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilter;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.date.calendar.DatePickerWithYearSelector;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.number.EPFilterInt;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.number.IntValidation;
import com.calretro.pacs.evo.shared.types.filter.date.FilterAbsoluteDate;
import com.calretro.pacs.evo.shared.types.filter.number.FilterInt;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date.EPTypeSharedDA;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.dom.client.Document;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.HasBlurHandlers;
import com.google.gwt.event.dom.client.HasChangeHandlers;
import com.google.gwt.event.dom.client.HasFocusHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;

import java.util.Date;

/**
 * For edit absoluteDate in filter.
 */
public class EPFilterAbsoluteDate extends EPFilter<FilterAbsoluteDate> implements HasChangeHandlers, HasFocusHandlers,
      HasBlurHandlers
{
   /**
    * The year, month and day boxes are created in the constructor and are never null after it. All
    * the other methods use them without checks.
    */
   private EPFilterInt year;
   private EPFilterInt monthNum;
   private EPFilterInt day;
   private HorizontalPanel horizontalPanel;
   /**
    * Null until addButtonAndDatePicker is called. The change handler only activates it when it is
    * set.
    */
   private CssRadioButton radioButton = null;
   /**
    * Offsets from the current year that bound the accepted range when useRelativeRange is true.
    * With a current year of 2024 the range is 1924 to 2029.
    */
   private static final int RELATIVE_MIN = -100;
   private static final int RELATIVE_MAX = 5;
   /**
    * Chooses how getCorrectedYear works: clamping into the relative range, or only expanding years
    * below 100.
    */
   private boolean useRelativeRange = false;
   private boolean m_hasClearButton = true;

   public EPFilterAbsoluteDate(ChangeHandler changeFilter,
                               boolean useRelativeRange,
                               boolean hasClearButton)
   {
      super(changeFilter);
      this.useRelativeRange = useRelativeRange;
      this.m_hasClearButton = hasClearButton;

      // A single handler is shared by all three boxes, so a change in any part selects this
      // widget's radio button before the change is passed on.
      ChangeHandler handler = new ChangeHandler()
      {
         @Override
         public void onChange(ChangeEvent event)
         {
            if (radioButton != null)
            {
               radioButton.activateThis();
            }
            changeValue();
         }
      };
      horizontalPanel = new HorizontalPanel();
      // Gathers the format characters that are not Y, M or D until the next field or the end of
      // the format, where addLabel turns them into one label.
      StringBuffer separator = new StringBuffer(32);
      String format = ((EPTypeSharedDA) DomainColId.getDomainElem("DA").getSharedType()).getFormat();
      // Checks the day against the year and month currently in the boxes. A day outside 1 to 31
      // always fails. If year or month is missing, any day in range is accepted. Otherwise
      // createCheckedDate must build a real date, so with month 2 and year 2023 a day of 30 is
      // rejected.
      IntValidation validation = new IntValidation()
      {
         @Override
         public boolean check(int dayValue)
         {
            if (dayValue < 1 || dayValue > 31)
               return false;
            FilterInt yearInt = year.getFilterData();
            if (yearInt == null || yearInt.getInt() == null)
            {
               return true;
            }
            FilterInt monthInt = monthNum.getFilterData();
            if (monthInt == null || monthInt.getInt() == null)
            {
               return true;
            }
            return EPTypeSharedDA.createCheckedDate(yearInt.getInt(), monthInt.getInt(), dayValue) != null;

         }
      };

      // build the input boxes in the order given by the date format; other characters become separators
      for (int i = 0; i < format.length(); i++)
      {
         char c = format.charAt(i);
         switch (c)
         {
            case 'Y':
            case 'y':
               addLabel(horizontalPanel, separator);
               if (year == null)
               {
                  // A letter repeated in the format, such as the four Ys of YYYY, creates only one
                  // box. The null check skips the later ones.
                  horizontalPanel.add(year = newYear(handler));
               }
               break;
            case 'M':
            case 'm':
               addLabel(horizontalPanel, separator);
               if (monthNum == null)
               {
                  horizontalPanel.add(monthNum = newMonth(handler));
               }
               break;
            case 'd':
            case 'D':
               addLabel(horizontalPanel, separator);
               if (day == null)
               {
                  horizontalPanel.add(day = newDay(handler, validation));
               }
               break;
            default:
               // For a format such as DD.MM.YYYY the dots build up here. Each is emitted as a
               // label when the next field letter flushes it, giving day, ".", month, ".", year.
               separator.append(c);
         }
      }
      // Flushes any separator left after the last field. Then any field the format did not name is
      // added at the end, so all three boxes always exist.
      addLabel(horizontalPanel, separator);
      if (year == null)
      {
         horizontalPanel.add(year = newYear(handler));
      }
      if (monthNum == null)
      {
         horizontalPanel.add(monthNum = newMonth(handler));
      }
      if (day == null)
      {
         horizontalPanel.add(day = newDay(handler, validation));
      }
      if (m_hasClearButton)
      {
         ImageButton btnClear = new ImageButton(ImageButtonType.CLOSE, Messages.INSTANCE.BUTTON_CLEAR());
         horizontalPanel.add(btnClear);
         btnClear.addClickHandler(new ClickHandler()
         {
            @Override
            public void onClick(ClickEvent event)
            {
               // Clearing empties all three boxes and then reports the change, just as a user edit
               // would.
               setFilter(null);
               changeValue();
            }
         });

      }
      else
      {
         // Without a clear button, a one-space label takes its place in the row.
         addLabel(horizontalPanel, new StringBuffer(" "));
      }
      year.addStyleName("epserv-worklist-popup-filter-YearBox");
      monthNum.addStyleName("epserv-worklist-popup-filter-MonthBox");
      day.addStyleName("epserv-worklist-popup-filter-DayBox");
      initWidget(horizontalPanel);
   }

   private EPFilterInt newYear(ChangeHandler handler)
   {
      // The year box is given the bounds 1000 and 9999. The month box below gets 0 and 12. The day
      // box has no bounds and relies on the validation instead.
      return new EPFilterInt(handler,
                             1000,
                             9999,
                             null,
                             "0000",
                             new String[]
                             {
                              Messages.INSTANCE.DATE_FORMAT_YEAR_LONG(),
                              Messages.INSTANCE.termYEAR()
                             });
   }

   private EPFilterInt newMonth(ChangeHandler handler)
   {
      return new EPFilterInt(handler,
                             0,
                             12,
                             null,
                             "00",
                             new String[]
                             {
                              Messages.INSTANCE.DATE_FORMAT_MONTH_NUMBER(),
                              Messages.INSTANCE.termMONTH()
                             });
   }

   private EPFilterInt newDay(ChangeHandler handler,
                              IntValidation validation)
   {
      return new EPFilterInt(handler,
                             null,
                             null,
                             validation,
                             "00",
                             new String[]
                             {
                              Messages.INSTANCE.DATE_FORMAT_DAY(),
                              Messages.INSTANCE.termDAY()
                             });
   }

   public void addButtonAndDatePicker(CssRadioButton radioButton,
                                      final DatePickerWithYearSelector datePicker)
   {
      // Stores the button so later edits activate it. The registered handler moves the picker to
      // this widget's current date each time the button becomes active. A null date from getDate
      // is passed through unchanged.
      this.radioButton = radioButton;
      this.radioButton.addActivateHandler(new ChangeHandler()
      {

         @Override
         public void onChange(ChangeEvent event)
         {
            datePicker.setCurrentMonth(getDate());
         }
      });
      if (radioButton != null)
      {
         // Placed at index 0, so the button comes before the date fields.
         this.horizontalPanel.insert(radioButton, 0);
      }
   }

   private void addLabel(HorizontalPanel panel,
                         StringBuffer separator)
   {
      // Empty text adds nothing. After adding a label the buffer is emptied, so the shared buffer
      // starts fresh for the next separator.
      if (separator != null && separator.length() > 0)
      {
         Label label = new Label(separator.toString());
         label.setStyleName("epserv-FilterPopup-TimeSeparator");
         panel.add(label);
         separator.setLength(0);
      }
   }

   @Override
   public void setFilter(FilterAbsoluteDate filter)
   {
      FilterInt iYear = null;
      FilterInt iMonth = null;
      FilterInt iDay = null;
      if (filter != null)
      {
         iYear = filter.getYear();
         iMonth = filter.getMonth();
         iDay = filter.getDay();
      }
      // A filter with all three parts null clears every box, the same as a null filter.
      if (filter == null || (iYear == null && iMonth == null && iDay == null))
      {
         year.setFilter(null);
         monthNum.setFilter(null);
         day.setFilter(null);
      }
      else
      {
         year.setFilter(iYear);
         monthNum.setFilter(iMonth);
         day.setFilter(iDay);
      }
   }

   @Override
   public void setInitFilter(String value)
   {
      // Parses the string value through FilterAbsoluteDate and then applies it like any other
      // filter.
      setFilter(new FilterAbsoluteDate(value));
   }

   @Override
   public FilterAbsoluteDate getFilterData()
   {
      FilterInt yearTemp = year.getFilterData();
      if (yearTemp != null && !yearTemp.isNull())
      {
         // The stored year is normalized, so typing 30 is returned as a full year such as 1930 or
         // 2030. Month and day are returned exactly as entered.
         yearTemp = new FilterInt(getCorrectedYear(yearTemp.getInt()).intValue());
      }
      return new FilterAbsoluteDate(yearTemp,
                                    monthNum.getFilterData(),
                                    day.getFilterData());
   }

   @Override
   public void setFocus()
   {
      year.setFocus();
   }

   public void setSelected(Date date)
   {
      // not used
   }

   /**
    * Set the date.
    */
   public void setDate(Date date)
   {
      // java.util.Date counts years from 1900 and months from 0. A getYear of 124 becomes 2024 and
      // a getMonth of 0 becomes 1. A null date clears all three boxes.
      year.setFilter(date == null ? null : new FilterInt("" + (date.getYear() + 1900)));
      monthNum.setFilter(date == null ? null
                                     : new FilterInt("" + (date.getMonth() + 1)));
      day.setFilter(date == null ? null : new FilterInt("" + date.getDate()));
   }

   private Integer getIntFromEPFilterInt(EPFilterInt filter)
   {
      FilterInt fInt = filter.getFilterData();
      return fInt == null ? null : fInt.getInt();
   }

   /**
    * get as date. in case of non matching date, null is delivered.
    */
   public Date getDate()
   {
      // The cheap range checks on day, year and month run before createCheckedDate. That call
      // returns null for combinations that do not exist, such as day 31 in month 4.
      Integer dayInteger = getIntFromEPFilterInt(day);
      if ((dayInteger == null) || (dayInteger < 1) || (dayInteger > 31))
      {
         return null;
      }
      Integer yearInteger = getCorrectedYear(getIntFromEPFilterInt(year));
      if (yearInteger == null)
      {
         return null;
      }
      Integer monthInteger = getIntFromEPFilterInt(monthNum);
      if ((monthInteger == null) || (monthInteger < 1) || (monthInteger > 12))
      {
         return null;
      }
      return EPTypeSharedDA.createCheckedDate(yearInteger,
                                              monthInteger,
                                              dayInteger);
   }

   private Integer getCorrectedYear(Integer yearInput)
   {
      // Uses the current clock year. In relative mode, a value above the maximum is clamped down
      // to it. A value below 100 gets the current century added and moves back 100 years if that
      // goes past the maximum. Anything still below the minimum is raised to it. With a current
      // year of 2024: 30 becomes 1930, 25 becomes 2025, 9999 becomes 2029 and 500 becomes 1924.
      if (yearInput == null)
      {
         return null;
      }
      int thisYear = (new Date()).getYear() + 1900;
      int yearOut = yearInput;
      if (this.useRelativeRange)
      {
         int absMin = thisYear + RELATIVE_MIN;
         int absMax = thisYear + RELATIVE_MAX;

         if (yearOut > absMax)
         {
            yearOut = absMax;
         }
         else if (yearOut < 100)
         {
            yearOut += (thisYear / 100) * 100;
            if (yearOut > absMax)
            {
               yearOut = yearOut - 100;
            }
         }
         if (yearOut < absMin)
         {
            yearOut = absMin;
         }
      }
      else
      {
         // In plain mode only values below 100 change. A value above the current two-digit year
         // goes to the previous century, so with a current year of 2024, 30 becomes 1930 and 10
         // becomes 2010.
         if (yearOut < 100)
         {
            if (yearOut > (thisYear % 100))
            {
               yearOut -= 100;
            }
            yearOut = yearOut + (thisYear / 100) * 100;
         }
      }
      return yearOut;
   }

   @Override
   protected void changeValue()
   {
      super.changeValue();
      // Fires a native change event on this widget as well, which reaches the handlers registered
      // through addChangeHandler.
      ChangeEvent.fireNativeEvent(Document.get().createChangeEvent(), this);
   }

   @Override
   public void setEnabled(boolean enabled)
   {
      year.setEnabled(enabled);
      monthNum.setEnabled(enabled);
      day.setEnabled(enabled);
   }

   @Override
   public HandlerRegistration addFocusHandler(FocusHandler handler)
   {
      // The same handler is added to all three boxes, so focus on any part reports focus for the
      // whole date.
      year.addFocusHandler(handler);
      monthNum.addFocusHandler(handler);
      day.addFocusHandler(handler);

      // removeHandler is empty, so the handler stays attached to the three boxes.
      return new HandlerRegistration()
      {

         @Override
         public void removeHandler()
         {
         }

      };
   }


   public HandlerRegistration addChangeHandler(ChangeHandler handler)
   {
      return addHandler(handler, ChangeEvent.getType());
   }

   @Override
   public HandlerRegistration addBlurHandler(BlurHandler handler)
   {
      // not implemented
      return null;
   }
}
