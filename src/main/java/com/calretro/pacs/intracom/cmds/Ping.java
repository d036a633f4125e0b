/*
 * Identifies a node. Locally it returns this host's self id from DotcomConfig; remotely it sends
 * an empty PingRequest and returns the server id the peer reports.
 */
package com.calretro.pacs.intracom.cmds;

import com.calretro.pacs.intracom.frmw.ICCommand;
import com.calretro.pacs.intracom.generated.IntraComGrpc;
import com.calretro.pacs.intracom.generated.PingReply;
import com.calretro.pacs.intracom.generated.PingRequest;

import mellevex.dotcom.DotcomConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Ping extends ICCommand<String> {
    static Logger logger = LogManager.getLogger(Ping.class);

    @Override
    public String runLocal() throws Exception {
        logger.debug("runLocal for ping");
        return DotcomConfig.selfId();

    }
    @Override
    protected String runRemote(IntraComGrpc.IntraComBlockingStub blockingStub) throws Exception {
        logger.debug("runRemote for ping");
        // The request carries no fields; only the server id from the reply is used.
        PingRequest request = PingRequest.newBuilder().build();
        PingReply response = blockingStub.ping(request);
        return response.getServerId();
    }
}
