/*
 * Fetches database logs as one string per device, using the given fields, filters and sort keys.
 * Only peers of type C are asked, and the same query also runs locally through the phonebook.
 */
package com.calretro.rmisubstitute.call.datacollector;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiPeerType;
import com.calretro.rmisubstitute.RmiSubstituteStub;

import java.util.Properties;
import java.util.Set;

public class GetDBLogsCollector extends AbstractDataCollectorByPeerType<String>{

	public static final String CALLNAME = CALLPREFIX+"GetDBLogs";
	private static final long serialVersionUID = 1L;
	private String[] m_fields;
	private Properties m_filters;
	private String[] m_sorts;
	
	/**
	 * The arrays and Properties are stored as passed, not copied.
	 */
	public GetDBLogsCollector( String fields[], Properties filters, String sorts[] )
	{
		m_fields = fields;
		m_filters = filters;
		m_sorts = sorts;
	}
	
	

	@Override
	public Set<RmiPeerType> getDevTypesToCall() {
		return RmiPeerType.C;
	}



	@Override
	protected String runSingle( RMIContext context ) throws Exception {
		return RmiSubstituteStub.getPhonebook().getDBLogs(m_fields, m_filters, m_sorts, context);
	}
	
	@Override
	public String getCallName()
	{
		return CALLNAME;
	}
}
