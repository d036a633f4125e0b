/*
 * A static registry that maps names to DomainType instances. The map is created lazily on the
 * first add, and get returns null before that; adding an existing name replaces its entry.
 */
package com.calretro.pacs.modules.gwt.descriptors.list;

import java.util.HashMap;
import java.util.Map;

public class Domain
{
   private static Map<String, DomainType<?>> domain;

   public static void add(String name, DomainType<?> values)
   {
      if (domain == null)
         domain = new HashMap<String, DomainType<?>>();
      domain.put(name, values);
   }

   public static DomainType<?> get(String name)
   {
      if (domain == null)
         return null;
      return domain.get(name);
   }
}
