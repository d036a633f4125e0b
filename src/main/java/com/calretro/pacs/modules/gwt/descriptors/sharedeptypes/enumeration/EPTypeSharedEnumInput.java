package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration;

import com.calretro.pacs.modules.gwt.descriptors.list.DomainString;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;

/**
 * EPTypeSharedEnum with user input in addition for predefined values.
 * Displaying and filter editing are delegated to the original type.
 */

public class EPTypeSharedEnumInput extends EPTypeSharedEnum
{
   private static final long serialVersionUID = 1L;
   // original type, helps for display correctly
   protected EPTypeShared m_origType;

   // ----------- constructor  -----------------------------------
   public EPTypeSharedEnumInput()
   { }

   /**
    * The domain supplies the choices offered for input while _orig_type decides how stored values
    * are displayed and filtered.
    */
   public EPTypeSharedEnumInput(DomainString _domain, EPTypeShared _orig_type)
   {
      super(_domain);
      m_origType = _orig_type;
   }
   // ----------- public methods  -----------------------------------

   public EPTypeShared getOriginalType()
   {
      return m_origType;
   }

   /**
    * Display ignores this type's domain and uses the original type, so m_origType must be set
    * before use.
    */
   public String displayText(String _sVal)
   {
      return m_origType.displayText(_sVal);
   }

   public String fieldToFilterEdit( String _sField )
   {
      return getOriginalType().fieldToFilterEdit(_sField);
   }

}
