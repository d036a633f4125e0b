package mellevex.filters;

import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.SharedFilterString;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.SharedFilterStringPart;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.UserPropsInterface;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.ListToolbox;

import mellevex.util.LocalizedMessage;

import java.util.List;

/**
* Structured filter strings for QueryFields (Abstraction Layer).
*/
public class IMFilterString extends SharedFilterString implements IMFilterStringBase
{ 

  /**
  * Generates the sql clause for the "where" sentence.
  * @param  vr the value representation in use
  * @param  fieldName The name of the field in the dicom object (e.g.: "PatientName"
  * if vr is "PN", or "00080020" if vr is "DA" etc.)
  * @param multipleType true if the type is an "array" of subtype vr; for example in
  * the case of a PN, this variable is true if there is more than one frtg, which is
  * encoded in a single PN field, such as patienNAme for example.
  */
  public String getSQLClause (Session session, String vr, String fieldName, boolean multipleType)
  { return getSQLClause (session, vr, fieldName, multipleType, m_isInUse, m_isGloballyNegated, m_fspList);
  }// getSQLClause
  
  /**
   * Returns a fragment starting with " AND " so callers can append it directly. A filter that is
   * not in use gives " AND 1=1", which matches every row.
   */
  static String getSQLClause (Session session, String vr, String fieldName, boolean multipleType, boolean isInUse, boolean isGloballyNegated, List<SharedFilterStringPart> fspList)
  { if (!isInUse)
    { return " AND 1=1";
    }// else
    StringBuffer result = new StringBuffer("");
    for (int i=0; i<fspList.size(); i++)
    { IMFilterStringPart fsp = (IMFilterStringPart)fspList.get(i);
      // Parts are joined with OR, and each part is wrapped in its own parentheses so that its
      // inner operators keep their grouping.
      if (result.length()>0)      // only add "OR" if more than one clause
      { result.append (" OR ");
      }
      result.append ("("+fsp.getSQLClause (vr, fieldName, multipleType, ListToolbox.manageSessionUserProps(session))+")");
    }
    // Negation applies to the whole OR group, so parts "a" and "b" give " AND NOT ((a) OR (b))".
    if (isGloballyNegated)
    { return (" AND NOT ("+result.toString()+")");
    }
    // A filter in use with no parts gives " AND ()".
    return (" AND ("+result.toString()+")");
  }
  
  /**
  * Generates the querybuilder code for the "Macros" definition in the Explorer.
  * @param  tag The tag of the field in the dicom object (e.g.: "00100010")
  * @param  isStringArrayType true if the type is an "array" of strings
  */
  public String getQRClause (String tag, boolean isStringArrayType)
  { return getQRClause (tag, isStringArrayType, m_isInUse, m_fspList);
  }// getQRClause
 
  /**
  * real work done here
  */
  static String getQRClause (String tag, boolean isStringArrayType, boolean isInUse, List<SharedFilterStringPart> fspList)
  { if (!isInUse)
    { return "("+tag+") []\n";
    }
    // Any tag containing "_" returns null rather than a clause, so callers must handle null.
    if (tag.indexOf("_")>-1)
    { return null;					// we will no treat the ???_... columns here
   	}
    // Only a single part can be expressed as a query clause; two or more parts fall back to the
    // unfiltered form.
    if (fspList.size() == 1)
    { IMFilterStringPart fsp = (IMFilterStringPart)fspList.get(0);
      return fsp.getQRClause (tag, isStringArrayType, null);
    }
    // more than one part (or none): use the unfiltered default
    return "("+tag+") []\n";
  }// getQRClause
  
  /**
  * Adds the IMFilterStringPart passed as parameter to the list of all parts in this IFMilterString.  
  * @param fsp the IMFilterStringPart the add to the IMFilterString
  */
  public void addFilterStringPart ( IMFilterStringPart fsp ){
    super.addFilterStringPart ( fsp );
  }
  
  /**
  * Creates and returns a new IMFilterStringPart for this IMFilterString.  
  */
  protected SharedFilterStringPart createFSP (){
    return new IMFilterStringPart ( this );
  }
  
  /**
   * Gets the fspList for this context to be displayed.
   * Since it is a query string, clauses are separated by ";"
   * @return the string combining all clauses
   */
  public String getDisplayValue (UserPropsInterface userProps)
  {
    String displayNOT = LocalizedMessage.getSimpleMessage("FILTER_NOT");
    String displayEMPTY = LocalizedMessage.getSimpleMessage("FILTER_EMPTY");
    
  	StringBuilder result = new StringBuilder("");
  	if(m_isGloballyNegated){
  		result.append(displayNOT + " ");
  	}
  	// m_globalStrictness is used as an index into CBSIGNS, so it must be a valid index there.
  	result.append(EPTypeShared.CBSIGNS[m_globalStrictness]);
  
  	StringBuilder stringParts = new StringBuilder("");
	for(int i=0;i<m_fspList.size();i++)
	{
	  IMFilterStringPart fsp = (IMFilterStringPart)m_fspList.get(i);
	  if(i>0)
	    stringParts.append(";");
	  
	  stringParts.append(fsp.getDisplayValue(userProps));
	}
	// With no parts the localized "empty" text is shown, so the display value is never just the
	// prefix.
	if(stringParts.length() == 0)
	  stringParts.append(displayEMPTY);
	
	result.append(stringParts);
	
	return result.toString();
  }
}
