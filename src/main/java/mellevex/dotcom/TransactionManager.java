/*
 * Keeps the state of request transactions by ID in the table named by TRANSACTIONTBL, with column
 * names resolved through TableBrokerFacade.getDbName. setInprocess writes an InProcess row, and
 * setAnswer replaces it with a Completed row carrying the answer. isInprocess and getAnswer read
 * that state back. IDs are the server's ID plus a generated number, and deleteOldTransactions,
 * also run by main, purges rows older than a configured number of hours.
 */
package mellevex.dotcom;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.viewer.generate.generatedFiles.RootServerConfig;
import com.calretro.pacs.viewer.reader.ServerConfigReader;
import com.calretro.pacs.viewer.reader.configs.stringtag.ConfigIOStringBase;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.GregorianCalendar;

//-----------------------------------------------------------------------
// ClassName : TransactionManager
// Description : Class to handle transactions
//-----------------------------------------------------------------------
public class TransactionManager
{
	/**
	 * Purge age in hours used when the server configuration gives no valid value.
	 */
	public static final int DEFAULT_HOURS = 24;
	private static final String STATE_INPROCESS = "InProcess";
	private static final String STATE_COMPLETED = "Completed";
	public static final String PARAMETER_TRANSACTIONID = "cTransactionID";
	
	/**
	 * Format is "<selfId>_<number>", e.g. ANONYMOUSSERVER_ followed by the number when the server
	 * has no ID.
	 */
	public static String generateTransactionID() throws SQLException
	{
		String transID = DotcomConfig.selfId();
		if( transID == null )
		{
			transID = "ANONYMOUSSERVER";
		}
		transID += "_";
		transID += Helper.handleGeneratedNumber("Transaction",0);
		return transID;
	}
	//-----------------------------------------------------------------------
	// PURPOSE: Deletes old Transaction entries from db
	//-----------------------------------------------------------------------
	public static void deleteOldTransactions() throws SQLException
	{
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);

		Statement st = IMEnv.getDB().createStatement();
		String table = IMEnvBase.getEnv("TRANSACTIONTBL");
		//default purge time, can be overridden by the server configuration
		int hours = DEFAULT_HOURS;
		// Only XML parse and number-format errors fall back to DEFAULT_HOURS.
		try
		{
			ConfigIOStringBase ioTrPurgeTime = new ConfigIOStringBase("serverConfig/transactionpurgetime");
			RootServerConfig configs = ServerConfigReader.loadServerSettings(true);
			String hourStr = ioTrPurgeTime.getValueFromConfig(configs);
			hours = Integer.parseInt(hourStr);
		}
		catch (OwnXMLParseException | NumberFormatException e) {
			Helper.defaultCatch(e);
		}
		
		// The cutoff is now minus the hours. With 24, rows whose TDAT is at or before this time
		// yesterday are deleted.
		GregorianCalendar old = new GregorianCalendar();
		old.add(GregorianCalendar.HOUR, -hours);
		String time = Helper.calcDayTimeStr(old);
		String update = "delete from " + table + " where " + tb.getDbName("TDAT") + " <= '" + time + "'";
		Helper.DEBUG("deleteOldTransactions update:"+update);
		st.executeUpdate(update);
	}

	public static void main(String [] args)
	{
		try
		{
			deleteOldTransactions();
		}
		catch( SQLException e )
		{
			Helper.ERRORLOG("Couldn't delete old transaction IDs: "+Helper.throwable2String(e));
		}
	}

	private String m_transID = null;
	
	//-----------------------------------------------------------------------
	// PURPOSE: Constructor: Set transaction id to handle transactions 
	//-----------------------------------------------------------------------
	public TransactionManager(Session is, String transID)
	{
		m_transID = transID;
	}
	public TransactionManager(String transID)
	{
		m_transID = transID;
	}
	
	//-----------------------------------------------------------------------
	// PURPOSE: Check if transaction is inprocess
	//-----------------------------------------------------------------------
	public boolean isInprocess() throws SQLException, IMException
	{
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);

		if( m_transID == null )
			throw new IMException("No transaction ID in isInprocess!");
		boolean inprocess = false;
		String table = IMEnvBase.getEnv("TRANSACTIONTBL");
		String query = "select * from " + table + " where " + tb.getDbName("TTID") + "=?"; 
		PreparedStatement st = IMEnv.getDB().prepareStatement(query);
		st.setString(1, m_transID);
		ResultSet rs = st.executeQuery();
		if( rs.next() )
		{
			String state = rs.getString(tb.getDbName("TSTA"));
			if( TransactionManager.STATE_INPROCESS.equals(state) )
				inprocess = true;
		}
		st.close();
		return inprocess;
	}

	//-----------------------------------------------------------------------
	// PURPOSE: Get anser of inprocess transaction
	//-----------------------------------------------------------------------
	public String getAnswer() throws SQLException, IMException
	{
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);

		if( m_transID == null )
			throw new IMException("No transaction ID in getAnswer!");
		String answer = null;
		String table = IMEnvBase.getEnv("TRANSACTIONTBL");
		String query = "select * from " + table + " where " + tb.getDbName("TTID") + "=?"; 
		PreparedStatement st = IMEnv.getDB().prepareStatement(query);
		st.setString(1, m_transID);
		ResultSet rs = st.executeQuery();
		if( rs.next() )
		{
			String state = rs.getString(tb.getDbName("TSTA"));
			
			if( TransactionManager.STATE_COMPLETED.equals(state) )
				answer = rs.getString(tb.getDbName("TANS"));
		}
		st.close();
		return answer;
	}
	
	//-----------------------------------------------------------------------
	// PURPOSE: Set state of transaction to inprocess
	//-----------------------------------------------------------------------
	
	public void setInprocess() throws SQLException, IMException
	{
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);

		if( m_transID == null )
			throw new IMException("No transaction ID in setInprocess!");
		String table = IMEnvBase.getEnv("TRANSACTIONTBL");
		GregorianCalendar now = new GregorianCalendar();
		String time = Helper.calcDayTimeStr(now);
		String update = "replace into " + table + " ( " + tb.getDbName("TTID") + " , " + tb.getDbName("TDAT")+ " , " + tb.getDbName("TSTA") + " ) values (? , '" + time + "' , '"+TransactionManager.STATE_INPROCESS+"' )";
		PreparedStatement st = IMEnv.getDB().prepareStatement(update);
		st.setString(1, m_transID);
		st.executeUpdate();
	}
	
	//-----------------------------------------------------------------------
	// PURPOSE: Set answer of transaction and set state to completed
	//-----------------------------------------------------------------------
	
	public void setAnswer(String answer) throws SQLException, IMException
	{
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);

		if( m_transID == null )
			throw new IMException("No transaction ID in setAnswer!");
		if( answer == null )
			answer = "NULL";
		String table = IMEnvBase.getEnv("TRANSACTIONTBL");
		GregorianCalendar now = new GregorianCalendar();
		String time = Helper.calcDayTimeStr(now);
		String update = "replace into " + table + " ( " + tb.getDbName("TANS") + " , " + tb.getDbName("TTID") + " , " + tb.getDbName("TDAT") + " , " + tb.getDbName("TSTA") + " ) values (? , ? , '" + time + "' , '"+TransactionManager.STATE_COMPLETED+"' )";
		PreparedStatement st = IMEnv.getDB().prepareStatement(update);
		st.setString(1, answer);
		st.setString(2, m_transID);
		st.executeUpdate();
	}
}
