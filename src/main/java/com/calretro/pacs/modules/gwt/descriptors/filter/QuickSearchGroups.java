/*
 * Quick search for the groups list over the GRID column. The typed text becomes a GRID filter
 * value unchanged, with no trimming, escaping or blank check, and the tooltip map links the GRID
 * field name to "Group ID".
 */
package com.calretro.pacs.modules.gwt.descriptors.filter;

import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickSearchGroups extends QuickSearchParams
{
   private static final List<String> COLIDS = Arrays.asList(ColidEnum.GRID.toString());

   @Override
   public List<String> getColids()
   {
      return COLIDS;
   }

   @Override
   public FilterElem getQuickSearchFilter(String qs)
   {
      return new FilterElem("GRID", qs);
   }

   @Override
   public Map<String,String> getQuickSearchTooltip()
   {
      Map<String,String> result = new HashMap<String,String>();
      result.put(DomainColId.getFieldName("GRID"), "Group ID");
      return result;
   }
}
