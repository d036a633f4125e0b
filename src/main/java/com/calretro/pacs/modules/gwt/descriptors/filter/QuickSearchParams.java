/*
 * Base for per-list quick search strategies: each subclass names the columns it searches, turns
 * typed text into a FilterElem and supplies tooltip texts. getColidsByList maps a list type to a
 * new instance of the matching subclass and returns that instance's column ids. getNameFilter
 * gives subclasses a shared way to turn free text into a five-field name joined by '^'.
 */
package com.calretro.pacs.modules.gwt.descriptors.filter;

import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;

import java.util.List;
import java.util.Map;

public abstract class QuickSearchParams
{
   public abstract List<String> getColids();
   public abstract FilterElem getQuickSearchFilter(String qs);
   public abstract Map<String,String> getQuickSearchTooltip();

   /**
    * Every OTHERLISTS_ type uses the list-name search, and types without their own strategy fall
    * to QuickSearchUnimplemented. A null listType throws NullPointerException at the switch.
    */
   public static List<String> getColidsByList(ListType listType)
   {
      switch (listType)
      {
         case CORRECTIONS_EXPIRED:
         case CORRECTIONS_MORE:
         case GROUPORDERS:
         case WORKLIST:
         case MCS:
            return new QuickSearchStudies().getColids();
         case FOLDERS:
            return new QuickSearchFolder().getColids();
         case OTHERLISTS_WORKLIST:
         case OTHERLISTS_ARCHIVE:
         case OTHERLISTS_CORRECTIONS_EXPIRED:
         case OTHERLISTS_FOLDERS:
         case OTHERLISTS_GROUPORDERS:
         case OTHERLISTS_GROUPS:
         case OTHERLISTS_LOGS:
         case OTHERLISTS_MCS:
         case OTHERLISTS_NUKEDSTUDIES:
         case OTHERLISTS_USERS:
            return new QuickSearchList().getColids();
         case LOGS:
            return new QuickSearchLogs().getColids();
         case USERS:
            return new QuickSearchUsers().getColids();
         case GROUPS:
            return new QuickSearchGroups().getColids();
         case ARCHIVE:
         case DOCTYPES:
         case TASKS:
         case NUKEDSTUDIES:
            return new QuickSearchUnimplemented().getColids();
         default:
            return new QuickSearchUnimplemented().getColids();
      }
   }

   /**
    * Field 0 holds the last name and field 1 the first name. For example, "Doe, John" and "John
    * Doe" both give "Doe^John^^^", and "Doe" gives "Doe^^^^". The filter must be non-null.
    */
   protected String getNameFilter(String filter)
   {
      int      lastNum = 0;
      int      firstNum = 1;
      String[] name = {"", "", "", "", ""};

      // Runs of spaces are collapsed to one space, so that the single-space split below lands on a
      // word boundary.
      filter = filter.trim();
      // remove double spaces
      while (filter.indexOf("  ") > -1)
         filter = filter.replaceAll("  ", " ");

      // find ", "
      int pos = filter.indexOf(',');
      if (pos == -1)
      {
         // no ','   firstname and last name
         pos = filter.indexOf(' ');
         if (pos == -1)
            name[lastNum] = filter;
         else
         {
            // Without a comma only the first space splits the text, so "Mary Ann Doe" gives "Ann
            // Doe^Mary^^^".
            name[firstNum] = filter.substring(0, pos);
            name[lastNum] = filter.substring(pos + 1);
         }
      }
      else
      {
         name[lastNum] = filter.substring(0, pos).trim();
         name[firstNum] = filter.substring(pos + 1).trim();
      }

      // assemble fields
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < 5; i++)
      {
         if (i > 0)
            sb.append('^');
         sb.append(name[i]);
      }

      return sb.toString();
   }
}
