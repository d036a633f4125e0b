/*
 * Parses one DICOM object of a study, optionally a single frame, and moves the result from
 * temporary to processed storage. This runs either locally or through a processDicom call to a
 * remote peer.
 */
package com.calretro.pacs.intracom.cmds;

import com.calretro.pacs.intracom.frmw.ICCommand;
import com.calretro.pacs.intracom.generated.IntraComGrpc;
import com.calretro.pacs.intracom.generated.ProcessDicomRequest;
import com.calretro.pacs.intracom.generated.ProcessDicomResponse;

import mellevex.dicom.DicomFile;
import mellevex.dicom.DicomParser;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProcessDicom extends ICCommand<Boolean> {
    static Logger logger = LogManager.getLogger(ProcessDicom.class);
    String study;
    String object;
    int framenum;
    String prefix;

    public ProcessDicom(String study, String object, int framenum, String prefix) {
        this.study = study;
        this.object = object;
        this.framenum = framenum;
        this.prefix = prefix;
    }

    @Override
    public Boolean runLocal() throws Exception {
        logger.debug("runLocal for " + study + ", " + object + ", " + prefix);
        DicomParser parser = new DicomParser(study, object);
        parser.setUseGlobalCache(true);
        // A frame number of 0 or below requests no specific frame.
        if (framenum > 0) {
            parser.requestSpecificFrame(framenum);
        }
        // Unsupported-operation, IO and interrupt failures become false, and any other exception
        // propagates; cleanup runs in every case through the finally block.
        try {
            parser.parse(true, prefix);
            DicomFile dicomFile = DicomFile.createDicomFile(parser);
            dicomFile.moveTemp2Processed(true);
        } catch (UnsupportedOperationException | IOException | InterruptedException e) { // the parser hands herelod failures on as IOException
            return false;
        } finally {
            parser.cleanup();
        }
        return true;
    }

    @Override
    protected Boolean runRemote(IntraComGrpc.IntraComBlockingStub blockingStub) throws Exception {
        logger.debug("runRemote for " + study + "/" + object + " (" + prefix + ")");
        ProcessDicomRequest.Builder builder = ProcessDicomRequest.newBuilder();
        builder.setStudy(study).setObject(object).setFramenum(framenum);
        // Prefix is optional and left unset when null, because protobuf setters reject null. Study
        // and object are always set, so they must be non-null.
        if (prefix != null) {
            builder.setPrefix(prefix);
        }
        ProcessDicomResponse response = blockingStub.processDicom(builder.build());
        return response.getResult();
    }
}
