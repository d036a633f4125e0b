/*
 * Handles a user's rights as a string of single-letter codes. It renders them as a tree of
 * tri-state HTML controls with JavaScript setup, reads the submitted form back into an
 * "on_forcedOff" string, and works out the effective rights for display and group assignment.
 * Static tables fix the letter-to-label mapping, which rights need another right set, which rights
 * a right implies, which licenses a right needs, and the canonical letter order. Forced states
 * come from rightsForce.cfg, overlaid with license checks; the tree constructor,
 * applyForcedRights, hideForcedRights and the JavaScript output all consult them, so a forced
 * right leaves the editable tree and is decided by configuration instead.
 */
package mellevex.types.flag;

import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.exception.IMException;
import mellevex.filters.IMFilter;
import mellevex.filters.IMFilterSearch;
import mellevex.filters.IMFilterSearchSelect;
import mellevex.http.tabs.TabBean;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.MelviLorToolbox;
import mellevex.jsputil.LocationToolbox;
import mellevex.types.IMType;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Values handled here are either a plain string of right letters or, as built by convertInput, the
 * letters set on, an underscore, then the letters forced off.
 */
public class IMTypeur extends IMTypeFlag {
  /**
   * Tri-state values carried by each right's hidden input. The tree HTML and getHiddenInputs write
   * them, and convertInput reads them back through the string forms below.
   */
  static final int          FORCEDOFFVALUE = 0;
  static final int          OFFVALUE = 1;
  static final int          ONVALUE = 2;

  /**
   * convertInput compares submitted values against these strings, so "2" sets the right on and "0"
   * forces it off. "1", any other text or a missing field leaves the right in neither part of the
   * result.
   */
  static final String       FORCEDOFFVALUESTR = String.valueOf( FORCEDOFFVALUE );
  static final String       OFFVALUESTR = String.valueOf( OFFVALUE );
  static final String       ONVALUESTR = String.valueOf( ONVALUE );

  /**
   * Entries line up with the state values above by index: 0 gives "ForcedOff", 1 gives "Off", 2
   * gives "On".
   */
  static final String[]     IMGNAMEPARTS = { "ForcedOff", "Off", "On" };

  /**
     Forced states a right can be configured with
   */
  public static final String FORCEDON  = "on";
  /**
   * getRightForcedState returns the empty state for rights absent from the config. A value other
   * than on, off or empty is read by shouldGrantRight as a "=" or "~" grant rule, and the tree and
   * hideForcedRights still treat such a right as forced.
   */
  public static final String NONFORCED = "";
  public static final String FORCEDOFF = "off";
  
   /**
    * Two candidate locations for the forced-state file: one under the CONF environment directory
    * and one under CLASSES_HOME beside this class.
    */
   static final String RIGHTSFORCECFG1 = IMEnvBase.getEnv( "CONF" ) + "/rightsForce.cfg";
   static final String RIGHTSFORCECFG2 = IMEnvBase.getEnv( "CLASSES_HOME" ) + "/mellevex/types/flag/rightsForce.cfg";

  /**
   * Each call to getRightsForcedState reads the forced-state properties through this reader.
   */
  static final DualPropsConfigReader RIGHTSFORCECFG = new DualPropsConfigReader( IMTypeur.RIGHTSFORCECFG1,
                                                                                 IMTypeur.RIGHTSFORCECFG2 );

  /**
   * Maps each right letter to its message key. checkRights uses its keys as the set of recognized
   * rights, and the tree ordering, getRightName and displayLongText use it for labels.
   */
  public static Properties RIGHTS = new Properties();

  /**
   * Resolves the letter to its message key and then to the localized label.
   */
  public static String getRightName( String right ) {
    return LocalizedMessage.getSimpleMessage( IMTypeur.RIGHTS.getProperty( right ) );
  }
  static {
    // Login gets a label here but has no entry in RIGHT_ORDER, so the tree, convertInput and
    // applyForcedRights never emit it, while checkRights still accepts it.
    RIGHTS.setProperty( PacsRight.Admin.letterString(),               "RIGHTS_ADMIN_RIGHT"               );
    RIGHTS.setProperty( PacsRight.Archive.letterString(),             "RIGHTS_ARCHIVE_RIGHT"             );
    RIGHTS.setProperty( PacsRight.Billing.letterString(),             "RIGHTS_BILLING_RIGHT"             );
    RIGHTS.setProperty( PacsRight.Correction.letterString(),          "RIGHTS_CORRECTION_RIGHT"          );
    RIGHTS.setProperty( PacsRight.Delete.letterString(),              "RIGHTS_DELETE_RIGHT"              );
    RIGHTS.setProperty( PacsRight.DeleteReport.letterString(),        "RIGHTS_DELETE_REPORT_RIGHT"       );
    RIGHTS.setProperty( PacsRight.Edit.letterString(),                "RIGHTS_EDIT_RIGHT"                );
    RIGHTS.setProperty( PacsRight.ForwardExport.letterString(),       "RIGHTS_FORWARD_EXPORT_RIGHT"      );
    RIGHTS.setProperty( PacsRight.Open.letterString(),                "RIGHTS_OPEN_RIGHT"                );
    RIGHTS.setProperty( PacsRight.Report.letterString(),              "RIGHTS_REPORT_RIGHT"              );
    RIGHTS.setProperty( PacsRight.SetStatus.letterString(),           "RIGHTS_SET_STATUS_RIGHT"          );
    RIGHTS.setProperty( PacsRight.Transcribe.letterString(),          "RIGHTS_TRANSCRIBE_RIGHT"          );
    RIGHTS.setProperty( PacsRight.DicomPrint.letterString(),          "RIGHTS_DICOM_PRINT_RIGHT"         );
    RIGHTS.setProperty( PacsRight.Scheduling.letterString(),          "RIGHTS_SCHEDULING_RIGHT"          );
    RIGHTS.setProperty( PacsRight.ViewModify.letterString(),          "RIGHTS_VIEW_MODIFY_RIGHT"         );
    RIGHTS.setProperty( PacsRight.ListSaving.letterString(),          "RIGHTS_LIST_SAVING_RIGHT"         );
    RIGHTS.setProperty( PacsRight.Dump.letterString(),                "RIGHTS_DUMP_RIGHT"                );
    RIGHTS.setProperty( PacsRight.AllowMultipleSessions.letterString(),"RIGHTS_ALLOW_MULTIPLE_USER_RIGHT");
    RIGHTS.setProperty( PacsRight.Note.letterString(),                "RIGHTS_NOTE_RIGHT"                );
    RIGHTS.setProperty( PacsRight.ImportCD.letterString(),            "RIGHTS_IMPORT_CD"                 );
    RIGHTS.setProperty( PacsRight.Dictate.letterString(),             "RIGHTS_DICTATE_RIGHT"             );
    RIGHTS.setProperty( PacsRight.Copy.letterString(),                "RIGHTS_COPY_RIGHT"                );
    RIGHTS.setProperty( PacsRight.Support.letterString(),             "RIGHTS_SUPPORT_RIGHT"             );
    RIGHTS.setProperty( PacsRight.Scan.letterString(),                "RIGHTS_SCAN_RIGHT"                );
    RIGHTS.setProperty( PacsRight.SeeLog.letterString(),              "RIGHTS_SEE_LOG_RIGHT"             );
    RIGHTS.setProperty( PacsRight.BreakLock.letterString(),           "RIGHTS_BREAK_LOCK_RIGHT"          );
    RIGHTS.setProperty( PacsRight.EditAdvanced.letterString(),        "RIGHTS_EDIT_ADVANCED_RIGHT"       );
    RIGHTS.setProperty( PacsRight.EditMemory.letterString(),          "RIGHTS_EDIT_MEMORY_RIGHT"         );
    RIGHTS.setProperty( PacsRight.EditOverlay.letterString(),         "RIGHTS_EDIT_OVERLAY_RIGHT"        );
    RIGHTS.setProperty( PacsRight.EditPrefetch.letterString(),        "RIGHTS_EDIT_PREFETCH_RIGHT"       );
    RIGHTS.setProperty( PacsRight.UseRadar.letterString(),            "RIGHTS_USE_RADAR_RIGHT"           );
    RIGHTS.setProperty( PacsRight.UserManage.letterString(),          "RIGHTS_USER_MANAGE_RIGHT"         );
    RIGHTS.setProperty( PacsRight.RestrictedQuery.letterString(),     "RIGHTS_RESTRICTED_QUERY_RIGHT"    );
    RIGHTS.setProperty( PacsRight.SearchOutsideScope.letterString(),  "RIGHTS_ALLOW_SEARCH_OUTSIDE_SCOPE"); 
    RIGHTS.setProperty( PacsRight.Login.letterString(),               "RIGHTS_WEBSERVICE_LOGIN"          ); 
    RIGHTS.setProperty( PacsRight.Developer.letterString(),           "RIGHTS_DEVELOPER"                 ); 
  
  }
  /**
   * Maps a base right to the rights that only make sense while the base is set. A key may also be
   * "!" plus a right, meaning its dependents need that right unset; both addChild and checkRights
   * handle that form.
   */
  static Map<String, Set<String>> RIGHTSDEPENDENCIES = new HashMap< String, Set< String >>();
	static  {
		Set<String> dependingRights = new HashSet<String>();
		dependingRights.addAll( Arrays.asList(new String[]{
		    PacsRight.Admin.letterString(),
		    PacsRight.Archive.letterString(),
		    PacsRight.Billing.letterString(),
		    PacsRight.Delete.letterString(),
		    PacsRight.DeleteReport.letterString(),
		    PacsRight.Correction.letterString(),
		    PacsRight.Edit.letterString(),
		    PacsRight.ForwardExport.letterString(),
		    PacsRight.SetStatus.letterString(),
		    PacsRight.Transcribe.letterString(),
		    PacsRight.ImportCD.letterString(),
		    PacsRight.ViewModify.letterString(),
		    PacsRight.ListSaving.letterString(),
		    PacsRight.Support.letterString(),
		    PacsRight.UseRadar.letterString(),
            PacsRight.UserManage.letterString(),
		    PacsRight.Open.letterString(),
		    PacsRight.Scan.letterString(),
		    PacsRight.Scheduling.letterString(),
		    PacsRight.Dump.letterString(),
		    PacsRight.Copy.letterString(),
            PacsRight.SeeLog.letterString(),
            PacsRight.BreakLock.letterString(),
            PacsRight.RestrictedQuery.letterString(),
            PacsRight.AllowMultipleSessions.letterString(),
            PacsRight.SearchOutsideScope.letterString()}));
        // rights depending on "Open"
		dependingRights = new HashSet<String>();
		dependingRights.addAll( Arrays.asList(new String[]{
            PacsRight.DicomPrint.letterString(),
		    PacsRight.EditAdvanced.letterString(),
		    PacsRight.EditMemory.letterString(),
		    PacsRight.EditOverlay.letterString(),
		    PacsRight.EditPrefetch.letterString()}));
		// Registering this set under Open makes Open a tree node with these five rights as
		// children. checkRights drops any of them when Open is missing.
		RIGHTSDEPENDENCIES.put(PacsRight.Open.letterString(), dependingRights);
		//rights depending on "Transcribe"
		dependingRights = new HashSet<String>();
        dependingRights.addAll( Arrays.asList(new String[] {
            PacsRight.Report.letterString(),
            PacsRight.Dictate.letterString(),
            PacsRight.Note.letterString() }));
		// applyForcedRights also strips these three rights, together with Transcribe, when the
		// location check fails.
		RIGHTSDEPENDENCIES.put(PacsRight.Transcribe.letterString(), dependingRights);
	}
	
    // when a right is checked, the following rights are also checked
    static Map<String, Set<String>> RIGHTSIMPLICATIONS = new HashMap<String, Set<String>>();
    static {
    	// Report implies Dictate, and Support implies UserManage. applyForcedRights and
    	// checkRights add the implied right, and getJSPart passes these pairs on as
    	// addRightsImplications calls.
    	Set<String> dependingRights = new HashSet<String>();
    	dependingRights.add(PacsRight.Dictate.letterString());
    	RIGHTSIMPLICATIONS.put(PacsRight.Report.letterString(), dependingRights);
    	dependingRights = new HashSet<String>();
    	dependingRights.add(PacsRight.UserManage.letterString());
    	RIGHTSIMPLICATIONS.put(PacsRight.Support.letterString(), dependingRights);
  	}
    /**
     * Inverse of RIGHTSIMPLICATIONS, mapping an implied right to the rights that imply it.
     * rightImplicated relies on it.
     */
    static Map<String, Set<String>> INVRIGHTSIMPLICATIONS = new HashMap<String, Set<String>>();
    static {
    	// With the two entries above, this loop yields Dictate mapped to {Report} and UserManage
    	// mapped to {Support}.
    	for (String base:RIGHTSIMPLICATIONS.keySet()) {
    		for (String implied:RIGHTSIMPLICATIONS.get(base)) {
    			if (!INVRIGHTSIMPLICATIONS.containsKey(implied)) {
    				INVRIGHTSIMPLICATIONS.put(implied, new HashSet<String>());
    			}
    			INVRIGHTSIMPLICATIONS.get(implied).add(base);
    		}
    	}
   	}
   

    // a positive license value requires the license, a negative one requires its absence
    private static Map<String, Set<Integer>> LICENSES_NEEDED = new HashMap<String, Set<Integer>>();
    
    static {
    	Set<Integer> licenses = new HashSet<Integer>();
    	//scheduling
    	licenses.add(32);
    	try {
    		for (String right:RIGHTSDEPENDENCIES.get(PacsRight.Scheduling.letterString())) {
    			LICENSES_NEEDED.put(right,licenses);
    		}
    	} catch (NullPointerException e) {
    	}
    	//transcribe /dictate
    	licenses = new HashSet<Integer>();
    	// Report, Transcribe, Note and Dictate share this one set instance, so changing it for one
    	// right changes it for all four.
    	licenses.add(512);
    	LICENSES_NEEDED.put(PacsRight.Report.letterString(),licenses);
    	LICENSES_NEEDED.put(PacsRight.Transcribe.letterString(),licenses);
    	LICENSES_NEEDED.put(PacsRight.Note.letterString(),licenses);
    	LICENSES_NEEDED.put(PacsRight.Dictate.letterString(),licenses);
    	//setStatus
    	licenses = new HashSet<Integer>();
    	// A negative entry inverts the test in getRightsForcedState. SetStatus is forced off when
    	// license 512 is held, whereas Report and the others above are forced off when it is not.
    	licenses.add(-512);
    	LICENSES_NEEDED.put(PacsRight.SetStatus.letterString(),licenses);
    	//scan
    	licenses = new HashSet<Integer>();
    	licenses.add(64);
    	LICENSES_NEEDED.put(PacsRight.Scan.letterString(),licenses);
    	//radar
    	licenses = new HashSet<Integer>();
    	licenses.add(8192);
    	LICENSES_NEEDED.put(PacsRight.UseRadar.letterString(),licenses);
    }

   /**
    * Canonical letter order. applyForcedRights and convertInput emit letters in this order, and
    * the RightsTree constructor and getHiddenInputs walk it. On screen, tree children are sorted
    * by label instead.
    */
   static String [] RIGHT_ORDER = new String[]{
	   PacsRight.Admin.letterString(),
       PacsRight.Archive.letterString(),
       PacsRight.Billing.letterString(),
       PacsRight.Correction.letterString(),
       PacsRight.ImportCD.letterString(),
       PacsRight.SeeLog.letterString(),
       PacsRight.Delete.letterString(),
       PacsRight.DeleteReport.letterString(),
       PacsRight.Dictate.letterString(),
       PacsRight.Edit.letterString(),
       PacsRight.ForwardExport.letterString(),
       PacsRight.Note.letterString(),
       PacsRight.Open.letterString(),
       PacsRight.Report.letterString(),
       PacsRight.SetStatus.letterString(),
       PacsRight.Transcribe.letterString(),
       PacsRight.DicomPrint.letterString(),
       PacsRight.Scheduling.letterString(),
       PacsRight.ViewModify.letterString(),
       PacsRight.Dump.letterString(),
       PacsRight.Copy.letterString(),
       PacsRight.ListSaving.letterString(),
       PacsRight.AllowMultipleSessions.letterString(),
       PacsRight.SearchOutsideScope.letterString(),
       PacsRight.BreakLock.letterString(),
       PacsRight.EditOverlay.letterString(),
       PacsRight.EditPrefetch.letterString(),
       PacsRight.EditMemory.letterString(),
       PacsRight.EditAdvanced.letterString(),
       PacsRight.Support.letterString(),
       PacsRight.Scan.letterString(),
       PacsRight.UseRadar.letterString(),
       PacsRight.UserManage.letterString(),
       PacsRight.RestrictedQuery.letterString(),
       PacsRight.Developer.letterString()};


  /**
   * Number of leaf controls per table row in RightsTreeNode.toHTML.
   */
  private static final int INPUT_COLS = 4;


  // a node of the rights tree; children are split into leaves and nodes having children of their own
  class RightsTreeNode implements Comparable<RightsTreeNode> {
	  /**
	   * Both sets are ordered by compareTo, that is by localized label, so two rights whose labels
	   * compare equal count as one element.
	   */
	  public Set<RightsTreeNode> m_childNodes = new TreeSet<RightsTreeNode>();
	  public Set<RightsTreeNode> m_childLeaves = new TreeSet<RightsTreeNode>();
	  /**
	   * Null for the root. removeChild does not change it when children are moved up to a new
	   * parent.
	   */
	  RightsTreeNode m_parent;
	  /**
	   * Set when the dependency map holds this right under a "!" key. getJSPart then prefixes "!"
	   * to the right in addRightsDependencies.
	   */
	  boolean m_bisNegated = false;
	  /**
	   * Null only for the root node, which getJSPart uses to tell the root apart.
	   */
	  public final String m_sRight;

	  RightsTreeNode( String right, RightsTreeNode parent ) {
		  m_sRight = right;
		  m_parent = parent;
	  }

	  // adds a child (and recursively its dependents); returns all nodes created, keyed by right
	  Map<String, RightsTreeNode> addChild( String right, Map<String, Set<String>> rightsMap ) {
		  // Decides the child's kind from the dependency map. A right with neither a plain key nor
		  // a "!" key becomes a leaf; otherwise it becomes a node, and its dependents under both
		  // keys are added under it recursively. For example, addChild of Open returns six
		  // entries: Open and its five dependents.
		  Map<String, RightsTreeNode> result = new HashMap<String, RightsTreeNode>();
		  RightsTreeNode child = new RightsTreeNode( right, this );
		  result.put( right, child );
		  // Leaves and nodes go into separate sets so that toHTML can lay out leaves in a grid and
		  // nodes as nested boxes.
		  if ( !rightsMap.containsKey(right) && !rightsMap.containsKey("!" + right) ) {
			  m_childLeaves.add( child );
		  } else {
			  m_childNodes.add( child );
			  if ( rightsMap.containsKey(right) ) {
				  for ( String grandChild:rightsMap.get(right) )
					  result.putAll( child.addChild( grandChild, rightsMap ) );
			  }
			  // A "!" key also makes this a node, but one that is flagged as negated.
			  if ( rightsMap.containsKey("!" + right) ) {
				  child.m_bisNegated = true;
				  for ( String grandChild:rightsMap.get("!" + right) )
					  result.putAll( child.addChild( grandChild, rightsMap ) );
			  }
		  }
		  return result;
	  }

	  /**
	   * Only nodes with a parent can be removed. RightsTree.removeRight only reaches nodes listed
	   * in its node map, and the root is never listed there.
	   */
	  void remove( boolean recursively ) {
		  m_parent.removeChild( this, recursively );
	  }

	  // when not removing recursively, the children of the removed node move up to this node
	  void removeChild( RightsTreeNode child, boolean recursively ) {
		  // The child is removed from both sets because the caller does not track which set holds
		  // it.
		  m_childLeaves.remove( child );
		  m_childNodes.remove( child );
		  // With a non-recursive removal the grandchildren move up to this node and keep their
		  // leaf or node kind. For example, removing Transcribe this way puts Report, Dictate and
		  // Note directly under the root.
		  if ( !child.isLeaf() && !recursively ) {
			  m_childLeaves.addAll( child.m_childLeaves );
			  m_childNodes.addAll( child.m_childNodes );
		  }
	  }

	  /**
	   * A node whose children were all removed counts as a leaf from here on, which is why
	   * sortOutLeaves has to run afterwards.
	   */
	  boolean isLeaf() {
		  return m_childLeaves.size() == 0 && m_childNodes.size() == 0;
	  }

	  // moves children between the leaf and node sets after removals
	  void sortOutLeaves() {
		  // Misplaced children are collected before any are moved, because moving them while
		  // iterating m_childLeaves or m_childNodes would break the iteration. A node that lost
		  // all its children moves to the leaf set.
		  Set<RightsTreeNode> wrongOnes = new HashSet<RightsTreeNode>();
		  for ( RightsTreeNode child:m_childLeaves ) {
			  if ( !child.isLeaf() )
				  wrongOnes.add( child );
		  }
		  for ( RightsTreeNode child:m_childNodes ) {
			  if ( child.isLeaf() )
				  wrongOnes.add( child );
		  }
		  for ( RightsTreeNode child:wrongOnes ) {
			  if ( child.isLeaf() ) {
				  m_childNodes.remove( child );
				  m_childLeaves.add( child );
				  continue;
			  }
			  m_childNodes.add( child );
			  m_childLeaves.remove( child );
		  }
		  // Recursion only descends into nodes, since leaves have no children to sort.
		  for ( RightsTreeNode child:m_childNodes )
			  child.sortOutLeaves();
	  }

	  /**
	   * Orders siblings alphabetically by localized label. TreeSet also uses this ordering to
	   * decide equality.
	   */
	  public int compareTo( RightsTreeNode o ) {
		  return LocalizedMessage.getSimpleMessage( IMTypeur.RIGHTS.getProperty( m_sRight ) )
				  .compareTo( LocalizedMessage.getSimpleMessage( IMTypeur.RIGHTS.getProperty( o.m_sRight ) ) );
	  }

	  /**
	   * Lays out the leaves in a grid of INPUT_COLS columns, then each child node as a header
	   * control with its own subtree rendered in a bordered cell beneath it. The same name and
	   * value are passed down every level.
	   */
	  String toHTML( String name, String value ) {
		  String onRights = value, forcedOffRights = "";

		  // The value is split at the first underscore. "AB_C" gives on rights "AB" and forced-off
		  // rights "C"; a value with no underscore counts wholly as on rights.
		  int p = value.indexOf( '_' );
		  if ( p != -1 ) {
			  onRights = value.substring( 0, p );
			  forcedOffRights = value.substring( p + 1 );
		  }

		  StringBuffer result = new StringBuffer();
		  result.append( "<table border=0 width=\"100%\">\n" );
		  int colPointer = 0;
		  for ( RightsTreeNode leaf:m_childLeaves ) {
			  if ( colPointer == 0 )
				  result.append( "<tr>\n" );
			  result.append( "<td>" );
			  String right = leaf.m_sRight;
			  // A leading "!" is stripped so that the label, the field name and the value lookup
			  // all use the bare letter.
			  if ( right.startsWith( "!" ) )
				  right = right.substring( 1 );
			  String rightLabel = Helper.htmlEncode( LocalizedMessage.getSimpleMessage( IMTypeur.RIGHTS.getProperty( right ) ) );
			  // Membership is a substring test on the single letter. On takes priority over forced
			  // off, and a letter in neither part gets the off value 1.
			  int rightValue = ( onRights.indexOf( right ) != -1 )?IMTypeur.ONVALUE:
				  ( forcedOffRights.indexOf( right ) != -1 )?IMTypeur.FORCEDOFFVALUE:IMTypeur.OFFVALUE;
			  // An all-uppercase right gets suffix "_A", while one with a lowercase letter, such
			  // as "g", gets "_g_" with a trailing underscore. convertInput builds its keys the
			  // same way, so the two must stay in step.
			  String idSuffix = "_" + right + ( right.equals( right.toUpperCase() ) ? ("") : ("_"));
			  String id = "ur_" + name + idSuffix;
			  String imgId = "ur_img_" + name + idSuffix;
			  // The click handler receives the form name and the bare right. The image source is
			  // left empty here.
			  String onClickPart = " onclick=\"clicked( '" + name + "', '" + right + "' )\"";
			  result.append( "<INPUT type=\"hidden\" name=\"" + name + "_r" + idSuffix + "\" id=\"" + id
					  + "\" value=\"" + rightValue + "\"><IMG id=\"" + imgId + "\" src=\"\"" + onClickPart + "> "
					  + rightLabel + "\n" );
			  result.append( "</td>\n" );
			  // Closes the row after every INPUT_COLS cells and resets the counter.
			  if ( ++colPointer == INPUT_COLS ) {
				  colPointer = 0;
				  result.append( "</tr>\n" );
			  }
		  }
		  // fill up the last row
		  while ( colPointer != 0 ) {
			  result.append( "<td>&nbsp;" );
			  result.append( "</td>\n" );
			  if ( ++colPointer == INPUT_COLS ) {
				  colPointer = 0;
				  result.append( "</tr>\n" );
			  }
		  }
		  result.append( "</table><br>\n" );
		  result.append( "<table border=0 width=\"100%\">\n" );
		  // Each child node gets a full-width header row holding its own control, followed by a
		  // row whose indented bordered cell holds the node's own subtree.
		  for ( RightsTreeNode node:m_childNodes ) {
			  result.append( "<tr><td colspan=2>" );
			  String right = node.m_sRight;
			  if ( right.startsWith( "!" ) )
				  right = right.substring( 1 );
			  String rightLabel = Helper.htmlEncode( LocalizedMessage.getSimpleMessage( IMTypeur.RIGHTS.getProperty( right ) ) );
			  int rightValue = ( onRights.indexOf( right ) != -1 )?IMTypeur.ONVALUE:
				  ( forcedOffRights.indexOf( right ) != -1 )?IMTypeur.FORCEDOFFVALUE:IMTypeur.OFFVALUE;
			  String idSuffix = "_" + right + ( right.equals( right.toUpperCase() ) ? ("") : ("_"));
			  String id = "ur_" + name + idSuffix;
			  String imgId = "ur_img_" + name + idSuffix;
			  String onClickPart = " onclick=\"clicked( '" + name + "', '" + right + "' )\"";
			  result.append( "<INPUT type=\"hidden\" name=\"" + name + "_r" + idSuffix + "\" id=\"" + id
					  + "\" value=\"" + rightValue + "\"><IMG id=\"" + imgId + "\" src=\"\"" + onClickPart + "> "
					  + rightLabel + "\n" );
			  result.append( "</td></tr>\n" );
			  result.append( "<tr><td>&nbsp;</td><td style=\"border-width: 1px 1px 1px 1px; border-color: #000; border-style: solid;\" width=100%><table></tr>\n" );
			  // The recursive call renders the node's children with the same field naming, so
			  // every right in the tree gets exactly one hidden input.
			  result.append( node.toHTML( name, value ) );
			  result.append( "</td></tr>\n" );
		  }
		  result.append( "</table>\n" );
		  return result.toString();
	  }

	  /**
	   * Merges leaves and nodes into one unordered set, so the dependency list in getJSPart has no
	   * fixed order.
	   */
	  Set<RightsTreeNode> getAllChildren() {
		  Set<RightsTreeNode> result = new HashSet<RightsTreeNode>();
		  result.addAll( m_childLeaves );
		  result.addAll( m_childNodes );
		  return result;
	  }

	  /**
	   * Walks parent links up to the root and includes the root, so a right placed directly under
	   * the root has one ancestor.
	   */
	  Set<RightsTreeNode> getAllAncestors() {
		  Set<RightsTreeNode> result = new HashSet<RightsTreeNode>();
		  if ( m_parent != null ) {
			  result.add( m_parent );
			  result.addAll( m_parent.getAllAncestors() );
		  }
		  return result;
	  }

	  /**
	   * Emits JavaScript for this subtree. A node registers its children as dependencies, a right
	   * with unforced implications registers them, and then the children are emitted recursively.
	   * After that, the root issues update calls and every other node asks its handler to adjust
	   * its value range.
	   */
	  public String getJSPart( String name ) {
		  StringBuffer result = new StringBuffer( "" );
		  // Only non-root nodes that still have children after the forced-state removals register
		  // dependencies.
		  if ( m_sRight != null && !isLeaf() ) {
			  StringBuffer deps = new StringBuffer( "new Array(" );
			  boolean isFirst = true;
			  for ( RightsTreeNode child:getAllChildren() ) {
				  if ( isFirst )
					  isFirst = false;
				  else
					  deps.append( ", " );
				  String right = child.m_sRight;
				  deps.append( "'" + right + "'" );
			  }
			  deps.append( ")" );
			  // Produces, for example, addRightsDependencies('<Open>', new Array('<DicomPrint>',
			  // ...)), with the letters in place of the names.
			  result.append( "addRightsDependencies('" + ( m_bisNegated ? "!" : "" ) + m_sRight + "', " + deps + ");\n" );
		  }
		  if ( IMTypeur.RIGHTSIMPLICATIONS.containsKey( m_sRight ) ) {
			  Set<String> implications = IMTypeur.RIGHTSIMPLICATIONS.get( m_sRight );
			  // only implications of rights that are not forced
			  Set<String> implications2 = new HashSet<String>();
			  // The forced-state properties are read again for every node that has implications.
			  IMProperties rfs = IMTypeur.getRightsForcedState();
			  for ( String s:implications ) {
				  // Takes the last character of the implied right, which is the right letter
				  // itself when the implication holds a single letter.
				  String right = "" + s.charAt( s.length() - 1 );
				  // Implied rights that are forced on, forced off or rule-driven are left out, so
				  // the client never toggles them.
				  if ( NONFORCED.equals( IMTypeur.getRightForcedState( rfs, right ) ) )
					  implications2.add( s );
			  }
			  if ( implications2.size() > 0 ) {
				  result.append( "addRightsImplications('" + m_sRight + "', new Array(" );
				  boolean isFirst = true;
				  for ( String s:implications2 ) {
					  if ( isFirst )
						  isFirst = false;
					  else
						  result.append( ", " );
					  result.append( "'" + s + "'" );
				  }
				  result.append( "));\n" );
			  }
		  }
		  // Child nodes are emitted before child leaves, so dependency and implication
		  // registrations for deeper levels appear before the root's update calls.
		  for ( RightsTreeNode child:m_childNodes )
			  result.append( child.getJSPart( name ) );
		  for ( RightsTreeNode child:m_childLeaves )
			  result.append( child.getJSPart( name ) );
		  // The root's update calls cover every child node, plus only those leaves that imply
		  // other rights.
		  if ( m_sRight == null ) {
			  // root node
			  for ( RightsTreeNode child:m_childNodes ) {
				  String right = child.m_sRight;
				  result.append( "update('" + name + "', '" + right + "');\n" );
			  }
			  for ( RightsTreeNode child:m_childLeaves ) {
				  if ( IMTypeur.RIGHTSIMPLICATIONS.containsKey( child.m_sRight ) )
					  result.append( "update('" + name + "', '" + child.m_sRight + "');\n" );
			  }
		  } else {
			  // A non-root node asks its handler to adjust the value range once all of its
			  // children have been registered.
			  result.append( "getRightsCbHandler( '" + name + "', '" + m_sRight + "' ).adjustValueRange();\n" );
		  }
		  return result.toString();
	  }
  }

  /**
   * Builds the editable rights tree from the dependency map, then prunes rights according to their
   * forced state. It keeps a map from right to node for later removals and lookups.
   */
  class RightsTree {
	  
	  RightsTreeNode m_rootNode;
	  /**
	   * Holds every right that addChild placed in the tree. removeRight deletes only the removed
	   * right's own key, not the keys of its descendants.
	   */
	  Map<String, RightsTreeNode> m_nodeMap;
	  final boolean m_bisGroupMode;
	  
	  /**
	   * A right that is not in the map is ignored, so asking to remove an absent or already
	   * removed right is harmless.
	   */
	  void removeRight( String right, boolean recursively ) {
		  if (m_nodeMap.containsKey(right)) {
			  m_nodeMap.get(right).remove( recursively );
			  m_nodeMap.remove(right);
		  }
	  }
	  
	  RightsTree( boolean groupMode ) {
		  m_bisGroupMode = groupMode;
		  m_nodeMap = new HashMap<String, RightsTreeNode>();
		  IMProperties rightsForcedState = getRightsForcedState();
		  
		  // A shallow copy: the dependent sets are still the static ones and must not be changed
		  // here.
		  Map<String, Set<String>> rightsDependencies = new HashMap<String, Set<String>>(RIGHTSDEPENDENCIES);

		  Map<String, Set<String>> invertedRightsDependencies = new HashMap<String, Set<String>>();
		  
		  // build an inverted map of rights dependencies
		  for ( String r0:rightsDependencies.keySet() ) {
			  for ( String r1:rightsDependencies.get(r0) ) {
				  if ( !invertedRightsDependencies.containsKey(r1))
					  invertedRightsDependencies.put(r1, new HashSet<String>());
				  invertedRightsDependencies.get(r1).add(r0);
			  }
		  }
		  
		  // The root has no right and no parent. Every top-level right hangs below it.
		  m_rootNode = new RightsTreeNode( null, null );
		  for ( String right:IMTypeur.RIGHT_ORDER ) {
			  // Any right that depends on another is skipped here, because addChild places it
			  // under its base. This keeps each right from appearing twice.
			  if ( invertedRightsDependencies.containsKey(right) ) // don't add the right now -- it will be added to the tree somewhere else
				  continue;

			  m_nodeMap.putAll( m_rootNode.addChild( right, rightsDependencies ) );
		  }
		  
		  // Forced on removes the right but keeps its dependents, which move up because they stay
		  // usable. Forced off removes the right with its whole subtree. A rule value removes both
		  // the right and its "!" form with their subtrees, since the rule decides the right.
		  for ( String right:IMTypeur.RIGHT_ORDER ) {
			  if ( FORCEDON.equals(IMTypeur.getRightForcedState(rightsForcedState, right)) ) {
				  removeRight( right, false );
				  removeRight( "!" + right, true );
			  } else if ( FORCEDOFF.equals(IMTypeur.getRightForcedState(rightsForcedState, right)) ) {
				  removeRight( right, true );
				  removeRight( "!" + right, false );
			  } else if ( !NONFORCED.equals(IMTypeur.getRightForcedState(rightsForcedState, right)) ) {
				  removeRight( right, true );
				  removeRight( "!" + right, true );
			  }
		  }
		  
		  // Must run after all removals, because they can turn nodes into leaves.
		  m_rootNode.sortOutLeaves();
	  }

      
      /**
       * Exposes the letters still editable in the tree, ordered by depth, as a script variable
       * ahead of the node setup calls.
       */
      public String getJSPart(String name) {
      	return "var settableRights=\""+getSettableRightsString()+"\";\n"+m_rootNode.getJSPart(name);

      }
      
	  /**
	   * The output order is the visible tree, then hidden inputs for the rights that were pruned,
	   * then the script block. The script comes last so that the controls it refers to already
	   * exist.
	   */
	  String toHTML( String name, String value ) {
		  StringBuffer javaScript = new StringBuffer( "<script>\n" );

		  javaScript.append( getJSPart( name ) );
		  javaScript.append( "</script>\n" );
		  
		  return m_rootNode.toHTML( name, value ) + getHiddenInputs( name, value ) + javaScript;
	  }
	  
	  // hidden inputs for the rights that are not shown in the tree
	  String getHiddenInputs( String name, String value ) {
		  // Splits the value at the first underscore into on and forced-off parts, exactly as
		  // RightsTreeNode.toHTML does.
		  String onRights = value, forcedOffRights = "";
		  
		  int p = value.indexOf( '_' );
		  if ( p != -1 ) {
			  onRights = value.substring( 0, p );
			  forcedOffRights = value.substring( p + 1 );
		  }

		  StringBuffer sb = new StringBuffer();
		  // Every right in RIGHT_ORDER missing from the node map gets a hidden input carrying its
		  // current value. That way convertInput still finds a value for pruned rights and keeps
		  // their on or forced-off state.
		  for ( String right:IMTypeur.RIGHT_ORDER ) {
			  if ( m_nodeMap.containsKey(right) )
				  continue;

			  int rightValue = ( onRights.indexOf( right ) != -1 )?IMTypeur.ONVALUE:
				  ( forcedOffRights.indexOf( right ) != -1 )?IMTypeur.FORCEDOFFVALUE:IMTypeur.OFFVALUE;
			  String idSuffix = "_" + right + ( right.equals( right.toUpperCase() ) ? ("") : ("_")); // is this an upper-case only letter?
			  sb.append( "<INPUT type=\"hidden\" name=\"" + name + "_r" + idSuffix + "\" value=\"" + rightValue +  "\">\n" );
		  }
		  
		  return sb.toString();
	  }
	  /**
	   * Concatenates the mapped rights, shallow ones first: rights placed directly under the root
	   * come before their dependents.
	   */
	  String getSettableRightsString() {
		  StringBuffer result= new StringBuffer();
		  TreeSet<String> rightSet = new TreeSet< String >( new Comparator< String >() {
			  public int compare( String o1, String o2 ) {
				  // The comparator never returns 0, so rights at the same depth are not merged as
				  // duplicates. For Open at depth 1 against DicomPrint at depth 2 it gives 1 + 2 *
				  // (1 - 2) = -1, putting Open first.
				  return 1 + 2 * ( m_nodeMap.get(o1).getAllAncestors().size() - m_nodeMap.get(o2).getAllAncestors().size() );
			  }
		  } );
		  rightSet.addAll(m_nodeMap.keySet());
		  for (String right:rightSet)
		     result.append(right);
		  return result.toString();
	  }
  }
  

  /**
   * Retrieves the forced state of a right from the properties that hold right->forced state.
   * 
   * @param rightsForcedState A properties object holding right->[on|"" (optional)|off] rights; it ought
   * to be the value returned by getRightsForcedState
   * @param right The right that is being inspected
   * @return the forced state of the right, "" if it is not forced
   */
  public static String getRightForcedState( IMProperties rightsForcedState, String right ) {
	  // A null argument makes the method read the forced states itself, which lets callers
	  // checking a single right skip fetching them.
	  if ( rightsForcedState == null )
		  rightsForcedState = getRightsForcedState();
	  
	  return rightsForcedState.getProperty( right, IMTypeur.NONFORCED );
  }
  
  /**
   * Starts from the configured forced states and then forces off every right whose license
   * condition fails. The license result therefore overrides any configured value for those rights.
   */
  public static IMProperties getRightsForcedState() {
	  IMProperties rightsForcedState = IMTypeur.RIGHTSFORCECFG.getProperties();
	  
	  for ( String right:LICENSES_NEEDED.keySet() ) {
		  for ( Integer license:LICENSES_NEEDED.get(right) ) {
			  // A positive entry fails when the license is missing, and a negative entry fails
			  // when the license is present. For example, 512 with license 512 absent, or -512
			  // with it present, both force the right off.
			  if ( license > 0 != TabBean.hasLicense( Math.abs(license) ) ) {
				  rightsForcedState.setProperty( right, FORCEDOFF );
				  // One failing license is enough, so the remaining entries for this right are not
				  // checked.
				  break;
			  }
		  }
	  }
	  
	  return rightsForcedState;
  }

  /**
   * Evaluates a forced-state rule against the rights gathered so far. "=" followed by letters
   * grants only when every letter is present, and "~" followed by letters grants when any letter
   * is present. Values shorter than two characters, and those with any other first character
   * (including "on" and "off"), never grant.
   */
  private static boolean shouldGrantRight(String rfs,StringBuffer rights) {
	  if ( rfs == null || rfs.length() < 2)
		  return false;
	  if ( rfs.startsWith("=") ) {
		  for ( char c:rfs.substring(1).toCharArray() ) {
			  if (rights.indexOf(""+c)<0)
				  return false;
		  }
		  return true;
	  } else if ( rfs.startsWith("~") ) {
		  for ( char c:rfs.substring(1).toCharArray() ) {
			  if (rights.indexOf(""+c) >= 0)
				  return true;
		  }
		  return false;
	  } 
	  return false;
  }
  
  /**
   * True when a right that implies this one is already among the gathered rights. For example, it
   * is true for Dictate once Report's letter is in the string.
   */
  private static boolean rightImplicated(String rights,String right) {
	  if ( INVRIGHTSIMPLICATIONS.containsKey(right) ) {
	    for (String base:INVRIGHTSIMPLICATIONS.get(right))
		  if (rights.indexOf(base) != -1)
			  return true;
	  }
	  return false;
  }
  
  /**
   * Computes the effective rights in RIGHT_ORDER order. It then removes the hard rights, and for a
   * user who needs a location but has location ID "-1", it also removes Transcribe and its
   * dependents.
   */
  public static String applyForcedRights(User user, Location location, String rights, String hardRights) {
	  IMProperties rightsForcedState  = getRightsForcedState();
	  StringBuffer result = new StringBuffer( RIGHT_ORDER.length );

	  boolean added = true;
	  // Passes repeat until one adds nothing, because rules and implications can depend on rights
	  // that appear later in RIGHT_ORDER. If Archive had a "=" rule on Support, pass one would add
	  // Support and pass two Archive. Each letter is added at most once, so the loop ends.
	  while (added) {
		  added = false;
		  for (int i = 0; i < RIGHT_ORDER.length; i++) {
			  String rfs = getRightForcedState( rightsForcedState, RIGHT_ORDER[i] );
			  // A right is added when it is forced on, when it is unforced and present in the
			  // input, when its rule is met by the rights gathered so far, or when a gathered
			  // right implies it. The final check keeps each letter unique.
			  if (  (    FORCEDON.equals(rfs) 
					  || ( NONFORCED.equals(rfs) && rights.indexOf(RIGHT_ORDER[i]) != -1 ) 
					  || shouldGrantRight(rfs,result)
	  				  || rightImplicated(result.toString(),RIGHT_ORDER[i]))
				  && result.indexOf( RIGHT_ORDER[i] ) < 0 )	{
				result.append( RIGHT_ORDER[i] );
				added = true;
			  }
		  }
	  }
	  String res = result.toString();
	  // Every letter of hardRights is deleted from the result wherever it occurs, after all grants
	  // and implications have been applied.
	  if (hardRights != null && !"".equals(hardRights)) {
		  for ( int i = 0; i < hardRights.length(); i++ ) {
			  String c = hardRights.substring( i, i + 1 );
			  res = res.replace( c, "" );
		  }
	  }
	  //checking if transcribe is forced off by location
	  if (user != null && LocationToolbox.isLocationNeeded(user.getUserId()))
	  {	  
		  // Transcribe and its transitive dependents are removed together here. A null user skips
		  // this block, so callers such as displayText can pass null for both user and location.
		  String locID = location.getUserId();
		  if ( "-1".equals( locID ) )
		  {
			  res = res.replace( PacsRight.Transcribe.letterString(), "" );		   
			  List<String> dep = getDependingRights(PacsRight.Transcribe.letterString());
			  for (String d:dep) {
				  res = res.replace( d, "" );
			  }
			  Helper.DEBUG("Location forced off Transcibe right, right is:"+ res );
		  }
	  }
	  
	  return res;
  }
  /**
   * Removes every right whose forced state is non-empty (on, off or a rule), leaving only letters
   * the user could set freely.
   */
  public static String hideForcedRights( String allRights ) {
  	IMProperties rightsForcedState = getRightsForcedState();
  	for (int i = 0; i < RIGHT_ORDER.length; i++) {
  		String rfs = getRightForcedState( rightsForcedState, RIGHT_ORDER[i] );
  		if ( rfs.length() > 0)
  			allRights = allRights.replace(RIGHT_ORDER[i],"");
  	}
  	return allRights;
  }
  
  /**
   * Looks up the group row by ID. If the rights contain "g", they are replaced by "g" plus the
   * group's rights resolved through applyForcedRights; otherwise the given rights are resolved
   * with the group's hard rights removed. If no row matches, the rights come back unchanged.
   */
  public static String changeByGroupRights(User user, Location location, String rights, String group)
      throws SQLException {
    // try-with-resources closes both the statement and the result set, even when the query or a
    // column read throws.
    try( SmartPreparedStatement sps = EPDBConnector
        .getCachedSpsWithParams( "SELECT * FROM "+IMEnvBase.getEnv( "GROUPSTBL" )+" WHERE ID=?", group );
        ResultSet rightsResult =  sps.executeQuery();){
      if (rightsResult.next()) {
        String hard = rightsResult.getString("HARDRIGHTS");
        if ( rights.indexOf("g") != -1 )
        {
          // When the group has no rights column value, the rights stay as passed in, "g" included.
          if (rightsResult.getString("GROUPSRIGHTS")!=null)
            rights = "g"+applyForcedRights(user, location,rightsResult.getString("GROUPSRIGHTS"), hard);
        }
        else
          rights = applyForcedRights(user, location,rights, hard);
      }
    }
    
    return rights;
    
  }

  /**
   * Resolves forced rights, hides the forced ones, and lists the localized label of each remaining
   * letter on its own line. Letters without a message key or without a label are skipped.
   */
  public String displayLongText( Session session, String value ) {
    String res = "";
    if ( null!=value )
    	value = hideForcedRights( applyForcedRights(session.getUser(), session.getLocation(), value, "") );
    if ( null==value || 0==value.length() ) {
    	return "";
    }
    for ( int i = 0; i < value.length(); i++ ) {
      String resource = RIGHTS.getProperty( "" + value.charAt( i ) );

      if ( resource != null ) {
        String rightName = LocalizedMessage.getSimpleMessage( resource );

        if ( rightName != null ) {
          res += "\n" + rightName;
        }
      }
    }

    if ( !"".equals( res ) ) {
      // Drops the newline placed before the first label, so "Open" and "Edit" give "Open\nEdit"
      // rather than a leading blank line.
      res = res.substring( 1 );
    }

    return res;
  }

  public IMFilter getFilter( int filterMode ) {
    // Filter mode -20 gets the plain search filter, and every other mode gets the search-select
    // filter.
    if ( filterMode == -20 ) {
      return new IMFilterSearch( filterMode );
    } else {
      return new IMFilterSearchSelect( filterMode );
    }

  }
  /**
    Returns the effective rights with the SUPPORT right shown as 'X'.
  */
  public String displayText( Session session, String value ) {
    if ( value == null ) {
      return "";
    }

    // Passing null for user and location skips the location check in applyForcedRights.
    return Helper.replace( hideForcedRights( applyForcedRights( null, null, value, "" ) ),
                           PacsRight.Support.letterString(),
                           "X" );
  }

  public String input( String name, String value, boolean doJS, Session session, Properties extraPars )
      throws IOException {
	
	  // Always false here, so group mode is never used when rendering input from this method.
	  boolean isChGroup = false;
	  RightsTree rt = createRightsTree(isChGroup);
	  
	  // The Support control is pruned with its subtree unless the session holds the support right
	  // or the support-user variant of it.
	  if ( ( !session.getRights().hasSupportRight() && !session.getRights()
              .hasRight( PacsRight.SupportRightForSupportUser ) ) || isChGroup )
		  rt.removeRight( PacsRight.Support.letterString(), true );
	  
	  if ( value == null )
	    value = "";
	  
	  // The extra field's name drops the first three characters of name, so name must be at least
	  // three characters long.
	  return rt.toHTML( name, value ) + "<INPUT type=\"hidden\" name=\"qe_" + name.substring( 3 ) + "\" value=\"[-]\">";
  }

  public String convertNewValue( Session session, Map< String, String[] > parameters, String formInputName )
      throws IMException {
    // toHTML names the fields name + "_r_" + letter, and convertInput looks up "r_" + letter. The
    // prefix passed here is what sits in front of that shared tail.
    return convertInput( MelviLorToolbox.makeProp( parameters, "qi_" + formInputName + "_" ) );
  }
  
  /**
   * Rebuilds the stored value from the submitted tri-state fields in RIGHT_ORDER order. For
   * example, A=2, B=0 and C=1 give "A_B".
   */
  public String convertInput( Properties prp ) {
    StringBuilder onResult = new StringBuilder();
    StringBuilder forcedOffResult = new StringBuilder();
    
    for ( String right:RIGHT_ORDER ) {
      // Builds the same suffix rule as the HTML field names: a right with a lowercase letter gets
      // an extra trailing underscore.
      String namePostfix = "r_" + right + ( right.equals( right.toUpperCase() ) ? ("") : ("_")) ;
      
      String val = prp.getProperty( namePostfix );
      if ( ONVALUESTR.equals(val) ) {
        onResult.append( right );
      } else if ( FORCEDOFFVALUESTR.equals(val) ) {
       forcedOffResult.append( right );
      }
    }

    // "r_g_" is the key this method uses for the lowercase right "g". When it is present, only the
    // on part is returned, with no underscore or forced-off part.
    if ( prp.containsKey( "r_g_" ) ) {
      return onResult.toString();
    } else {
      return "" + onResult + "_" + forcedOffResult;
    }
  }

  /**
   * Concatenates RIGHT_ORDER starting from index 1, which leaves out the first entry, Admin.
   */
  public static String fullRight() {
      StringBuffer sbFullRights = new StringBuffer();

      for ( int i = 1; i < RIGHT_ORDER.length; i++ ) {
          sbFullRights.append( RIGHT_ORDER[i] );
      }

      return sbFullRights.toString();
  }

  
  /**
   * Returns the shared static array itself, so changing the returned array changes the order every
   * other method uses.
   */
  public String[] enumValues() {
    return RIGHT_ORDER;
  }

  /**
   * Each call builds a new tree and reads the forced states again, so later removals on one tree
   * do not affect another.
   */
  RightsTree createRightsTree( boolean groupMode ) {
	  return new RightsTree( groupMode );
  }
	  
  /**
   * Returns the chain of bases a right needs, from the outermost base down to its direct base, or
   * null when nothing else is needed. Report yields [Transcribe]. When a right sits in several
   * dependent sets, the first base in the map's iteration order wins.
   */
  public static Vector< String >  getDependentRights(String right)
  {
  	for (String r:RIGHTSDEPENDENCIES.keySet())
  	{
  		 Set<String> s = RIGHTSDEPENDENCIES.get(r);
  		 if (s.contains(right))
  		 {
  			  Vector<String> deps = getDependentRights(r);
  			  if (deps==null) deps = new Vector<String>();
  			  deps.add(r);
  			 return deps;
  		 }
  	}
  	return null;
  }
  
  /**
   * Collects every transitive dependent of a right in breadth-first order, returning an empty list
   * for a right with no dependents. The dependency map must stay free of cycles, or the list would
   * keep growing.
   */
  public static List<String>  getDependingRights(String right)
  {
	  List<String> res = new Vector<String>();
	  if (!RIGHTSDEPENDENCIES.containsKey(right))
		  return res;
	  res.addAll(RIGHTSDEPENDENCIES.get(right));
	  // The list grows while it is being scanned; re-reading its size on each iteration picks up
	  // dependents of dependents.
	  for (int i=0;i<res.size();i++)
	  {
		  String r = res.get(i);
		  if (RIGHTSDEPENDENCIES.containsKey(r))
			  res.addAll(RIGHTSDEPENDENCIES.get(r));
	  }
	  return res;
  }
  
  /**
   * Validates a set of letters. Unknown letters, and letters whose required bases are unmet, are
   * dropped with a warning. Rights implied by the remaining letters are then added, and each
   * addition is reported as a warning.
   */
  public static Set<String> checkRights(Set<String> rights, IMType.FldResult fldResult) {
    TreeSet< String > result = new TreeSet<String>();
	  
	TreeSet<String> impliedRights = new TreeSet<String>();
    for ( String right : rights ) {
      if ( !RIGHTS.containsKey( right ) ) {
        fldResult.addWarning( "Unrecognized right:" + right );
        continue;
      }
      
      Vector< String > dependentRights = getDependentRights( right );
      if ( dependentRights != null ) {
        boolean isBad = false;
        for ( String depRight : dependentRights ) {
          boolean depRightIsSet = false;
          // A "!" base is met when that right is absent from the input; a plain base is met when
          // it is present. Both are checked against the input set, not the filtered result.
          if ( depRight.startsWith( "!" ) ) {
            depRight = depRight.substring( 1 );
            depRightIsSet = rights.contains( depRight ) ? false : true;
          } else
            depRightIsSet = rights.contains( depRight );
          if ( !depRightIsSet ) {
            fldResult.addWarning( "Removing " + right + " depending on unset right: " + depRight );
            isBad = true;
          }
        }
        if ( isBad )
          continue;
      }

      Set<String> impRights = RIGHTSIMPLICATIONS.get(right);
      if (impRights != null)
    	 impliedRights.addAll(impRights); 
      result.add( right );
    }
    
	// Implied rights are added after the loop, and a warning is issued only when a right was not
	// already in the result.
	for (String impliedRight:impliedRights) {
	    if ( result.add(impliedRight) )
	    	fldResult.addWarning( "Adding implied right: " + impliedRight );
	}
	
    return result;
  }

  /**
   * Splits the string into single-letter strings. The TreeSet sorts them and collapses repeated
   * letters. Null input gives null.
   */
  public static Set<String> rightsToSet(String rightsString) {
    if ( rightsString == null )
      return null;
    TreeSet< String > set = new TreeSet< String >();

    for ( char ch : rightsString.toCharArray() ) {
      set.add( String.valueOf( ch ) );
    }

    return set;
  }

  /**
   * Concatenates the elements in the set's iteration order, which is sorted for sets built by
   * rightsToSet. Null input gives null.
   */
  public static String setTotRights(Set<String> rightsSet) {
    if ( rightsSet == null )
      return null;
    
    StringBuilder sb = new StringBuilder();
    
    for ( String rights : rightsSet ) {
      sb.append( rights );
    }

    return sb.toString();
  }
  
  /**
   * Builds a non-group tree and renders it for a sample name and value. The generated HTML is
   * discarded.
   */
  public static void main(String[] args) {
	  IMTypeur imtur = new IMTypeur();
	  RightsTree rt = imtur.createRightsTree(false);
	  rt.toHTML("URGT","A@O");
  }

/**
 * True as soon as any letter of rightsNeeded occurs in actualRights. For example, actual "AB" and
 * needed "CB" match on 'B'. An empty or null needed string, or null actual rights, gives false.
 */
public static boolean rightsIncluded(String actualRights, String rightsNeeded) {
	if ("".equals( rightsNeeded ) || null==actualRights || null==rightsNeeded)
		return false;
	for  (int i=0; i<rightsNeeded.length(); ++i) {
		char actRight = rightsNeeded.charAt( i );
		if ( -1 != actualRights.indexOf( actRight ))
			return true;
	}
	return false;
}
}
