/*
 * Declares a synchronous GWT RPC service at the relative path "hermesmonitor", whose single poll
 * call takes a Date and returns HermesStats.
 */
package com.calretro.pacs.evo.client;

import com.calretro.pacs.services.hermes.client.descriptors.HermesStats;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.Date;

@RemoteServiceRelativePath("hermesmonitor")
public interface HermesMonitorService extends RemoteService {

	public HermesStats poll(Date date);

}
