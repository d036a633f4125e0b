/*
 * Defines a layout area group whose children are rendered only when one named condition holds for
 * the current session, operating mode and data source. A static block registers the properties the
 * group accepts, including, for each short layout type, the set of condition names allowed there.
 * check validates the properties a condition needs and, for field and profile checks, builds the
 * field pointer they read. isVisible re-runs check for those conditions, evaluates the condition
 * and in most branches also defers to AreaGroup's own visibility. getHtml and checkMandatory both
 * go through isVisible, and static helpers expand or collect $$field$$ placeholders and read user
 * preference values.
 */
package mellevex.layout;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.preferences.PreferenceEnum;
import com.calretro.pacs.preferences.PreferenceManager;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.ObjectDB;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.exception.IMMultipleMountException;
import mellevex.http.tabs.TabBean;
import mellevex.jsputil.JspSession;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.NotifyDataSource;
import mellevex.layout.datasource.ReportPartDataSource;
import mellevex.layout.datasource.StudyDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.StrictFieldPointer;
import mellevex.layout.validator.Validator;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.types.IMType;
import mellevex.types.enumeration.IMTypeat;
import mellevex.util.Helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class ConditionalAreaGroup extends AreaGroup {
    
    public static final String TAG = "conditionalareagroup";
    /**
     * Property name to the value handed with it to the inherited parseXML, AreaGroup constructor
     * and getPropertiesForm: a Set lists allowed choices, and "condition" maps to a
     * per-layout-type map of allowed condition names.
     */
    private static final Map<String, Object> VALIDPROPS = new HashMap<String, Object>();
    /**
     * Same property names in insertion order; getPropertiesForm receives it alongside VALIDPROPS.
     */
    private static final List<String> PROPSLIST = new ArrayList<String>();
    private static final String CONDITION = "condition";
    private static final String ISLOCALSTUDY = "isLocalStudy";
    private static final String ISREMOTESTUDY = "isRemoteStudy";
    private static final String ISMAINREPORT = "isMainReport";
    private static final String ISADDENDUM = "isAddendum";
    private static final String ISEXTERNAL = "isExternal";
    private static final String ISFINAL = "isfinal";
    private static final String ISNOTFINAL = "isnotfinal";
    private static final String ISVIEWER = "isinviewer";
    private static final String ISNOTVIEWER = "isnotinviewer";
    private static final String ISBATCHAPPROVING = "isbatchapproving";	
    public static final String HASATTACHMENT = "hasAttachment";
    private static final String ISNOTBATCHAPPROVING = "isnotbatchapproving";
    private static final String ISFAXING = "isfaxing";
	private static final String ISCWL = "isCWL";
    private static final String ISNOTFAXING = "isnotfaxing";
    private static final String FIELDCHECK = "fieldcheck";
    private static final String PROFILECHECK = "profilecheck";
    private static final String RIGHTSCHECK = "rightscheck";
    private static final String LICENSECHECK = "licensecheck";
    private static final String TYPEIS = "Type_Is_";
    private static final String SHOWREPORT = "showreport";
    private static final String ISLDAP = "isLDAP";
    private static final String ISNOTLDAP = "isNotLDAP";
    private static final String ISCREATION = "iscreation";
    private static final String ISORDERCREATION = "isordercreation";
    private static final String ISNOTORDERCREATION = "isnotordercreation";	
    private static final String ISORDEREDIT = "isorderedit";
    private static final String ISNOTORDEREDIT = "isnotorderedit";	
    private static final String ISSTUDYEDIT = "isstudyedit";
    private static final String ISNOTSTUDYEDIT = "isnotstudyedit";	
    private static final String HASDOSETABLE = "hasdosetable";
    /**
     * Conditions that are answered by casting the data source to StudyDataSource in isVisible, so
     * they are only meaningful where that cast holds.
     */
    private static final Set<String> STUDYEDITCONDITIONS = new HashSet<String>();
    static {
	STUDYEDITCONDITIONS.add(ISORDERCREATION);
	STUDYEDITCONDITIONS.add(ISNOTORDERCREATION);
	STUDYEDITCONDITIONS.add(ISORDEREDIT);
	STUDYEDITCONDITIONS.add(ISNOTORDEREDIT);
	STUDYEDITCONDITIONS.add(ISSTUDYEDIT);
	STUDYEDITCONDITIONS.add(ISNOTSTUDYEDIT);
    }

    private static final String FIELDID = "fieldid";
    private static final String FILTERSTR = "filterstr";
    private static final String FIELDVR = "fieldvr";
    /**
     * Pointer to the value a fieldcheck or profilecheck condition compares; stays null until check
     * has run for one of those two conditions.
     */
    private FieldPointer checkedFP;
    
    static {
        VALIDPROPS.put("parttype", ALLPARTTYPES);
        PROPSLIST.add("parttype");
        VALIDPROPS.put("reverseIterator", Boolean.TRUE);
        PROPSLIST.add("reverseIterator");
        // Only layout types that equal their short form get an entry, and each such entry starts
        // with the four generic checks plus one Type_Is_ condition per registered subtype, e.g.
        // Type_Is_ followed by each name in SUBTYPEMAP for that type.
        Set<String> valCons = null;
        Map<String, Set<String>> validConditions = new HashMap<String, Set<String>>();
        for (int i = 0; i < LAYOUTTYPES.size(); i++){
            String layoutType = (String) LAYOUTTYPES.get(i);
            if (layoutType.equals(AreaGroup.getShortLayoutType(layoutType))) {
                valCons = new HashSet<String>();
                validConditions.put(layoutType, valCons);
                valCons.add(FIELDCHECK);
                valCons.add(PROFILECHECK);
                valCons.add(RIGHTSCHECK);
                valCons.add(LICENSECHECK);
                if (SUBTYPEMAP.containsKey(layoutType)){
                    Iterator<String> subTypes = ((Set<String>) SUBTYPEMAP.get(layoutType)).iterator();
                    while (subTypes.hasNext()){
                        String sub = (String) subTypes.next();
                        valCons.add(TYPEIS + sub);
                    }
                }
            }
        }
        // Each type looked up below must be one of the short layout types registered in the loop;
        // otherwise get returns null and the add call fails during class initialization.
        valCons = (Set<String>) validConditions.get("reportPart");
        valCons.add(ISMAINREPORT);
        valCons.add(ISADDENDUM);
        valCons.add(ISEXTERNAL);
        valCons.add(ISFINAL);
        valCons.add(ISNOTFINAL);
        
        valCons = (Set<String>) validConditions.get("wvreport");
        valCons.add(HASATTACHMENT);
        valCons.add(ISFINAL);
        valCons.add(ISNOTFINAL);
	valCons.add(HASDOSETABLE);

		valCons = (Set<String>) validConditions.get("report");
        valCons.add(HASATTACHMENT);
        valCons.add(ISFINAL);
        valCons.add(ISNOTFINAL);
        valCons.add(ISVIEWER);
        valCons.add(ISNOTVIEWER);
		valCons.add(ISBATCHAPPROVING);		
        valCons.add(ISNOTBATCHAPPROVING);
        valCons.add(ISFAXING);		
        valCons.add(ISNOTFAXING);
	valCons.add(HASDOSETABLE);
        valCons = (Set<String>) validConditions.get("patientFolder");
        valCons.add(ISVIEWER);
        valCons.add(ISNOTVIEWER);
        // Study edit layouts get the six order and study edit conditions, which isVisible answers
        // through StudyDataSource.
        valCons = (Set<String>) validConditions.get("pacsStudyEdit");
	valCons.addAll(STUDYEDITCONDITIONS);
        valCons = (Set<String>) validConditions.get("user");
        valCons.add(ISCREATION);
        valCons.add(ISLDAP);
        valCons.add(ISNOTLDAP);
        valCons = (Set<String>) validConditions.get("pacsStudy");
        valCons.add(ISLOCALSTUDY);
        valCons.add(ISREMOTESTUDY);
        valCons = (Set<String>) validConditions.get("notify");
        valCons.add(SHOWREPORT);
		// "Doctype" only gains isCWL, which isVisible answers from the local device configuration
		// rather than from the data source.
		valCons = (Set<String>) validConditions.get("Doctype");
	valCons.add(ISCWL);
	
        VALIDPROPS.put("condition", validConditions);
        PROPSLIST.add("condition");
        VALIDPROPS.put("fieldid", "");
        PROPSLIST.add("fieldid");
        VALIDPROPS.put("filterstr", "");
        PROPSLIST.add("filterstr");
        VALIDPROPS.put("fieldvr", "");
        PROPSLIST.add("fieldvr");
        // placement is restricted to these two choices; the numeric properties below default to
        // zero.
        Set<String> validPlacements = new HashSet<String>();
        validPlacements.add("horizontal");
        validPlacements.add("vertical");
        VALIDPROPS.put("placement", validPlacements);
        PROPSLIST.add("placement");
        VALIDPROPS.put("contentStyleClass", "");
        PROPSLIST.add("contentStyleClass");
        VALIDPROPS.put("bgcolor", "");
        PROPSLIST.add("bgcolor");
        VALIDPROPS.put("border", Long.valueOf(0));
        PROPSLIST.add("border");
        VALIDPROPS.put("padding", Long.valueOf(0));
        PROPSLIST.add("padding");
        VALIDPROPS.put("spacing", Long.valueOf(0));
        PROPSLIST.add("spacing");
        VALIDPROPS.put("id", "");
        PROPSLIST.add("id");
    }
    
    /**
     * Passes the shared VALIDPROPS table so the inherited parsing and property handling accept
     * exactly the properties registered above.
     */
    public ConditionalAreaGroup(LayoutPart parent){
        super(parent, VALIDPROPS);
    }

    /**
     * Runs the inherited checks, then rejects a group with no condition or with a condition
     * lacking the properties it needs; for fieldcheck and profilecheck it also builds checkedFP,
     * so those conditions cannot be evaluated before this has succeeded at least once.
     */
    public void check(JspSession js) throws IMException {
        super.check(js);
        String id = getID();
        if (id == null){
            id = "";
        } else {
            id = " " + id;
        }
        String condition = getProperty(CONDITION);
        if (condition == null){
            throw new IMException("A ConditionalAreaGroup must have a condition.");
        }
        // Final-state conditions are rejected when the group sits inside an external block.
        if ((condition.equals(ISFINAL) || condition.equals(ISNOTFINAL)) && isInType("external")){
            throw new IMException("This kind of condition (" + condition + ") has no meaning in az external block.");
        }
        // fieldcheck needs a filterstr, which may be empty but not absent, and a non-empty fieldid
        // resolved relative to this part.
        if (FIELDCHECK.equals(condition)){
            String filterStr = getProperty(FILTERSTR);
            if (filterStr == null){
                throw new IMException("The " + FIELDCHECK + " condition needs the " + FILTERSTR + " parameter to be set.");
            }
            String fid = getProperty(FIELDID);
            if (fid == null || fid.length() == 0){
                throw new IMException("The " + FIELDCHECK + " condition needs the " + FIELDID + " parameter to be set.");
            }
            this.checkedFP = new FieldPointer(this, fid);
        }
        if (PROFILECHECK.equals(condition)){
            String filterStr = getProperty(FILTERSTR);
            if (filterStr == null){
                throw new IMException("The " + PROFILECHECK + " condition needs the " + FILTERSTR + " parameter to be set.");
            }
            String fid = getProperty(FIELDID);
            if (fid == null || fid.length() == 0){
                throw new IMException("The " + PROFILECHECK + " condition needs the " + FIELDID + " parameter to be set.");
            } else {
                // A profile field id may name its group before a backslash: "Display\ThumbSize"
                // becomes group "Display" and field "ThumbSize"; a plain "ThumbSize" falls back to
                // group "General".
                int p = fid.indexOf('\\');
                if (p > -1){
                    this.checkedFP = new FieldPointer(fid.substring(0, p), fid.substring(p + 1));
                } else {
                    this.checkedFP = new FieldPointer("General", fid);
                }
            }
        }
        // Rights and license checks only need filterstr; its contents are parsed in isVisible.
        if (RIGHTSCHECK.equals(condition) || LICENSECHECK.equals(condition)){
            String filterStr = getProperty(FILTERSTR);
            if (filterStr == null){
                throw new IMException("The " + condition + " condition needs the " + FILTERSTR + " parameter to be set.");
            }
        }
    }
    
    public String generateXML(String prefix){
        return generateXML(prefix, TAG);
    }
    
    public void parseXML(JspSession js, String firstLine, BufferedReader input) throws IMException {
        parseXML(js, firstLine, input, TAG, VALIDPROPS);
    }
    

    
    /**
     * A hidden group still yields an HTML comment, so the output is never empty and no child part
     * is rendered.
     */
    public String getHtml(JspSession js, String prefix, OperatingMode operationMode, LayoutDataSource dataSource, String renderID) {
        if (!isVisible(js, operationMode, dataSource)){
            return "<!--non-visible...-->";
        }
        return super.getHtml(js, prefix, operationMode, dataSource, renderID);
    }
    
    /**
     * Evaluates the configured condition; a false result from AreaGroup's own visibility hides the
     * group before any condition is looked at.
     */
    public boolean isVisible(JspSession js, OperatingMode operationMode, LayoutDataSource dataSource){
        // The layout editor must show every group, so XMLEDITING skips all conditions.
        if (operationMode.equals(XMLEDITING)) {
            return true;
        }
        if (!super.isVisible(js, operationMode, dataSource)){
            return false;
        }
        String condition = getProperty(CONDITION);
        

        // The report part conditions return directly from the ReportPartDataSource flag; other
        // sources would fail the cast.
        if (ISMAINREPORT.equals(condition)){
            return ((ReportPartDataSource) dataSource).isMain();
        } else 
        if (ISADDENDUM.equals(condition)){
            return ((ReportPartDataSource) dataSource).isAddendum();
        } else 
        if (ISEXTERNAL.equals(condition)){
            return ((ReportPartDataSource) dataSource).isExternal();
        } else 
        if (condition.equals(ISFINAL) && !((LayoutDataSource.InterpretationDataSource) dataSource).isFinal(js.m_session)) {
            return false;
        }
        // isfinal and isnotfinal only hide the group here; when their test passes, evaluation
        // continues down the chain and ends in AreaGroup's visibility.
        if (condition.equals(ISNOTFINAL) && ((LayoutDataSource.InterpretationDataSource) dataSource).isFinal(js.m_session)) {
            return false;
        }
        // isinviewer stays visible only in VIEWEREDITING mode or when the request carries
        // cIntegrated=true; isnotinviewer below is the exact inverse.
        if (condition.equals(ISVIEWER) && !VIEWEREDITING.equalsStrict(operationMode) && !"true".equals(js.getRequestVal("cIntegrated"))) {
            return false;
        }
	// Visible when the study's ATNM count parses to a positive integer; a missing or non-numeric
	// value throws inside the try and yields false.
	if (condition.equals(HASATTACHMENT)){
	    String atnm = dataSource.getValue(new FieldPointer("Dcstudy","ATNM"));
	    try{
		return Integer.valueOf(atnm).intValue() > 0;
	    }catch (Throwable e){
		Helper.defaultCatch(e);
		return false;
	    }
        }
	// Fetched before the dose table and field checks, both of which translate logical field names
	// through it.
	final TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);	
	// Visible only when the study can be located in the DICOM repository and its object table
	// holds at least one row whose SPID equals either of the two fixed values passed below.
	if (condition.equals(HASDOSETABLE)){
	    String study = dataSource.getValue(new FieldPointer(EntryLayoutFactory.studyTable,"SYUI"));
	    if (study==null){
		Helper.ERRORLOG("NO STUDY!");
		return false;
	    }
	    Helper.DEBUG("study:"+study);
	    String studyDir;
	    try{
		studyDir = StudyRepositoryWrapper.getLocation (Repository.DICOM, study);//null result simply means "not found"
	    }catch (IMMultipleMountException e){
		Helper.ERRORLOG("Repository error for "+study+": "+e.getMessage());
		return false;
	    }
	    if (studyDir==null){
		Helper.ERRORLOG("NO STUDYDIR! for:"+study);
		return false;
	    }	    
	    // The study's object table must be mapped first, because MAPPEDOBJTABLE is read right
	    // after to build the query.
	    ObjectDB.mapObjectTable(study);
	    // Column names come from the table broker, while the study id and both SPID values are
	    // bound as parameters.
	    String query = "select "+tb.getDbName("FNAM")+" from "+ObjectDB.MAPPEDOBJTABLE
	    		+ " where "+tb.getDbName("SYUI")+"=?"
	    		+ " and ( "+tb.getDbName("SPID")+"=? OR "+tb.getDbName("SPID")+"=? )";
	   Helper.DEBUG("query:"+query); 
	   // try-with-resources closes both the statement and the result set; any row makes rs.next()
	   // true.
	   try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query,study,"1.2.840.10008.5.1.4.1.1.88.22" , "1.2.840.10008.5.1.4.1.1.88.67"); ResultSet rs = sps.executeQuery();){
	       return rs.next();
	   }catch (SQLException th) {
	       Helper.defaultCatch(th);
	       return false;
	   }
	}
        if (condition.equals(ISNOTVIEWER) && (VIEWEREDITING.equalsStrict(operationMode) || "true".equals(js.getRequestVal("cIntegrated")))) {
            return false;
        }
        // The batch approving and faxing pairs compare the operating mode strictly, each negative
        // form being the inverse of its positive one.
        if (condition.equals(ISBATCHAPPROVING) && !BATCHAPPROVING.equalsStrict(operationMode)){
            return false;
        }
        if (condition.equals(ISNOTBATCHAPPROVING) && BATCHAPPROVING.equalsStrict(operationMode)){
            return false;
        }
        if (condition.equals(ISFAXING) && !FAXFRIENDLY.equalsStrict(operationMode)){
            return false;
        }
		// isCWL hides the group when the local device is not database-only; if reading that
		// configuration fails, the error is only logged and evaluation continues to the later
		// checks.
		if (condition.equals(ISCWL)) {
			try {
				if (!DotcomConfig.selfDevice().isDbOnly()) {
					return false;
				}
			} catch (IMException e) {
				Helper.ERRORLOG(Helper.toString(e));
			}
		}
        if (condition.equals(ISNOTFAXING) && FAXFRIENDLY.equalsStrict(operationMode)){
            return false;
        }
        // Order creation and order edit use their own flags, while study edit means the record is
        // not an order, so isstudyedit and isnotstudyedit are decided by isOrder.
        if (STUDYEDITCONDITIONS.contains(condition)){
	    StudyDataSource sds = (StudyDataSource) dataSource;
	    if (condition.equals(ISORDERCREATION) && !sds.isOrderCreation()){
		return false;
	    }
	    if (condition.equals(ISNOTORDERCREATION) && sds.isOrderCreation()){
		return false;
	    }
	    if (condition.equals(ISORDEREDIT) && !sds.isOrderEdit()){
		return false;
	    }
	    if (condition.equals(ISNOTORDEREDIT) && sds.isOrderEdit()){
		return false;
	    }
	    if (condition.equals(ISSTUDYEDIT) && sds.isOrder()){
		return false;
	    }
	    if (condition.equals(ISNOTSTUDYEDIT) && !sds.isOrder()){
		return false;
	    }
        }
        // Local means the data source is a DBLayoutDataSource; any other source counts as remote,
        // so exactly one of the two conditions holds.
        if (ISLOCALSTUDY.equals(condition) || ISREMOTESTUDY.equals(condition)){
            return (dataSource instanceof DBLayoutDataSource) == ISLOCALSTUDY.equals(condition);
        }
        // The NotifyDataSource decides from the session whether the report is shown.
        if (SHOWREPORT.equals(condition) && !((NotifyDataSource) dataSource).showReport(js.m_session)){
            return false;
        }
        // Visible while the root record is new; only DBLayoutDataSource is supported, and other
        // sources raise a RuntimeException.
        if (ISCREATION.equals(condition)){
            if (dataSource instanceof DBLayoutDataSource){
                return ((DBLayoutDataSource) dataSource).getEntry().getRootRecord().isNew();
            } else {
                throw new RuntimeException("Unhandled condition type " + ISCREATION + " for dataSource type " + dataSource.getClass());
            }
        }
        // isLDAP holds when that enumeration yields more than one value and isNotLDAP when it
        // yields exactly one, so with zero values both are false.
        if (ISLDAP.equals(condition)){
            return IMTypeat.enumValues(0).length > 1;
        }
        if (ISNOTLDAP.equals(condition)){
            return IMTypeat.enumValues(0).length == 1;
        }
        // check is re-run so checkedFP exists even if validation never ran for this instance; a
        // failure is only logged, and the code then uses whatever checkedFP holds.
        if (condition.equals(FIELDCHECK)){
            try {
                check(js);
            } catch (IMException e){
                Helper.DEBUG("ConditionalAreaGroup.check", Helper.throwable2String(e));
            }
            String value = dataSource.getValue(checkedFP);
            // The filter is HTML-decoded before $$field$$ placeholders are replaced, so encoded
            // characters in the stored property do not reach the matcher.
            String filterStr = substituteFields(js.m_session, this, Helper.htmlDecode(getProperty(FILTERSTR, "")), dataSource);
            // The VR used for matching is fieldvr when set; otherwise, for DB sources or pointers
            // into the study table, the table broker's VR for the field, and any lookup error
            // leaves it empty.
            String defVR = "";
	    if (dataSource instanceof DBLayoutDataSource || 
			(checkedFP.m_source!=null && "study".equals(checkedFP.m_source.m_stable)) ){
		try {
		    defVR = tb.getVR(checkedFP.m_sfieldID);
		} catch (Throwable e){}
	    }
            String vr = getProperty(FIELDVR, defVR);
		   
            // The chosen type decides how filterStr is matched against the value; a match still
            // needs AreaGroup's visibility to be true.
            IMType type = IMType.getTypeFor(vr);
	    boolean result = type.isMatching(js.m_session, filterStr, value, false);
            return result && super.isVisible(js, operationMode, dataSource);
        }
        if (PROFILECHECK.equals(condition)){
            try {
                check(js);
            } catch (IMException e){
                Helper.DEBUG("ConditionalAreaGroup.check", Helper.throwable2String(e));
            }
            String value = null;
            try {
                // The field id itself may contain placeholders, which are expanded before the
                // preference is read; read failures become a RuntimeException.
                value = getProfileValue(js.m_session, substituteFields(js.m_session, this, checkedFP.m_sfieldID, dataSource)); 
            } catch (Exception e) {
                throw new RuntimeException("An Exception occurred while reading profile value: " + Helper.toString(e));
            }
            String filterStr = substituteFields(js.m_session, this, Helper.htmlDecode(getProperty(FILTERSTR, "")), dataSource);
            String vr = getProperty(FIELDVR, "");
            IMType type = IMType.getTypeFor(vr);
	    boolean result = type.isMatching(js.m_session, filterStr, value, false);
            return result && super.isVisible(js, operationMode, dataSource);
        }
        if (condition.equals(RIGHTSCHECK) || LICENSECHECK.equals(condition)){
            try {
                check(js);
            } catch (IMException e){
                Helper.DEBUG("ConditionalAreaGroup.check" , Helper.throwable2String(e));
            }
            String filterStr = getProperty(FILTERSTR, "");
            
            // A leading "!" negates the test: without it the group shows when any listed right or
            // license is held, with it when any listed one is missing.
            boolean negated = filterStr.startsWith("!");
            if (negated){
        	filterStr = filterStr.substring(1);
            }
            if (condition.equals(RIGHTSCHECK)){
        	String rights = js.m_session.getRights().getStringRepresentation();
        	// Each filter character is one right letter; e.g. filter "AB" with rights "BX" shows
        	// the group through 'B', while "!AB" with rights "AB" hides it because both are
        	// present.
        	for (int i = 0; i < filterStr.length(); i++){
        	    if ((rights.indexOf("" + filterStr.charAt(i)) == -1) == negated){
                	return super.isVisible(js, operationMode, dataSource);
        	    }
        	}
            } else {
        	// Licenses are numbers separated by semicolons; tokens that do not parse are skipped,
        	// so "12;x;7" tests licenses 12 and 7.
        	StringTokenizer st = new StringTokenizer(filterStr, ";");
        	while (st.hasMoreTokens()){
        	    try {
        		int lic = Integer.parseInt(st.nextToken());
        		if (TabBean.hasLicense(lic) != negated){
        	            return super.isVisible(js, operationMode, dataSource);
        		}        		
        	    } catch (Throwable e){}
        	}
            }
            // No listed right or license satisfied the test.
            return false;
        }
        // Compares against the root layout's full type, e.g. a condition Type_Is_ plus that exact
        // type string.
        if (condition.startsWith(TYPEIS)){
            return (TYPEIS + getRoot().getFullLayoutType()).equals(condition);
        }
        // Conditions without a branch above, and those whose test passed without returning, fall
        // back to AreaGroup's visibility.
        return super.isVisible(js, operationMode, dataSource);
    }
    

    /**
     * Loads the user's preferences for the user and primary group on each call; prpName is matched
     * ignoring case.
     */
    public static String getProfileValue(Session session, String prpName) throws IOException, SQLException {
        User user = session.getUser();
        PreferenceManager pm = PreferenceManager.loadUserPreferences(user.getUserId(), user.getPrimaryGroupId(), false);
        // Boolean preferences become "1" or "0", so the matcher compares numbers; ThumbSize
        // returns the stored value and unknown names return null after logging.
        if ("Radiologist".equalsIgnoreCase(prpName)) {
            return  "true".equalsIgnoreCase(pm.getResolvedValue(PreferenceEnum.SHOW_RADIOLOGIST)) ? "1" : "0";
        } else if("Transcriber".equalsIgnoreCase(prpName)) {
        	return  "true".equalsIgnoreCase(pm.getResolvedValue(PreferenceEnum.SHOW_TRANSCRIBER)) ? "1" : "0";
        } else if("ThumbSize".equalsIgnoreCase(prpName)) {
            return pm.getResolvedValue(PreferenceEnum.KEY_IMAGE_SIZE);
        } else {
            Helper.ERRORLOG("Unknown parameter: " +  prpName);
            return null;
        }
    }
    
    
    
    // Replaces each $$field$$ placeholder in the text with the field's value from the data source.
    public static String substituteFields(Session session, LayoutPart container, String text, LayoutDataSource dataSource){
        if (text == null){
            return null;
        }
        // pos marks the first character not yet copied; each placeholder's text is replaced by the
        // field value.
        StringBuffer txt = new StringBuffer(64);
        int pos = 0;
        try {
            int p;
            // Placeholders are scanned left to right: "Age $$AGE$$ y" with AGE "42" gives "Age 42
            // y", and a null value drops the placeholder entirely.
            while (-1 != (p = text.indexOf("$$", pos))){
                // An unclosed $$ leaves q at -1, making substring throw; that RuntimeException is
                // rethrown by the handler below.
                int q = text.indexOf("$$", p + 2);
                String fld = text.substring(p + 2, q);
                FieldPointer fp = new FieldPointer(container, fld);
                String val = dataSource.getValue(fp);
                txt.append(text.substring(pos, p));
                if (val != null){
                    txt.append(val);
                }
                pos = q + 2;
            }
        } catch (Throwable th){
            // Runtime exceptions propagate, while other throwables stop the scan and the
            // unprocessed rest is kept as is.
            if (th instanceof RuntimeException){
                throw (RuntimeException) th;
            }
        }
        // Appends the text after the last placeholder, or the whole text when none was found.
        if (pos < text.length()){
            txt = txt.append(text.substring(pos));
        }
        return txt.toString();
    }


    /**
     * Uses the same $$ scan as substituteFields but only collects a pointer per placeholder
     * without reading values; null text yields an empty set.
     */
    public static Set<FieldPointer> collectEnbeddedFields(LayoutPart container, String text){
            Set<FieldPointer> result = new HashSet<FieldPointer>();
            if (text == null){
                return result;
            }
            int pos = 0;
            try {
                int p;
                while (-1 != (p = text.indexOf("$$", pos))){
                    int q = text.indexOf("$$", p + 2);
                    String fld = text.substring(p + 2, q);
                    FieldPointer fp = new FieldPointer(container, fld);
                    result.add(fp);
                    pos = q + 2;
                }
            } catch (Throwable th){
                if (th instanceof RuntimeException){
                    throw (RuntimeException) th;
                }
            }
            return result;
        }

    /**
     * Builds the editor form from the shared property table in PROPSLIST order.
     */
    public String getPropertiesForm(JspSession js, String prefix){
        return getPropertiesForm(js, prefix, VALIDPROPS, PROPSLIST, null);
    }
    
    /**
     * Mandatory fields are validated only when the group is visible in EDITING mode, so hidden
     * content cannot block saving.
     */
    public void checkMandatory(JspSession js, Validator validator) {
        if (isVisible(js, EDITING, validator.getDataSource())){
            super.checkMandatory(js, validator);
        }
    }    

    /**
     * Adds the checked field when it carries an aggregate function, so it is gathered alongside
     * the children's aggregates; only a prior check call can set it.
     */
    public Set<StrictFieldPointer> getContainedAggregates(Session session) {
        Set<StrictFieldPointer> result = super.getContainedAggregates(session);
        if (checkedFP != null && checkedFP.m_sAggregateFunction != null){
            result.add(new StrictFieldPointer(checkedFP));
        }
        return result;
    }

    /**
     * Returns a new instance attached to the given parent; no properties or checkedFP are carried
     * over here.
     */
    public ConditionalAreaGroup createCloneInstance(LayoutPart parent){
        return new ConditionalAreaGroup(parent);
    }
    
}
