/*
 * Sends a PbsRequest built from an opening context id and an operation through the gRPC blocking
 * stub and returns the generated PbsResponse unchanged.
 */
package com.calretro.pacs.intracom.cmds;

import com.calretro.pacs.intracom.frmw.ICCommand;
import com.calretro.pacs.intracom.generated.IntraComGrpc;
import com.calretro.pacs.intracom.generated.PbsRequest;
import com.calretro.pacs.intracom.generated.PbsResponse;
import com.calretro.pacs.services.usermanager.client.Session;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PbsTest extends ICCommand<PbsResponse> {
	static Logger logger = LogManager.getLogger(PbsTest.class);
	
	/**
	 * Sent as the opening context id of the request.
	 */
	String m_vsid;
	/**
	 * Sent as the operation, and quoted in the debug log.
	 */
	String m_oper;

	public PbsTest(Session session, String vsid, String oper) {
		super(session);
		m_vsid = vsid;
		m_oper = oper;
	}

	@Override
	public PbsResponse runLocal() throws Exception {
		logger.debug("PbsTest - runLocal for " + m_vsid + " oper: '" + m_oper + "'");
		throw new RuntimeException("Unimplemented, the underlying method has been removed. PbsTest needs to be updated");
	}

	@Override
	protected PbsResponse runRemote(IntraComGrpc.IntraComBlockingStub blockingStub) throws Exception {
		logger.debug("PbsTest - runLocal for " + m_vsid + " oper: '" + m_oper + "'");
		 logger.debug("PbsTest - runRemote for " + m_vsid + " oper: '" + m_oper + "'");
	     // Both values are set directly on the builder, so they must not be null, since generated
	     // protobuf setters reject null.
	     PbsRequest request = PbsRequest.newBuilder().setOpeningContextId(m_vsid).setOper(m_oper).build();
	     return blockingStub.getPbs(request);
	}
}
