/*
 * The operations of the Hermes service: scheduling a message under an Envelope, fetching results
 * as string-keyed answers, reading monitor statistics from a start date, stopping and pinging.
 * HermesFacadeDebug and HermesFacadeRMIClient implement it, and HermesFacadeRMIServer forwards
 * remote calls to an implementation.
 */
package com.calretro.pacs.services.hermes.client.interfaces;

import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.hermes.client.HermesCaller;
import com.calretro.pacs.services.hermes.client.descriptors.HermesAnswer;
import com.calretro.pacs.services.hermes.client.descriptors.HermesMessage;
import com.calretro.pacs.services.hermes.client.descriptors.HermesStats;
import com.calretro.pacs.services.usermanager.client.Envelope;

import java.util.Date;
import java.util.List;

public interface HermesFacade {
	
	/**
	 * Interface fields are implicitly public static final, so this is one HermesCaller shared by
	 * every user.
	 */
	HermesCaller Caller = new HermesCaller();

	public String scheduleMessage(Envelope env, HermesMessage msg) throws SessionException;

	public List<SimpleEntry<String, HermesAnswer>> getResults();
	
	void stop();

	public HermesStats getMonitorEntries(Date start);

	public boolean ping();

}
