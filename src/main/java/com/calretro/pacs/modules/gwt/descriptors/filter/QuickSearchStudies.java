/*
 * Quick search for study lists over patient name, patient id, accession and birth date.
 * getQuickSearchFilter trims the text and picks one target. A leading '@' or '#' builds a
 * begins-mode search filter on accession or patient id from the rest of the text. Text that the DA
 * domain type can format as a date becomes a birth-date range from that date to itself. Anything
 * else goes through getNameFilter into a begins-mode person-name filter. Blank input, or an
 * EPException from the filter factories, gives null.
 */
package com.calretro.pacs.modules.gwt.descriptors.filter;

import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date.EPTypeSharedDA;
import com.calretro.pacs.modules.gwt.exception.EPException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Depending on the search pattern generates a "begins with" filter on one of these fields:
 * <ul>
 *   <li>accession ('@' prefix)</li>
 *   <li>patient id ('#' prefix)</li>
 *   <li>birth date (if the pattern is a date)</li>
 *   <li>patient name (otherwise)</li>
 * </ul>
 */
public class QuickSearchStudies extends QuickSearchParams
{
   private static final List<String> COLIDS = Arrays.asList(ColidEnum.PANM.toString(), ColidEnum.PAID.toString(), ColidEnum.ACCN.toString(), ColidEnum.PDOB.toString());

   @Override
   public List<String> getColids()
   {
      return COLIDS;
   }

   @Override
   public FilterElem getQuickSearchFilter(String qs)
   {
      // Null or blank text gives no filter at all.
      if ((qs == null) || (qs.trim().length() == 0))
         return null;

      qs = qs.trim();
      try
      {
         boolean  negated = false;
         String   strictness = StringFilterSearchOption.BEGINS.getMark();

         // @ -> accession
         if (qs.startsWith("@") && (qs.length() > 1))
         {
            String filterCondition = qs.substring(1).trim();
            FilterXmlData xmlData = FilterXmlData.createSearchFilterFromEdit(negated, strictness, filterCondition);
            return new FilterElem("ACCN", xmlData.getValue());
         }
         // # -> Patient Id
         else if (qs.startsWith("#") && (qs.length() > 1))
         {
            String filterCondition = qs.substring(1).trim();
            FilterXmlData xmlData = FilterXmlData.createSearchFilterFromEdit(negated, strictness, filterCondition);
            return new FilterElem("PAID", xmlData.getValue());
         }
         // birth date
         String date = ((EPTypeSharedDA)DomainColId.getDomainElem("DA").getSharedType()).dateFormat(qs);
         if (date != null)
         {
            return new FilterElem("PDOB", "("+date+"-"+date+")()()");
         }

         String nameFilter = getNameFilter(qs);
         if (nameFilter == null)
            return null;

         // The '^'-joined name is split again by SharedFilterPNString.splitName inside the String
         // overload.
         FilterXmlData xmlData = FilterXmlData.createPNFilterFromEdit(negated, strictness, nameFilter);
         return new FilterElem("PANM", xmlData.getValue());
      }
      catch (EPException ex)
      {
         // qs not formattable; hint: no filter
      }
      return null;
   }

   @Override
   public Map<String,String> getQuickSearchTooltip()
   {
      Map<String,String> result = new HashMap<String,String>();
      // Tooltips are keyed by field name, and the birth-date entry uses the date type's format
      // title.
      result.put(DomainColId.getFieldName("PANM"), "Lastname<BR/>Firstname Lastname<BR/>Lastname, Firstname");
      result.put(DomainColId.getFieldName("PAID"), "#MRN");
      result.put(DomainColId.getFieldName("ACCN"), "@Accession");
      result.put(DomainColId.getFieldName("PDOB"), ((EPTypeSharedDA)DomainColId.getDomainElem("DA").getSharedType()).getFormatTitle());
      return result;
   }
}
