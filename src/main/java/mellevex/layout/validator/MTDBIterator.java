/*
 * Runs a database query for a validator and walks through its rows. The constructor puts the
 * filters, the requested columns and a page size of zero into the broker's table parameters. It
 * attaches them to a table descriptor and asks the broker for a result over the
 * DBLayoutDataSource. next, getValue and isEmpty then delegate to that result, passing the
 * caller's session.
 */
package mellevex.layout.validator;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.result.DBLDSWrapperNatSqlResult;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.LayoutDataSource;

import java.util.Properties;

public class MTDBIterator extends IMIterator {

	private final DBLDSWrapperNatSqlResult m_result;	
	public MTDBIterator(User user, LayoutDataSource lds, String[] colids, Properties filters) {
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		TableParams tparams = tb.getTableParams();
		tparams.setFilters(filters);
		tparams.setFields(colids);
		tparams.setPageSize(0);
		// Any other data source type is rejected here, after the table parameters have already
		// been filled.
		if (!(lds instanceof DBLayoutDataSource)) {
			throw new RuntimeException("MTDBIterator can be used with DBLayoutDataSource only.");
		}
		DBLayoutDataSource dblds = (DBLayoutDataSource)lds;
		
		TableDescriptor tdesc = tb.getTableDescriptor();
		tdesc.setTableParams(tparams);
		m_result = tb.getDBLDSWrapperNatSqlResult(user, tdesc, dblds, 
			DBLDSWrapperNatSqlResult.TableMode.SQL_11_MODE, false, true);		
	}
	
	/**
	 * Has no parent, unlike RecordIterator.
	 */
	public IMIterator getParent() { 
		return null;
	}
	
	/**
	 * The result counts as empty when its total count is zero or less.
	 */
	public boolean isEmpty(Session session) { 
		return m_result.countAll(session) <= 0; 
	}
	
	public boolean next(Session session) { return m_result.next(session); }
	public  String getValue(Session session, String colid) {
		return m_result.getValue(session,colid);
	}
}
