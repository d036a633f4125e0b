/*
 * Wraps one database query result as an IMIterator over its rows. The constructor sets the columns
 * and filters, finds the single table holding those columns and runs the query once. next,
 * getValue and isEmpty then all read that shared result with the caller's session. It has no
 * parent iterator.
 */
package mellevex.layout.validator;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.result.SQLResult;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class DBIterator extends IMIterator {
	private SQLResult m_SQLResult;

	/**
	 * Iterates over the filtered rows of the one table holding all given columns.
	 * @param colids column ids to fetch; must all belong to a single table
	 * @param filters filters applied to the query
	 */
	protected DBIterator(String[] colids, Properties filters) {
		TableBrokerFacade tb=(TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
        TableParams tparams=tb.getTableParams();
        tparams.setFilters(filters);
        tparams.setFields(colids);
        tparams.setPageSize(0);
 
        HashSet<String> colidSet=new HashSet<String>();
        colidSet.addAll(Arrays.asList(colids));
        
        // If the columns span several tables or match none, the set size is not one and
        // construction fails with the column list in the message.
        Set<String> tableNameSet=tb.getTableNames(colidSet);
        if (tableNameSet.size()!=1) {
        	throw new RuntimeException("Invalid colid set in DBIterator:"+Helper.toString(colids));
        }
        
        IMBaseFieldManager fm=tb.getIMBaseFieldManager(new String[] { tableNameSet.iterator().next() });
        // The query runs here, once, so every later call reads the same result rather than
        // querying again.
        m_SQLResult=tb.getSQLResult(fm, tparams, null);
	}

	/**
	 * Always null, because this iterator stands alone over a query rather than inside another
	 * iterator.
	 */
	public IMIterator getParent() {
		return null;
	}

	public boolean isEmpty(Session session) {
		// Uses <= 0 so that a zero or negative total counts as empty.
		return m_SQLResult.countAll(session)<=0;
	}

	public boolean next(Session session) {
		return m_SQLResult.next(session);
	}

	public String getValue(Session session, String colid) {
		return m_SQLResult.getValue(session, colid);
	}

}
