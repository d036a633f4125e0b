package com.calretro.webrc.shared;

import com.calretro.webrc.shared.modules.Topology;
import com.google.gwt.user.client.rpc.RemoteService;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * GWT RPC service of the web remote control: lists the installed components, reads their status,
 * starts and stops them, tails log files and shows the module topology.
 */
public interface WebRCService extends RemoteService
{
	List<String> getAllComponentNames();

	Map<String, Status> getComponentStatuses(List<String> componentNames);

	void ctrlCall(String component, CtrlAction action) throws IOException;

	LogContent getLogTail(String fileName, long fromLine) throws IOException;

	Topology getModuleTopology();
}
