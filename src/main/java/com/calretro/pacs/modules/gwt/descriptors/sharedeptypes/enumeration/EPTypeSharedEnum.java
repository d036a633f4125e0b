package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration;

import com.calretro.pacs.modules.gwt.descriptors.list.DomainString;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;

import java.util.List;

/**
 * Field type is Enum (general for hard coded way)
 * Provides a string list and convert stored value to its number representation in the list
 */
public class EPTypeSharedEnum extends EPTypeShared
{
   private static final long serialVersionUID = 1L;

   protected DomainString domain; // domain records of values

   // ----------- constructors  -----------------------------------
   public EPTypeSharedEnum()
   {
   }

   public EPTypeSharedEnum( DomainString _domain )
   {
      // A null domain is replaced by an empty one so later lookups never hit a null domain; the
      // no-argument constructor leaves domain null.
      domain = _domain == null ? new DomainString() : _domain;
   }

   // selects this value in the list. For string type it is field value and means associate string from domain of this
   public String displayText( String _sVal )
   {
      // Empty or null values are looked up under getDefaultKey(); a value missing from the domain
      // is shown as itself.
      String s = ((null != _sVal) && (_sVal.length() != 0) ) ? _sVal : getDefaultKey();
      String res = domain.getElem(s);
      return (res == null) ? s : res;
   }

   // key used when the value is empty
   public String getDefaultKey() { return ""; }

   public List<ListItemString> getList() { return domain.getListString(); }

   // position of the key in the domain
   public int getNum( String val ) { return domain.getNum(val); }
}
