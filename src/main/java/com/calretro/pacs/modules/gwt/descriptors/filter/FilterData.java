/*
 * Abstract contract for a filter value: parse an expression, give its stored and display forms,
 * test a value or another filter against it, order filters and report whether it is null.
 */
package com.calretro.pacs.modules.gwt.descriptors.filter;

/**
 * An abstract class for the XmlData filter
 */
public abstract class FilterData
{
   public abstract void       parse(String filterExpression);
   public abstract String     getFilterValue();
   public abstract String     getFilterDisp();
   public abstract boolean    filtered(String value);
   public abstract boolean    filtered(FilterData filter);

   public abstract int        compareTo(FilterData filter);
   public abstract boolean    isNull();
}
