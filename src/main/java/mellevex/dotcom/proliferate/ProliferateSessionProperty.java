/*
 * Copies one column of a session row to peers. On the sender, prepareForSending maps the column ID
 * to its database column through the table broker and reads the current value for the session ID
 * from the session table. runLocal on the receiver writes that value into the same column of its
 * row. Only the column and session IDs are parameters, so a replayed task re-reads the value from
 * the local database at that time.
 */
package mellevex.dotcom.proliferate;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiPeerType;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

public class ProliferateSessionProperty extends ProliferateItemObsolete { 
	private static final long serialVersionUID = 1L;

	/**
	 * Table name read once from the environment when the class loads.
	 */
	private static final String SESSION_TBL = IMEnv.getEnv("SESSIONTBL");

	private static final String COLID = "COLID";
	private static final String SESSIONID = "SESSIONID";

	/**
	 * Maps a column ID to the database column name used in the SQL below.
	 */
	TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);

	private String m_colid, m_value, m_sessionid;

	public ProliferateSessionProperty() {}

	public ProliferateSessionProperty(String sessionid, String colid, String value) {
		m_sessionid = sessionid;
		m_colid = colid;
		m_value = value;
		m_params.setProperty(COLID, colid);
		m_params.setProperty(SESSIONID, sessionid);
	}

	@Override
	public Set<RmiPeerType> getDevTypesToCall() {
		return RmiPeerType.PC;
	}

	@Override
	public int prepareForSending(Session session) {
		m_sessionid = m_params.getProperty(SESSIONID);
		m_colid = m_params.getProperty(COLID);

		String query = null;
		try {
			String dbname = tb.getDbName(m_colid);
			// The column name is joined into the SQL text because it cannot be a bind parameter;
			// only the session ID is bound.
			query = "select " + dbname + " from " + SESSION_TBL + " where SID=?";
			try(SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query,m_sessionid);
				ResultSet rs = sps.executeQuery();) {
				// No row for the session gives -1 and leaves m_value unchanged.
				if (rs.next()) {
					m_value = rs.getString(dbname);
					return 0;
				} else
					return -1;
			}
		} catch(SQLException e) {
			Helper.ERRORLOG("The query " + query + " caused " + Helper.toString(e));
			return -1;
		}
	}

	@Override
	public int runLocal(RMIContext rmiContext) {
		String update = null;
		try {
			String dbname = tb.getDbName(m_colid);
			update = "update " + SESSION_TBL + " set " + dbname + " = ? where SID=?";
			// Zero updated rows, e.g. the session is absent on this device, count as failure 1,
			// which stops run from passing the item on.
			if (EPDBConnector.executeCachedUpdate(update, m_value, m_sessionid) <= 0)
				return 1;
			else
				return 0;
		} catch(SQLException e) {
			Helper.ERRORLOG("The update " + update + " caused " + Helper.toString(e));
			return 1;
		}
	}

	@Override
	public String getDuplicateID() {
		// E.g. column C and session S give "C_S", so repeated changes to one session column share
		// an ID.
		return m_params.getProperty(COLID) + "_" + m_params.getProperty(SESSIONID);
	}
}
