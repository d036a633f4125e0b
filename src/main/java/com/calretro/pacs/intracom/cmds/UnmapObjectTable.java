/*
 * Purges cached object-table entries for one study, either in this process through the
 * registration database connector or on another host, with the study and timeout sent in the
 * request. The timeout picks the purge: a negative value clears ghost entries, and zero or more
 * clears entries older than that timeout.
 */
package com.calretro.pacs.intracom.cmds;

import com.calretro.pacs.intracom.frmw.ICCommand;
import com.calretro.pacs.intracom.generated.IntraComGrpc;
import com.calretro.pacs.intracom.generated.UnmapObjectsRequest;
import com.calretro.pacs.intracom.generated.UnmapObjectsResponse;
import com.calretro.pacs.store.RegistrationDBConnector;

import mellevex.exception.IMException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UnmapObjectTable extends ICCommand<Boolean>
{
	static Logger logger = LogManager.getLogger(UnmapObjectTable.class);
	
	String m_study;
	int m_timeout;
	
	//======================================================
	// A negative timeout purges ghost entries, otherwise
	// entries older than the timeout are purged
	//======================================================
	public UnmapObjectTable(String study, int timeout)
	{
		m_study = study;
		m_timeout = timeout;
	}

	@Override
	public Boolean runLocal() throws Exception
	{
		logger.debug("runLocal for " + m_study);

		boolean returnValue = false;
		// Try-with-resources closes the connector instance on every exit, including the
		// IMException path.
		try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance())
		{
			// For example, a timeout of -1 calls purgeObjCacheGhost, while 0 calls
			// purgeObjCacheOld with 0.
			if(m_timeout < 0)
				returnValue = rdbc.oDB().purgeObjCacheGhost(m_study);
			else
				returnValue = rdbc.oDB().purgeObjCacheOld(m_study, m_timeout);
		}
		catch (IMException e)
		{
			logger.error("UnmapObjectTable exception: " + e.toString());
			returnValue = false;
		}
		return returnValue;
	}
	
	@Override
	protected Boolean runRemote(IntraComGrpc.IntraComBlockingStub blockingStub) throws Exception
	{
		logger.debug("runRemote for " + m_study);

		UnmapObjectsRequest request = UnmapObjectsRequest.newBuilder()
							.setStudy(m_study)
							.setTimeout(m_timeout)
							.build();
		UnmapObjectsResponse response = blockingStub.unmapObjectTable(request);
		return response.getResult();
	}
}
