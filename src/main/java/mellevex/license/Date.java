/*
 * Holds one named date as a leaf license node whose element tag is supplied by the caller, so the
 * same class yields LicenseDate, ChangeDate, ExtensionDate or Expiry elements.
 */
package mellevex.license;

import mellevex.util.IMProperties;

import java.text.DateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.w3c.dom.Element;

public class Date extends IMLicenseElement {
   public static final String XMLTAG_LICENSE = "LicenseDate";
   public static final String XMLTAG_CHANGE = "ChangeDate";
   public static final String XMLTAG_EXTENSION = "ExtensionDate";
   public static final String XMLTAG_EXPIRY = "Expiry";
   public static final String PROP_DATE = "date";
   
   public Date(Element el, IMProperties invProps, String xmltag, GregorianCalendar cal) {
      this(el, invProps, xmltag);
      java.util.Date da = cal.getTime();
      // select Date formatter according to need
      DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, new Locale("en","US"));
      m_props.setProperty(PROP_DATE, df.format(da));
   }
   
   public Date(Element el, IMProperties invProps, String xmltag) {
      super(el, invProps);
      m_xmltag = xmltag;
   }

   @Override
   public void createTree() throws Exception{
      // nothing
   }
   
   @Override
   public void createTreeFromXML() throws Exception{
      // nothing
   }
   
}
