/*
 * Handles a request to clean up a whole study as a WormholeOperation. processParams reads and logs
 * Study, returns an error response when it is null, and returns null otherwise. doJob asks the
 * shared Wormhole to clean up the study for the calling device and turns its boolean into an ok or
 * error response. An OK transaction answer maps back to success, and the result string is saved as
 * the answer.
 */
package com.calretro.iface.wormhole;

import com.calretro.pacs.wormhole.Wormhole;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CleanupStudy extends WormholeOperation<CleanupStudyResponse> {
    private static final Logger logger = LogManager.getLogger( CleanupStudy.class );

    CleanupStudyRequest request;
    String study;

    public CleanupStudy( WebServiceContext wsContext, CleanupStudyRequest request ) {
        super( wsContext, request.getTransaction(), CleanupStudyResponse.class );
        this.request = request;
    }

    @Override
    CleanupStudyResponse processParams() {
        logger.info( "CleanupStudy request was received from " + clientIP );
        logParam( logger, transactionID, "Transaction ID" );

        study = request.getStudy();
        logParam( logger, study, "Study" );

        // Only null is rejected, so an empty Study passes.
        if( study == null )
            return responseBuilder.error( "A mandatory parameter is missing (Study)", logger );
        return null;
    }

    @Override
    CleanupStudyResponse doJob() {
        // Only the device and study are passed, with no session.
        if( Wormhole.getWormhole().cleanupStudy( device, study ) )
            return responseBuilder.ok();
        return responseBuilder.error();
    }

    @Override
    CleanupStudyResponse fromTransactionAnswer( String answer ) {
        // Any answer other than OK yields null, not an error response.
        if( WormholeResponse.ResultCode.OK.name().equals( answer ) )
            return responseBuilder.ok();
        return null;
    }

    @Override
    String toTransactionAnswer( CleanupStudyResponse result ) {
        return result.getResult();
    }

}
