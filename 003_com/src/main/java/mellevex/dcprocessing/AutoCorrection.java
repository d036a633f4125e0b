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
import com.calretro.pacs.toolbox.ClassesKeystoreParam;
import com.calretro.pacs.toolbox.LoginServiceToolbox;

import mellevex.dcprocessing.Merge.Order;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskToolbox;
import mellevex.taskd.Taskd;
import mellevex.util.Helper;
import mellevex.util.StudyEventList;
import mellevex.util.StudyEventList.SyncMode;
import mellevex.util.Syslog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Properties;
import java.util.Vector;

/**
 * Batch task that merges studies with their matching orders. Helpers are shared static state built
 * once when the class loads.
 */
public class AutoCorrection extends IMScript {
	
	final static String	m_studyTableName;
	static Matching		m_matching;
	static Merge		m_merge;
	static IMFieldManager m_fm;
	static Syslog			m_genLogger, m_operLogger;
	static {
		// Do the initialization here
		m_studyTableName = IMEnvBase.getEnv("STUDYTBL");
		TableBrokerFacade tb = 
   	 		(TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		m_genLogger = new Syslog( "autocorrection", 0, IMEnvBase.getEnv("LOG_FACILITY"));
		m_operLogger = new Syslog( "autocorrection", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY"));
		m_matching = new Matching(IMEnvBase.getEnv("CONF")+"/matching.cfg");
		m_merge = new Merge();
		// The field manager is built once here and reused by every merge this class runs.
		m_fm = tb.getIMFieldManager(IMEnvBase.getEnv("FIELDSTBL"), IMEnvBase.getEnv("TYPESTBL"), IMEnvBase.getEnv("STUDYTBL"));
	}
	
	/**
	 * Returns the orders for this study only when matching holds both ways: the study finds the
	 * orders, and those orders find back exactly this study. Returns null otherwise.
	 */
	static Vector<Order> findMatchingOrders(Properties studyAttributes) throws SQLException {
		// Get orders that match this study
		String[] order = m_matching.getMatchingOrders(studyAttributes, m_studyTableName, m_genLogger);
		if (order==null) {
			// No order matches this study
			return null;
		}
		
		// The study matches one or more orders, check that those orders match only this study
		Vector<Properties>	v = new Vector<Properties>();
		for (int i=0;i<order.length;i++) {
			Properties prp = getStudyAttributes(order[i]);
			// One missing order row drops the whole set, so a partial set is never merged.
			if (prp==null) {
				// The orders entry must have been deleted
				return null;
			}
			v.add(prp);
		}
		Properties[] orderAttributes = v.toArray(new Properties[0]);
		// check all matching studies
		String study = m_matching.getMatchingStudy(orderAttributes, m_studyTableName, m_genLogger);
		
		if (study==null) {
			// no unique study matches the orders
			return null;
		}
		
		// A unique match to another study means these orders belong there, so nothing is returned.
		if (study.equals(studyAttributes.getProperty("STYIUID"))) {
			// The orders match this study
			Vector<Order> orders = new Vector<Order>();
			for (Properties orderPrp:orderAttributes) {
				String uid = orderPrp.getProperty("STYIUID");
				String stat = orderPrp.getProperty("PRIORITY");
				// The order's PRIORITY value goes into the Order as its stat flag.
				orders.add(new Order(uid,null,stat));
			}
			
			return orders;
		}
		
		return null;
	}
	
	/**
	 * Checks if a given set of orders match an existing study.
	 * @param orderAttributes The orders to match
	 * @return The matching study, or null if no unique match can be found 
	 */
	static String findMatchingStudy(Properties[] orderAttributes) throws SQLException {
		// Get study that matches the orders
		String study = m_matching.getMatchingStudy(orderAttributes, m_studyTableName, m_genLogger);
		if (study==null) {
			// No study matches any of the orders
			return null;
		}
		// The study can vanish between matching and this lookup.
		Properties studyAttributes = getStudyAttributes(study);
		if (studyAttributes == null) {
		    return null;
		}
		
		// check receive date/time
		m_genLogger.syslog(7, "Matching study " + study + " Checking receive date");
		String receiveDateTime = studyAttributes.getProperty("RCVDATETIME", "");
		// With no receive time the delay check is skipped, and the study qualifies at once.
		if ("".equals(receiveDateTime) == false) {
		    // Get system date & time
		    long curDateTime = System.currentTimeMillis();

		    try {
		        // The config is read again on every call, so timeout edits apply without a
		        // restart.
		        AutoCorrectionConfigReader reader = new AutoCorrectionConfigReader();
		        reader.checkAndLoad();
		        
		        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		        long rcvDateTime = dateFormat.parse(receiveDateTime).getTime();

		        Helper.DEBUG("timeout: " + ((AutoCorrectionTimeoutConfiguration)reader
		                .getConfiguration()).getTimeout() + " minutes");
		        // A study younger than the timeout is left for a later run. Example: timeout "10"
		        // gives 600000 ms, so a study received 5 minutes ago is skipped. A non-numeric
		        // timeout throws NumberFormatException, which is not caught here.
		        if (curDateTime - rcvDateTime < Integer.valueOf(((AutoCorrectionTimeoutConfiguration)
		                reader.getConfiguration()).getTimeout()).intValue() * 1000 * 60) {
		            Helper.DEBUG("findMatchingStudy", "Study " + study
		                    + " received at " + receiveDateTime
		                    + " which is within timeout period of " + ((AutoCorrectionTimeoutConfiguration)
		                    reader.getConfiguration()).getTimeout() + " minutes");
		            return null;
		        }
		    } catch (ParseException peEx) {
		        // A receive time not in "yyyy-MM-dd HH:mm:ss" form blocks correction.
		        return null;
		    }
		}
		
		// The orders match one study, check that this study matches exactly the same orders
		m_genLogger.syslog(7,"Get Matching orders to " + study);
		String[] orders = m_matching.getMatchingOrders(studyAttributes, m_studyTableName, m_genLogger);
		if (orders==null || orders.length==0) {
			return null;
		}

		m_genLogger.syslog(7, "Matching Orders found for " + study
		        + " check if the same as original ones");
		
		HashSet<String>	originalOrders = new HashSet<String>();
		HashSet<String> matchingOrders = new HashSet<String>();
		
		for (int i=0;i<orderAttributes.length;i++) {
			m_genLogger.syslog(7, "original order" + orderAttributes[i].getProperty("STYIUID",""));
			originalOrders.add(orderAttributes[i].getProperty("STYIUID",""));
		}
		for (int i=0;i<orders.length;i++) {
			m_genLogger.syslog(7, "found order" + orders[i]);
			matchingOrders.add(orders[i]);
		}
		
		// Set equality makes the order of UIDs and any duplicates irrelevant. The match must still
		// be exact both ways.
		if(originalOrders.equals(matchingOrders)) {
			m_genLogger.syslog(6, "Return matching study " + study);
			return study;
		} else {
			m_genLogger.syslog(6, "NOT matching study");
			return null;
		}
	}

	/**
	 * Correct study for given set of merge orders.
	 */
	static boolean correctOrder(Session session, Properties[] orderAttributes) throws SQLException, EPException {
		if (orderAttributes == null || orderAttributes.length == 0) {
			return false;
		}
		String logOrders = "";
		Vector<Order> vOrders = new Vector<Order>();
		for (int i=0;i<orderAttributes.length;i++) {
			String orderUid = orderAttributes[i].getProperty("STYIUID");
			String stat = orderAttributes[i].getProperty("PRIORITY");
			vOrders.add(new Order(orderUid,null,stat));
			logOrders += "," + orderUid;
		}
		
		// Make it all look good in logfile
		logOrders = logOrders.substring(1);
		
		String study = findMatchingStudy(orderAttributes);
		if (study==null) {
			m_genLogger.syslog(6,"No matching study found for orders " + logOrders);
			return false;
		}
		m_genLogger.syslog(6,"Matching study found for orders (orders: " + logOrders + "; study: " + study + ")");

		if (m_merge.mergeStudies(study, vOrders, m_fm, m_operLogger, session)) {
			m_genLogger.syslog(6,"Study has been autocorrected (order: " + logOrders + "; study: " + study + ")");
			// LATE marks a correction started from the order side. correctStudy uses AUTO for one
			// started from the study side.
			StudyCorrectedEvent event = new StudyCorrectedEvent(study, CorrectionType.LATE);
			StudyEventList.dispatchEvent(study, event, null, false, SyncMode.ANY_PARENT);
			return true;
		} else {
			m_genLogger.syslog(3,"Autocorrecting study failed (order: " + logOrders + "; study: " + study + ")");
			return false;
		}
    }

	/**
	 * Correct study for given set of merge orders.
	 */
	public static boolean correctOrder(Session session, String[] order) throws SQLException, EPException {
		if (order==null || order.length==0) {
			return false;
		}
		
		Vector<Properties>	v = new Vector<Properties>();
		for (int i=0;i<order.length;i++) {
			Properties prp = getStudyAttributes(order[i]);
			// Any unknown order UID stops the whole correction.
			if (prp==null) {
				return false;
			}
			v.add(prp);
		}
		Properties[] prps = v.toArray(new Properties[0]);
		
		return correctOrder(session, prps);
    }

	/**
	 * Check if there is a matching order for the given study.
	 * @param ctx context of the call
	 * @param studyAttributes The properties of the given study, must contain STYIUID
	 * @return true if the study was corrected, false if not
	 * @throws EPException
	 */

	public static boolean correctStudy(Session session, IMScriptContext ctx, Properties studyAttributes) throws SQLException, EPException {
		// If STYIUID is missing, study is null here.
		String study = studyAttributes.getProperty("STYIUID");
		
		Vector<Order> orders = findMatchingOrders(studyAttributes);
		
		if (orders==null || orders.isEmpty()) {
			m_genLogger.syslog(6,"No matching orders found for study " + study);
			return false;
		} else {
			// Assemble the constituent orders into a string for logging
			String logOrders = "";
			boolean stat = false;

			for(Order order:orders) {
				logOrders += "," + order.getUID();
				// One stat order is enough to raise the job's priority.
				stat |= order.isStat();
			}
			if ((stat) && (ctx!=null) && (ctx.getJobId() != null)) {
                Helper.DEBUG("correctStudy", "Increase job priority for " + ctx.getJobId() + " (" + study + ")");

			    // A priority change that fails is only logged. It does not stop the merge.
			    try {
			        Taskd.changeRelPriority(ctx.getJobId(), TaskToolbox.getStatStudyRelPriority(), null, null);
			    } catch (Throwable th) {
			        Helper.DEBUG("correctStudy", Helper.throwable2String(th));
			    }
			}

			// Make it all look good in logfile
			logOrders = logOrders.substring(1);
			
			m_genLogger.syslog(6,"Matching orders found for study (order: " + logOrders + "; study: " + study + ")");
	
			if (m_merge.mergeStudies(study, orders, m_fm, m_operLogger, session)) {
				m_genLogger.syslog(6,"Study has been autocorrected (order: " + logOrders + "; study: " + study + ")");
				StudyCorrectedEvent event = new StudyCorrectedEvent(study, CorrectionType.AUTO);
				StudyEventList.dispatchEvent(study, event, null, false, SyncMode.ANY_PARENT);
				return true;
			} else {
				m_genLogger.syslog(3,"Autocorrecting study failed (order: " + logOrders + "; study: " + study + ")");
				return false;
			}
		}
	}
	/**
	 * Check if there is a matching order for the given study.
	 * @param ctx context of call
	 * @param study The STYIUID of the given study
	 * @return true if the study was corrected, false if not
	 * @throws EPException
	 * @throws SQLException
	 */
	public static boolean correctStudy(Session session, IMScriptContext ctx, String study) throws EPException, SQLException {
		Properties prp = getStudyAttributes(study);
		if (prp==null) {
			return false;
		}
		return correctStudy(session, ctx, prp);
	}
	
	static Properties getStudyAttributes(String study) throws SQLException {
		Properties prp = null;
		// The table name is joined into the SQL text; only the UID is a bind parameter. Only the
		// first matching row is used.
		String query = "select * from " + m_studyTableName + " WHERE STYIUID=?";
		PreparedStatement ps = IMEnv.getDB().prepareStatement(query);
		ps.setString(1, study);
		try (
				ResultSet rs = ps.executeQuery()
			){
			if (rs.next()) {
				prp = makePropFromRow(rs);
			}
		}
		return prp;
	}

	/**
	 * Selects rows with MAINST below zero, whose date is missing or earlier than tomorrow, and
	 * where Dcstudy_D is not 'yes'.
	 */
	public static String createWhereClauseForExpiredOrders() {
		// orders without a date or with a date before tomorrow
		return " WHERE MAINST<0 AND " +
				"(THEDATETIME IS NULL OR THEDATETIME<DATE_ADD(CURDATE(), INTERVAL 1 DAY)) AND " +
				"Dcstudy_D!='yes'";
	}

	/**
	 * Returns null for a null result set. Columns whose name or value is SQL NULL are left out, so
	 * getProperty falls back to its default for them.
	 */
	public static Properties makePropFromRow(ResultSet rs) throws SQLException {
		// Helper function to create Properties from resultset row
		if (rs == null) {
			return null;
		}

		Properties prpRow = null;
		prpRow = new Properties();

		ResultSetMetaData	meta = rs.getMetaData();
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			String col = meta.getColumnName(i);
			String val = rs.getString(i);
			
			if ((col != null) && (val != null)) {
				prpRow.setProperty(col, val);
			}
		}
		return prpRow;
	}

	/*
	 * Get list of expired orders from studies table and correct studies
	 * for each of them
	 */
	public static void correctExpiredOrders(Session session) throws SQLException, EPException {
		// Sorting by PSTYIUID keeps each group's rows next to each other, which the grouping loop
		// below depends on.
		String query = "select * from " + m_studyTableName + 
						createWhereClauseForExpiredOrders() +
						" order by PSTYIUID";
		
		m_genLogger.syslog(7, "correctExpiredOrders(): " + query);
		Vector<Properties>	v = new Vector<Properties>();
		try (
				ResultSet rs = IMEnv.getDB().prepareStatement(query).executeQuery()
		    ){
			String pStudy=null;
			// prp starts as null. Only correctOrder can throw EPException, and it runs after prp
			// is assigned, so the catch block always sees a row.
			Properties	prp = makePropFromRow(null);
			while (rs.next()) {
				try {
					prp = makePropFromRow(rs);
					if (prp == null) continue;
					
					// Rows with no PSTYIUID count as "" and form a group of their own.
					boolean	isNewPStudy = prp.getProperty("PSTYIUID","").equals(pStudy)==false;
					if (isNewPStudy==false) {
						v.add(prp);
					} else {
						// New Merge orders set is about to start, check old one
						if (!v.isEmpty()) {
							Properties[] groupOrders = v.toArray(new Properties[0]);
							correctOrder(session, groupOrders);
							// Done with old orders
							v.clear();
						}

						pStudy = prp.getProperty("PSTYIUID","");
						v.add(prp);
					}
				} catch (EPException e) {
					System.out.println("Exception caught: " + e.toString());
					Helper.DEBUG("Exception caught: " + e.toString());

					v.clear();
					pStudy = prp.getProperty("PSTYIUID","");
					v.add(prp);
				}
			}
		}
		
		// The last group has no following row to close it, so it is handled here.
		if (!v.isEmpty()) {
			Properties[] groupOrders = v.toArray(new Properties[0]);
			correctOrder(session, groupOrders);
			// Done with old orders
			v.clear();
		}
	}

	@Override
	protected boolean parseArguments(String[] argv, Properties prpArgs) {
		return true;
	}

	@Override
	protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
		try {
			UserManagerFacade		userManager;
			Envelope				envelope; // login info

			userManager = (UserManagerFacade) 
				Connector.getInstance().get((Caller) UserManagerFacade.Caller);
			ClassesKeystoreParam param = new ClassesKeystoreParam();
			envelope = LoginServiceToolbox.loginService(userManager, param, null);
			Session session = userManager.sessionSignatureCheck(envelope);

			correctExpiredOrders(session);
		} catch (Throwable th) {
			return 1;
		}
		
		return 0;
	}

	@Override
	protected String getDisplayName(Properties args) {
		return "Checks if studies have been created for expired orders";
	}

	// Run from command line
	public static void main(String[] argv) {
		try {
			UserManagerFacade		userManager;
			Envelope				envelope; // login info

			userManager = (UserManagerFacade) 
				Connector.getInstance().get((Caller) UserManagerFacade.Caller);
			ClassesKeystoreParam param = new ClassesKeystoreParam();
			envelope = LoginServiceToolbox.loginService(userManager, param, null);
			Session session = userManager.sessionSignatureCheck(envelope);
			
			correctExpiredOrders(session);
		} catch (Throwable th) {
			System.out.println("Exception caught: " + th.toString());
		}
		// Printed even after an exception.
		System.out.println("Return: OK");
	}
}
