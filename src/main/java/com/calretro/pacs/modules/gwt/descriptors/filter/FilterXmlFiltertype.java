/*
 * Lists the filter kinds together with the opening tag start, its closing character and the
 * closing tag used to wrap expressions. getPrefix(additional) puts text between the first two, so
 * searchfilter with "!" gives "<searchfilter!>". The select and naked kinds have no wrapping.
 */
package com.calretro.pacs.modules.gwt.descriptors.filter;

public enum FilterXmlFiltertype
{
   searchfilter("<searchfilter", ">", "</searchfilter>"),
   pnfilter("<pnfilter", ">", "</pnfilter>"),
   selectfilter("", "", ""),
   nakedfilter("", "", "");

   private String prefix;
   private String prefixEnding;
   private String suffix;

   private FilterXmlFiltertype(String prefix, String prefixEnding, String suffix)
   {
      this.prefix = prefix;
      this.prefixEnding = prefixEnding;
      this.suffix = suffix;
   }

   public String getPrefix()
   {
      return prefix;
   }

   public String getPrefix(String addititonal)
   {
      return prefix+addititonal+prefixEnding;
   }

   public String getSuffix()
   {
      return suffix;
   }
}
