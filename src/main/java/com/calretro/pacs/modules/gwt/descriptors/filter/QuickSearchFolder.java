/*
 * Quick search for the folder list: it searches the FLDR column, and its tooltip map links the
 * FLDR field name to "Folder name".
 */
package com.calretro.pacs.modules.gwt.descriptors.filter;

import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;
import com.calretro.pacs.modules.gwt.descriptors.list.FoldersListFields;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickSearchFolder extends QuickSearchParams
{
   private static final List<String> COLIDS = Arrays.asList(ColidEnum.FLDR.toString());

   @Override
   public List<String> getColids()
   {
      return COLIDS;
   }

   @Override
   public FilterElem getQuickSearchFilter(String qs)
   {
      // The typed text becomes the filter value as it is, with no trimming or escaping, so unlike
      // QuickSearchStudies a null or blank string still yields a filter.
      return new FilterElem(FoldersListFields.FLDR.toString(), qs);
   }

   @Override
   public Map<String,String> getQuickSearchTooltip()
   {
      Map<String,String> result = new HashMap<String,String>();
      result.put(DomainColId.getFieldName("FLDR"), "Folder name");
      return result;
   }
}
