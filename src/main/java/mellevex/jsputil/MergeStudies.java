/*
 * Builds a worklist result limited to a given set of study UIDs, checks whether those studies may
 * be merged, and starts the merge. The constructor maps each study's object table and filters the
 * worklist by SYUI. checkAccessList and checkMerge use that result to record permission problems
 * and per-study problem message IDs, and to split orders from regular studies. doMerge locks the
 * studies under a system session, then runs rmiMerge on a background thread; rmiMerge either
 * redirects to a single owning child device or writes a properties file and runs the external
 * mergeStudies command. The locks are released when the merge does not report success.
 */
package mellevex.jsputil;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.ActionCell;
import com.calretro.pacs.app.broker.table.internals.ColumnImpl;
import com.calretro.pacs.app.broker.table.internals.SimpleHeader;
import com.calretro.pacs.app.broker.table.internals.TitleTopCell;
import com.calretro.pacs.app.broker.table.internals.imtables.MergeAction;
import com.calretro.pacs.app.broker.table.internals.imtables.WorklistPropertiesImpl;
import com.calretro.pacs.common.interfaces.AkacFacade;
import com.calretro.pacs.common.interfaces.action.Action;
import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.interfaces.result.WorklistResult;
import com.calretro.pacs.common.interfaces.table.Column;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.Table;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TopCell;
import com.calretro.pacs.common.interfaces.table.WorklistProperties;
import com.calretro.pacs.common.interfaces.table.WorklistTableParams;
import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.merge.MergeWidgetData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.StudyRecordRow;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.ObjectDB;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.store.SpsTools;
import com.calretro.pacs.toolbox.ClassesKeystoreParam;
import com.calretro.pacs.toolbox.LoginServiceToolbox;
import com.calretro.pacs.toolbox.OutsideScopeToolbox;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;
import com.calretro.rmisubstitute.param.RmiLockResult;
import com.calretro.rmisubstitute.param.StudyLockMode;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.exception.IMGeneralException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;
import mellevex.types.string.IMTypePN;
import mellevex.util.Helper;
import mellevex.util.HoverTable;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;
import mellevex.util.RunCommandResult;
import mellevex.util.StoreState;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class MergeStudies {

    static IMTypePN m_typePN = new IMTypePN();
            
    /**
     * Study instance UIDs as passed in; every check, lock and the merge itself work on this list,
     * and its order is kept in the "Studies" property.
     */
    Vector<String>  m_studies;       
    /**
     * Study UID to lock ID, created and filled only by systemLockStudies; systemUnlockStudies
     * reads it, so it must be called after a lock attempt.
     */
    Map<String, String> m_lockIDs;
    Session         m_session;      
    FieldManager 	m_fieldManager;
    WorklistResult      m_result;       
    TableDescriptor     m_tableDescriptor;
    String              m_errorMessage = "";    
    /**
     * Study UID to the message IDs recorded for it; the IDs match the hover-table keys added in
     * the constructor, and an empty map is what makes checkMerge succeed.
     */
    Hashtable<String,Vector<String>> m_studyProblem = new Hashtable<String,Vector<String>>();
    /**
     * Null until checkMerge runs; then it holds each study, or the source study in place of each
     * shortcut whose source is in the access list.
     */
    Vector<String>          m_sourceStudies;
    boolean                 m_hasOrders;
    boolean                 m_hasShortcuts;
    /**
     * Starts true and is cleared by checkMerge as soon as one shortcut's source study is outside
     * the access list.
     */
    boolean		    	    m_canRedirectShortcuts;
    HoverTable              m_hoverTable;
    /**
     * Set by checkAccessList only for studies outside the access list; when true, the global
     * restriction is lifted on m_result.
     */
    private boolean m_needsIgnoreGR;
    
    public MergeStudies( Vector<String> studies, Session session )
    {
        m_studies = studies;        
        m_session = session;    
        m_sourceStudies = null;
        m_hasOrders = false;
        m_hasShortcuts = false;
        m_canRedirectShortcuts = true;

        // create table description
        TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
        // Uses the same table layout as the cases worklist page, so the merge table shows the same
        // columns.
        m_tableDescriptor = tb.getTableDescriptor("/cases/index.jsp", false, false, false, false);
	// The field manager reads fields from both the study table and the mapped object table, which
	// is why each study is mapped below before the result is built.
	String SQLtables[] = { IMEnvBase.getEnv("STUDYTBL"), ObjectDB.MAPPEDOBJTABLE };	   
	m_fieldManager = tb.getIMSQLFieldManager(IMEnvBase.getEnv("FIELDSTBL"), IMEnvBase.getEnv("TYPESTBL"), SQLtables); 
	m_tableDescriptor.setFieldManager(m_fieldManager);
        StringBuffer styFilter = new StringBuffer();

        // Builds ";uid1;uid2..." and maps each study's object table; for studies A and B the
        // filter becomes "A;B" after substring(1). An empty list makes substring(1) throw
        // StringIndexOutOfBoundsException, so at least one study is required.
        for( int  i = 0; i < m_studies.size(); ++i )
        {
            String study = m_studies.elementAt(i);
            ObjectDB.mapObjectTable(study);
            styFilter.append(';').append(study);
        }

        Properties filters = new Properties();
        filters.setProperty("SYUI", styFilter.substring(1));

        ListDescriptor listDesc = tb.getListDescriptor();
        WorklistTableParams tparams = tb.getWorklistTableParams(listDesc,m_session);
        // Defaults are applied first and the SYUI filter after them, so the list holds only the
        // requested studies.
        tparams.setDefaults("/cases/index.jsp", listDesc,session);
        tparams.setFilters(filters);

        m_tableDescriptor.setTableParams(tparams);
        // create internal object					        
	    m_result = tb.getWorklistResult(session, m_tableDescriptor,true,true);
        m_tableDescriptor.setResult(m_result);    
        // One hover message per problem ID that checkMerge can record; the redirect case is shown
        // as a warning but reuses the MERGE_PROBLEM_SHORTCUT text.
        m_hoverTable = new HoverTable("mergeHover",new HoverTable.Position(HoverTable.OffsetType.ABSOLUTE,50,HoverTable.OffsetType.ELEMENT_BOTTOMRIGHT,5));
        m_hoverTable.add(new HoverTable.Message("MERGE_PROBLEM_READONLY", "warning","Error",LocalizedMessage.getSimpleMessage("MERGE_PROBLEM_READONLY")));
        m_hoverTable.add(new HoverTable.Message("MERGE_PROBLEM_SHORTCUT", "warning","Error",LocalizedMessage.getSimpleMessage("MERGE_PROBLEM_SHORTCUT")));
        m_hoverTable.add(new HoverTable.Message("MERGE_PROBLEM_SHORTCUT_REDIRECT", "warning","Warning",LocalizedMessage.getSimpleMessage("MERGE_PROBLEM_SHORTCUT")));
    }
    public String getErrorMessage()
    {
        return m_errorMessage;
    }
            
    /**
     * Creates the study's vector on first use; repeated IDs for the same study are all kept.
     */
    void addProblemMessage(String study, String msgId) {
        Vector<String> problems = m_studyProblem.get(study);
        if (problems == null) {
            problems = new Vector<String>();
            m_studyProblem.put(study, problems);
        }
        problems.add(msgId);
    }
    
    /**
     * A study outside the access list counts as allowed only if it was acknowledged as out of
     * scope; the results are AND-combined. Example: A in the list and B outside but acknowledged
     * gives true and lifts the global restriction; if B is not acknowledged the result is false
     * with an error message. m_needsIgnoreGR ends up holding the answer for the last study checked
     * outside the list.
     */
    public boolean checkAccessList()
    {
        boolean allInAccessList=true;
        Iterator<String> iter = m_studies.iterator();
        while( iter.hasNext() ) 
        {
            String syui = iter.next();
            if( !m_result.isInAccessList(syui) ) {
                m_needsIgnoreGR = OutsideScopeToolbox.isStudyAcknowledged(m_session ,syui);
                allInAccessList &= m_needsIgnoreGR;
            }
        }
        
        m_errorMessage = allInAccessList ? "" : "You have no right to merge some studies";
         
        if(m_needsIgnoreGR) m_result.ignoreGlobalRestriction();
        return allInAccessList;
    }
            
    /**
     * Split the studies into orders (negative MAINST) and regular studies
     * 
     * @return true, if any of the studies is an order
     * @throws SQLException
     */
    boolean hasOrders(Vector<String> orders, Vector<String> studies) throws SQLException {
        // With no studies the query is skipped and both vectors stay as the caller passed them.
        if (m_studies.isEmpty()) {
            return false;
        } 
        // The IN clause gets one placeholder per study, bound to m_studies in order; UIDs absent
        // from the study table land in neither vector.
        try ( SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(
            "select STYIUID, MAINST from " + IMEnvBase.getEnv("STUDYTBL") +
            " where STYIUID IN " + SpsTools.createInClause(m_studies.size()), m_studies); 
            ResultSet rs = sps.executeQuery() ) {
            //////////
            // evaluate result for every record
            //////////
            while (rs.next()) {
                String study = rs.getString("STYIUID");
                int mainst = rs.getInt("MAINST");
                if (mainst < 0) {
                    orders.add(study);
                } else {
                    studies.add(study);
                }
            }
        }
        // Tests the caller's whole orders vector, so entries it held before the call also count.
        return !orders.isEmpty();
    }
        
    /**
     * For each study, a failed editability check records READONLY; a study whose source differs is
     * a shortcut, recorded as REDIRECT and replaced by its source when the source is accessible,
     * otherwise recorded as SHORTCUT. A read-only study still goes through the shortcut check.
     * Because the redirect case also records a problem, one redirectable shortcut already makes
     * this return false. Example: A editable, B a shortcut to accessible C gives source studies
     * [A, C], m_hasShortcuts true and false returned.
     */
    public boolean checkMerge(Vector<String> orders, Vector<String> studies) throws SQLException, IMException {
        m_sourceStudies = new Vector<String>();
        Iterator<String> iter = m_studies.iterator();
        while( iter.hasNext() ) 
        {
            String study = iter.next();
            try {
                // Non-editability is signalled by an IMGeneralException; only that type is caught
                // here, and other exceptions leave the method.
                EditToolbox.isStudyEditable(m_session, study, "", "");
            }
            catch (IMGeneralException e) {
                addProblemMessage( study, "MERGE_PROBLEM_READONLY");
            }
            String sourceStudy = StudyToolbox.getSourceStudyDB(study);
            if( !study.equals(sourceStudy)) {
                m_hasShortcuts = true;
                // we will allow merge without source study, if we have
                // access to it, as it will be added to the set.
                if( m_result.isInAccessList(sourceStudy) ) {
                    m_sourceStudies.add( sourceStudy );                    
                    addProblemMessage( study, "MERGE_PROBLEM_SHORTCUT_REDIRECT");
                    continue;
                }
                m_canRedirectShortcuts = false;
                addProblemMessage( study, "MERGE_PROBLEM_SHORTCUT");
                continue;
            }
            m_sourceStudies.add( study );
        }
        // Runs after the loop and queries the original studies, not the source studies.
        if (hasOrders(orders, studies)) {
            m_hasOrders = true;
        } 
        return m_studyProblem.isEmpty(); // true only if no problems were recorded
    }

    /**
     * Unlock all the studies in the stack.
     *
     * TODO: is this supposed to be a RMI call to allow other servers to be utilized??
     *
     */
    void systemUnlockStudies(){
        // Nothing was locked, so no system login is made.
        if( m_lockIDs.isEmpty()){
            return;
        }

        UserManagerFacade um = (UserManagerFacade) Connector.getInstance().get((Caller) UserManagerFacade.Caller);
        Envelope userEnvelope = null;
        Session session = null;
        try {
            // Logs in as "@system"; if this fails the session stays null and the unlock call below
            // is still made with it.
            userEnvelope = LoginServiceToolbox.loginService( um, new ClassesKeystoreParam(), "@system");
            session = um.sessionSignatureCheck(userEnvelope );
        }
        catch(Exception e1) {
            Helper.defaultCatch(e1);
        }

        try {
            // Releases every lock ID collected by systemLockStudies in one call; failures are only
            // logged.
            AkacFacade.unlockStudies( session, m_lockIDs);
        } catch( Exception e){
            Helper.defaultCatch(e);
        }
    }

    /**
     * Locks all studies in BREAKANDLOCK mode under a system session and returns true only when
     * every study locked. A login or lock-call failure returns false right after being logged. On
     * partial failure the IDs of the studies that did lock remain in m_lockIDs.
     */
    private boolean systemLockStudies(){
        m_lockIDs = new HashMap<String,String>();

        UserManagerFacade um = (UserManagerFacade) Connector.getInstance().get((Caller) UserManagerFacade.Caller);
        Envelope userEnvelope = null;
        Session session = null;
        try {
            userEnvelope = LoginServiceToolbox.loginService( um, new ClassesKeystoreParam(), "@system");
            session = um.sessionSignatureCheck(userEnvelope );
        }
        catch(Exception e1) {
            Helper.defaultCatch(e1);
            return false;
        }

        Map<String, RmiLockResult> lockRes;
        try {
            lockRes = AkacFacade.lockStudies(session, m_studies.toArray( new String[m_studies.size()]), StudyLockMode.BREAKANDLOCK);
        } catch( Exception e){
            Helper.defaultCatch(e);
            return false;
        }

        Set<String> failedStudies = new HashSet<String>();
        for( String study: m_studies){
            // A study missing from the lock result counts as failed, as does one whose result is
            // not OK.
            if( lockRes.containsKey(study) && lockRes.get(study).isOK() ){
                m_lockIDs.put( study, lockRes.get(study).m_lockID );
            } else {
                failedStudies.add( study );
            }
        }

        return failedStudies.isEmpty();
    }

    /**
    * We collect all the properties and start the subprocess
    * This process is not canceable, so it should be a shortlived one.
    *
    * @param cPrimary final primary study's iuid
    * @param cKeepReports final reports keeping policy
    * @return boolean true if merge was started
    */
    public boolean doMerge(final String cPrimary, final boolean cKeepReports) {
        // Returns as soon as the worker thread starts, not when the merge ends; any Throwable
        // before that, including a failed lock, sets m_errorMessage and returns false. For studies
        // A and B the list is built as " A B" and stored as "A B".
        try {
            final IMProperties prp = new IMProperties();
            String studylst="";
            Iterator<String> iter = m_studies.iterator();
            while( iter.hasNext() ) {
                studylst += " " + iter.next();
            }
            // Locking comes before any property is set, so no merge thread starts without all
            // locks.
            if( !systemLockStudies() ){
                throw new Throwable("Not all of the studies could be locked.");
            }

            prp.setProperty("Studies", studylst.substring(1));
            prp.setProperty("PrimaryStudy", cPrimary);
            boolean keepReports = cKeepReports;
            prp.setProperty("KeepReports", "" + keepReports);
            // The thread treats an exception like a false result, and unlocks the studies in both
            // cases.
            new Thread()
            {
                @Override
                public void run()
                {
                    Boolean isOk = false;
                    try {
                        isOk = rmiMerge(RMISubstitute.createContext(m_session),m_studies, prp, m_session.getUser().getUserId());
                    } catch (Throwable t) { 
                    } finally {
                        if( !isOk ){
                            systemUnlockStudies();
                        }
                    }
                }
            }.start();
            return true;
        }
        catch(Throwable th) {
            m_errorMessage = th.getMessage();
            return false;
        }
    }

    /**
     * Finds the owner of each study: a child device of this server, or "" for local. Example: A
     * and B both owned by child X give {X}, so the call goes to X with the same arguments; A owned
     * by X and B local give {X, ""}, merged here unless this device is DB-only. An empty study
     * list leaves owners empty and returns false.
     */
    public static Boolean rmiMerge(RMIContext context, Vector<String> studies, IMProperties descriptor, String user) throws ClassNotFoundException, SQLException, IMException, IOException, RMIException {
        // check owners
        HashSet<String> owners = new HashSet<String>();
        String singleOwner = null;
        for( String study : studies){
            StoreState storestate = new StoreState(study);
            storestate.load();
            String studyOwner = storestate.getOwnerDevice();
            if( studyOwner != null && DotcomConfig.selfDevice().isChild(studyOwner)){
                Helper.DEBUG("MergeStudies.rmiMerge(): adding owner child '"+studyOwner+"' to owners  ("+study+")");
                owners.add(studyOwner);
                singleOwner = studyOwner;
            } else {
                Helper.DEBUG("MergeStudies.rmiMerge(): adding LOCAL to owners ("+studyOwner+","+study+")");
                owners.add("");
            }
        }
        if( owners.isEmpty() ) {
            Helper.ERRORLOG("MergeStudies.rmiMerge(): No owner servers were found for merging studies ["+String.join(",", studies)+"]");
            return false;
        } if ( owners.size() == 1 ){
            // With one owner, singleOwner is non-null only when that owner is a child, so a
            // local-only set falls through to the local merge.
            if( singleOwner != null && !singleOwner.isEmpty()) {
                Helper.DEBUG("MergeStudies.rmiMerge(): redirect the call to "+singleOwner);
                return (Boolean)RMISubstitute.redirectCall( context, singleOwner, new Object[]{studies, descriptor, user});
            }
            Helper.DEBUG("MergeStudies.rmiMerge(): Perform the merge locally");
        } else {
            if( DotcomConfig.selfDevice().isDbOnly()){
                // DB Only cannot do merge.
                Helper.ERRORLOG("MergeStudies.rmiMerge(): Selected studies reside on different hubs "+String.join(",", owners)+" ["+String.join(",", studies)+"]");
                return false;
            }
            Helper.DEBUG("MergeStudies.rmiMerge(): Perform the merge locally, selected studies owned by different servers ("+String.join(",", owners)+") ["+String.join(",", studies)+"]");
        }

        // This part is local only: We write the parameters file, and run mergeStudies
        String tmpFileName = IMEnvBase.getEnv("TMP") +"/merge." + System.currentTimeMillis() +"." + Helper.getCounter();
        descriptor.recWrite(tmpFileName);

        // The external mergeStudies program reads the studies, primary study and keep-reports flag
        // from the written file, and runs for the given user.
        String cmd[] = new String[]{ IMEnvBase.getEnv("SR_HOME") + "/bin/mergeStudies", 
                                     "-f", tmpFileName,
                                     "-u", user};
        Helper.DEBUG( "MergeStudies.rmiMerge(): " + Helper.array2String(cmd) );
        RunCommandResult res = Helper.runCommandEx( cmd, null);
        // Only a non-zero exit code counts as failure; the error stream is logged with the full
        // command.
        if( res.getExitCode() != 0 ){
            Helper.ERRORLOG(String.join(" ", cmd)+" failed; error stream: " + res.getError());
            return false;
        }      

        return true;
    }
    
    /**
     * Adds a first column holding the merge action for choosing the primary study, plus a title
     * cell, then turns the table rows into StudyRecordRow objects. Each row cell is paired with
     * the field at the same index. SYUI must be one of the fields, or indexOf returns -1 and
     * row.get throws.
     */
    public MergeWidgetData getTable(String primary, boolean isInput) throws java.io.IOException, mellevex.exception.IMException
    {
        TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		MergeWidgetData result = new MergeWidgetData();
        
        WorklistProperties tprop = new WorklistPropertiesImpl();
        m_tableDescriptor.setTableProperties(tprop);
        Action act[] = new Action[1] ;
        act[0] = new MergeAction( tprop, primary, null, isInput, null);
        Column col = new ColumnImpl(new SimpleHeader( LocalizedMessage.getSimpleMessage("MERGESTUDIES_PRIMARY_STUDY")), new ActionCell("SYUI", act), "SYUI");
        
        m_tableDescriptor.addExtraColumn("_FIRST", col);
        
        TopCell topCell[] = new TopCell[1];
        topCell[0] = new TitleTopCell(tprop, LocalizedMessage.getSimpleMessage("CASES_MERGE_MERGE_STUDIES")); 
        m_tableDescriptor.setTopCells(topCell);
        
        result.setStudyHeaders(m_tableDescriptor.getFields());
        Table table = tb.getTable(m_tableDescriptor);
        for(List<String> row : table.getTabSepTableContent(m_session, 20,1)){
            StudyRecordRow srr = new StudyRecordRow();
            KeyValueList<String, String> rowMap = new KeyValueList<String, String>();
            for(int i = 0; i < m_tableDescriptor.getTableParams().getFields().length; i++){
                rowMap.add(m_tableDescriptor.getTableParams().getFields()[i], row.get(i));
            }
            
            srr.setData(rowMap);
            srr.setSyui(row.get(Arrays.asList(m_tableDescriptor.getTableParams().getFields()).indexOf("SYUI")));
            result.addStudyRecord(srr);
        }
        result.setPrimaryStudy(primary);
        return result;
	}

   
    /**
     * Theoretically, all the studies when created on the hub have the same owner device. always.
     * However, in case that somehow we ended up having more owners, we redirect to the owner
     * and there check that studies really belong to the owner. So this also protect us from 
     * client modifications.
     */ 
    public static Boolean checkStudyOwners(RMIContext context, Vector<String> studies) throws ClassNotFoundException, SQLException, IMException, IOException, RMIException {
        String owner=null;
        for( String study : studies){
            StoreState storestate = new StoreState(study);
            storestate.load();
            String studyOwner = storestate.getOwnerDevice("NULL");
            if( owner==null) { // first study
                owner = studyOwner;
            }
            else {
                if( !owner.equals(studyOwner)){                    
                    return false;
                }
            }
        } 
        if( "NULL".equals(owner)){
            return true;
        }
        return (Boolean)RMISubstitute.redirectCall( context, owner, new Object[]{studies});
    }
}
