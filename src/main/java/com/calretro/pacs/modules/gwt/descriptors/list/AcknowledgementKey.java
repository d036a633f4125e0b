/*
 * Holds PN and PDOB values in two forms, one used for filtering and one for display, and can be
 * serialized. Only the filter pair decides identity: toString joins the two filter parts with a
 * separator, and equals compares those joined strings, so display values never affect equality.
 */
package com.calretro.pacs.modules.gwt.descriptors.list;

import java.io.Serializable;

public class AcknowledgementKey implements Serializable
{
   private static final long serialVersionUID = 1L;

   /**
    * A multi-character separator placed between the filter parts, so "a" and "b" give "a|#|b".
    */
   private static final String SEPARATOR = "|#|";

   private String filterPN = null;
   private String filterPDOB = null;
   private String displayPN = null;
   private String displayPDOB = null;

   public AcknowledgementKey()
   {
   }

   public AcknowledgementKey(String filterPN, String filterPDOB, String displayPN, String displayPDOB)
   {
      this.filterPN = filterPN;
      this.filterPDOB = filterPDOB;
      this.displayPN = displayPN;
      this.displayPDOB = displayPDOB;
   }

   @Override
   public String toString()
   {
      return filterPN + SEPARATOR + filterPDOB;
   }

   public String getPNFilterPart()
   {
      return filterPN;
   }

   public String getPDOBFilterPart()
   {
      return filterPDOB;
   }

   public String getDisplayPN()
   {
      return displayPN;
   }

   public String getDisplayPDOB()
   {
      return displayPDOB;
   }

   @Override
   public boolean equals(Object obj)
   {
      // Null or any other type returns false before the cast.
      if (!(obj instanceof AcknowledgementKey))
      {
         return false;
      }
      return toString().equals(((AcknowledgementKey)obj).toString());
   }
}
