package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration;

import com.calretro.pacs.modules.gwt.descriptors.list.DomainString;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;

import java.util.List;

/**
 * Formular field type PPRE (priority).
 * Describes general field with static data for choice with default value if was not specified
 */
public class EPTypeSharedPPRE extends  EPTypeSharedEnum
{
   private static final long serialVersionUID = 1L;

   /**
    * This field hides EPTypeSharedEnum.domain; the methods here use this one, and the superclass
    * field stays null with this constructor.
    */
   protected DomainString domain;
   private String defaultKey;  // key of the default value

	public EPTypeSharedPPRE()
	{
	}

	public EPTypeSharedPPRE( DomainString _domain, String _defaultKey )
   {
	   domain = _domain == null ? new DomainString() : _domain;
	   defaultKey = _defaultKey;
   }

	// selects this value in the list. For string type it is field value and means associate string from domain of this
   public String displayText( String _sVal )
   {
	   // An empty value shows the text for defaultKey; with a null defaultKey, domain.getElem is
	   // called with null.
	   String s = ((null != _sVal) && (_sVal.length() != 0) ) ? _sVal : getDefaultKey();
	   String res = domain.getElem(s);
	   return (res == null) ? s : res;
   }

	// key used when the value is empty
	public String getDefaultKey() { return defaultKey; }

	public List<ListItemString> getList() { return domain.getListString(); }

	// position of the key in the domain
	public int getNum( String val ) { return domain.getNum(val); }
}
