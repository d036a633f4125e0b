/*
 * Produces a text dump of a DICOM file. Locally it parses the file by path with DicomParser;
 * remotely it sends the path over gRPC and returns the dump string from the reply.
 */
package com.calretro.pacs.intracom.cmds;

import com.calretro.pacs.intracom.frmw.ICCommand;
import com.calretro.pacs.intracom.generated.GetDicomDumpRequest;
import com.calretro.pacs.intracom.generated.GetDicomDumpResponse;
import com.calretro.pacs.intracom.generated.IntraComGrpc;

import mellevex.dicom.DicomParser;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GetDicomDump extends ICCommand<String> {

    static Logger logger = LogManager.getLogger(GetDicomDump.class);

    String file;

    public GetDicomDump(String file) {
        this.file = file;
    }

    @Override
    public String runLocal() throws Exception {
        logger.debug("runLocal for " + file);
        // The path is read on the machine running this code, so a remote run dumps the file as it
        // exists on the other node.
        String dump = DicomParser.getDump(file);
        return dump;
    }

    @Override
    protected String runRemote(IntraComGrpc.IntraComBlockingStub blockingStub) throws Exception {
        logger.debug("runRemote for " + file);

        GetDicomDumpRequest request = GetDicomDumpRequest.newBuilder()
                .setFile(file)
                .build();

        // A single blocking call carries the path, and the reply's dump field is returned as the
        // result.
        GetDicomDumpResponse response = blockingStub.getDicomDump(request);

        return response.getDump();
    }
}
