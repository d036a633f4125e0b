package mellevex.layout;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.datasource.LayoutDataSource;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Empty tab row; TabArea elements register into it through registerTab on the client.
 */
public class TabBar extends ChildlessLayoutPart {
  
  private static final String TAG = "tabbar";
  
  private static final Map<String,Object> VALIDPROPS;
  private static final List<String> PROPSLIST = new ArrayList<String>();
  static {
    VALIDPROPS = new HashMap<String,Object>();   
    VALIDPROPS.put ( "groupid", "" ); PROPSLIST.add ( "groupid" );
    VALIDPROPS.put ( "id", "" ); PROPSLIST.add ( "id" );
  }
  
  public TabBar( LayoutPart parent ) {
    super( parent, VALIDPROPS );
  }
  
  /**
   * Get the html code for rendering this component without XML editing enabled.
   *
   * @param js			The application session. 
   * @param prefix		What to prepend to all names to guarantee uniqueness.
   * @param operatingMode	Whether we are editing, printing, viewing etc.
   * @param dataSource 	The datasource.
   * @param renderID		The dynamic render ID
   * @return results
   **/
   public String getNonXmlEditingHtml (JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID) {
     // The row id always uses an empty group suffix, even when a groupid property is set, so it
     // always comes out as "tabGroup_".
     String groupID = "";
     return "<table cellspacing=0 cellpadding=0 width=100%><tr id=\"tabGroup_" + groupID + "\"></tr></table>\n";
   }
  
  public String getPropertiesForm (JspSession js, String prefix) {
		return getPropertiesForm ( js, prefix, VALIDPROPS, PROPSLIST, null );
	}
  
  /**
   * Hidden when printing and in strict viewer-editing mode.
   */
  protected boolean isVisible (JspSession js, OperatingMode operatingMode, LayoutDataSource dataSource) {
    return !PRINTFRIENDLY.equals(operatingMode) &&
      !VIEWEREDITING.equalsStrict(operatingMode);
  }
	
	public void parseXML (JspSession js, String firstLine, BufferedReader input) throws IMException {
		parseXML ( js, firstLine, input, TAG );
	}
	
	public String generateXML (String prefix) {
		return generateXML( prefix, TAG );
	}
  
  /**
   * groupid follows the same character rules as TabArea's groupid.
   */
  public void check(JspSession js) throws IMException {
    super.check(js);
    
    String id = getID();
    if (id == null) {
      id = "";
    } else {
      id = " " + id;
    }
    
    TabArea.checkGroupID(getProperty(TabArea.GROUPID), id);
  }

	protected TabBar createCloneInstance( LayoutPart parent ) {
		return new TabBar( parent );
	}
}
