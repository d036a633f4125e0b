/*
 * Quick search for the logs list over the 0LIN column. The typed text becomes a 0LIN filter value
 * unchanged, with no trimming, escaping or blank check, and the tooltip map links the 0LIN field
 * name to "Description".
 */
package com.calretro.pacs.modules.gwt.descriptors.filter;

import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickSearchLogs extends QuickSearchParams
{
   private static final List<String> COLIDS = Arrays.asList(ColidEnum._0LIN.toString());

   @Override
   public List<String> getColids()
   {
      return COLIDS;
   }

   @Override
   public FilterElem getQuickSearchFilter(String qs)
   {
      return new FilterElem("0LIN", qs);
   }

   @Override
   public Map<String,String> getQuickSearchTooltip()
   {
      Map<String,String> result = new HashMap<String,String>();
      result.put(DomainColId.getFieldName("0LIN"), "Description");
      return result;
   }
}
