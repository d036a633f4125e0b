/*
 * Defines a tab page: its group's HTML is wrapped in a div and registered by script as one tab of
 * the tab group named by groupid. check validates the groupid characters and requires a label,
 * which may contain $$#$$ only inside a repeating area group. getHtml numbers each tab within its
 * group per render and fills the label with the iteration number and data fields. It then emits a
 * registerTab call. The static checkID helper also serves the tab bar's group check.
 */
package mellevex.layout;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.util.Helper;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class TabArea extends AreaGroup {
  
  private static final String TAG = "tabarea";
  public static final String GROUPID = "groupid";
  private static final String LABEL = "label";
  
  /**
   * Allowed values per property: parttype takes NONREPPARTTYPES, placement takes horizontal or
   * vertical, and the rest map to an empty string.
   */
  private static final Map<String,Object> VALIDPROPS;
  private static final List<String> PROPSLIST = new ArrayList<String>();
  static {
    VALIDPROPS = new HashMap<String,Object>();   
    VALIDPROPS.put ( "parttype", NONREPPARTTYPES ); PROPSLIST.add( "parttype" );
    VALIDPROPS.put ( GROUPID, "" ); PROPSLIST.add ( GROUPID );   
    VALIDPROPS.put ( LABEL, "" ); PROPSLIST.add ( LABEL );   
    Set<String> validPlacements = new HashSet<String>();
    validPlacements.add( "horizontal" );
    validPlacements.add( "vertical" );
    VALIDPROPS.put( "placement", validPlacements );
		PROPSLIST.add( "placement" );    
    VALIDPROPS.put ( "id", "" ); PROPSLIST.add ( "id" );
  }

  public TabArea( LayoutPart parent ) {
    super( parent, VALIDPROPS );
  }
  
  public static void checkGroupID(String groupID, String id) throws IMException {
    checkID(groupID, id, GROUPID);
  }
  
  /**
   * Rejects a value with any character outside letters, digits and underscore, naming the first
   * bad one; a null value passes. The id argument is appended to the message, e.g. " tab1", or
   * nothing when empty.
   */
  public static void checkID(String value, String id, String propName) throws IMException {
    if (value != null) {
      int badPos = Helper.containsOnlyPos (value, "a..zA..Z0..9_");
      if (badPos != -1) {
        throw new IMException( "The " + propName + " property contains an illegal character('" 
                               + value.charAt (badPos) + "'). Valid characters are: "
                               + "\"a..zA..Z0..9_\"." + id );
      }
    }
  }
  
  public void check (JspSession js) throws IMException {
		super.check( js );
    
    String id = getID();
    // A leading space lets the id be appended directly to error messages; a part without an id
    // adds nothing.
    if (id == null) {
      id = "";
    } else {
      id = " " + id;
    }
    
    checkGroupID(getProperty(GROUPID), id);
    
    String label = getProperty(LABEL);
    if (label == null) {
      //empty is okay
			throw new IMException( "A TabArea must have a label." + id );
    } else if (label.contains("$$#$$") && getRepeatingType() == null) {
      throw new IMException( "A TabArea's label may refer to an iteration number if it is inside of a repeating areagroup." + id );
    }
  }

  public String generateXML (String prefix) {
		return generateXML( prefix, TAG );
	}
	
	public String getHtml (JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID) {
    String superRes = super.getHtml(js, prefix, operatingMode, dataSource, renderID);
    // In XML editing mode the plain group HTML is returned without the tab wrapper or
    // registration.
    if (operatingMode.equals(XMLEDITING)) {
      return superRes;
    }
    
    String groupID = getProperty(GROUPID);
    if (groupID == null) groupID = "";
    
    // Per-render store holding one counter per group, so tabs of the same group get consecutive
    // indexes across calls in one render.
    Properties renderStuff = getRenderStuff(renderID);
    
    // A missing counter defaults to -1, so the first tab of group g gets index 0 and id
    // tabarea_g_0, and the next tabarea_g_1.
    int tabIndex = Integer.parseInt(renderStuff.getProperty(
      "grupLength_" + groupID, "-1")) + 1;
    
    renderStuff.setProperty("grupLength_" + groupID, "" + tabIndex);
    
    String id = "tabarea_" + groupID + "_" + tabIndex;
    String label = getProperty(LABEL);
    
    // The iteration number is one-based; e.g. repeating pointer 2 puts 3 into the label.
    if (label.contains("$$#$$")) { 
      // substitute the iteration count for repeating areagroups.
		  label = Helper.replace(label, "$$#$$", "" + (getRepeatingPointer() + 1));
    }
    
    // Field references in the label are resolved against the data source before HTML-encoding for
    // the script string argument.
    label = ConditionalAreaGroup.substituteFields(js.m_session, this, label, dataSource);
    label = Helper.htmlEncode(label, false, true);
    
    return "<div id=\"" + id + "\">" + superRes + 
      "<script language=\"javascript\">registerTab(\"" + id 
      + "\", \"" + groupID + "\", \"" + label + "\");</script></div>"; 
  }
	
	public String getPropertiesForm (JspSession js, String prefix) {
		return getPropertiesForm ( js, prefix, VALIDPROPS, PROPSLIST, null );
	}
	
	public void parseXML (JspSession js, String firstLine, BufferedReader input) throws IMException {
		parseXML ( js, firstLine, input, TAG, getValidProps( VALIDPROPS ) );
	}	

	public TabArea createCloneInstance( LayoutPart parent ) {
		return new TabArea( parent );
	}
}
