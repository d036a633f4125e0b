/*
 * Async counterpart of the hermesmonitor service: poll returns nothing and delivers HermesStats to
 * the callback.
 */
package com.calretro.pacs.evo.client;

import com.calretro.pacs.services.hermes.client.descriptors.HermesStats;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Date;

public interface HermesMonitorServiceAsync {

	public void poll(Date date, AsyncCallback<HermesStats> callback);

}
