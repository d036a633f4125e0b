/*
 * Creates one async proxy per remote service through GWT.create when the class loads and keeps
 * each as a shared constant, so every caller reuses the same proxy. setRpcRequestBuilder applies
 * one request builder to all eight proxies; a call made through a proxy before it runs uses that
 * proxy's default builder.
 */
package com.calretro.pacs.evo.client.app;

import com.calretro.pacs.evo.client.CustLabelsService;
import com.calretro.pacs.evo.client.CustLabelsServiceAsync;
import com.calretro.pacs.evo.client.GeneralService;
import com.calretro.pacs.evo.client.GeneralServiceAsync;
import com.calretro.pacs.evo.client.HermesMonitorService;
import com.calretro.pacs.evo.client.HermesMonitorServiceAsync;
import com.calretro.pacs.evo.client.ListService;
import com.calretro.pacs.evo.client.ListServiceAsync;
import com.calretro.pacs.evo.client.McsService;
import com.calretro.pacs.evo.client.McsServiceAsync;
import com.calretro.pacs.evo.client.MessagingService;
import com.calretro.pacs.evo.client.MessagingServiceAsync;
import com.calretro.pacs.evo.client.TasksService;
import com.calretro.pacs.evo.client.TasksServiceAsync;
import com.calretro.pacs.evo.client.ZoldService;
import com.calretro.pacs.evo.client.ZoldServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RpcRequestBuilder;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

/**
 * Helper class that has static instances of the RPC services.
 */
public class RPC {

    public static final GeneralServiceAsync GENERAL_SERVICE = (GeneralServiceAsync) GWT.create(GeneralService.class);
    public static final ListServiceAsync LIST_SERVICE = GWT.create(ListService.class);
    public static final MessagingServiceAsync MESSAGING_SERVICE = GWT.create(MessagingService.class);
    public static final ZoldServiceAsync ZOLD_SERVICE = GWT.create(ZoldService.class);
    public static final HermesMonitorServiceAsync HERMESMONITOR_SERVICE = GWT.create(HermesMonitorService.class);
    public static final TasksServiceAsync TASKMONITOR_SERVICE = GWT.create(TasksService.class);
    public static final McsServiceAsync MCS_SERVICE = GWT.create(McsService.class);
    public static final CustLabelsServiceAsync CUSTLABELS_SERVICE = GWT.create(CustLabelsService.class);

    /**
     * Each proxy is cast to ServiceDefTarget, which GWT RPC proxies implement, so that how its
     * requests are built can be replaced, for example to add headers. A service constant added
     * above must also be added here, or it keeps its default builder.
     */
    public static void setRpcRequestBuilder(RpcRequestBuilder rrb) {
	((ServiceDefTarget) GENERAL_SERVICE).setRpcRequestBuilder(rrb);
	((ServiceDefTarget) LIST_SERVICE).setRpcRequestBuilder(rrb);
	((ServiceDefTarget) MESSAGING_SERVICE).setRpcRequestBuilder(rrb);
	((ServiceDefTarget) ZOLD_SERVICE).setRpcRequestBuilder(rrb);
	((ServiceDefTarget) HERMESMONITOR_SERVICE).setRpcRequestBuilder(rrb);
	((ServiceDefTarget) TASKMONITOR_SERVICE).setRpcRequestBuilder(rrb);
	((ServiceDefTarget) MCS_SERVICE).setRpcRequestBuilder(rrb);
	((ServiceDefTarget) CUSTLABELS_SERVICE).setRpcRequestBuilder(rrb);
    }
}
