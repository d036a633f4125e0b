/*
 * Keeps at most one gRPC server per process in the static server field, serving IntraComService
 * wrapped by its MyIpInterceptor. start and stop are synchronized on the class and both check that
 * field, so a second start while running does nothing, stop before start does nothing, and a start
 * after stop builds a fresh server.
 */
package com.calretro.pacs.intracom.rpc;

import com.calretro.pacs.intracom.frmw.ChannelMgr;

import mellevex.imsession.IMEnvBase;

import io.grpc.Server;
import io.grpc.ServerBuilder;
import io.grpc.ServerInterceptors;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

//==================================================
// The IntraCom server of this host: serves the IntraCom commands to the other hosts of the farm
//==================================================
public class IntraCom
{
	static Logger logger = LogManager.getLogger(IntraCom.class);

	/**
	 * Read once when the class initialises; if the setting is not a plain integer, parseInt throws
	 * then and the class cannot be used.
	 */
	public static final int SERVICE_PORT = Integer.parseInt(IMEnvBase.getEnv("INTRACOM_SERVICE_PORT"));

	private static Server server = null;

	public static synchronized void start() throws IOException
	{
		if (server != null)
			return;
		server = ServerBuilder.forPort(SERVICE_PORT)
				.addService(ServerInterceptors.intercept(new IntraComService(), new IntraComService.MyIpInterceptor()))
				.maxInboundMessageSize(ChannelMgr.NEW_MAX_MESSAGE_SIZE)
				.build()
				.start();
		logger.info("IntraCom listening on port " + SERVICE_PORT);
	}

	public static synchronized void stop()
	{
		if (server == null)
			return;
		// shutdown starts an orderly stop without waiting, so calls already in progress may still
		// finish after stop returns.
		server.shutdown();
		// Clearing the field is what lets a later start build and bind a new server.
		server = null;
	}
}
