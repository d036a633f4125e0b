/*
 * Iterates over a whole database result for the given colids and filters, fetched through the
 * table broker for a DBLayoutDataSource, and exposes it as a top-level IMIterator whose calls pass
 * straight to the wrapped result.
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

public class MTDBIterator
	extends IMIterator
{
    private final DBLDSWrapperNatSqlResult m_result;

    public MTDBIterator(User user,LayoutDataSource lds,String[] colids,Properties filters)
	{
    	TableBrokerFacade tb =
			(TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		TableParams tparams =
			tb.getTableParams();
    	tparams.setFilters(filters);
    	tparams.setFields(colids);
    	tparams.setPageSize(0); //return the whole result
		// Any other data source type fails here with a RuntimeException, after the table
		// parameters are built but before the query runs.
		if(!(lds instanceof mellevex.layout.datasource.DBLayoutDataSource))
		    throw(new RuntimeException("MTDBIterator can be used with DBLayoutDataSource only."));
		DBLayoutDataSource dblds = (DBLayoutDataSource)lds;
		TableDescriptor tdesc = tb.getTableDescriptor();
		tdesc.setTableParams(tparams);
		m_result = tb.getDBLDSWrapperNatSqlResult(user, tdesc, dblds, 2, false, true);
    }
    
	@Override
	public IMIterator getParent()
	{
		// Always null: this iterator is not nested under another one.
		return(null);
	}
	
	@Override
	public boolean isEmpty(Session session)
	{
		// Counts the whole result with countAll, so a count of zero or below reports empty.
		return m_result.countAll(session) <= 0;
	}
	
	@Override
	public boolean next(Session session)
	{
		return m_result.next(session);
	}
	
	@Override
	public String getValue(Session session, String colid)
	{
		return m_result.getValue(session, colid);
	}
}
