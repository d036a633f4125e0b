/*
 * Matches studies to scheduled orders in both directions and merges them when they agree.
 * findMatchingOrders and findMatchingStudy each ask the matching rules one way and then check the
 * reverse way, so correctStudy and correctOrder merge only a study and orders that point at each
 * other. After a successful merge, a StudyCorrectedEvent is dispatched for the study. As a
 * scheduled script, runCommand signs in a service session and runs correctExpiredOrders, which
 * selects overdue orders, groups them by PSTYIUID and corrects each group. The static fields are
 * built once when the class loads and are shared by every method.
 */
package mellevex.dcprocessing;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.table.IMFieldManager;
import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.CorrectionType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyCorrectedEvent;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.ClassesKeystoreParam;
import com.calretro.pacs.toolbox.LoginServiceToolbox;
import com.calretro.pacs.util.ServerCfg;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskToolbox;
import mellevex.taskd.Taskd;
import mellevex.util.Helper;
import mellevex.util.StudyEventList;
import mellevex.util.Syslog;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Properties;
import java.util.Vector;

public class AutoCorrection extends IMScript {

    /**
     * Table name read from the environment; every query and matching call uses it, so all lookups
     * go to the same study table.
     */
    static final String m_studyTableName = IMEnvBase.getEnv("STUDYTBL");
    static Matching m_matching;
    static Merge m_merge;
    static IMFieldManager m_fm;
    static Syslog m_genLogger;
    static Syslog m_operLogger;
    
    static {
        // Runs once at class load, so the loggers, matching rules, merge helper and field manager
        // exist before any static method runs; a failure here leaves the class unusable.
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
    	m_genLogger = new Syslog("autocorrection", 0, IMEnvBase.getEnv("LOG_FACILITY"));
    	m_operLogger = new Syslog("autocorrection", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY"));
    	m_matching = new Matching(ServerCfg.MATCHING.pathString());
        m_merge = new Merge();
        m_fm = tb.getIMFieldManager(IMEnvBase.getEnv("FIELDSTBL"),
                IMEnvBase.getEnv("TYPESTBL"), IMEnvBase.getEnv("STUDYTBL"));
    }
    
    // returns the matching orders in case that the passed study matches them
    static Vector<Merge.Order> findMatchingOrders(Properties studyAttributes)
            throws SQLException {
        // First direction: the order UIDs the rules match to this study. A null result means no
        // candidates, and the method gives up.
        String[] order = m_matching.getMatchingOrders(studyAttributes,
                m_studyTableName, m_genLogger);
        if (order == null) {
            return null;
        }
        Vector<Properties> v = new Vector<Properties>();
        for (int i = 0; i < order.length; i++) {
            // Each order UID is loaded as a full row; if any one row is missing, the whole match
            // is dropped rather than merging a partial set.
            Properties prp = getStudyAttributes(order[i]);
            if (prp == null) {
                return null;
            }
            v.add(prp);
        }
        Properties[] orderAttributes = v.toArray(new Properties[0]);
        // Reverse direction: the loaded orders must lead back to exactly the passed study, judged
        // by STYIUID. For example, orders O1 and O2 matched from study S are returned only if O1
        // and O2 in turn match S.
        String study = m_matching.getMatchingStudy(orderAttributes,
                m_studyTableName, m_genLogger);
        if (study == null) {
            return null;
        }
        // if the passed study is matching to the orders, return the orders
        if (study.equals(studyAttributes.getProperty("STYIUID"))) {
            Vector<Merge.Order> orders = new Vector<Merge.Order>();
            for (Properties orderPrp : orderAttributes) {
                String uid = orderPrp.getProperty("STYIUID");
                String stat = orderPrp.getProperty("PRIORITY");
                // The PRIORITY value is handed to Merge.Order, which correctStudy later asks
                // through isStat.
                orders.add(new Merge.Order(uid, null, stat));
            }
            return orders;
        } else {
            return null;
        }
    }

    /**
     * Returns the UID of the study that matches the given order rows, or null. The study must have
     * been received at least 15 minutes ago, and its own matching orders must be the same set as
     * the given ones.
     */
    static String findMatchingStudy(Properties[] orderAttributes)
            throws SQLException {
        String study = m_matching.getMatchingStudy(orderAttributes,
                m_studyTableName, m_genLogger);
        if (study == null) {
            return null;
        }
        Properties studyAttributes = getStudyAttributes(study);
        if (studyAttributes == null) {
            return null;
        }
        // check receive date time of study
        m_genLogger.syslog(7, "Matching study " + study + " Checking receive date");
        // A missing RCVDATETIME skips the age check entirely; the study can still match.
        String receiveDateTime = studyAttributes.getProperty("RCVDATETIME", "");
        if (!"".equals(receiveDateTime)) {
            long curDateTime = System.currentTimeMillis();
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long rcvDateTime = dateFormat.parse(receiveDateTime).getTime();
                // Example: a study received 10 minutes ago gives 600000 ms, which is under the
                // limit, so null is returned.
                if ((curDateTime - rcvDateTime) < 900000) {// time between now and
                                                           // receiving of study
                                                           // less than 15 min ->
                                                           // do autocorrection
                                                           // of these study the
                                                           // next time
                    return null;
                }
            } catch (ParseException peEx) {
                // An unparseable receive time is treated like a too-recent one: no match in this
                // run.
                return null;
            }
        }
        // check if matching orders have the same order uids
        m_genLogger.syslog(7, "Get Matching orders to " + study);
        String[] orders = m_matching.getMatchingOrders(studyAttributes,
                m_studyTableName, m_genLogger);
        if (orders == null || orders.length == 0) {
            return null;
        } else {
            m_genLogger.syslog(7, "Matching Orders found for " + study
                    + " check if the same as original ones");
            // Sets are compared, not arrays, so order and duplicate UIDs do not matter. {O1,O2}
            // equals {O2,O1}, but a study that matches {O1,O2,O3} is rejected for the given
            // {O1,O2}.
            HashSet<String> originalOrders = new HashSet<String>();
            HashSet<String> matchingOrders = new HashSet<String>();
            for (int i = 0; i < orderAttributes.length; i++) {
                m_genLogger.syslog(7, "original order" + orderAttributes[i]
                        .getProperty("STYIUID", ""));
                originalOrders.add(orderAttributes[i]
                        .getProperty("STYIUID", ""));
            }
            for (int i = 0; i < orders.length; i++) {
                m_genLogger.syslog(7, "found order" + orders[i]);
                matchingOrders.add(orders[i]);
            }
            if (originalOrders.equals(matchingOrders)) {
                m_genLogger.syslog(6, "Return matching study " + study);
                return study;
            } else {
                m_genLogger.syslog(6, "NOT matching study");
                return null;
            }
        }
    }
    
    /**
     * Order-driven correction. It looks up the study for this group of order rows, merges the
     * orders into it, and dispatches a LATE correction event. It returns false on empty input,
     * when no study matches, or when the merge fails.
     */
    static boolean correctOrder(Session session, Properties[] orderAttributes) throws SQLException, EPException {
        if (orderAttributes == null || orderAttributes.length == 0) {
            return false;
        }
        // just for logging
        String logOrders = "";
        Vector<Merge.Order> vOrders = new Vector<Merge.Order>(); 
        for (int i = 0; i < orderAttributes.length; i++) {
            String orderUid = orderAttributes[i].getProperty("STYIUID");
            String stat = orderAttributes[i].getProperty("PRIORITY");
            vOrders.add(new Merge.Order(orderUid, null, stat));
            logOrders += "," + orderUid;
        }
        // Strips the leading comma. This is safe only because the empty-array check above
        // guarantees at least one UID was appended.
        logOrders = logOrders.substring(1);
        String study = findMatchingStudy(orderAttributes);
        if (study == null) {                                    
            m_genLogger.syslog(6, "No matching study found for orders " +
                               logOrders);
            return false;
        }
        m_genLogger.syslog(6, "Matching study found for orders " +
                           "(orders: " + logOrders + "; study: " + study + ")");
        // The merge result decides both the log level and whether the event is dispatched; a
        // failed merge dispatches nothing.
        if (m_merge.mergeStudies(study, vOrders, m_fm,
                m_operLogger, session)) {
            m_genLogger.syslog(6, 
                               "Study has been autocorrected (order: " + logOrders + "; study: " + study + ")");
            StudyCorrectedEvent event = new StudyCorrectedEvent(study, CorrectionType.LATE);
            StudyEventList.dispatchEvent(study, event, null, false, StudyEventList.SyncMode.ANY_PARENT);
            return true;
        }
        m_genLogger.syslog(3, "Autocorrecting study failed " + "(order: " + logOrders + "; study: " + study + ")");
        return false;
    }

    /**
     * Loads each order UID's row and delegates to the Properties[] overload. An unknown UID makes
     * the whole call return false before any matching is done.
     */
    public static boolean correctOrder(Session session, String[] order) throws SQLException, EPException {
        if (order == null || order.length == 0) {
            return false;
        }
        Vector<Properties> v = new Vector<Properties>();
        for (int i = 0; i < order.length; i++) {
            Properties prp = getStudyAttributes(order[i]);
            if (prp == null) {
                return false;
            }
            v.add(prp);
        }
        Properties[] prps = v.toArray(new Properties[0]);
        return correctOrder(session, prps);
    }

    /**
     * Study-driven correction. It finds the orders that match back to this study, may raise the
     * job's priority, merges, and dispatches an AUTO correction event. It returns false when no
     * orders match or the merge fails.
     */
    public static boolean correctStudy(Session session, IMScriptContext ctx, Properties studyAttributes) throws SQLException, EPException {
        String study = studyAttributes.getProperty("STYIUID");
        Vector<Merge.Order> orders = findMatchingOrders(studyAttributes);
        if (orders == null || orders.isEmpty()) {
            m_genLogger.syslog(6,
                    "No matching orders found for study " + study);
            return false;
        }
        // just for logging
        String logOrders = "";
        boolean stat = false;
        for (Merge.Order order : orders) {
            logOrders += "," + order.getUID();
            // One stat order is enough to mark the whole set as stat.
            stat |= order.isStat();
        }
        // raise the job priority if any matching order is stat
        if (stat && ctx != null && ctx.getJobId() != null) {
            Helper.DEBUG("correctStudy", "Increase job priority for " + ctx.getJobId() + " (" + study + ")");
            // A failure to change the priority is only logged at debug level; the correction still
            // goes ahead.
            try {
                Taskd.changeRelPriority(ctx.getJobId(),
                        TaskToolbox.getStatStudyRelPriority(), null, null);
            } catch (Throwable th) {
                // print exception in debug message
                Helper.DEBUG("correctStudy", Helper.throwable2String(th));
            }
        }
        // The orders list is non-empty here because of the check above, so removing the first
        // comma is safe.
        logOrders = logOrders.substring(1);
        m_genLogger.syslog(6,
                "Matching orders found for study " + "(order: " + logOrders
                        + "; study: " + study + ")");
        if (m_merge.mergeStudies(study, orders, m_fm, m_operLogger, session)) {
            m_genLogger.syslog(6,
                    "Study has been autocorrected " + "(order: " + logOrders
                            + "; study: " + study + ")");
            StudyCorrectedEvent event = new StudyCorrectedEvent(study, CorrectionType.AUTO);
            StudyEventList.dispatchEvent(study, event, null, false, StudyEventList.SyncMode.ANY_PARENT);
            return true;
        }
        m_genLogger.syslog(3, "Autocorrecting study failed " + "(order: " + logOrders
                + "; study: " + study + ")");
        return false;
    }

    /**
     * Loads the study's row by UID and delegates; an unknown UID returns false.
     */
    public static boolean correctStudy(Session session,IMScriptContext ctx,String study) throws EPException,
            SQLException {
        Properties prp = getStudyAttributes(study);
        if (prp == null) {
            return false;
        }
        return correctStudy(session,ctx,prp);
    }

    /**
     * Returns the first row whose STYIUID equals the UID, as Properties, or null if no row exists.
     * The UID is bound as a statement parameter.
     */
    static Properties getStudyAttributes(String study) throws SQLException {
        Properties prp = null;
        String query = "select * from " + m_studyTableName + " WHERE "
                + "STYIUID" + "=?";
        try(SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, study);
        	ResultSet rs = sps.executeQuery()) {
            if (rs.next()) {
                prp = makePropFromRow(rs);
            }
        }
        return prp;
    }

    /**
     * Selects orders with MAINST below zero that have no date or a date before the start of
     * tomorrow, and excludes those with Dcstudy_D set to 'yes'. Under SQL rules, a row whose
     * Dcstudy_D is NULL fails the != test and is also left out.
     */
    public static String createWhereClauseForExpiredOrders() {
        return " WHERE " + "MAINST" + "<0 AND ("
                + "THEDATETIME" + " IS NULL OR " + "THEDATETIME"
                + "<DATE_ADD(CURDATE(), INTERVAL 1 DAY)) AND "
                + "Dcstudy_D" + "!='yes'";
    }
    
    /**
     * Keys are the column names as reported by the metadata. Columns whose value is SQL NULL are
     * left out, so callers see them through the getProperty default. A null ResultSet gives null.
     */
    public static Properties makePropFromRow(ResultSet rs) throws SQLException {
        if (rs == null) 
            return null;
        Properties prpRow = null;
        prpRow = new Properties();
        ResultSetMetaData meta = rs.getMetaData();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            String col = meta.getColumnName(i);
            String val = rs.getString(i);
            if (col != null && val != null) { // do not set empty values
                prpRow.setProperty(col, val);
            }
        }
        return prpRow;
    }
    
    // finds orders that have mainst<0 and thedatetime before tomorrow,
    // groups them by PSTYIUID and tries to correct each group
    public static void correctExpiredOrders(Session session) throws SQLException, EPException {
        // Sorting by PSTYIUID keeps rows of the same parent together, which the grouping loop
        // below depends on.
        String query = "select * from " + m_studyTableName
                + createWhereClauseForExpiredOrders() + " order by "
                + "PSTYIUID";
        m_genLogger.syslog(7, "correctExpiredOrders(): " + query);
        Vector<Properties> v = new Vector<Properties>();
        try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query);
        	ResultSet rs = sps.executeQuery()) {
            // pStudy starts as null, so the first row never equals it and always opens a new
            // group, even when its PSTYIUID is missing and read as "".
            String pStudy = null;
            while (rs.next()) {
                Properties prp = makePropFromRow(rs); // converts db row into
                                                        // prop list
                if (prp == null) {
                    continue;
                }
                // Example: PSTYIUID values A, A, B give the group [A,A], which is corrected when B
                // arrives; [B] is corrected after the loop. Rows without PSTYIUID all fall into
                // one "" group.
                if (prp.getProperty("PSTYIUID", "").equals(pStudy)) {
                    v.add(prp);
                    continue;
                } else {
                    if (!v.isEmpty()) {
                        Properties[] groupOrders = v.toArray(new Properties[0]);
                        // The result is ignored, but an exception thrown from any group ends the
                        // whole scan.
                        correctOrder(session, groupOrders);
                        v.clear();
                    }
                    pStudy = prp.getProperty("PSTYIUID", "");
                    v.add(prp);
                }
            }
        }
        // Flushes the last group, which the loop never closes because no further row follows it.
        if (!v.isEmpty()) {
            Properties[] groupOrders = v.toArray(new Properties[0]);
            correctOrder(session, groupOrders);
            v.clear();
        }
    }

    @Override
    protected boolean parseArguments(String[] argv, Properties prpArgs) {
        // all arguments are ignored for this DC processing script...
        return true;
    }

    /**
     * Does nothing and reports success when the Replica config flag is "yes". Otherwise it signs
     * in a service session and corrects expired orders. Any Throwable is mapped to exit code 1
     * without logging.
     */
    @Override
    protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
        try {
        	if( "yes".equals( IMEnv.getConfigProperty(IMEnv.SELF_REC, "Replica", "no") ) )
            {
                Helper.DEBUG("AutoCorrection : disabled in Replica mode");
                return 0;
            }

            UserManagerFacade userManager = (UserManagerFacade) Connector.getInstance().get((Caller) UserManagerFacade.Caller);
            
            // The session from the signature check is passed down to every merge as the acting
            // user.
            Envelope envelope = LoginServiceToolbox.loginService( userManager, new ClassesKeystoreParam(), null);
            Session session = userManager.sessionSignatureCheck( envelope );
            
            correctExpiredOrders(session);
            return 0;
        } catch (Throwable th) {
            return 1;
        }
    }

    @Override
    protected String getDisplayName(Properties args) {
        return "Checks if studies have been created for expired orders";
    }

	/**
	 * Stand-alone entry point doing the same work as runCommand, without the Replica check;
	 * exceptions are printed instead of being turned into an exit code.
	 */
	public static void main(String[] argv)
	{
		try
		{
            UserManagerFacade userManager = (UserManagerFacade) Connector.getInstance().get((Caller) UserManagerFacade.Caller);
            
            Envelope envelope = LoginServiceToolbox.loginService( userManager, new ClassesKeystoreParam(), null);
            Session session = userManager.sessionSignatureCheck( envelope );
            
            correctExpiredOrders(session);
        } catch (Throwable th)
		{
			System.out.println("Exception caught: " + th.toString());
		}
		System.out.println("Return: OK");
	}
}
