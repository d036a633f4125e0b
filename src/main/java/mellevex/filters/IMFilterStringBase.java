package mellevex.filters;

import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.usermanager.client.Session;

/**
 * Basic interface for filter strings. To be used for all kind of strings comming from querybuilder.
 * If you wish to add the property of being able to communicate information to the querybuilder
 * in Explorer, for example, this interface must be implemented.
 *
 */
public interface IMFilterStringBase 
{
  /**
   * set the information passed as a string as content for this string.
   */
  public void parseFilterString (String filterString) throws EPException; 
  
  /**
   * get a string formatted to be used in SQL as part of a SELECT of this string.
   */
  public String getSQLClause (Session session, String vr, String fieldName, boolean multipleType);
  
  /**
   * get a string formatted to be used as the search criteria for Dicom calls of this string.
   */
  public String getQRClause (String tagName, boolean isPseudoListType);
  
  /**
   * indicates whether there is a macro involved in that sring
   */
  public boolean hasMacro();
}// IMFilterStringBase
