/*
 * Answers monitor polls by forwarding the given date to the Hermes facade and returning its
 * monitor statistics.
 */
package com.calretro.pacs.evo.server;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.evo.client.HermesMonitorService;
import com.calretro.pacs.services.hermes.client.descriptors.HermesStats;
import com.calretro.pacs.services.hermes.client.interfaces.HermesFacade;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import java.util.Date;

@SuppressWarnings("serial")
public class HermesMonitorServiceImpl extends RemoteServiceServlet implements HermesMonitorService {

	private HermesFacade hermes;
	
	public HermesMonitorServiceImpl() {
		super();
		// The facade is fetched from the shared Connector when the servlet is built and is reused
		// for every poll.
		hermes = (HermesFacade) Connector.getInstance().get(HermesFacade.Caller);
	}


	@Override
	public HermesStats poll(Date since) {
		 return hermes.getMonitorEntries(since);
	} 
	


}
