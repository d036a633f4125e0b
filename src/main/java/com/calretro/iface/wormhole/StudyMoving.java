/*
 * Handles a study-moving request. processParams logs the input and requires a Study value. The
 * base process() then checks the client and, when a transaction ID is given, may replay a stored
 * answer. doJob passes the recognized device and the study to Wormhole.studyMoving. The stored
 * answer is only the response's result string, and only an OK answer is replayed.
 */
package com.calretro.iface.wormhole;

import com.calretro.pacs.wormhole.Wormhole;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StudyMoving
        extends WormholeOperation<StudyMovingResponse> {
    private static final Logger logger = LogManager.getLogger(StudyMoving.class);

    StudyMovingRequest request;

    String study;

    public StudyMoving(WebServiceContext wsContext, StudyMovingRequest request) {
        super(wsContext, request.getTransaction(), StudyMovingResponse.class);
        this.request = request;
    }

    @Override
    StudyMovingResponse processParams() {
        logger.info("StudyMoving request was received from " + clientIP);
        logParam(logger, transactionID, "Transaction ID");

        study = request.getStudy();
        logParam(logger, study, "Study");

        // A non-null return stops process() before the client check or any transaction lookup.
        if (study == null) {
            return responseBuilder.error("A mandatory parameter is missing (Study)", logger);
        }

        return null;
    }

    @Override
    StudyMovingResponse doJob() {
        // device was filled in by checkClient, which process() runs before doJob.
        if (Wormhole.getWormhole().studyMoving(device, study)) {
            return responseBuilder.ok();
        }
        else {
            return responseBuilder.error();
        }
    }

    @Override
    StudyMovingResponse fromTransactionAnswer(String answer) {
        if (WormholeResponse.ResultCode.OK.name().equals(answer)) {
            return responseBuilder.ok();
        }
        else {
            // Returning null makes process() run doJob again instead of replaying, for example
            // after a stored ERROR answer.
            return null;
        }
    }

    @Override
    String toTransactionAnswer(StudyMovingResponse result) {
        return result.getResult();
    }
}
