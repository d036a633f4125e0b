/*
 * A DomainType whose values are Strings, adding a typed registry lookup and a list of key-value
 * items.
 */
package com.calretro.pacs.modules.gwt.descriptors.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DomainString extends DomainType<String>
{
   private static final long serialVersionUID = 1L;

   public DomainString()
   {
      super();
   }

   public DomainString(String domainName)
   {
      super(domainName);
   }

   public DomainString(String domainName, DomainComparator comparator)
   {
      super(domainName, comparator);
   }

   @Override
   public DomainString getFromDomain()
   {
      // Returns null both when nothing is registered under this name and when the entry is another
      // DomainType subclass.
      DomainType<?> dom = super.getFromDomain();
      return dom instanceof DomainString ? (DomainString)dom : null;
   }

   public static String getDomainElem(String domainName, String key)
   {
      // The new, empty instance only carries the name into the lookup.
      DomainString domain = new DomainString(domainName).getFromDomain();
      return domain == null ? null : domain.getElem(key);
   }

   @Override
   public List<ListItemString> getListString()
   {
      List<ListItemString> list = new ArrayList<ListItemString>();
      // Unlike the base method, each item pairs the key with its value rather than repeating the
      // key.
      for (Map.Entry<String, String> entry: map.entrySet())
         list.add(new ListItemString(entry.getKey(), entry.getValue()));
      return list;
   }
}
