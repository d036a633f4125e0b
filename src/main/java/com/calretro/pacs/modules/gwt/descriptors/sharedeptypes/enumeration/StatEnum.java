package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration;

/**
 * Enumerator of StudyOrderSeries Statuses
 * Used sorted order
 */
public enum StatEnum
{
   /**
    * Values are ordered from order states through final, with gaps left between them; comparisons
    * depend on this ordering, so new states must fit into it.
    */
   ORDERED(-80),      // order stuff,
   SCHEDULED(-40),      // study stuff
   CHECKED_IN(-30),   // order stuff
   IN_PROCESS(-20),   // Study stuff

   COMPLETED(-5),

   /**
    * UNVIEWED is zero; all earlier workflow states are negative.
    */
   UNVIEWED(0),
   VIEWED(20),
   READ(50),

   DICTATED(60),

   PRELIMINARY(80),
   FINAL(100);

   private int value;

   StatEnum(int _v)
   {
      value = _v;
   }

   public int getValue()   {      return value;   }

}
