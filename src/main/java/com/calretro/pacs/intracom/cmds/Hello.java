/*
 * Connectivity check that echoes a greeting. Locally it builds a reply naming this node's self id
 * and SERVERIP environment value; remotely it sends the greeting over gRPC and returns the other
 * node's reply.
 */
package com.calretro.pacs.intracom.cmds;

import com.calretro.pacs.intracom.frmw.ICCommand;
import com.calretro.pacs.intracom.generated.HelloReply;
import com.calretro.pacs.intracom.generated.HelloRequest;
import com.calretro.pacs.intracom.generated.IntraComGrpc;

import mellevex.dotcom.DotcomConfig;
import mellevex.imsession.IMEnvBase;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Hello extends ICCommand<String> {

    static Logger logger = LogManager.getLogger(Hello.class);

    String hello;

    public Hello(String hello) {
        this.hello = hello;
    }
    @Override
    public String runLocal() throws Exception {
        logger.debug("runLocal for " + hello);
        return "Hello " + hello + ". I am " + DotcomConfig.selfId() +
                " (" + IMEnvBase.getEnv("SERVERIP") + ")";
    }

    @Override
    protected String runRemote(IntraComGrpc.IntraComBlockingStub blockingStub) throws Exception {
        logger.debug("runRemote for " + hello);

        HelloRequest request = HelloRequest.newBuilder()
                .setHello(hello)
                .build();

        HelloReply response = blockingStub.hello(request);

        // The remote node's reply string is returned unchanged, so the caller sees the remote
        // node's id and address.
        return response.getWorld();
    }
}
